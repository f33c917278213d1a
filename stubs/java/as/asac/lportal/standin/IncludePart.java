/*
 * Stand-in for Liferay Portal: not Liferay's code. The caller of dynamic includes
 * (GET /portal/include?key=K): every DynamicInclude that registers key K is included, as the
 * portal's liferay-util:dynamic-include tag does; the current URL is this request's URL.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.servlet.taglib.DynamicInclude;
import com.liferay.portal.kernel.util.ParamUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class IncludePart extends HttpServlet implements Part {

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/include", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String key = ParamUtil.getString(request, "key");

		Portals.themeDisplay(request, response);

		response.setContentType("text/html;charset=UTF-8");

		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			for (ServiceReference<DynamicInclude> serviceReference :
					bundleContext.getServiceReferences(DynamicInclude.class, null)) {

				DynamicInclude dynamicInclude = bundleContext.getService(serviceReference);
				List<String> keys = new ArrayList<>();

				dynamicInclude.register(keys::add);

				if (keys.contains(key)) {
					dynamicInclude.include(request, response, key);
				}

				bundleContext.ungetService(serviceReference);
			}
		}
		catch (Exception exception) {
			throw new IOException(exception);
		}
	}

	private StandIn _standIn;

}
