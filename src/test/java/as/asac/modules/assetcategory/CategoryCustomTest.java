/*
 * Drives the category custom-fields screen and the edit_asset_category_custom action over HTTP,
 * then reads the stored AssetCategoryProperty rows directly through
 * AssetCategoryPropertyLocalServiceUtil, so assertions check what was saved and not only what was
 * shown. Each test uses its own category (30903, 30904 or 30902) because the shared StandIn keeps
 * values between tests. 30902 is only read or refused, so its existing color and priority stay
 * fixed.
 */
package as.asac.modules.assetcategory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import com.liferay.asset.category.property.model.AssetCategoryProperty;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalServiceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

public class CategoryCustomTest {

	@Test
	public void testScreenShowsTheFormWhoseActionSavesTheProperties() throws Exception {
		String screen = _screen(30903);

		assertTrue(screen.startsWith("category custom-screen: Extra fields\nentry custom-screen: Extra fields\n"), screen);
		assertTrue(screen.contains("name=\"categoryId\" type=\"hidden\" value=\"30903\""), screen);

		// The action URL is taken from the rendered form, and its &amp; entities are turned back
		// into & before it is posted.
		Matcher matcher = Pattern.compile("<form action=\"([^\"]+)\" method=\"post\">").matcher(screen);

		assertTrue(matcher.find(), screen);

		Portal.post(
			matcher.group(1).replace("&amp;", "&"), "cmd", "update", "categoryId", "30903", "color", "#ff0000",
			"priority", "2", "image", "", "fontAwesome", "fa-star");

		screen = _screen(30903);

		assertTrue(screen.contains("name=\"color\" type=\"text\" value=\"#ff0000\""), screen);
		assertTrue(screen.contains("name=\"priority\" type=\"number\" value=\"2\""), screen);
		assertTrue(screen.contains("name=\"fontAwesome\" type=\"text\" value=\"fa-star\""), screen);
	}

	@Test
	public void testUpdateAddsNonEmptyValuesUpdatesThemAndDeletesEmptiedOnes() throws Exception {
		// An empty value, as for image, stores no property, so _value returns null for it.
		_update("cmd", "update", "color", "#ff0000", "priority", "2", "image", "", "fontAwesome", "fa-star");

		assertEquals("#ff0000", _value(30904, "color"));
		assertEquals("2", _value(30904, "priority"));
		assertEquals("fa-star", _value(30904, "fontAwesome"));
		assertNull(_value(30904, "image"));

		// Emptying color deletes the existing property, while priority changes from 2 to 5.
		_update("cmd", "update", "color", "", "priority", "5", "image", "", "fontAwesome", "fa-star");

		assertNull(_value(30904, "color"));
		assertEquals("5", _value(30904, "priority"));

		// With cmd not set to update, nothing is written: color stays deleted and priority stays
		// 5. Category 30902 keeping its color shows that updates touch only the posted category.
		_update("cmd", "", "color", "#000000", "priority", "9");

		assertNull(_value(30904, "color"));
		assertEquals("5", _value(30904, "priority"));
		assertEquals("#00ff00", _value(30902, "color"));
	}

	@Test
	public void testUpdateWithoutUpdatePermissionOnTheCategoryChangesNothing() throws Exception {
		Portal.post(
			"/portal/portlet/com_liferay_asset_categories_admin_web_portlet_AssetCategoriesAdminPortlet",
			"javax.portlet.action", "/lportal/edit_asset_category_custom", "email", "someone@other.org", "categoryId",
			"30902", "cmd", "update", "color", "#123456", "priority", "7");

		assertEquals("#00ff00", _value(30902, "color"));
		assertEquals("1", _value(30902, "priority"));
	}

	/**
	 * The @ is sent as %40 because Portal.get does no encoding.
	 */
	private static String _screen(long categoryId) throws Exception {
		return Portal.get(
			"/portal/screen_navigation/general?controlPanel=true&email=admin%40portal.example&categoryId=" + categoryId
		).body();
	}

	private static void _update(String... form) throws Exception {
		// Prepends six fixed strings to the caller's pairs: the action name, the admin address and
		// categoryId 30904. Ten caller strings give a sixteen-element array.
		String[] fields = new String[form.length + 6];

		System.arraycopy(
			new String[] {
				"javax.portlet.action", "/lportal/edit_asset_category_custom", "email", "admin@portal.example",
				"categoryId", "30904"
			},
			0, fields, 0, 6);
		System.arraycopy(form, 0, fields, 6, form.length);

		Portal.post("/portal/portlet/com_liferay_asset_categories_admin_web_portlet_AssetCategoriesAdminPortlet", fields);
	}

	private static String _value(long categoryId, String key) {
		AssetCategoryProperty assetCategoryProperty = AssetCategoryPropertyLocalServiceUtil.fetchCategoryProperty(
			categoryId, key);

		return (assetCategoryProperty == null) ? null : assetCategoryProperty.getValue();
	}

}
