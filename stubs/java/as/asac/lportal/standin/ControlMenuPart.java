/*
 * Stand-in for Liferay Portal: not Liferay's code. The control menu at the top of the page
 * (GET /portal/control_menu/{categoryKey}): the ProductNavigationControlMenuEntry services of that
 * category, in the order of product.navigation.control.menu.entry.order as Liferay's
 * ProductNavigationControlMenuEntryRegistry orders them, and of those that show, the icon included.
 */
package as.asac.lportal.standin;

import com.liferay.osgi.service.tracker.collections.map.PropertyServiceReferenceComparator;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.product.navigation.control.menu.ProductNavigationControlMenuEntry;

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

public class ControlMenuPart extends HttpServlet implements Part {

	public static final String CATEGORY_KEY = "product.navigation.control.menu.category.key";

	public static final String ORDER = "product.navigation.control.menu.entry.order";

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/control_menu/*", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		Portals.themeDisplay(request, response);

		String categoryKey = request.getPathInfo().substring(1);

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			List<ServiceReference<ProductNavigationControlMenuEntry>> serviceReferences = new ArrayList<>();

			for (ServiceReference<ProductNavigationControlMenuEntry> serviceReference :
					bundleContext.getServiceReferences(ProductNavigationControlMenuEntry.class, null)) {

				if (categoryKey.equals(serviceReference.getProperty(CATEGORY_KEY))) {
					serviceReferences.add(serviceReference);
				}
			}

			serviceReferences.sort(Collections.reverseOrder(new PropertyServiceReferenceComparator<>(ORDER)));

			for (ServiceReference<ProductNavigationControlMenuEntry> serviceReference : serviceReferences) {
				ProductNavigationControlMenuEntry productNavigationControlMenuEntry = bundleContext.getService(
					serviceReference);

				if (productNavigationControlMenuEntry.isShow(request)) {
					printWriter.println(
						"<p>entry key=" + HtmlUtil.escape(productNavigationControlMenuEntry.getKey()) + " order=" +
							serviceReference.getProperty(ORDER) + "</p>");

					productNavigationControlMenuEntry.includeIcon(request, response);
				}

				bundleContext.ungetService(serviceReference);
			}
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	private StandIn _standIn;

}
