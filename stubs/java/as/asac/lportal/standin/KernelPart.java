/*
 * Stand-in for Liferay Portal: not Liferay's code. The kernel's services that every job needs:
 * Portal (PortalUtil), Language (LanguageUtil), Props (PropsUtil), groups, class names, the
 * JSP renderer and the item selector, and the models of sites, pages and users.
 */
package as.asac.lportal.standin;

import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.kernel.exception.NoSuchGroupException;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.service.ClassNameLocalService;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.servlet.PortletServlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KernelPart implements Part {

	@Override
	public void start(StandIn standIn) throws Exception {
		PortalData data = standIn.getData();

		Properties properties = new Properties();

		// This is the only key this Props holds: get gives null and contains gives false for every
		// other key, whereas Liferay's Props reads the portal's full set of properties.
		properties.put("index.date.format.pattern", "yyyyMMddHHmmss");

		PropsUtil.setProps(
			Stub.of(
				Props.class,
				new Object() {

					public boolean contains(String key) {
						return properties.containsKey(key);
					}

					public String get(String key) {
						return properties.getProperty(key);
					}

					public String[] getArray(String key) {
						return StringUtil.split(properties.getProperty(key, ""));
					}

				}));

		standIn.parts(Portal.class).add(new PortalMethods());

		Portal portal = Stub.of(Portal.class, standIn.parts(Portal.class));

		new PortalUtil().setPortal(portal);
		standIn.register(Portal.class, portal);

		standIn.parts(Language.class).add(new LanguageMethods(standIn));

		Language language = Stub.of(Language.class, standIn.parts(Language.class));

		new LanguageUtil().setLanguage(language);
		standIn.register(Language.class, language);

		standIn.parts(GroupLocalService.class).add(
			new Object() {

				public Group fetchGroup(long groupId) {
					return Models.of(Group.class, data.find("groups", "groupId", groupId));
				}

				public Group getGroup(long groupId) throws NoSuchGroupException {
					Group group = fetchGroup(groupId);

					if (group == null) {
						throw new NoSuchGroupException("No group " + groupId);
					}

					return group;
				}

				public Group updateGroup(long groupId, String typeSettings) throws NoSuchGroupException {
					Group group = getGroup(groupId);

					Stub.fields(group).put("typeSettings", typeSettings);

					return group;
				}

			});

		GroupLocalService groupLocalService = Stub.of(GroupLocalService.class, standIn.parts(GroupLocalService.class));

		GroupLocalServiceUtil.setService(groupLocalService);
		standIn.register(GroupLocalService.class, groupLocalService);

		ClassNameLocalService classNameLocalService = Stub.of(
			ClassNameLocalService.class,
			new Object() {

				public long getClassNameId(Class<?> clazz) {
					return getClassNameId(clazz.getName());
				}

				public long getClassNameId(String value) {
					synchronized (data) {
						Map<String, Object> row = data.find("classNames", "value", value);

						if (row == null) {
							row = new LinkedHashMap<>(Map.of("classNameId", data.nextId(), "value", value));

							data.table("classNames").add(row);
						}

						return ((Number)row.get("classNameId")).longValue();
					}
				}

			});

		ClassNameLocalServiceUtil.setService(classNameLocalService);
		standIn.register(ClassNameLocalService.class, classNameLocalService);

		Preferences.start(standIn);

		standIn.register(JSPRenderer.class, new JSPRenderer());
		standIn.register(ItemSelector.class, Stub.of(ItemSelector.class));

		Models.extend(Group.class, TypeSettings::new);
		Models.extend(Layout.class, TypeSettings::new);
		Models.extend(
			Layout.class,
			row -> new Object() {

				public Group getGroup() {
					return GroupLocalServiceUtil.fetchGroup(((Number)row.get("groupId")).longValue());
				}

				public boolean isTypeControlPanel() {
					return "control_panel".equals(row.get("type"));
				}

				public boolean isTypePortlet() {
					return "portlet".equals(row.get("type"));
				}

			});
	}

	/** Type settings of a site or a page: a JSON object or a string of the data file. */
	public static class TypeSettings {

		public String getTypeSettings() {
			return getTypeSettingsProperties().toString();
		}

		public UnicodeProperties getTypeSettingsProperties() {
			return (UnicodeProperties)Stub.convert(_row.getOrDefault("typeSettings", ""), UnicodeProperties.class);
		}

		public String getTypeSettingsProperty(String key) {
			return getTypeSettingsProperties().getProperty(key);
		}

		public String getTypeSettingsProperty(String key, String defaultValue) {
			return getTypeSettingsProperties().getProperty(key, defaultValue);
		}

		public void setTypeSettings(String typeSettings) {
			_row.put("typeSettings", typeSettings);
		}

		public void setTypeSettingsProperties(UnicodeProperties typeSettingsProperties) {
			_row.put("typeSettings", typeSettingsProperties.toString());
		}

		private TypeSettings(Map<String, Object> row) {
			_row = row;
		}

		private final Map<String, Object> _row;

	}

	/** The members of Portal (PortalUtil) that the module calls. */
	public static class PortalMethods {

		public long getClassNameId(Class<?> clazz) {
			return ClassNameLocalServiceUtil.getClassNameId(clazz);
		}

		public long getClassNameId(String value) {
			return ClassNameLocalServiceUtil.getClassNameId(value);
		}

		public long getCompanyId(HttpServletRequest httpServletRequest) {
			return Portals.themeDisplay(httpServletRequest).getCompanyId();
		}

		public String getCurrentURL(HttpServletRequest httpServletRequest) {
			String queryString = httpServletRequest.getQueryString();

			return httpServletRequest.getRequestURI() + ((queryString == null) ? "" : "?" + queryString);
		}

		public HttpServletRequest getHttpServletRequest(PortletRequest portletRequest) {
			return (HttpServletRequest)portletRequest.getAttribute(PortletServlet.PORTLET_SERVLET_REQUEST);
		}

		public HttpServletResponse getHttpServletResponse(PortletResponse portletResponse) {
			return ((LiferayPortletResponse)portletResponse).getHttpServletResponse();
		}

		public Locale getLocale(HttpServletRequest httpServletRequest) {
			return Portals.themeDisplay(httpServletRequest).getLocale();
		}

		public String getPortalURL(HttpServletRequest httpServletRequest) {
			// The port is always appended, even 80 for http or 443 for https, unlike Liferay's
			// Portal.getPortalURL, which leaves a default port out.
			return httpServletRequest.getScheme() + "://" + httpServletRequest.getServerName() + ":" +
				httpServletRequest.getServerPort();
		}

		public String getPortalURL(ThemeDisplay themeDisplay) {
			return themeDisplay.getPortalURL();
		}

		public long getUserId(HttpServletRequest httpServletRequest) {
			return Portals.themeDisplay(httpServletRequest).getUserId();
		}

	}

	/** The members of Language (LanguageUtil) that the module calls. */
	public static class LanguageMethods {

		public String get(HttpServletRequest httpServletRequest, String key) {
			return get(Portals.themeDisplay(httpServletRequest).getLocale(), key);
		}

		public String get(Locale locale, String key) {
			for (String name : new String[] {"Language_" + LocaleUtil.toLanguageId(locale), "Language"}) {
				Properties properties = _properties(name);

				if (properties.containsKey(key)) {
					return properties.getProperty(key);
				}
			}

			return key;
		}

		public String get(ResourceBundle resourceBundle, String key) {
			return resourceBundle.containsKey(key) ? resourceBundle.getString(key) : get(resourceBundle.getLocale(), key);
		}

		public Set<Locale> getAvailableLocales() {
			Set<Locale> locales = new LinkedHashSet<>();

			for (Object languageId : (List<?>)_standIn.getData().value("locales", List.of("es_ES", "en_US"))) {
				locales.add(LocaleUtil.fromLanguageId(String.valueOf(languageId), false));
			}

			return locales;
		}

		/** The site's locales (field "locales" of the group), else the portal's. */
		public Set<Locale> getAvailableLocales(long groupId) {
			Map<String, Object> row = _standIn.getData().find("groups", "groupId", groupId);

			if ((row == null) || !row.containsKey("locales")) {
				return getAvailableLocales();
			}

			Set<Locale> locales = new LinkedHashSet<>();

			for (Object languageId : (List<?>)row.get("locales")) {
				locales.add(LocaleUtil.fromLanguageId(String.valueOf(languageId), false));
			}

			return locales;
		}

		public String getLanguageId(Locale locale) {
			return LocaleUtil.toLanguageId(locale);
		}

		/** LocaleUtil.fromLanguageId (the theme display's locale) asks whether the portal has a locale. */
		public boolean isAvailableLocale(Locale locale) {
			return getAvailableLocales().contains(locale);
		}

		/** The module's content/Language*.properties, then the portal's own keys (standin/Language*). */
		private synchronized Properties _properties(String name) {
			return _cache.computeIfAbsent(
				name,
				key -> {
					Properties properties = new Properties();

					_load(properties, getClass().getClassLoader().getResource("standin/" + key + ".properties"));
					_load(properties, _standIn.getModuleBundle().getEntry("content/" + key + ".properties"));

					return properties;
				});
		}

		private static void _load(Properties properties, URL url) {
			if (url == null) {
				return;
			}

			try (InputStream inputStream = url.openStream()) {
				properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			}
			catch (Exception exception) {
				throw new IllegalStateException(exception);
			}
		}

		private LanguageMethods(StandIn standIn) {
			_standIn = standIn;
		}

		private final Map<String, Properties> _cache = new LinkedHashMap<>();
		private final StandIn _standIn;

	}

}
