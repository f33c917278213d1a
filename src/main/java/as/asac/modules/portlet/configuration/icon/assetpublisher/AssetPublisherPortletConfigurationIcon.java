/*
 * Adds an entry to the asset publisher portlet's configuration menu that opens the extended
 * settings pop-up. The label comes from a language key in the viewer's locale. The URL is a
 * javascript call that opens a modal on a pop-up render URL carrying the "/configuration" render
 * command, which the render command component in this package handles. The entry is shown, in both
 * normal and edit mode, only to users with the CONFIGURATION permission on this portlet in the
 * current layout.
 */
package as.asac.modules.portlet.configuration.icon.assetpublisher;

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
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;

import org.osgi.service.component.annotations.Component;

@Component(
        immediate = true,
        property = {"javax.portlet.name=" + PortletConstants.ASSET_PUBLISHER },
        service = PortletConfigurationIcon.class
    )
public class AssetPublisherPortletConfigurationIcon extends BasePortletConfigurationIcon {

    @Override
    public String getMessage(PortletRequest portletRequest) {
        ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

        // Resolves the key "configuration-extended-settings" in the request's locale.
        return LanguageUtil.get(themeDisplay.getLocale(), PortletConfigurationIconConstants.CONFIGURATION_ICON_MESSAGE);
    }

    @Override
    public String getURL(PortletRequest portletRequest, PortletResponse portletResponse) {
        try {
            ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

            // Targets the same portlet instance on the current page, in the render phase, so the
            // pop-up is drawn by the portlet's own render commands.
            PortletURL portletURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);

            portletURL.setParameter("mvcRenderCommandName", PortletConfigurationIconConstants.COMMAND_NAME);
            // portletResource carries the id of the portlet being configured into the pop-up.
            portletURL.setParameter("portletResource", themeDisplay.getPortletDisplay().getId());
            portletURL.setWindowState(LiferayWindowState.POP_UP);

	        // The modal title is the portlet's display name, " - ", then the localized label.
	        String modalTitle = themeDisplay.getPortletDisplay().getPortletDisplayName() + " - " + LanguageUtil.get(themeDisplay.getLocale(), PortletConfigurationIconConstants.CONFIGURATION_ICON_MESSAGE);

            // The title is JavaScript-escaped because it is placed inside a single-quoted string
            // in the generated call.
            return "javascript:Liferay.Util.openModal({'title':'" + HtmlUtil.escapeJS(modalTitle)  + "', 'url':'" + portletURL.toString() + "'});";
        } catch (Exception e) {
            // Any failure while building the URL is logged and the method falls through to return
            // an empty string.
            _log.error(e);
        }

        return StringPool.BLANK;
    }

    @Override
    public double getWeight() {
        // Sets where this entry sits relative to the other configuration icons in the menu.
        return 14.0d;
    }

    @Override
    public boolean isShow(PortletRequest portletRequest) {
        ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
        String portletId = themeDisplay.getPortletDisplay().getId();

        boolean has_permission;
        try {
            // A PortalException from the permission lookup is treated as no permission, which
            // hides the entry.
            has_permission = PortletPermissionUtil.contains(themeDisplay.getPermissionChecker(), themeDisplay.getLayout(), portletId, ActionKeys.CONFIGURATION);
        } catch (PortalException e) {
            has_permission = false;
        }
        return has_permission;
    }

    @Override
    public boolean isShowInEditMode(PortletRequest portletRequest) {
        // Repeats the permission check from isShow, so the entry follows the same rule in edit
        // mode.
        ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
        String portletId = themeDisplay.getPortletDisplay().getId();

        boolean has_permission;
        try {
            has_permission = PortletPermissionUtil.contains(themeDisplay.getPermissionChecker(), themeDisplay.getLayout(), portletId, ActionKeys.CONFIGURATION);
        } catch (PortalException e) {
            has_permission = false;
        }
        return has_permission;
    }

    @Override
    public String getIconCssClass() {
        // Returns the CSS class "announcement" for the menu icon.
        return PortletConfigurationIconConstants.CONFIGURATION_ICON;
    }

    private static final Log _log = LogFactoryUtil.getLog(AssetPublisherPortletConfigurationIcon.class);
}
