/*
 * Injects extra JSP fragments at the bottom of control panel pages for signed-in users. The method
 * works out which portlet and view are being shown by reading p_p_id and that portlet's namespaced
 * parameters from the current URL. It then includes a matching JSP from the referenced servlet
 * context. The web content edit-article and document library folder views need only the portlet
 * and view to match. The two template editors also need the user's email address to end in one of
 * SUFFIX_EMAIL_ADDRESSES, and they get a "tools" request attribute that their JSP reads.
 */
package as.asac.modules.dynamic.include;

import as.asac.modules.dynamic.include.util.LPortalToolsUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.taglib.DynamicInclude;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HttpComponentsUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	service = DynamicInclude.class
)
public class BottomDynamicInclude implements DynamicInclude {

    // portlets
    private static final String JOURNAL_WEB = "com_liferay_journal_web_portlet_JournalPortlet";
    private static final String DOCUMENT_LIBRARY_WEB = "com_liferay_document_library_web_portlet_DLAdminPortlet";
    private static final String TEMPLATE_WEB = "com_liferay_template_web_internal_portlet_TemplatePortlet";

    /**
     * Template editor fragments are shown only to users whose email address ends, ignoring case,
     * in one of these suffixes.
     */
    private static final String[] SUFFIX_EMAIL_ADDRESSES = {"@portal.example", "localhost"};

    /**
     * The target filter binds the servlet context of the bundle that holds the JSPs, so the
     * dispatcher paths below resolve inside that bundle rather than this module.
     */
    @Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
    private ServletContext _servletContext;

    @Override
    public void include(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String key) throws IOException {

        httpServletResponse.getWriter();
        ThemeDisplay themeDisplay = (ThemeDisplay) httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

        boolean isSignedIn = themeDisplay.isSignedIn();
        boolean isTypeControlPanel = themeDisplay.getLayout().isTypeControlPanel();
        String currentURL = PortalUtil.getCurrentURL(httpServletRequest);
        String emailAddress = themeDisplay.getUser().getEmailAddress();

        try {
            // A relative current URL is turned into an absolute one by prefixing the portal URL
            // before parameters are parsed from it.
            if (currentURL.startsWith("/")) {
                String portalURL = PortalUtil.getPortalURL(httpServletRequest);
                currentURL = portalURL + currentURL;
            }

            String scopePortletId = HttpComponentsUtil.getParameter(currentURL, "p_p_id", false);
            // Portlet parameters carry the portlet id wrapped in underscores, so for JOURNAL_WEB
            // the command parameter is
            // "_com_liferay_journal_web_portlet_JournalPortlet_mvcRenderCommandName".
            String namespace = "_" + scopePortletId + "_";

            // These values are compared below with URLEncoder output, so "/journal/edit_article"
            // is matched as "%2Fjournal%2Fedit_article", its encoded form.
            String mvcRenderCommandName = HttpComponentsUtil.getParameter(currentURL, namespace + "mvcRenderCommandName", false);
            String mvcPath = HttpComponentsUtil.getParameter(currentURL, namespace + "mvcPath", false);

            if (_log.isDebugEnabled()) {
                _log.debug("isSignedIn: " + isSignedIn);
                _log.debug("isTypeControlPanel: " + isTypeControlPanel);
                _log.debug("currentURL: " + currentURL);
                _log.debug("scopePortletId: " + scopePortletId);
                _log.debug("namespace: " + namespace);
                _log.debug("mvcRenderCommandName: " + mvcRenderCommandName);
                _log.debug("mvcPath: " + mvcPath);
            }

            // Nothing is included on public pages or for guests.
            if (isSignedIn && isTypeControlPanel) {

                // web content
                if (Objects.equals(scopePortletId, JOURNAL_WEB)) {

                    // edit article
                    if (Objects.equals(mvcRenderCommandName, URLEncoder.encode("/journal/edit_article", StandardCharsets.UTF_8.toString()))) {
                        RequestDispatcher requestDispatcher = _servletContext.getRequestDispatcher("/META-INF/resources/dynamic-include/bottom/post/journal-web/edit_article.jsp");
                        requestDispatcher.include(httpServletRequest, httpServletResponse);
                    }

                    // template edit form
                    if (Objects.equals(mvcPath, URLEncoder.encode("/edit_ddm_template.jsp", StandardCharsets.UTF_8.toString())) && isValidEmailWithSuffix(emailAddress, SUFFIX_EMAIL_ADDRESSES)) {

                        // The tools map is built with this class's own class and passed through a
                        // request attribute, which the included JSP reads.
                        Map<String, List<String>> tools = LPortalToolsUtil.buildToolsInfo(getClass());

                        httpServletRequest.setAttribute("tools", tools);

                        RequestDispatcher requestDispatcher = _servletContext.getRequestDispatcher("/META-INF/resources/dynamic-include/bottom/post/journal-web/edit_ddm_template.jsp");
                        requestDispatcher.include(httpServletRequest, httpServletResponse);
                    }

                }

                // documents and media
                if (Objects.equals(scopePortletId, DOCUMENT_LIBRARY_WEB)) {
                    if (Objects.equals(mvcRenderCommandName, URLEncoder.encode("/document_library/view_folder", StandardCharsets.UTF_8.toString()))) {
                        // The folder id is passed to the JSP as the raw string from the URL, with
                        // no numeric parsing.
                        String folderId = HttpComponentsUtil.getParameter(currentURL, namespace + "folderId", false);

                        httpServletRequest.setAttribute("folderId", folderId);

                        RequestDispatcher requestDispatcher = _servletContext.getRequestDispatcher("/META-INF/resources/dynamic-include/bottom/post/document-library-web/view_folder.jsp");
                        requestDispatcher.include(httpServletRequest, httpServletResponse);
                    }
                }

                // templates edit form
                if (Objects.equals(scopePortletId, TEMPLATE_WEB)) {

                    // edit template
                    if (Objects.equals(mvcRenderCommandName, URLEncoder.encode("/template/edit_ddm_template", StandardCharsets.UTF_8.toString())) && isValidEmailWithSuffix(emailAddress, SUFFIX_EMAIL_ADDRESSES)) {

                        Map<String, List<String>> tools = LPortalToolsUtil.buildToolsInfo(getClass());

                        httpServletRequest.setAttribute("tools", tools);

                        RequestDispatcher requestDispatcher = _servletContext.getRequestDispatcher("/META-INF/resources/dynamic-include/bottom/post/template-web/edit_ddm_template.jsp");
                        requestDispatcher.include(httpServletRequest, httpServletResponse);
                    }

                }
            }

        } catch (ServletException | IOException e) {
            // Dispatch failures are logged and swallowed, so a broken fragment does not stop the
            // rest of the page from rendering.
            _log.error(e);
        }

    }

    @Override
    public void register(DynamicIncludeRegistry dynamicIncludeRegistry) {
        // Only this one key is registered, which is why include ignores its key argument.
        dynamicIncludeRegistry.register("/html/common/themes/bottom.jsp#post");
    }

    /**
     * Returns true only when the address has exactly one @, at least one character on each side,
     * and no whitespace, and it also ends in one of the allowed suffixes. A null address or null
     * suffix list returns false.
     */
    private static boolean isValidEmailWithSuffix(String email, String[] allowedSuffixes) {
        if (email == null || allowedSuffixes == null) {
            return false;
        }

        // Basic email format check
        String emailRegex = "^[^@\\s]+@[^@\\s]+$";
        if (!email.matches(emailRegex)) {
            return false; // Not a valid email format
        }

        for (String suffix : allowedSuffixes) {
            // Both sides are lowercased, so an address ending in "LOCALHOST" matches the
            // "localhost" suffix.
            if (email.toLowerCase().endsWith(suffix.toLowerCase())) {
                return true; // Matches one of the allowed suffixes
            }
        }

        return false;
    }

    private static final Log _log = LogFactoryUtil.getLog(BottomDynamicInclude.class);

}
