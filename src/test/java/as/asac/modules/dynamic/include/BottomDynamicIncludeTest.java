/*
 * Requests the bottom.jsp#post dynamic include as a given user, on a given page and portlet view.
 * It checks whether the output lists the textTool helper methods or the current folder. The admin
 * address gets the tool list on the template and article editors and the folder id on the document
 * library view, while plid 10 yields nothing.
 */
package as.asac.modules.dynamic.include;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import as.asac.lportal.standin.Portal;

import org.junit.jupiter.api.Test;

public class BottomDynamicIncludeTest {

	@Test
	public void testControlPanelIncludesListTheRegisteredToolsAndTheFolder() throws Exception {
		String tools = _include(_ADMIN, "controlPanel=true", _JOURNAL, "mvcPath=%2Fedit_ddm_template.jsp");

		assertTrue(tools.contains("journal-web/edit_ddm_template"), tools);
		assertTrue(tools.contains("textTool"), tools);
		// Each method is listed as name|parameters|return type, with N/D when it takes no
		// parameter.
		assertTrue(tools.contains("<li>shorten|text, length|String</li>"), tools);
		assertTrue(tools.contains("<li>merge|values, delimiter|String</li>"), tools);
		assertTrue(tools.contains("<li>escape|N/D|String</li>"), tools);

		tools = _include(_ADMIN, "plid=20", _TEMPLATE, "mvcRenderCommandName=%2Ftemplate%2Fedit_ddm_template");

		assertTrue(tools.contains("template-web/edit_ddm_template") && tools.contains("textTool"), tools);
		assertTrue(
			_include(_ADMIN, "plid=20", _JOURNAL, "mvcRenderCommandName=%2Fjournal%2Fedit_article").contains(
				"journal-web/edit_article"));
		assertTrue(
			_include(
				_ADMIN, "plid=20", _DL, "mvcRenderCommandName=%2Fdocument_library%2Fview_folder&_" + _DL + "_folderId=42"
			).contains("folderId: 42"));
		// The same editor on plid 10 renders only whitespace, hence strip.
		assertEquals("", _include(_ADMIN, "plid=10", _JOURNAL, "mvcPath=%2Fedit_ddm_template.jsp").strip());
	}

	@Test
	public void testToolsOnlyForAWellFormedAddressWithAnAllowedSuffix() throws Exception {
		// The third address ends in the allowed domain but has two @, so it must be refused just
		// like the foreign one.
		for (String email : new String[] {_ADMIN, "someone@other.org", "tools@desk@portal.example"}) {
			String output = _include(email, "plid=20", _TEMPLATE, "mvcRenderCommandName=%2Ftemplate%2Fedit_ddm_template");

			assertEquals(email.equals(_ADMIN), output.contains("textTool"), email);
		}

		assertFalse(
			_include("someone@other.org", "plid=20", _JOURNAL, "mvcPath=%2Fedit_ddm_template.jsp").contains("textTool"));
	}

	private static String _include(String email, String page, String portletId, String parameter) throws Exception {
		// key is passed already encoded, with %23 for #, while email is encoded here. The
		// parameter gets the portlet namespace _portletId_ as a prefix and must already be encoded
		// by the caller.
		return Portal.get(
			"/portal/include?key=%2Fhtml%2Fcommon%2Fthemes%2Fbottom.jsp%23post&email=" + Portal.encode(email) + "&" + page +
				"&p_p_id=" + portletId + "&_" + portletId + "_" + parameter
		).body();
	}

	private static final String _ADMIN = "admin@portal.example";

	private static final String _DL = "com_liferay_document_library_web_portlet_DLAdminPortlet";

	private static final String _JOURNAL = "com_liferay_journal_web_portlet_JournalPortlet";

	private static final String _TEMPLATE = "com_liferay_template_web_internal_portlet_TemplatePortlet";

}
