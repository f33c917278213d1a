/*
 * Stand-in for Liferay Portal: not Liferay's code. The product menu's panel categories
 * (GET /portal/panel_categories/{parentKey}): the PanelCategory services registered under that key
 * (panel.category.key), in the order of panel.category.order as Liferay's PanelCategoryRegistry
 * orders them, with key, label, order and whether each shows to the user on the site.
 */
package as.asac.lportal.standin;

import com.liferay.application.list.PanelCategory;
import com.liferay.osgi.service.tracker.collections.map.PropertyServiceReferenceComparator;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PanelCategoryPart extends HttpServlet implements Part {

	public static final String KEY = "panel.category.key";

	public static final String ORDER = "panel.category.order";

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/panel_categories/*", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		String parentKey = request.getPathInfo().substring(1);

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			List<ServiceReference<PanelCategory>> serviceReferences = new ArrayList<>();

			for (ServiceReference<PanelCategory> serviceReference :
					bundleContext.getServiceReferences(PanelCategory.class, null)) {

				if (parentKey.equals(serviceReference.getProperty(KEY))) {
					serviceReferences.add(serviceReference);
				}
			}

			serviceReferences.sort(Collections.reverseOrder(new PropertyServiceReferenceComparator<>(ORDER)));

			for (ServiceReference<PanelCategory> serviceReference : serviceReferences) {
				PanelCategory panelCategory = bundleContext.getService(serviceReference);

				printWriter.println(
					"<p>category key=" + HtmlUtil.escape(panelCategory.getKey()) + " label=" +
						HtmlUtil.escape(panelCategory.getLabel(themeDisplay.getLocale())) + " order=" +
							serviceReference.getProperty(ORDER) + " show=" +
								panelCategory.isShow(themeDisplay.getPermissionChecker(), themeDisplay.getScopeGroup()) +
									"</p>");

				bundleContext.ungetService(serviceReference);
			}
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	private StandIn _standIn;

}
