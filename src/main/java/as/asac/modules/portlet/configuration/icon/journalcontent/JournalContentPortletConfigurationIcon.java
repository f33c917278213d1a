/*
 * Supplies a configuration icon for the portlet named by PortletConstants.JOURNAL_CONTENT. isShow
 * and isShowInEditMode decide visibility from the CONFIGURATION permission on the current page.
 * getMessage and getURL build the label and a javascript: link that opens a modal on a pop-up
 * render URL. That URL's mvcRenderCommandName is COMMAND_NAME, so it reaches the render command
 * registered under that name for the same portlet. Every method reads ThemeDisplay from the
 * request on each call; the only shared state is the logger.
 */
package as.asac.modules.portlet.configuration.icon.journalcontent;

import as.asac.modules.portlet.PortletConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.configuration.icon.BasePortletConfigurationIcon;
import com.liferay.portal.kernel.portlet.configuration.icon.PortletConfigurationIcon;
import com.liferay.portal.kernel.security.permission.ActionKeys;
import com.liferay.portal.kernel.service.permission.PortletPermissionUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;

import org.osgi.service.component.annotations.Component;

/**
 * Bound only to the portlet whose name equals PortletConstants.JOURNAL_CONTENT; immediate
 * activation registers the icon as soon as the bundle starts.
 */
@Component(
		immediate = true, 
		property = { "javax.portlet.name=" + PortletConstants.JOURNAL_CONTENT }, 
		service = PortletConfigurationIcon.class
	)
public class JournalContentPortletConfigurationIcon extends BasePortletConfigurationIcon {

	public String getMessage(PortletRequest portletRequest) {

		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		return LanguageUtil.get(themeDisplay.getLocale(), PortletConfigurationIconConstants.CONFIGURATION_ICON_MESSAGE);
	}

	public String getURL(PortletRequest portletRequest, PortletResponse portletResponse) {

		try {

			ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

			// A render-phase URL on the current portlet instance and page (plid), so following it
			// renders a view instead of running an action.
			PortletURL portletURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);

			// Must equal the mvc.command.name of the matching render command; changing only one
			// side stops the link reaching it.
			portletURL.setParameter("mvcRenderCommandName", PortletConfigurationIconConstants.COMMAND_NAME);

			portletURL.setParameter("portletResource", themeDisplay.getPortletDisplay().getId());

			portletURL.setWindowState(LiferayWindowState.POP_UP);

			// With a display name of News and a message of Settings, the title becomes "News -
			// Settings".
			String windowTitle = themeDisplay.getPortletDisplay().getPortletDisplayName() + " - " + LanguageUtil.get(themeDisplay.getLocale(), PortletConfigurationIconConstants.CONFIGURATION_ICON_MESSAGE);

			// escapeJS is applied to the title because it sits inside a single-quoted JavaScript
			// string in the returned link.
			return "javascript:Liferay.Util.openModal({'title':'" + HtmlUtil.escapeJS(windowTitle) + "', 'url':'" + portletURL.toString() + "'});";

		} catch (Exception e) {

			// Any failure is logged and an empty URL is returned rather than the exception
			// reaching the menu.
			_log.error(e);

			return "";
		}
	}

	public double getWeight() {
		return 14.0;
	}

	// True only when the user's permission checker grants CONFIGURATION on this portlet in the
	// current layout; a PortalException from the check hides the icon.
	public boolean isShow(PortletRequest portletRequest) {

		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		String portletId = themeDisplay.getPortletDisplay().getId();

		try {

			if(PortletPermissionUtil.contains(themeDisplay.getPermissionChecker(), themeDisplay.getLayout(), portletId, ActionKeys.CONFIGURATION)) {

				return true;
			} else {

				return false;
			}
		} catch (PortalException e) {

			return false;
		}
	}

	// Uses the same permission rule as isShow, so the icon's visibility is the same in edit mode.
	public boolean isShowInEditMode(PortletRequest portletRequest) {

		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		String portletId = themeDisplay.getPortletDisplay().getId();

		try {

			if(PortletPermissionUtil.contains(themeDisplay.getPermissionChecker(), themeDisplay.getLayout(), portletId, ActionKeys.CONFIGURATION)) {

				return true;
			} else {

				return false;
			}
		} catch (PortalException e) {

			return false;
		}
	}

	public String getIconCssClass() {
		return PortletConfigurationIconConstants.CONFIGURATION_ICON;
	}

	private static final Log _log = LogFactoryUtil.getLog(JournalContentPortletConfigurationIcon.class);
}
