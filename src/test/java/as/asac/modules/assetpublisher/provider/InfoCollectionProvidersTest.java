/*
 * Renders each info collection provider by class name on a page and flattens the output into the
 * label, the titles and the total. Actualidad and Hemeroteca split the same articles at a date
 * limit, and on plid 61 that limit moves, so an article changes side.
 */
package as.asac.modules.assetpublisher.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class InfoCollectionProvidersTest {

	@Test
	public void testActualidadListsTheLastYearNewestFirst() throws Exception {
		assertEquals(
			"Actualidad|Pleno municipal de diciembre|Nueva biblioteca en el barrio|Presupuestos participativos aprobados|total: 3",
			_collection(ActualidadInfoCollectionProvider.class, "plid=10"));
		assertEquals(
			"Actualidad|Pleno municipal de diciembre|Presupuestos participativos aprobados|total: 2",
			_collection(ActualidadInfoCollectionProvider.class, "plid=10&" + _NAMESPACE + "categoryId=7201"));
		assertEquals(
			"Actualidad|Pleno municipal de diciembre|total: 1",
			_collection(ActualidadInfoCollectionProvider.class, "plid=10&" + _NAMESPACE + "tags=pleno,presupuestos"));
		// start=1&end=2 leaves one title on the page, while the total stays 3, the size of the
		// whole result.
		assertEquals(
			"Actualidad|Nueva biblioteca en el barrio|total: 3",
			_collection(ActualidadInfoCollectionProvider.class, "plid=10&start=1&end=2"));
	}

	@Test
	public void testHemerotecaListsWhatWasPublishedBeforeOneYearAgo() throws Exception {
		assertEquals(
			"Hemeroteca|Inauguración del polideportivo|Primer pleno de la legislatura|total: 2",
			_collection(HemerotecaInfoCollectionProvider.class, "plid=10"));
	}

	@Test
	public void testOffsetDaysOfTheDefaultAssetPublisherMovesTheLimit() throws Exception {
		// On plid 61, Presupuestos participativos aprobados moves from Actualidad to Hemeroteca,
		// so the totals become 2 and 3 and still add up to five.
		assertEquals(
			"Actualidad|Pleno municipal de diciembre|Nueva biblioteca en el barrio|total: 2",
			_collection(ActualidadInfoCollectionProvider.class, "plid=61"));
		assertEquals(
			"Hemeroteca|Presupuestos participativos aprobados|Inauguración del polideportivo|" +
				"Primer pleno de la legislatura|total: 3",
			_collection(HemerotecaInfoCollectionProvider.class, "plid=61"));
	}

	/** The label, the titles and the total that the collection caller prints, joined by "|". */
	private String _collection(Class<?> clazz, String query) throws Exception {
		String body = Portal.get("/portal/info_collection/" + clazz.getName() + "?" + query).body();

		// Tags are stripped, then each newline with its surrounding blanks becomes |. So the lines
		// Actualidad, a title and total: 1 give Actualidad|title|total: 1.
		return body.replaceAll("<[^>]*>", "").trim().replaceAll("\\s*\n\\s*", "|");
	}

	private static final String _NAMESPACE = "_com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet_INSTANCE_news_";

}
