/*
 * Decides whether the portlet handling the current request is the one its layout names as the
 * default asset publisher. The portlet id comes from the ThemeDisplay request attribute. It is
 * compared with the layout's "default-asset-publisher-portlet-id" type setting. Any missing piece,
 * such as no theme display, no layout or a blank setting, gives false.
 */
package as.asac.modules.assetpublisher.util;

import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

public class AssetPublisherUtil {

    public static boolean isDefaultAssetPublisher(ServiceContext serviceContext) {

        boolean isDefaultAssetPublisher = false;

        // The theme display is read from the request that the service context carries; without it
        // there is no layout or portlet id to compare, so the result stays false.
        ThemeDisplay themeDisplay = (ThemeDisplay) serviceContext.getRequest().getAttribute(WebKeys.THEME_DISPLAY);

        if (Validator.isNotNull(themeDisplay)) {
            Layout layout = themeDisplay.getLayout();

            String portletId = themeDisplay.getPortletDisplay().getId();

            isDefaultAssetPublisher = _isDefaultAssetPublisher(layout, portletId);
        }

        return isDefaultAssetPublisher;
    }

    private static boolean _isDefaultAssetPublisher(Layout layout, String portletId) {

        String defaultAssetPublisherPortletId = _getDefaultAssetPublisherPortletId(layout);

        if (_log.isDebugEnabled()) {
            _log.debug("defaultAssetPublisherPortletId: " + defaultAssetPublisherPortletId);
            _log.debug("portletId: " + portletId);
        }

        // A blank setting means the layout names no default, so no portlet counts as the default
        // even if its own id is blank.
        if (Validator.isNull(defaultAssetPublisherPortletId)) {
            return false;
        } else if (defaultAssetPublisherPortletId.equals(portletId)) {
            return true;
        }

        return false;
    }

    private static String _getDefaultAssetPublisherPortletId(Layout layout) {

        String defaultAssetPublisherPortletId = StringPool.BLANK;

        if (Validator.isNotNull(layout)) {
            // The type setting defaults to blank, so a layout without the property falls into the
            // false case above.
            defaultAssetPublisherPortletId = layout.getTypeSettingsProperty("default-asset-publisher-portlet-id", StringPool.BLANK);
        }

        return defaultAssetPublisherPortletId;
    }

    private static final Log _log = LogFactoryUtil.getLog(AssetPublisherUtil.class);
}
