/*
 * Lists the panel categories under site_administration and checks that the Portlets and Portlets
 * (Deprecated) categories are both shown at order 500, each with its own key.
 */
package as.asac.modules.product.navigation.panel.category;

import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class SiteAdministrationAppsTest {

	@Test
	public void testBothCategoriesUnderSiteAdministration() throws Exception {
		String body = Portal.get("/portal/panel_categories/site_administration").body();

		assertTrue(body.contains("<p>category key=site_administration.site-apps label=Portlets order=500 show=true</p>"));
		assertTrue(
			body.contains("<p>category key=panel-manage-site_site-apps label=Portlets (Deprecated) order=500 show=true</p>"));
	}

}
