/*
 * Adds a Logos section under look-and-feel to the site pages (LayoutSet) edit form. It is a twin
 * of the Banner entry, with the same form id, category, order and JSP-rendering flow, and differs
 * only in its key, label and JSP. When the section is shown, include() stores the ItemSelector on
 * the request and then delegates to the base class, which renders logos.jsp from the servlet
 * context of the as.asac.lportal web bundle.
 */
package as.asac.modules.layout.admin.web.layoutset;

import com.liferay.frontend.taglib.form.navigator.BaseJSPFormNavigatorEntry;
import com.liferay.frontend.taglib.form.navigator.FormNavigatorEntry;
import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.kernel.model.LayoutSet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Order 170 equals the Banner entry's, so their relative position is not decided by this property.
 */
@Component(
        immediate = true,
        property = "form.navigator.entry.order:Integer=170",
        service = FormNavigatorEntry.class
)
public class LayoutSetLogosFormNavigatorEntry
        extends BaseJSPFormNavigatorEntry<LayoutSet>
        implements FormNavigatorEntry<LayoutSet> {

    @Override
    public String getCategoryKey() {
        return "look-and-feel";
    }

    @Override
    public String getKey() {
        // The key must be unique among the entries of layout.set.form, which is why it differs
        // from the Banner entry's.
        return "logos";
    }

    @Override
    protected String getJspPath() {
        return "/layout/layout-admin-web/layoutset/look-and-feel/logos.jsp";
    }

    @Override
    public String getFormNavigatorId() {
        return "layout.set.form";
    }

    @Override
    public String getLabel(Locale locale) {
        // Returned as is for every locale, with no translation.
        return "Logos";
    }

    @Reference(unbind = "-")
    public void setItemSelector(ItemSelector itemSelector) {

        _itemSelector = itemSelector;
    }

    @Override
    public void include(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {

        // Done before rendering so the JSP can fetch the selector from the request under this
        // name.
        httpServletRequest.setAttribute("_itemSelector", _itemSelector);


        super.include(httpServletRequest, httpServletResponse);
    }

    @Override
    public ServletContext getServletContext() {
        return _servletContext;
    }

    /**
     * The target filter binds only the servlet context of the as.asac.lportal bundle, where
     * logos.jsp is looked up.
     */
    @Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
    private ServletContext _servletContext;


    @Reference
    private ItemSelector _itemSelector;

}
