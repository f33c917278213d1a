/*
 * Renders the page and site form navigators. It checks that each custom entry appears with its
 * category, key, label and order, and with a text field holding the stored value.
 */
package as.asac.modules.layout.admin.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class LayoutFormNavigatorEntriesTest {

	@Test
	public void testPageFormShowsThePagePersonalization() throws Exception {
		String body = Portal.get("/portal/form_navigator/layout.form?plid=10").body();

		assertTrue(body.contains("<p>entry category=general key=personalization label=Personalization order=50</p>"));
		// The field name wraps the key as TypeSettingsProperties--personalization--, and its value
		// /img/p.png comes from the page's stored settings.
		assertTrue(body.contains("name=\"TypeSettingsProperties--personalization--\" type=\"text\" value=\"/img/p.png\""));
	}

	@Test
	public void testSiteFormShowsTheSiteBannerAndLogos() throws Exception {
		String body = Portal.get("/portal/form_navigator/layout.set.form?groupId=20121").body();

		assertTrue(body.contains("<p>entry category=look-and-feel key=banner label=Banner order=170</p>"));
		assertTrue(body.contains("name=\"TypeSettingsProperties--banner--\" type=\"text\" value=\"/img/banner.png\""));
		// Banner and logos share order 170, and both must still appear.
		assertTrue(body.contains("<p>entry category=look-and-feel key=logos label=Logos order=170</p>"));
		assertTrue(body.contains("name=\"TypeSettingsProperties--logos--\" type=\"text\" value=\"/img/logo.png\""));
	}

}
