/*
 * Adds the Leaflet resource JSP to the top JavaScript section of pages outside the control panel.
 * It does so only when the scope group has its "includeLeaflet" type setting turned on. The
 * framework calls include at the registered top_js.jspf key. The method reads the flag from the
 * theme display's scope group and, when it is true, dispatches to the JSP in the bundle that holds
 * it.
 */
package as.asac.modules.dynamic.include;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.taglib.DynamicInclude;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
        immediate = true,
        service = DynamicInclude.class
)
public class TopJSDynamicInclude implements DynamicInclude {

    /**
     * The target filter selects the servlet context of the bundle that contains the Leaflet JSP,
     * so the dispatcher path resolves there.
     */
    @Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
    private ServletContext _servletContext;

    @Override
    public void include(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String key) throws IOException {

        ThemeDisplay themeDisplay = (ThemeDisplay) httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

        RequestDispatcher requestDispatcher;

        boolean isTypeControlPanel = themeDisplay.getLayout().isTypeControlPanel();

        try {
            UnicodeProperties typeSettingsProperties = themeDisplay.getScopeGroup().getTypeSettingsProperties();
            // Control panel pages never get the include, and groups without type settings are
            // skipped.
            if (!isTypeControlPanel && Validator.isNotNull(typeSettingsProperties)) {

                // The flag defaults to "false", so groups that never set it get no Leaflet
                // resources.
                boolean includeLeaflet = GetterUtil.getBoolean(typeSettingsProperties.getProperty("includeLeaflet", "false"));

                _log.debug("includeLeaflet: " + includeLeaflet);

                if (includeLeaflet) {
                    requestDispatcher = _servletContext.getRequestDispatcher("/META-INF/resources/dynamic-include/top_js/resources/leaflet/view.jsp");
                    requestDispatcher.include(httpServletRequest, httpServletResponse);
                }
            }
        } catch (Exception e) {
            // Any failure while reading settings or dispatching is logged and the page keeps
            // rendering without the include.
            _log.error(e);
        }

    }

    @Override
    public void register(DynamicIncludeRegistry dynamicIncludeRegistry) {
        dynamicIncludeRegistry.register("/html/common/themes/top_js.jspf#resources");
    }

    private static final Log _log = LogFactoryUtil.getLog(TopJSDynamicInclude.class);
}
