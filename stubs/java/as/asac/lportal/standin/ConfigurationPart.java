/*
 * Stand-in for Liferay Portal: not Liferay's code. The configuration admin (GET /portal/configuration:
 * the ConfigurationCategory services; GET /portal/configuration/{pid}: the ConfigurationFormRenderer
 * of that pid inside the admin's form; POST: its getRequestParameters, then the returned map stored as
 * the site's configuration of that pid) and the ConfigurationProvider that reads those configurations.
 */
package as.asac.lportal.standin;

import aQute.bnd.annotation.metatype.Configurable;
import aQute.bnd.annotation.metatype.Meta;

import com.liferay.configuration.admin.category.ConfigurationCategory;
import com.liferay.configuration.admin.display.ConfigurationFormRenderer;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.security.permission.ActionKeys;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ConfigurationPart extends HttpServlet implements Part {

	public static final String TABLE = "configurations";

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		PortalData data = standIn.getData();

		_configurationProvider = Stub.of(
			ConfigurationProvider.class,
			new Object() {

				/** The site's stored configuration; what it does not hold, the interface's @Meta.AD defaults. */
				public <T> T getGroupConfiguration(Class<T> clazz, long groupId) {
					// Only the site's own stored row and the interface's defaults are read here,
					// unlike Liferay's ConfigurationProvider, whose group configuration falls back
					// to the company's and then the system's configuration before it uses the
					// defaults.
					Map<String, Object> row = _row(data, groupId, _pid(clazz));

					return Configurable.createConfigurable(
						clazz, (row == null) ? Collections.emptyMap() : (Map<?, ?>)row.get("properties"));
				}

				public void saveGroupConfiguration(long groupId, String pid, Dictionary<String, Object> dictionary) {
					Map<String, Object> properties = new LinkedHashMap<>();

					for (String key : Collections.list(dictionary.keys())) {
						properties.put(key, dictionary.get(key));
					}

					synchronized (data) {
						Map<String, Object> row = _row(data, groupId, pid);

						if (row == null) {
							row = new LinkedHashMap<>(Map.of("groupId", groupId, "pid", pid));

							data.table(TABLE).add(row);
						}

						row.put("properties", properties);
					}
				}

			});

		standIn.register(ConfigurationProvider.class, _configurationProvider);

		standIn.route("/portal/configuration", this);
		standIn.route("/portal/configuration/*", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			if (request.getPathInfo() == null) {
				for (ServiceReference<ConfigurationCategory> serviceReference :
						bundleContext.getServiceReferences(ConfigurationCategory.class, null)) {

					ConfigurationCategory configurationCategory = bundleContext.getService(serviceReference);

					printWriter.println(
						"<p>category key=" + HtmlUtil.escape(configurationCategory.getCategoryKey()) + " section=" +
							HtmlUtil.escape(configurationCategory.getCategorySection()) + " icon=" +
								HtmlUtil.escape(configurationCategory.getCategoryIcon()) + " label=" +
									HtmlUtil.escape(
										LanguageUtil.get(
											themeDisplay.getLocale(),
											"category." + configurationCategory.getCategoryKey())) + "</p>");

					bundleContext.ungetService(serviceReference);
				}

				return;
			}

			String pid = request.getPathInfo().substring(1);

			for (ServiceReference<ConfigurationFormRenderer> serviceReference :
					bundleContext.getServiceReferences(ConfigurationFormRenderer.class, null)) {

				ConfigurationFormRenderer configurationFormRenderer = bundleContext.getService(serviceReference);

				if (pid.equals(configurationFormRenderer.getPid())) {
					_edit(configurationFormRenderer, request, response, themeDisplay);

					return;
				}

				bundleContext.ungetService(serviceReference);
			}

			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No configuration form for " + pid);
		}
		catch (IOException | ServletException exception) {
			throw exception;
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	/** Site settings: the site's administrators only; a POST saves, then the form shows again. */
	private void _edit(
			ConfigurationFormRenderer configurationFormRenderer, HttpServletRequest request,
			HttpServletResponse response, ThemeDisplay themeDisplay)
		throws Exception {

		Group group = themeDisplay.getScopeGroup();

		if (!themeDisplay.getPermissionChecker().hasPermission(
				group, Group.class.getName(), group.getGroupId(), ActionKeys.UPDATE)) {

			response.sendError(HttpServletResponse.SC_FORBIDDEN);

			return;
		}

		PrintWriter printWriter = response.getWriter();

		if (request.getMethod().equals("POST")) {
			Map<String, Object> requestParameters = configurationFormRenderer.getRequestParameters(request);

			_configurationProvider.saveGroupConfiguration(
				group.getGroupId(), configurationFormRenderer.getPid(), new Hashtable<>(requestParameters));

			for (Map.Entry<String, Object> entry : requestParameters.entrySet()) {
				printWriter.println(
					"<p>saved " + HtmlUtil.escape(entry.getKey()) + "=" +
						HtmlUtil.escape(String.valueOf(entry.getValue())) + "</p>");
			}
		}

		printWriter.println(
			"<form method=\"post\" action=\"" + HtmlUtil.escapeAttribute(themeDisplay.getURLCurrent()) + "\">");

		configurationFormRenderer.render(request, response);

		printWriter.println("</form>");
	}

	private static String _pid(Class<?> clazz) {
		Meta.OCD ocd = clazz.getAnnotation(Meta.OCD.class);

		return ((ocd == null) || ocd.id().isEmpty()) ? clazz.getName() : ocd.id();
	}

	private static Map<String, Object> _row(PortalData data, long groupId, String pid) {
		synchronized (data) {
			for (Map<String, Object> row : data.table(TABLE)) {
				if (String.valueOf(groupId).equals(String.valueOf(row.get("groupId"))) && pid.equals(row.get("pid"))) {
					return row;
				}
			}
		}

		return null;
	}

	private ConfigurationProvider _configurationProvider;
	private StandIn _standIn;

}
