/*
 * Adds a personalization section to the general category of the page (Layout) edit form. The form
 * navigator framework finds this component as a FormNavigatorEntry and matches it to the form
 * through its form id, category and key. When the section is shown, include() puts the
 * ItemSelector on the request and then lets the base class render the JSP, which is loaded from
 * the servlet context of the as.asac.lportal web bundle.
 */
package as.asac.modules.layout.admin.web.layout;

import com.liferay.frontend.taglib.form.navigator.BaseJSPFormNavigatorEntry;
import com.liferay.frontend.taglib.form.navigator.FormNavigatorEntry;
import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Layout;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The order value places this entry among the other entries of the same form.
 */
@Component(
		immediate = true,
		property = "form.navigator.entry.order:Integer=50",
		service = FormNavigatorEntry.class
)
public class LayoutExtraFormNavigatorEntry extends BaseJSPFormNavigatorEntry<Layout>
		implements FormNavigatorEntry<Layout> {

	@Override
	public String getCategoryKey() {
		return "general";

	}

	@Override
	public String getKey() {
		return "personalization";
	}

	@Override
	protected String getJspPath() {
		return "/layout/layout-admin-web/layout/general/personalization.jsp";
	}

	@Override
	public String getFormNavigatorId() {

		return "layout.form";
	}

	@Override
	public String getLabel(Locale locale) {
		// The label is looked up by language key for the given locale.
		return LanguageUtil.get(locale, "lportal-custom-label-abbr");
	}

	@Override
	public ServletContext getServletContext() {
		return _servletContext;
	}

	@Reference(unbind = "-")
	public void setItemSelector(ItemSelector itemSelector) {

		_itemSelector = itemSelector;
	}

	@Override
	public void include(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {

		// Set before super.include so the JSP rendered there can read the selector under this
		// attribute name.
		httpServletRequest.setAttribute("_itemSelector", _itemSelector);


		super.include(httpServletRequest, httpServletResponse);
	}

	/**
	 * getJspPath is resolved inside this context, so the JSP must belong to the bundle whose
	 * symbolic name is as.asac.lportal.
	 */
	@Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
	private ServletContext _servletContext;

	@Reference
	private ItemSelector _itemSelector;
}
