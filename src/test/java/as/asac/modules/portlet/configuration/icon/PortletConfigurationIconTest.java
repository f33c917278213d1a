/*
 * Lists a portlet's configuration icons for a user, opens the Extended settings pop-up whose URL
 * the icon carries, and posts that pop-up's form. It then reads the stored preferences of plid 10
 * back through Preferences. The icon is shown to the admin address but not to another or an empty
 * one. The posted form fields carry the portlet namespace _portletId_.
 */
package as.asac.modules.portlet.configuration.icon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;
import as.asac.lportal.standin.Preferences;
import as.asac.modules.portlet.PortletConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletPreferences;

import org.junit.jupiter.api.Test;

public class PortletConfigurationIconTest {

	@Test
	public void testAssetPublisherExtendedConfigurationIsSavedFromThePopUp() throws Exception {
		// A unique instance id keeps the preferences saved here apart from those of the other
		// tests on plid 10.
		String portletId = PortletConstants.ASSET_PUBLISHER + "_INSTANCE_h3job";
		String namespace = "_" + portletId + "_";

		String icons = _icons(PortletConstants.ASSET_PUBLISHER, portletId, "admin@portal.example");

		assertTrue(icons.startsWith("icon=announcement\tweight=14.0\tmessage=Extended settings\turl=javascript:"), icons);
		assertEquals("", _icons(PortletConstants.ASSET_PUBLISHER, portletId, "someone@other.org"));
		assertEquals("", _icons(PortletConstants.ASSET_PUBLISHER, portletId, ""));

		// The icon url is a javascript: call, so the pop-up address is cut from its 'url':'...'
		// argument.
		String popUp = Portal.get(_match("'url':'([^']+)'", icons)).body();

		assertTrue(popUp.contains(">Configuration</a>") && popUp.contains(">Look and Feel</a>"), popUp);

		String body = Portal.post(
			_match("form action=\"([^\"]+)\"", popUp).replace("&amp;", "&"), namespace + "cmd", "update",
			namespace + "preferences--templatePortletData--", "{\"offsetDays\":30}").body();

		// The saved JSON is echoed HTML-escaped, with quotes as &#34;, while the stored preference
		// keeps the raw text.
		assertTrue(body.contains("Your request completed successfully.") && body.contains("{&#34;offsetDays&#34;:30}"), body);
		assertEquals("{\"offsetDays\":30}", _preferences(portletId).getValue("templatePortletData", null));
	}

	@Test
	public void testLookAndFeelWritesTheTitlesOnlyWithACustomTitle() throws Exception {
		for (boolean useCustomTitle : new boolean[] {true, false}) {
			// Each run gets its own instance, so titles stored in the true run cannot leak into
			// the checks of the false run.
			String portletId = PortletConstants.ASSET_PUBLISHER + "_INSTANCE_h3title" + useCustomTitle;
			String namespace = "_" + portletId + "_";

			List<String> form = new ArrayList<>(
				List.of(
					namespace + "cmd", "look-and-feel", namespace + "customTitle_es_ES", "Noticias",
					namespace + "customTitle_en_US", "News", namespace + "fontAwesome", "fa-newspaper",
					namespace + "backgroundImage", "/img/bg.png"));

			// For false, the field is left out entirely, yet portletSetupUseCustomTitle is still
			// stored as false.
			if (useCustomTitle) {
				form.addAll(List.of(namespace + "useCustomTitle", "true"));
			}

			String popUp = Portal.get(
				_match("'url':'([^']+)'", _icons(PortletConstants.ASSET_PUBLISHER, portletId, "admin@portal.example"))
			).body();
			String body = Portal.post(
				_match("form action=\"([^\"]+)\"", popUp).replace("&amp;", "&"), form.toArray(new String[0])).body();

			assertTrue(body.contains("Your request completed successfully.") && body.contains("value=\"fa-newspaper\""), body);
			assertEquals(useCustomTitle, body.contains("value=\"Noticias\""));

			PortletPreferences preferences = _preferences(portletId);

			assertEquals(String.valueOf(useCustomTitle), preferences.getValue("portletSetupUseCustomTitle", null));
			// The titles are written only with a custom title; otherwise they stay absent and read
			// as null.
			assertEquals(useCustomTitle ? "Noticias" : null, preferences.getValue("portletSetupTitle_es_ES", null));
			assertEquals(useCustomTitle ? "News" : null, preferences.getValue("portletSetupTitle_en_US", null));
			assertEquals("fa-newspaper", preferences.getValue("portletSetupFontAwesome", null));
			assertEquals("/img/bg.png", preferences.getValue("portletSetupBackgroundImage", null));
		}
	}

	@Test
	public void testWebContentDisplayAndNavigationMenuHaveTheIcon() throws Exception {
		for (String portletName : new String[] {PortletConstants.JOURNAL_CONTENT, PortletConstants.SITE_NAVIGATION_MENU}) {
			String icons = _icons(portletName, portletName, "admin@portal.example");

			assertTrue(icons.startsWith("icon=announcement\tweight=14.0\tmessage=Extended settings\turl=javascript:"), icons);
			// The pop-up of these portlets also offers the namespaced templatePortletData field.
			assertTrue(
				Portal.get(
					_match("'url':'([^']+)'", icons)
				).body(
				).contains(
					"_" + portletName + "_preferences--templatePortletData--"
				));
			assertEquals("", _icons(portletName, portletName, "someone@other.org"));
		}
	}

	private static String _icons(String portletName, String portletId, String email) throws Exception {
		// email is appended without encoding; an empty one sends email= with no value.
		return Portal.get(
			"/portal/portlet/" + portletName + "/icons?plid=10&portletId=" + portletId + "&email=" + email).body();
	}

	private static String _match(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);

		// A missing match fails the test with the searched text as its message, instead of letting
		// group(1) throw.
		assertTrue(matcher.find(), text);

		return matcher.group(1);
	}

	private static PortletPreferences _preferences(String portletId) {
		// Plid 10 matches the plid on which the icons are requested.
		return new Preferences(Preferences.row(10, portletId));
	}

}
