/*
 * Stand-in for Liferay Portal: not Liferay's code. The OSGi HTTP whiteboard: servlets that
 * bundles register with osgi.http.whiteboard.servlet.pattern are served under /o, Liferay's
 * prefix for module servlets.
 */
package as.asac.lportal.standin;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Sends requests under /o to the first registered servlet service whose whiteboard pattern matches
 * the path info, or returns 404.
 */
public class WhiteboardPart extends HttpServlet implements Part {

	public static final String PATTERN = "osgi.http.whiteboard.servlet.pattern";

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/o/*", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		String path = (request.getPathInfo() == null) ? "/" : request.getPathInfo();
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			for (ServiceReference<Servlet> serviceReference :
					bundleContext.getServiceReferences(Servlet.class, "(" + PATTERN + "=*)")) {

				// The first match in service-reference order wins, unlike the OSGi whiteboard,
				// which prefers the longest match and service ranking; extension patterns never
				// match here.
				if (_matches(serviceReference.getProperty(PATTERN), path)) {
					_servlet(bundleContext, serviceReference).service(request, response);

					return;
				}
			}
		}
		catch (InvalidSyntaxException invalidSyntaxException) {
			throw new ServletException(invalidSyntaxException);
		}

		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	private static boolean _matches(Object patterns, String path) {
		for (String pattern : (patterns instanceof String[]) ? (String[])patterns : new String[] {String.valueOf(patterns)}) {
			if (pattern.equals(path) ||
				(pattern.endsWith("/*") && (path + "/").startsWith(pattern.substring(0, pattern.length() - 1)))) {

				return true;
			}
		}

		return false;
	}

	private Servlet _servlet(BundleContext bundleContext, ServiceReference<Servlet> serviceReference)
		throws ServletException {

		Servlet servlet = _servlets.get(serviceReference);

		if (servlet == null) {
			servlet = bundleContext.getService(serviceReference);

			ServletContext servletContext = getServletContext();
			String name = String.valueOf(serviceReference.getProperty("osgi.http.whiteboard.servlet.name"));

			servlet.init(
				new ServletConfig() {

					@Override
					public String getInitParameter(String key) {
						// Init parameters are always empty here, whereas the OSGi whiteboard
						// passes servlet.init.* service properties.
						return null;
					}

					@Override
					public Enumeration<String> getInitParameterNames() {
						return Collections.emptyEnumeration();
					}

					@Override
					public ServletContext getServletContext() {
						return servletContext;
					}

					@Override
					public String getServletName() {
						return name;
					}

				});

			_servlets.put(serviceReference, servlet);
		}

		return servlet;
	}

	private StandIn _standIn;
	private final Map<ServiceReference<Servlet>, Servlet> _servlets = new ConcurrentHashMap<>();

}
