/*
 * Checks that the top_js.jspf#resources include adds the Leaflet stylesheet and script on a site
 * page, that the script is served, and that the control panel gets neither.
 */
package as.asac.modules.dynamic.include;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class TopJSDynamicIncludeTest {

	@Test
	public void testLeafletOnSitePagesOnlyOutsideTheControlPanel() throws Exception {
		// encode turns # into %23 so that it stays part of key rather than becoming a URL
		// fragment.
		String path = "/portal/include?key=" + Portal.encode("/html/common/themes/top_js.jspf#resources");

		String body = Portal.get(path + "&plid=10").body();

		assertTrue(body.contains("<link href=\"/lportal/leaflet/leaflet.css\""));
		assertTrue(body.contains("<script src=\"/lportal/leaflet/leaflet.js\""));
		assertEquals(200, Portal.get("/lportal/leaflet/leaflet.js").statusCode());
		assertFalse(Portal.get(path + "&groupId=20121&controlPanel=true").body().contains("leaflet"));
	}

}
