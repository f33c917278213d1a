/*
 * Registers an action command for the JOURNAL_CONTENT portlet under COMMAND_NAME, the same key its
 * render command uses. All request handling comes from PortletConfigurationIconMVCActionCommand;
 * this class contributes only the component registration.
 */
package as.asac.modules.portlet.configuration.icon.journalcontent;

import as.asac.modules.portlet.PortletConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconMVCActionCommand;

import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true, 
		property = { "javax.portlet.name=" + PortletConstants.JOURNAL_CONTENT, 
					 "mvc.command.name=" + PortletConfigurationIconConstants.COMMAND_NAME 
		},
		service = MVCActionCommand.class
)
public class JournalContentPortletConfigurationIconMVCActionCommand extends PortletConfigurationIconMVCActionCommand {
	
}
