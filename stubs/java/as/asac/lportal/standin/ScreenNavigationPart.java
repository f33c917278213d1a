/*
 * Stand-in for Liferay Portal: not Liferay's code. The caller of screen navigation
 * (GET /portal/screen_navigation/{key}): as the portal's screen navigation registry does, the
 * ScreenNavigationCategory services of that key ordered by screen.navigation.category.order,
 * each with its visible ScreenNavigationEntry services ordered by screen.navigation.entry.order;
 * every category and entry is listed with its label and every entry is rendered.
 */
package as.asac.lportal.standin;

import com.liferay.frontend.taglib.servlet.taglib.ScreenNavigationCategory;
import com.liferay.frontend.taglib.servlet.taglib.ScreenNavigationEntry;
import com.liferay.osgi.service.tracker.collections.map.PropertyServiceReferenceComparator;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ScreenNavigationPart extends HttpServlet implements Part {

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/screen_navigation/*", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String key = (request.getPathInfo() == null) ? "" : request.getPathInfo().substring(1);
		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();

		for (ScreenNavigationCategory category :
				_services(ScreenNavigationCategory.class, "screen.navigation.category.order")) {

			if (!key.equals(category.getScreenNavigationKey())) {
				continue;
			}

			List<ScreenNavigationEntry<?>> entries = new ArrayList<>();

			for (ScreenNavigationEntry<?> entry :
					_services(ScreenNavigationEntry.class, "screen.navigation.entry.order")) {

				if (key.equals(entry.getScreenNavigationKey()) &&
					Objects.equals(category.getCategoryKey(), entry.getCategoryKey()) &&
					entry.isVisible(themeDisplay.getUser(), null)) {

					entries.add(entry);
				}
			}

			if (entries.isEmpty()) {
				continue;
			}

			printWriter.println(
				"category " + category.getCategoryKey() + ": " + category.getLabel(themeDisplay.getLocale()));

			for (ScreenNavigationEntry<?> entry : entries) {
				printWriter.println("entry " + entry.getEntryKey() + ": " + entry.getLabel(themeDisplay.getLocale()));

				entry.render(request, response);

				printWriter.println();
			}
		}
	}

	/** The services of a type in the order of an integer property, lowest first, as the registry sorts them. */
	private <T> List<T> _services(Class<T> type, String orderProperty) {
		BundleContext bundleContext = _standIn.getBundleContext();
		List<T> services = new ArrayList<>();

		try {
			List<ServiceReference<T>> serviceReferences = new ArrayList<>(
				bundleContext.getServiceReferences(type, null));

			serviceReferences.sort(Collections.reverseOrder(new PropertyServiceReferenceComparator<>(orderProperty)));

			for (ServiceReference<T> serviceReference : serviceReferences) {
				services.add(bundleContext.getService(serviceReference));
			}
		}
		catch (Exception exception) {
			throw new IllegalStateException(exception);
		}

		return services;
	}

	private StandIn _standIn;

}
