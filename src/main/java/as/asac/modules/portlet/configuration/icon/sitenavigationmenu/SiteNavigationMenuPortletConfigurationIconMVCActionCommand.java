/*
 * Registers an action command for the SITE_NAVIGATION_MENU portlet under COMMAND_NAME, the key
 * shared with its render command. The behaviour is inherited unchanged from
 * PortletConfigurationIconMVCActionCommand; the class adds only the registration properties.
 */
package as.asac.modules.portlet.configuration.icon.sitenavigationmenu;

import as.asac.modules.portlet.PortletConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconMVCActionCommand;

import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true, 
		property = { "javax.portlet.name=" + PortletConstants.SITE_NAVIGATION_MENU, 
		 			 "mvc.command.name=" + PortletConfigurationIconConstants.COMMAND_NAME 
		},
		service = MVCActionCommand.class
)
public class SiteNavigationMenuPortletConfigurationIconMVCActionCommand extends PortletConfigurationIconMVCActionCommand {
	
}
