/*
 * Posts get-article-display for several articles of group 20121 and checks the
 * articleDisplayImageURL the override adds. That URL depends on where the article's small image
 * comes from.
 */
package as.asac.modules.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class JournalArticleLocalServiceOverrideTest {

	@Test
	public void testArticleDisplayGivesTheSmallImageURL() throws Exception {
		assertEquals(
			"title=Pleno de marzo\narticleDisplayImageURL=https://cdn.example/img/pleno.jpg\n", _display("PLENO-URL"));
	}

	@Test
	public void testArticleDisplayImageURLWithoutSmallImageURL() throws Exception {
		// The t value is matched as any digits, since the test does not fix it.
		assertTrue(
			_display("PLENO-IMAGE").matches("(?s).*\narticleDisplayImageURL=/image/journal/article\\?img_id=50201&t=\\d+\n"),
			"image of the image service");
		assertTrue(
			_display("PLENO-DOCUMENT").endsWith("\narticleDisplayImageURL=/documents/20121/5f0c2a8e-7b1d-4c3e-9a6f-2d8b1e4c7a90\n"),
			"document library file entry");
		// When neither an image nor a file entry is found, the URL is empty, while an article
		// without a small image prints null.
		assertTrue(_display("PLENO-MISSING").endsWith("\narticleDisplayImageURL=\n"), "neither");
		assertTrue(_display("PLENO-PLAIN").endsWith("\narticleDisplayImageURL=null\n"), "no small image");
	}

	private static String _display(String articleId) throws Exception {
		return Portal.post(
			"/portal/service/journal.journalarticle/get-article-display", "groupId", "20121", "articleId", articleId
		).body();
	}

}
