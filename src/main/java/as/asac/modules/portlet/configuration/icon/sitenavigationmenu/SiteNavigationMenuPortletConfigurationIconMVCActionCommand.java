package as.asac.modules.portlet.configuration.icon.sitenavigationmenu;

import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconMVCActionCommand;

import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true, 
		property = { "javax.portlet.name=com_liferay_site_navigation_menu_web_portlet_SiteNavigationMenuPortlet", 
		 			 "mvc.command.name=/configuration" 
		},
		service = MVCActionCommand.class
)
public class SiteNavigationMenuPortletConfigurationIconMVCActionCommand extends PortletConfigurationIconMVCActionCommand {
	
}
