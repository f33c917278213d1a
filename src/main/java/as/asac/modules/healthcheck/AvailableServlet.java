/*
 * Answers availability checks with a fixed body. It is an OSGi HTTP Whiteboard servlet that
 * replies OK to every request on its mapped path. Because service() itself is overridden instead
 * of doGet, GET, POST and any other HTTP method get the same reply.
 */
package as.asac.modules.healthcheck;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.ServletResponseUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;

/**
 * The whiteboard properties register the servlet under the /healthcheck context path with the
 * /healthcheck/available pattern.
 */
@Component(
		configurationPid = "as.asac.modules.healthcheck.config.HealthcheckConfiguration",
		immediate = true,
		property = {
			"osgi.http.whiteboard.context.path=/healthcheck",
			"osgi.http.whiteboard.servlet.name=as.asac.modules.system.servlet.AvailableServlet",
			"osgi.http.whiteboard.servlet.pattern=/healthcheck/available"
		},
		service = Servlet.class
)
public class AvailableServlet extends HttpServlet {


	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		response.setContentType("text/html");


		try {
			ServletResponseUtil.write(response, "OK");
		} catch (IOException e) {
			// Wrapping the IOException keeps it as the cause while letting the container treat it
			// as a servlet failure.
			throw new ServletException("Failed to write response.", e);
		}

	}

	private static final Log _log = LogFactoryUtil.getLog(AvailableServlet.class);

}
