/*
 * Stand-in for Liferay Portal: not Liferay's code. The portal's service wrapper registry: every
 * ServiceWrapper service is given the portal's service of the interface it wraps and then answers
 * for that service, so that its *Util and its OSGi service go through the wrapper. Also the
 * services that the module's wrappers call (journal article display, pages, images, document
 * library file entries, web server tokens) and their callers (POST /portal/service/...).
 */
package as.asac.lportal.standin;

import com.liferay.document.library.kernel.model.DLFileEntry;
import com.liferay.document.library.kernel.service.DLFileEntryLocalService;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.model.JournalArticleDisplay;
import com.liferay.journal.service.JournalArticleLocalService;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.portal.kernel.exception.NoSuchLayoutException;
import com.liferay.portal.kernel.model.Image;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.PortletRequestModel;
import com.liferay.portal.kernel.service.ImageLocalService;
import com.liferay.portal.kernel.service.ImageLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalService;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutService;
import com.liferay.portal.kernel.service.LayoutServiceUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceWrapper;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortletKeys;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.webserver.WebServerServletToken;
import com.liferay.portal.kernel.webserver.WebServerServletTokenUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class ServicePart extends HttpServlet implements Part {

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		PortalData data = standIn.getData();

		standIn.parts(JournalArticleLocalService.class).add(
			new Object() {

				/** A plain display of the article's row, as the journal's article display has it. */
				public JournalArticleDisplay getArticleDisplay(
					JournalArticle article, String ddmTemplateKey, String viewMode, String languageId, int page,
					PortletRequestModel portletRequestModel, ThemeDisplay themeDisplay) {

					// Unlike the portal's method, which renders the article's content through the
					// template, this one ignores the view mode, language, request model and theme
					// display and renders nothing: the display holds only the article's fields
					// plus the template key and page.
					Map<String, Object> fields = new LinkedHashMap<>(Stub.fields(article));

					fields.put("ddmTemplateKey", ddmTemplateKey);
					fields.put("currentPage", page);

					return Stub.of(JournalArticleDisplay.class, fields);
				}

			});

		JournalArticleLocalServiceUtil.setService(_service(JournalArticleLocalService.class));

		standIn.parts(LayoutService.class).add(
			new Object() {

				public Layout updateLayout(long groupId, boolean privateLayout, long layoutId, String typeSettings)
					throws NoSuchLayoutException {

					// The portal's LayoutService checks that the user may update the page; this
					// one checks no permission.
					for (Map<String, Object> row : data.table("layouts")) {
						if (String.valueOf(groupId).equals(String.valueOf(row.get("groupId"))) &&
							String.valueOf(privateLayout).equals(String.valueOf(row.get("privateLayout"))) &&
							String.valueOf(layoutId).equals(String.valueOf(row.get("layoutId")))) {

							Layout layout = Models.of(Layout.class, row);

							layout.setTypeSettings(typeSettings);

							return layout;
						}
					}

					throw new NoSuchLayoutException("No page " + groupId + "/" + privateLayout + "/" + layoutId);
				}

			});

		LayoutServiceUtil.setService(_service(LayoutService.class));

		standIn.parts(LayoutLocalService.class).add(
			new Object() {

				public Layout updateLayout(Layout layout) {
					// The portal's local updateLayout persists the whole page; this one copies
					// only its type settings into the data row.
					Map<String, Object> row = data.find("layouts", "plid", layout.getPlid());

					row.put("typeSettings", layout.getTypeSettings());

					return Models.of(Layout.class, row);
				}

			});

		LayoutLocalServiceUtil.setService(_service(LayoutLocalService.class));

		standIn.parts(ImageLocalService.class).add(
			new Object() {

				public Image fetchImage(long imageId) {
					return Models.of(Image.class, data.find("images", "imageId", imageId));
				}

			});

		ImageLocalServiceUtil.setService(_service(ImageLocalService.class));

		standIn.parts(DLFileEntryLocalService.class).add(
			new Object() {

				public DLFileEntry fetchDLFileEntry(long fileEntryId) {
					return Models.of(DLFileEntry.class, data.find("fileEntries", "fileEntryId", fileEntryId));
				}

			});

		DLFileEntryLocalServiceUtil.setService(_service(DLFileEntryLocalService.class));

		standIn.parts(WebServerServletToken.class).add(
			new Object() {

				/** The image's token, made from the time of its first request, as the portal's is. */
				public String getToken(long imageId) {
					return _tokens.computeIfAbsent(imageId, key -> String.valueOf(System.currentTimeMillis()));
				}

				// The portal's WebServerServletToken also has resetToken; here no part answers it,
				// so a call throws UnsupportedOperationException and a token never changes once
				// made.
				private final Map<Long, String> _tokens = new ConcurrentHashMap<>();

			});

		new WebServerServletTokenUtil().setWebServerServletToken(_service(WebServerServletToken.class));

		Models.extend(
			Layout.class,
			row -> new Object() {

				/** The page's theme settings (field "themeSettings"), then its site's; one set for every device. */
				public String getThemeSetting(String key, String device) {
					String value = _themeSettings(row).getProperty(key);

					return (value != null) ? value :
						_themeSettings(data.find("groups", "groupId", row.get("groupId"))).getProperty(key);
				}

			});

		new ServiceTracker<ServiceWrapper<Object>, ServiceWrapper<Object>>(
			standIn.getBundleContext(), ServiceWrapper.class.getName(), null) {

			@Override
			public ServiceWrapper<Object> addingService(ServiceReference<ServiceWrapper<Object>> serviceReference) {
				ServiceWrapper<Object> serviceWrapper = context.getService(serviceReference);
				Class<?> type = _wrappedType(serviceWrapper.getClass());
				List<Object> parts = standIn.parts(type);

				// The wrapper answers first; the service it wraps is the portal's service as it was.

				synchronized (parts) {
					serviceWrapper.setWrappedService(Stub.of(type, new ArrayList<>(parts)));
					parts.add(0, serviceWrapper);
				}

				return serviceWrapper;
			}

			@Override
			public void removedService(
				ServiceReference<ServiceWrapper<Object>> serviceReference, ServiceWrapper<Object> serviceWrapper) {

				standIn.parts(_wrappedType(serviceWrapper.getClass())).remove(serviceWrapper);
				context.ungetService(serviceReference);
			}

		}.open();

		standIn.route("/portal/service/*", this);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		response.setContentType("text/plain;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();
		String path = String.valueOf(request.getPathInfo());

		try {
			if (path.equals("/journal.journalarticle/get-article-display")) {
				Map<String, Object> row = _standIn.getData().find(
					"articles", "articleId", ParamUtil.getString(request, "articleId"));

				if (row == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);

					return;
				}

				JournalArticleDisplay articleDisplay = JournalArticleLocalServiceUtil.getArticleDisplay(
					Models.of(JournalArticle.class, row), ParamUtil.getString(request, "ddmTemplateKey"),
					ParamUtil.getString(request, "viewMode", "view"), themeDisplay.getLanguageId(),
					ParamUtil.getInteger(request, "page", 1), null, themeDisplay);

				printWriter.println("title=" + articleDisplay.getTitle());
				printWriter.println("articleDisplayImageURL=" + articleDisplay.getArticleDisplayImageURL(themeDisplay));
			}
			else if (path.equals("/layout/update-layout")) {
				Layout layout = LayoutServiceUtil.updateLayout(
					ParamUtil.getLong(request, "groupId"), ParamUtil.getBoolean(request, "privateLayout"),
					ParamUtil.getLong(request, "layoutId"), ParamUtil.getString(request, "typeSettings"));

				printWriter.print(
					Models.of(Layout.class, _standIn.getData().find("layouts", "plid", layout.getPlid())).getTypeSettings());
			}
			else if (path.equals("/portletpreferences/add-portlet-preferences")) {
				String portletId = ParamUtil.getString(request, "portletId");

				PortletPreferencesLocalServiceUtil.addPortletPreferences(
					themeDisplay.getCompanyId(), PortletKeys.PREFS_OWNER_ID_DEFAULT, PortletKeys.PREFS_OWNER_TYPE_LAYOUT,
					themeDisplay.getPlid(), portletId, PortletPart.portlet(portletId),
					ParamUtil.getString(request, "defaultPreferences"));

				new Preferences(Preferences.row(themeDisplay.getPlid(), portletId)).getMap().forEach(
					(name, values) -> printWriter.println(name + "=" + String.join(",", values)));
			}
			else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	/** The portal's service of a type: a stub over its parts, in its *Util (by the caller) and in OSGi. */
	private <T> T _service(Class<T> type) {
		T service = Stub.of(type, _standIn.parts(type));

		_standIn.register(type, service);

		return service;
	}

	private static UnicodeProperties _themeSettings(Map<String, Object> row) {
		return (UnicodeProperties)Stub.convert(
			(row == null) ? "" : row.getOrDefault("themeSettings", ""), UnicodeProperties.class);
	}

	/** The interface that a ServiceWrapper class wraps: the type argument of its ServiceWrapper<T>. */
	private static Class<?> _wrappedType(Class<?> clazz) {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			for (Type type : current.getGenericInterfaces()) {
				if ((type instanceof ParameterizedType) &&
					(((ParameterizedType)type).getRawType() == ServiceWrapper.class)) {

					return (Class<?>)((ParameterizedType)type).getActualTypeArguments()[0];
				}
			}
		}

		throw new IllegalArgumentException(clazz + " wraps no service");
	}

	private StandIn _standIn;

}
