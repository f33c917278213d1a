/*
 * Shared helpers for the asset collection providers: getDefaultAssetPublisherId reads the default
 * asset publisher portlet id from the current layout's type settings,
 * getDefaultAssetPublisherPreferences loads that portlet's preferences on the layout, and
 * getParametrer reads request parameters namespaced with that id. Subclasses supply the label and
 * the paged results.
 */
package as.asac.modules.assetpublisher.provider;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.info.collection.provider.CollectionQuery;
import com.liferay.info.collection.provider.InfoCollectionProvider;
import com.liferay.info.pagination.InfoPage;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.UnicodeProperties;

import java.util.Locale;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

public abstract class BaseCustomInfoCollectionProvider implements InfoCollectionProvider<AssetEntry> {
	public abstract String getLabel(Locale locale);

	public abstract InfoPage<AssetEntry> getCollectionInfoPage(CollectionQuery collectionQuery);

	// Reads a request parameter namespaced for the given portlet
	protected String getParametrer(String paramName, String portletId, HttpServletRequest httpServletRequest) {
		// With portletId "P" and paramName "tag" this reads the parameter "_P_tag", returning null
		// when it is absent.
		return httpServletRequest.getParameter(StringPool.UNDERLINE
				+ portletId + StringPool.UNDERLINE + paramName);
	}

	protected PortletPreferences getDefaultAssetPublisherPreferences(String defaultAssetPublisherId, ThemeDisplay themeDisplay) {
		// Reads the preferences of that portlet instance on the current layout.
		PortletPreferences portletSetup = themeDisplay.getStrictLayoutPortletSetup(
				themeDisplay.getLayout(), defaultAssetPublisherId);

		return portletSetup;
	}

	/**
	 * Overload that resolves the default asset publisher id first, then loads its preferences.
	 */
	protected PortletPreferences getDefaultAssetPublisherPreferences(ThemeDisplay themeDisplay) {

		String portletId = getDefaultAssetPublisherId(themeDisplay);

		return getDefaultAssetPublisherPreferences(portletId, themeDisplay);
				}

	protected String getDefaultAssetPublisherId(ThemeDisplay themeDisplay) {

		UnicodeProperties typeSettingsProperties = themeDisplay.getLayout().getTypeSettingsProperties();

		// Returns "" rather than null when the layout has no default asset publisher set.
		String defaultAssetPublisherId = typeSettingsProperties.getProperty("default-asset-publisher-portlet-id", "");

		return defaultAssetPublisherId;
	}
}
