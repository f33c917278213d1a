/*
 * Supplies a custom form for the site-scoped configuration. render reads the current site's
 * configuration into a request attribute and draws a JSP. getRequestParameters, called on save,
 * copies specially named request parameters into the site's type settings, persists the group, and
 * returns the resulting string as the configuration value. Both methods find the site through the
 * ThemeDisplay request attribute, so the request must carry it.
 */
package as.asac.asac_sitesettings.configuration;

import com.liferay.configuration.admin.display.ConfigurationFormRenderer;
import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true, service = ConfigurationFormRenderer.class)
public class AsacSiteSettingsConfigurationFormRenderer implements ConfigurationFormRenderer {

	@Override
	public String getPid() {
		return AsacSiteSettingsConfiguration.PID;
	}

	@Override
	public Map<String, Object> getRequestParameters(HttpServletRequest httpServletRequest) {
		_log.debug("getRequestParameters");
		ThemeDisplay themeDisplay = (ThemeDisplay) httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Group group = themeDisplay.getScopeGroup();

		UnicodeProperties typeSettingsUnicodeProperties = group.getTypeSettingsProperties();

		Map<String, String[]> parameterMapEntries = httpServletRequest.getParameterMap();

		for (Entry<String, String[]> entry : parameterMapEntries.entrySet()) {
			_log.debug("key:" + entry.getKey() + " -> " + ListUtil.fromArray(entry.getValue()));
			// Only parameters wrapped as TypeSettingsProperties--name-- are used, and all others
			// are ignored. The prefix is removed first, then the last double dash, so
			// TypeSettingsProperties--color-- becomes the key color.
			if (entry.getKey().startsWith("TypeSettingsProperties--") && entry.getKey().endsWith("--")) {
				String key = StringUtil.replaceLast(
						StringUtil.replace(entry.getKey(), "TypeSettingsProperties--", StringPool.BLANK),
						StringPool.DOUBLE_DASH, StringPool.BLANK);
				// A multi-valued parameter is merged into one string before it is stored under its
				// key.
				String value = StringUtil.merge(entry.getValue());
				typeSettingsUnicodeProperties.put(key, value);
				_log.debug("paramKey: " + key + " value:" + value);
			}
		}
		String typeSettings = typeSettingsUnicodeProperties.toString();
		try {
			// Writes the whole updated property set back to the group. A PortalException is logged
			// and rethrown unchecked, so the save fails instead of returning a value.
			GroupLocalServiceUtil.updateGroup(group.getGroupId(), typeSettingsUnicodeProperties.toString());
		} catch (PortalException e) {
			_log.error(e);
			throw new SystemException(e);
		}
		// The returned key matches the configuration's single attribute, so the stored
		// configuration mirrors the group's type settings string.
		return new HashMap<String, Object>() {
			{
				put("typeSettingsProperties", typeSettings);
			}
		};
	}

	@Override
	public void render(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws IOException {
		_log.debug("render");
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);
			// The site's configuration is stored under the interface's class name, which is the
			// attribute name the JSP must use to read it.
			httpServletRequest.setAttribute(AsacSiteSettingsConfiguration.class.getName(), _configurationProvider
					.getGroupConfiguration(AsacSiteSettingsConfiguration.class, themeDisplay.getScopeGroupId()));

			_jspRenderer.renderJSP(_servletContext, httpServletRequest, httpServletResponse,
					"/sitesettings/configuration.jsp");
		} catch (Exception exception) {
			// Any failure, including a failed configuration lookup, is raised as an IOException
			// that keeps the cause.
			throw new IOException("Unable to render /sitesettings/configuration.jsp", exception);
		}
	}

	@Reference
	private JSPRenderer _jspRenderer;

	@Reference
	private ConfigurationProvider _configurationProvider;

	/**
	 * The target filter selects the servlet context of the bundle with this symbolic name, and the
	 * JSP path is resolved against it.
	 */
	@Reference(target = "(osgi.web.symbolicname=as.asac.lportal)", unbind = "-")
	private ServletContext _servletContext;

	private static final Log _log = LogFactoryUtil.getLog(AsacSiteSettingsConfigurationFormRenderer.class);

}
