/*
 * Renders the social bookmarks for an encoded title and URL and checks the email and WhatsApp
 * entries, their links and their order.
 */
package as.asac.modules.social.bookmarks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class SocialBookmarksTest {

	@Test
	public void testEmailAndWhatsappByPriority() throws Exception {
		String body = Portal.get(
			"/portal/social_bookmarks?title=" + Portal.encode("Pleno municipal & presupuestos") + "&url=" +
				Portal.encode("http://127.0.0.1:8080/web/guest/pleno")).body();

		// The & inside the title is encoded as %26, and the & between subject and body appears as
		// &amp; because it sits in HTML.
		String email = "mailto:?subject=Pleno+municipal+%26+presupuestos&amp;body=http%3A%2F%2F127.0.0.1%3A8080%2Fweb%2Fguest%2Fpleno";
		String whatsapp =
			"https://api.whatsapp.com/send?text=Pleno+municipal+%26+presupuestos+-+http%3A%2F%2F127.0.0.1%3A8080%2Fweb%2Fguest%2Fpleno";

		assertTrue(body.contains("<p>bookmark type=email priority=5 name=Email postURL=" + email + "</p>"));
		assertTrue(body.contains("<a class=\"social-bookmark-email\" href=\"" + email + "\" target=\"_blank\">Email</a>"));
		assertTrue(body.contains("<p>bookmark type=whatsapp priority=0 name=WhatsApp postURL=" + whatsapp + "</p>"));
		assertTrue(body.contains("href=\"" + whatsapp + "\" target=\"_blank\">WhatsApp</a>"));
		// WhatsApp, with priority 0, comes before email, with priority 5, so a lower priority is
		// listed first.
		assertTrue(body.indexOf("type=whatsapp") < body.indexOf("type=email"));
	}

}
