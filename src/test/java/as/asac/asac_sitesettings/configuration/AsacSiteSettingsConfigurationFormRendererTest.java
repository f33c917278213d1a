/*
 * Renders and saves the site settings form of AsacSiteSettingsConfiguration.PID for one group over
 * HTTP. It checks that a save merges the posted type settings into the stored ones, and that the
 * next render shows the saved values.
 */
package as.asac.asac_sitesettings.configuration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class AsacSiteSettingsConfigurationFormRendererTest {

	@Test
	public void testSaveKeepsOtherTypeSettingsAndRenderShowsSavedValue() throws Exception {
		String path = "/portal/configuration/" + AsacSiteSettingsConfiguration.PID + "?groupId=20300&email=admin@portal.example";

		assertTrue(Portal.get(path).body().contains("<option selected value=\"false\">"));

		String saved = Portal.post(
			path, "TypeSettingsProperties--includeLeaflet--", "true", "TypeSettingsProperties--mapCenter--", "43.36",
			"TypeSettingsProperties--broken", "x").body();

		// mapZoom=12 was not posted, so it must survive from the stored settings. The trailing <
		// shows that the malformed --broken field added no key after it.
		assertTrue(saved.contains("saved typeSettingsProperties=includeLeaflet=true\nmapCenter=43.36\nmapZoom=12\n<"));

		String body = Portal.get(path).body();

		assertTrue(body.contains("<option selected value=\"true\">"));
		assertTrue(body.contains("typeSettingsProperties: includeLeaflet=true\nmapCenter=43.36\nmapZoom=12\n<"));
	}

}
