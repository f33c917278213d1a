/*
 * Renders the user category of the control menu. It checks that the Data entry shows, with its key
 * and order, for the admin address, and that the menu is empty for another user or with no email.
 */
package as.asac.modules.product.navigation.control.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class DataProductNavigationControlMenuEntryTest {

	@Test
	public void testDataEntryShowsToTheCompanyAdministratorOnly() throws Exception {
		String body = Portal.get("/portal/control_menu/user?email=admin@portal.example").body();

		assertTrue(body.contains("key=" + DataProductNavigationControlMenuEntry.class.getName() + " order=1"));
		assertTrue(body.contains("data-entry=\"data\""));
		assertEquals("", Portal.get("/portal/control_menu/user?email=someone@other.org").body());
		assertEquals("", Portal.get("/portal/control_menu/user").body());
	}

}
