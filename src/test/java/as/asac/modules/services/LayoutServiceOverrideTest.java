/*
 * Updates layout 40 with a one-column template and expects the type settings back with the layout
 * template replaced by 2_columns_ii and column-1 kept.
 */
package as.asac.modules.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class LayoutServiceOverrideTest {

	@Test
	public void testUpdatedPortletPageTakesTheThemeDefaultTemplate() throws Exception {
		assertEquals(
			"column-1=news\nlayout-template-id=2_columns_ii\n",
			Portal.post(
				"/portal/service/layout/update-layout", "groupId", "20121", "privateLayout", "false", "layoutId", "40",
				"typeSettings", "layout-template-id=1_column\ncolumn-1=news\n"
			).body());
	}

}
