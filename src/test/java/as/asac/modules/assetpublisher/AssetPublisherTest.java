/*
 * Renders Asset Publisher instances of page 60 over HTTP and compares the listed titles with _ALL,
 * the five titles shown unfiltered. The archivo instance narrows its list by the p_r_p_ request
 * parameters and keeps the keyword in its page links. The otro instance ignores those parameters,
 * and nuevo shows a configuration notice unless its configuration view is requested.
 */
package as.asac.modules.assetpublisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

public class AssetPublisherTest {

	@Test
	public void testAssetPublisherWithoutDisplayStyleShowsTheNotice() throws Exception {
		String notice = "<strong class=\"lead\">Info: </strong>Please configure this portlet to make it visible to all users.";

		assertTrue(_render("nuevo", "").contains(notice));
		// The configuration render command of the same instance does not show the notice.
		assertFalse(_render("nuevo", "&mvcRenderCommandName=/configuration").contains(notice));
		assertEquals(_ALL, _titles("archivo", ""));
	}

	@Test
	public void testDateRangeOfTheDefaultAssetPublisher() throws Exception {
		String range = "&p_r_p_startDate=01/03/2026&p_r_p_endDate=31/03/2026";

		assertEquals("Presupuestos del distrito|Pleno de marzo: café y té con los vecinos", _titles("archivo", range));
		assertEquals(_ALL, _titles("otro", range));
		// An unparseable start date disables the range, so all five titles come back.
		assertEquals(_ALL, _titles("archivo", "&p_r_p_startDate=marzo&p_r_p_endDate=31/03/2026"));
	}

	@Test
	public void testKeywordIsKeptInThePageLinks() throws Exception {
		String namespace = "_com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet_INSTANCE_archivo_";

		String body = _render("archivo", "&" + namespace + "delta=2&keyword=" + Portal.encode("café y té"));

		// Splitting with limit -1 and subtracting one counts the matches, including one at the
		// very end. The pattern is the URLEncoder form of the keyword, with + escaped for the
		// regex, placed directly before delta=. So all three delta links must carry the keyword.
		assertEquals(3, body.split(namespace + "keyword=caf%C3%A9\\+y\\+t%C3%A9&" + namespace + "delta=", -1).length - 1);
		assertEquals(3, body.split(namespace + "delta=", -1).length - 1);
		assertFalse(_render("archivo", "&" + namespace + "delta=2").contains("keyword"));
	}

	@Test
	public void testRangeDatesSearchesWhatIsDisplayedBeforeAndExpiresAfter() throws Exception {
		// With searchCmd range-dates, the same dates select a single title different from the
		// plain range.
		assertEquals(
			"Fiestas de invierno",
			_titles("archivo", "&p_r_p_startDate=01/03/2026&p_r_p_endDate=31/03/2026&p_r_p_searchCmd=range-dates"));
	}

	@Test
	public void testRequestParametersNarrowTheDefaultAssetPublisher() throws Exception {
		String[][] cases = {
			{"p_r_p_searchText=" + Portal.encode("café"), "Pleno de marzo: café y té con los vecinos"},
			{"p_r_p_structureIds=7302", "Presupuestos del distrito|Fiestas de invierno"},
			{"p_r_p_categoryIds=7201,7202", "Presupuestos del distrito"},
			{"p_r_p_anyCategoryIds=7201,7203", "Presupuestos del distrito|Pleno de marzo: café y té con los vecinos|Obras en la plaza mayor"}
		};

		for (String[] parameterAndTitles : cases) {
			assertEquals(parameterAndTitles[1], _titles("archivo", "&" + parameterAndTitles[0]));
			// The otro instance lists all titles whatever the parameter.
			assertEquals(_ALL, _titles("otro", "&" + parameterAndTitles[0]));
		}
	}

	private String _render(String instance, String query) throws Exception {
		return Portal.get(
			"/portal/portlet/com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet?plid=60&portletId=" +
				"com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet_INSTANCE_" + instance + query).body();
	}

	/** The titles that an Asset Publisher of page 60 lists, newest first, joined by "|". */
	private String _titles(String instance, String query) throws Exception {
		Matcher matcher = Pattern.compile("<li>([^<]*)</li>").matcher(_render(instance, query));
		StringBuilder sb = new StringBuilder();

		while (matcher.find()) {
			// A separator goes only between titles, so no match yields an empty string.
			sb.append((sb.length() == 0) ? "" : "|").append(matcher.group(1));
		}

		return sb.toString();
	}

	private static final String _ALL =
		"Mercado de abril|Presupuestos del distrito|Pleno de marzo: café y té con los vecinos|Fiestas de invierno|" +
			"Obras en la plaza mayor";

}
