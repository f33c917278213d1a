/*
 * Handles render requests for the SITE_NAVIGATION_MENU portlet that carry mvcRenderCommandName =
 * COMMAND_NAME, as sent by that portlet's configuration icon. It rebuilds the same pop-up render
 * URL and puts it in the servlet request as "configurationRenderURL". It then includes
 * configuration.jsp from the as.asac.lportal servlet context and returns "/init-ext.jsp". Any
 * exception in that sequence is logged, and the return value does not change.
 */
package as.asac.modules.portlet.configuration.icon.sitenavigationmenu;

import as.asac.modules.portlet.PortletConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
		immediate = true, 
		property = { "javax.portlet.name=" + PortletConstants.SITE_NAVIGATION_MENU, 
					 "mvc.command.name=" + PortletConfigurationIconConstants.COMMAND_NAME 
		},
		service = MVCRenderCommand.class
)
public class SiteNavigationMenuPortletConfigurationIconMVCRenderCommand implements MVCRenderCommand {

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) {

		ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);

		// The request and response are unwrapped to servlet objects because the include goes
		// through a servlet RequestDispatcher.
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(renderRequest);

		HttpServletResponse httpServletResponse = PortalUtil.getHttpServletResponse(renderResponse);

		try {
			
			// Built exactly like the icon's URL, so links in the JSP reopen this command in pop-up
			// state.
			PortletURL configurationURL = PortletURLFactoryUtil.create(renderRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);
			
			configurationURL.setParameter("mvcRenderCommandName", PortletConfigurationIconConstants.COMMAND_NAME);

			configurationURL.setParameter("portletResource", themeDisplay.getPortletDisplay().getId());

			configurationURL.setWindowState(LiferayWindowState.POP_UP);

			// The attribute name is the one the JSP reads; it is set before the include runs.
			httpServletRequest.setAttribute("configurationRenderURL", configurationURL);  
			
			// The path is resolved in the other bundle's servlet context, not in this module.
			RequestDispatcher dispatcher = _servletContext.getRequestDispatcher(PortletConfigurationIconConstants.JSP_CONFIGURATION_PATH + "configuration.jsp");

			// The included JSP writes into the response before the returned path is handled.
			dispatcher.include(httpServletRequest, httpServletResponse);
			
		} catch (Exception e) {

			_log.error(e);
		}

		return "/init-ext.jsp";
	}

	// With the default mandatory reference, the component does not activate until this servlet
	// context exists.
	@Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
	private ServletContext _servletContext;

	private static final Log _log = LogFactoryUtil.getLog(SiteNavigationMenuPortletConfigurationIconMVCRenderCommand.class);
}
