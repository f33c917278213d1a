package as.asac.modules.portlet.configuration.icon.journalcontent;

import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconMVCActionCommand;

import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true, 
		property = { "javax.portlet.name=com_liferay_journal_content_web_portlet_JournalContentPortlet", 
					 "mvc.command.name=/configuration" 
		},
		service = MVCActionCommand.class
)
public class JournalContentPortletConfigurationIconMVCActionCommand extends PortletConfigurationIconMVCActionCommand {
	
}
