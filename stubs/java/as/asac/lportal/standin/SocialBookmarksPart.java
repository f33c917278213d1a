/*
 * Stand-in for Liferay Portal: not Liferay's code. The social bookmarks of a page
 * (GET /portal/social_bookmarks?title=...&url=...[&target=...]): the SocialBookmark services in the
 * order of social.bookmarks.priority (0 first), each with its type, name and post URL, then rendered as Liferay's bookmark tag does: its
 * request attributes set, then render.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.social.bookmarks.SocialBookmark;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class SocialBookmarksPart extends HttpServlet implements Part {

	public static final String PRIORITY = "social.bookmarks.priority";

	public static final String TYPE = "social.bookmarks.type";

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/social_bookmarks", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		String target = ParamUtil.getString(request, "target", "_blank");
		String title = ParamUtil.getString(request, "title");
		String url = ParamUtil.getString(request, "url");

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			List<ServiceReference<SocialBookmark>> serviceReferences = new ArrayList<>(
				bundleContext.getServiceReferences(SocialBookmark.class, "(" + TYPE + "=*)"));

			serviceReferences.sort(
				Comparator.comparingInt(serviceReference -> GetterUtil.getInteger(serviceReference.getProperty(PRIORITY))));

			for (ServiceReference<SocialBookmark> serviceReference : serviceReferences) {
				SocialBookmark socialBookmark = bundleContext.getService(serviceReference);
				String type = String.valueOf(serviceReference.getProperty(TYPE));

				printWriter.println(
					"<p>bookmark type=" + HtmlUtil.escape(type) + " priority=" + serviceReference.getProperty(PRIORITY) +
						" name=" + HtmlUtil.escape(socialBookmark.getName(themeDisplay.getLocale())) + " postURL=" +
							HtmlUtil.escape(socialBookmark.getPostURL(title, url)) + "</p>");

				request.setAttribute("liferay-social-bookmarks:bookmark:socialBookmark", socialBookmark);
				request.setAttribute("liferay-social-bookmarks:bookmark:target", target);
				request.setAttribute("liferay-social-bookmarks:bookmark:title", title);
				request.setAttribute("liferay-social-bookmarks:bookmark:type", type);
				request.setAttribute("liferay-social-bookmarks:bookmark:url", url);

				socialBookmark.render(target, title, url, request, response);

				bundleContext.ungetService(serviceReference);
			}
		}
		catch (IOException | ServletException exception) {
			throw exception;
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	private StandIn _standIn;

}
