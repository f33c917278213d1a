/*
 * Registers an email sharing option with the Liferay social bookmarks framework as an OSGi
 * service, identified by the type property and given a priority of 5. The display name comes from
 * a locale-specific resource bundle, the share link is a mailto URI, and rendering hands off to a
 * JSP in a servlet context that OSGi injects.
 */
package as.asac.modules.social.bookmarks;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.util.ResourceBundleUtil;
import com.liferay.portal.kernel.util.URLCodec;
import com.liferay.social.bookmarks.SocialBookmark;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true, property = {
        "social.bookmarks.priority:Integer=5",
        "social.bookmarks.type=email"
}, service = SocialBookmark.class)

public class EmailSocialBookmark implements SocialBookmark {

    @Override
    public String getName(Locale locale) {

        ResourceBundle resourceBundle = ResourceBundleUtil.getBundle(
                locale, EmailSocialBookmark.class);

        return LanguageUtil.get(resourceBundle, "email");

    }

    @Override
    public String getPostURL(String title, String url) {
        // No recipient is set, so the user's mail client asks for one; title and url are encoded
        // separately so that an & or = in either cannot break the query, e.g. title "A&B" gives
        // subject=A%26B.
        return String.format(
                "mailto:?subject=%s&body=%s", URLCodec.encodeURL(title), URLCodec.encodeURL(url));
    }

    @Override
    public void render(
        String target, String title, String url,
        HttpServletRequest httpServletRequest,
        HttpServletResponse httpServletResponse) throws IOException, ServletException {

        // The JSP path is resolved in the injected web bundle's context, not in this module's own
        // resources.
        RequestDispatcher requestDispatcher = _servletContext.getRequestDispatcher("/social/bookmarks/email.jsp");

        requestDispatcher.include(httpServletRequest, httpServletResponse);

    }

    // The filter binds only the servlet context of the web bundle named as.asac.lportal; as a
    // mandatory reference, the component does not activate until that context exists.
    @Reference(
        target = "(osgi.web.symbolicname=as.asac.lportal)"
    )
    private ServletContext _servletContext;


}
