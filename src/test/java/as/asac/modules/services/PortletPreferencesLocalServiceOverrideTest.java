/*
 * Adds Asset Publisher preferences with a given default and checks that the module's own defaults
 * are applied.
 */
package as.asac.modules.services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class PortletPreferencesLocalServiceOverrideTest {

	@Test
	public void testAssetPublisherGetsTheModuleDefaults() throws Exception {
		String preferences = Portal.post(
			"/portal/service/portletpreferences/add-portlet-preferences", "plid", "42", "portletId",
			"com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet_INSTANCE_test", "defaultPreferences",
			"<portlet-preferences><preference><name>delta</name><value>5</value></preference></portlet-preferences>"
		).body();

		assertTrue(
			preferences.contains("\nselectionStyle=dynamic\nanyAssetType=20011\norderByColumn1=publishDate\n"), preferences);
		// The passed delta default is dropped, so the module defaults replace the
		// defaultPreferences argument rather than merging with it.
		assertFalse(preferences.contains("delta="), preferences);
	}

}
