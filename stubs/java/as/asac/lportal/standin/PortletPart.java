/*
 * Stand-in for Liferay Portal: not Liferay's code. The portlet container
 * (GET|POST /portal/portlet/{portletName}) and the portlet's options menu
 * (GET /portal/portlet/{portletName}/icons). The instance id comes from the parameter portletId
 * (default: the portlet name), the namespace is _PORTLETID_. A POST with javax.portlet.action runs
 * that MVCActionCommand, then the portlet renders with the render parameters that the action set.
 * The render goes through every PortletFilter of the portlet, then the MVCRenderCommand named by
 * mvcRenderCommandName, else the javax.portlet.Portlet service of that name, else a plain marker.
 * Also the services that this path calls: PortletURLFactory, Localization, LayoutPermission,
 * StagingPermission, PortletLocalService (the portal's Portlet models).
 */
package as.asac.lportal.standin;

import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.exportimport.kernel.staging.permission.StagingPermission;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.GroupConstants;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSetPrototype;
import com.liferay.portal.kernel.model.LayoutTypePortlet;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.portlet.LiferayActionRequest;
import com.liferay.portal.kernel.portlet.LiferayActionResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayRenderRequest;
import com.liferay.portal.kernel.portlet.LiferayRenderResponse;
import com.liferay.portal.kernel.portlet.PortletIdCodec;
import com.liferay.portal.kernel.portlet.PortletURLFactory;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.portlet.configuration.icon.PortletConfigurationIcon;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.service.permission.LayoutPermission;
import com.liferay.portal.kernel.service.permission.LayoutPermissionUtil;
import com.liferay.portal.kernel.servlet.PortletServlet;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.PortletDisplay;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.HttpComponentsUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.Localization;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PortletKeys;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.comparator.PortletConfigurationIconComparator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.portlet.ActionRequest;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.FilterConfig;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.PortletRequestWrapper;
import javax.portlet.filter.RenderFilter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;


public class PortletPart extends HttpServlet implements Part {

	/** The portal's model of a deployed portlet, for a portlet (instance) id. */
	public static Portlet portlet(String portletId) {
		return _portlets.computeIfAbsent(
			portletId,
			key -> {
				String portletName = PortletIdCodec.decodePortletName(portletId);

				Map<String, Object> fields = new LinkedHashMap<>();

				fields.put("mvccVersion", 0);
				fields.put("portletId", portletId);
				fields.put("portletName", portletName);
				fields.put("preferencesUniquePerLayout", true);
				fields.put("rootPortletId", portletName);
				fields.put("undeployedPortlet", false);

				return Stub.of(Portlet.class, fields);
			});
	}

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/portlet/*", this);

		standIn.parts(PortletURLFactory.class).add(
			new Object() {

				public LiferayPortletURL create(
					HttpServletRequest httpServletRequest, String portletId, String lifecycle) {

					return Stub.of(
						LiferayPortletURL.class,
						new PortletURLMethods(
							httpServletRequest, portletId, Portals.themeDisplay(httpServletRequest).getPlid(), lifecycle));
				}

				public LiferayPortletURL create(
					PortletRequest portletRequest, String portletId, long plid, String lifecycle) {

					return Stub.of(
						LiferayPortletURL.class,
						new PortletURLMethods(PortalUtil.getHttpServletRequest(portletRequest), portletId, plid, lifecycle));
				}

			});

		PortletURLFactory portletURLFactory = Stub.of(PortletURLFactory.class, standIn.parts(PortletURLFactory.class));

		new PortletURLFactoryUtil().setPortletURLFactory(portletURLFactory);
		standIn.register(PortletURLFactory.class, portletURLFactory);

		standIn.parts(Localization.class).add(
			new Object() {

				/** Each of the portal's locales: the parameter named PARAMETER_languageId, or null. */
				public Map<Locale, String> getLocalizationMap(PortletRequest portletRequest, String parameter) {
					Map<Locale, String> map = new HashMap<>();

					for (Locale locale : LanguageUtil.getAvailableLocales()) {
						map.put(
							locale,
							ParamUtil.getString(portletRequest, parameter + "_" + LocaleUtil.toLanguageId(locale), null));
					}

					return map;
				}

			});

		Localization localization = Stub.of(Localization.class, standIn.parts(Localization.class));

		new LocalizationUtil().setLocalization(localization);
		standIn.register(Localization.class, localization);

		// PortletPermissionUtil (the kernel's own logic) asks these: a page's permissions go through
		// the permission checker; no site of the stand-in is staged, so staging has no say.

		new LayoutPermissionUtil().setLayoutPermission(
			Stub.of(
				LayoutPermission.class,
				new Object() {

					public boolean contains(PermissionChecker permissionChecker, Layout layout, String actionId) {
						return permissionChecker.hasPermission(
							layout.getGroup(), Layout.class.getName(), layout.getPlid(), actionId);
					}

				}));

		standIn.register(
			StagingPermission.class,
			Stub.of(
				StagingPermission.class,
				new Object() {

					public Boolean hasPermission(
						PermissionChecker permissionChecker, Group group, String className, long classPK,
						String portletId, String actionId) {

						return null;
					}

				}));

		// The Asset Publisher's render filter references the asset entry service (and calls none of
		// it): the service other parts add their members to.

		standIn.register(
			AssetEntryLocalService.class,
			Stub.of(AssetEntryLocalService.class, standIn.parts(AssetEntryLocalService.class)));

		standIn.parts(PortletLocalService.class).add(
			new Object() {

				public Portlet getPortletById(long companyId, String portletId) {
					return portlet(portletId);
				}

			});

		PortletLocalService portletLocalService = Stub.of(
			PortletLocalService.class, standIn.parts(PortletLocalService.class));

		PortletLocalServiceUtil.setService(portletLocalService);
		standIn.register(PortletLocalService.class, portletLocalService);

		standIn.parts(com.liferay.portal.kernel.util.Portal.class).add(
			new Object() {

				public LiferayPortletRequest getLiferayPortletRequest(PortletRequest portletRequest) {
					while (portletRequest instanceof PortletRequestWrapper) {
						portletRequest = ((PortletRequestWrapper)portletRequest).getRequest();
					}

					return (LiferayPortletRequest)portletRequest;
				}

				public HttpServletRequest getOriginalServletRequest(HttpServletRequest httpServletRequest) {
					while (httpServletRequest instanceof HttpServletRequestWrapper) {
						httpServletRequest = (HttpServletRequest)((HttpServletRequestWrapper)httpServletRequest).getRequest();
					}

					return httpServletRequest;
				}

				/** The URL and its anchor (from the separator on), as HttpComponentsUtil asks. */
				public String[] stripURLAnchor(String url, String separator) {
					int index = url.indexOf(separator);

					if (index == -1) {
						return new String[] {url, ""};
					}

					return new String[] {url.substring(0, index), url.substring(index)};
				}

			});

		Models.extend(
			Group.class,
			row -> new Object() {

				public boolean isControlPanel() {
					return GroupConstants.CONTROL_PANEL.equals(row.getOrDefault("groupKey", row.get("name")));
				}

				public boolean isLayoutSetPrototype() {
					return GetterUtil.getLong(row.get("classNameId")) ==
						ClassNameLocalServiceUtil.getClassNameId(LayoutSetPrototype.class);
				}

			});
		Models.extend(
			Layout.class,
			row -> new Object() {

				/** The stand-in's users never switch a page to their customized view. */
				public LayoutTypePortlet getLayoutType() {
					return Stub.of(
						LayoutTypePortlet.class,
						new Object() {

							public boolean isCustomizedView() {
								return false;
							}

						});
				}

				public long getMvccVersion() {
					return GetterUtil.getLong(row.get("mvccVersion"));
				}

				/** A page linked to no page template is updateable; else its type setting says. */
				public boolean isLayoutUpdateable() {
					if (Validator.isNull((String)row.get("layoutPrototypeUuid"))) {
						return true;
					}

					return GetterUtil.getBoolean(
						Models.of(Layout.class, row).getTypeSettingsProperty("layoutUpdateable"), true);
				}

				public boolean isTypeEmbedded() {
					return "embedded".equals(row.get("type"));
				}

				public boolean isTypePanel() {
					return "panel".equals(row.get("type"));
				}

			});
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		String[] path = Objects.toString(request.getPathInfo(), "/").substring(1).split("/");

		if (path[0].isEmpty() || (path.length > 2) || ((path.length == 2) && !path[1].equals("icons"))) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);

			return;
		}

		String portletName = path[0];
		String portletId = ParamUtil.getString(request, "portletId", portletName);

		if (!portletName.equals(PortletIdCodec.decodePortletName(portletId))) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, portletId + " is not a " + portletName);

			return;
		}

		Invocation invocation = new Invocation(request, response, portletName, portletId);
		Map<String, String[]> parameters = invocation.parameters();

		try {
			if (path.length == 2) {
				_icons(invocation, parameters);

				return;
			}

			response.setContentType("text/html;charset=UTF-8");

			String[] actionNames = parameters.get(ActionRequest.ACTION_NAME);

			if (request.getMethod().equals("POST") && (actionNames != null) && Validator.isNotNull(actionNames[0])) {
				parameters = _action(invocation, parameters, actionNames[0]);
			}

			_render(invocation, parameters);
		}
		catch (PortletException portletException) {
			throw new ServletException(portletException);
		}
	}

	/** The MVCActionCommand of the action name, through processAction; returns the render parameters it set. */
	private Map<String, String[]> _action(Invocation invocation, Map<String, String[]> parameters, String actionName)
		throws PortletException {

		MVCActionCommand mvcActionCommand = _standIn.getService(
			MVCActionCommand.class,
			"(&(javax.portlet.name=" + invocation._portletName + ")(mvc.command.name=" + _filterValue(actionName) +
				"))");

		if (mvcActionCommand == null) {
			throw new PortletException("No action " + actionName + " for " + invocation._portletName);
		}

		LiferayActionRequest actionRequest = invocation.request(LiferayActionRequest.class, parameters);
		ActionResponseMethods actionResponseMethods = new ActionResponseMethods();

		mvcActionCommand.processAction(
			actionRequest, invocation.response(LiferayActionResponse.class, actionResponseMethods));

		return actionResponseMethods._renderParameters;
	}

	/** A chain of the portlet's render filters, from one filter on, that ends in the portlet's view. */
	private FilterChain _filterChain(Invocation invocation, List<RenderFilter> renderFilters, int index) {
		return Stub.of(
			FilterChain.class,
			new Object() {

				public void doFilter(RenderRequest renderRequest, RenderResponse renderResponse)
					throws IOException, PortletException {

					if (index < renderFilters.size()) {
						renderFilters.get(
							index
						).doFilter(
							renderRequest, renderResponse, _filterChain(invocation, renderFilters, index + 1)
						);
					}
					else {
						_view(invocation, renderRequest, renderResponse);
					}
				}

			});
	}

	/** A request parameter as a value of an OSGi filter. */
	private static String _filterValue(String value) {
		return value.replace(
			"\\", "\\\\"
		).replace(
			"*", "\\*"
		).replace(
			"(", "\\("
		).replace(
			")", "\\)"
		);
	}

	/** The options menu: each PortletConfigurationIcon of the portlet that shows, by weight. */
	private void _icons(Invocation invocation, Map<String, String[]> parameters) throws IOException {
		LiferayRenderRequest renderRequest = invocation.request(LiferayRenderRequest.class, parameters);
		LiferayRenderResponse renderResponse = invocation.response(LiferayRenderResponse.class);

		HttpServletResponse response = invocation._response;

		response.setContentType("text/plain;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();

		// As the kernel's PortletConfigurationIconTracker does (it needs Liferay's service tracker
		// collections, which the API jar holds only in part): the icons of the portlet's name that show.

		List<PortletConfigurationIcon> portletConfigurationIcons = new ArrayList<>();

		for (PortletConfigurationIcon portletConfigurationIcon :
				_standIn.getServices(PortletConfigurationIcon.class, "(javax.portlet.name=" + invocation._portletName + ")")) {

			if (portletConfigurationIcon.isShow(renderRequest)) {
				portletConfigurationIcons.add(portletConfigurationIcon);
			}
		}

		portletConfigurationIcons.sort(PortletConfigurationIconComparator.INSTANCE);

		for (PortletConfigurationIcon portletConfigurationIcon : portletConfigurationIcons) {
			printWriter.println(
				"icon=" + portletConfigurationIcon.getIconCssClass() + "\tweight=" +
					portletConfigurationIcon.getWeight() + "\tmessage=" +
						portletConfigurationIcon.getMessage(renderRequest) + "\turl=" +
							portletConfigurationIcon.getURL(renderRequest, renderResponse));
		}
	}

	/** Renders through the portlet's filters; session messages are shown once. */
	private void _render(Invocation invocation, Map<String, String[]> parameters)
		throws IOException, PortletException {

		LiferayRenderRequest renderRequest = invocation.request(LiferayRenderRequest.class, parameters);
		LiferayRenderResponse renderResponse = invocation.response(LiferayRenderResponse.class);

		List<RenderFilter> renderFilters = new ArrayList<>();

		for (PortletFilter portletFilter :
				_standIn.getServices(PortletFilter.class, "(javax.portlet.name=" + invocation._portletName + ")")) {

			if (portletFilter instanceof RenderFilter) {
				if (_initializedFilters.putIfAbsent(portletFilter, Boolean.TRUE) == null) {
					portletFilter.init(Stub.of(FilterConfig.class));
				}

				renderFilters.add((RenderFilter)portletFilter);
			}
		}

		// The portal's session (where session messages live) is there before the portlet writes and flushes

		invocation._request.getSession();

		_filterChain(invocation, renderFilters, 0).doFilter(renderRequest, renderResponse);

		SessionMessages.clear(renderRequest);
	}

	/**
	 * The end of the filter chain: the MVCRenderCommand of mvcRenderCommandName (the path it returns
	 * names a view of the host portlet, which the stand-in does not have: nothing more is included),
	 * else the javax.portlet.Portlet service of the portlet's name, else a plain marker.
	 */
	private void _view(Invocation invocation, RenderRequest renderRequest, RenderResponse renderResponse)
		throws IOException, PortletException {

		String mvcRenderCommandName = ParamUtil.getString(renderRequest, "mvcRenderCommandName");

		if (Validator.isNotNull(mvcRenderCommandName)) {
			MVCRenderCommand mvcRenderCommand = _standIn.getService(
				MVCRenderCommand.class,
				"(&(javax.portlet.name=" + invocation._portletName + ")(mvc.command.name=" +
					_filterValue(mvcRenderCommandName) + "))");

			if (mvcRenderCommand != null) {
				mvcRenderCommand.render(renderRequest, renderResponse);

				return;
			}
		}

		javax.portlet.Portlet portlet = _standIn.getService(
			javax.portlet.Portlet.class, "(javax.portlet.name=" + invocation._portletName + ")");

		if (portlet != null) {
			portlet.render(renderRequest, renderResponse);

			return;
		}

		renderResponse.getWriter().write(
			"<div class=\"portlet-stand-in\" id=\"p_p_id" + HtmlUtil.escapeAttribute(invocation._namespace) + "\">" +
				HtmlUtil.escape(invocation._portletId) + "</div>");
	}

	private static final Map<Object, Boolean> _initializedFilters = Collections.synchronizedMap(
		new IdentityHashMap<>());
	private static final Map<String, Portlet> _portlets = new ConcurrentHashMap<>();

	private StandIn _standIn;

	/** The members of an action response that the module calls: its render parameters. */
	public static class ActionResponseMethods {

		public void setRenderParameter(String name, String value) {
			_renderParameters.put(name, new String[] {value});
		}

		public void setRenderParameter(String name, String[] values) {
			_renderParameters.put(name, values);
		}

		private final Map<String, String[]> _renderParameters = new LinkedHashMap<>();

	}

	/** One call of the portlet caller: the portlet, its theme display, its preferences on the page. */
	public static class Invocation {

		/** Parameters of the portlet: un-namespaced ones, then namespaced ones without their namespace. */
		public Map<String, String[]> parameters() {
			Map<String, String[]> parameters = new LinkedHashMap<>();

			_request.getParameterMap().forEach(
				(name, values) -> {
					if (!name.startsWith(_namespace)) {
						parameters.put(name, values);
					}
				});
			_request.getParameterMap().forEach(
				(name, values) -> {
					if (name.startsWith(_namespace)) {
						parameters.put(name.substring(_namespace.length()), values);
					}
				});

			return parameters;
		}

		/**
		 * A portlet request over an HTTP request that shows the portlet's parameters without their
		 * namespace; its attributes are the HTTP request's, with the portlet request in them.
		 */
		public <T extends PortletRequest> T request(Class<T> type, Map<String, String[]> parameters) {
			PortletHttpServletRequest portletHttpServletRequest = new PortletHttpServletRequest(
				_request, _namespace, parameters);

			T portletRequest = Stub.of(type, new PortletRequestMethods(this, portletHttpServletRequest, parameters));

			portletHttpServletRequest.setAttribute(PortletServlet.PORTLET_SERVLET_REQUEST, portletHttpServletRequest);
			portletHttpServletRequest.setAttribute(JavaConstants.JAVAX_PORTLET_REQUEST, portletRequest);

			return portletRequest;
		}

		/** A portlet response of the caller's HTTP response, set in the request as Liferay does. */
		public <T extends PortletResponse> T response(Class<T> type, Object... parts) {
			List<Object> responseParts = new ArrayList<>(List.of(parts));

			responseParts.add(new PortletResponseMethods(this));

			T portletResponse = Stub.of(type, responseParts);

			_request.setAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE, portletResponse);

			return portletResponse;
		}

		private Invocation(
			HttpServletRequest request, HttpServletResponse response, String portletName, String portletId) {

			_request = request;
			_response = response;
			_portletName = portletName;
			_portletId = portletId;

			_namespace = "_" + portletId + "_";
			_themeDisplay = Portals.themeDisplay(request, response);

			String title = LanguageUtil.get(_themeDisplay.getLocale(), "javax.portlet.title." + portletName);

			PortletDisplay portletDisplay = _themeDisplay.getPortletDisplay();

			portletDisplay.setId(portletId);
			portletDisplay.setInstanceId(PortletIdCodec.decodeInstanceId(portletId));
			portletDisplay.setNamespace(_namespace);
			portletDisplay.setPortletDisplayName(title);
			portletDisplay.setPortletName(portletName);
			portletDisplay.setRootPortletId(portletName);
			portletDisplay.setTitle(title);

			long plid = _themeDisplay.getPlid();

			if (Preferences.row(plid, portletId) == null) {
				PortletPreferencesLocalServiceUtil.addPortletPreferences(
					_themeDisplay.getCompanyId(), 0, PortletKeys.PREFS_OWNER_TYPE_LAYOUT, plid, portletId,
					portlet(portletId), null);
			}

			_preferences = new Preferences(Preferences.row(plid, portletId));
		}

		private final String _namespace;
		private final String _portletId;
		private final String _portletName;
		private final PortletPreferences _preferences;
		private final HttpServletRequest _request;
		private final HttpServletResponse _response;
		private final ThemeDisplay _themeDisplay;

	}

	/** The HTTP request of a portlet request: the portlet's parameters shown without their namespace. */
	public static class PortletHttpServletRequest extends HttpServletRequestWrapper {

		@Override
		public String getParameter(String name) {
			String[] values = _parameters.get(name);

			return ((values == null) || (values.length == 0)) ? null : values[0];
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			return Collections.unmodifiableMap(_parameters);
		}

		@Override
		public Enumeration<String> getParameterNames() {
			return Collections.enumeration(_parameters.keySet());
		}

		@Override
		public String[] getParameterValues(String name) {
			return _parameters.get(name);
		}

		private PortletHttpServletRequest(
			HttpServletRequest httpServletRequest, String namespace, Map<String, String[]> portletParameters) {

			super(httpServletRequest);

			httpServletRequest.getParameterMap().forEach(
				(name, values) -> {
					if (!name.startsWith(namespace)) {
						_parameters.put(name, values);
					}
				});
			_parameters.putAll(portletParameters);
		}

		private final Map<String, String[]> _parameters = new LinkedHashMap<>();

	}

	/** The members of a portlet request (render or action) that the module and its views call. */
	public static class PortletRequestMethods {

		public Object getAttribute(String name) {
			return _httpServletRequest.getAttribute(name);
		}

		public Enumeration<String> getAttributeNames() {
			return _httpServletRequest.getAttributeNames();
		}

		public Locale getLocale() {
			return _invocation._themeDisplay.getLocale();
		}

		public String getParameter(String name) {
			String[] values = _parameters.get(name);

			return ((values == null) || (values.length == 0)) ? null : values[0];
		}

		public Map<String, String[]> getParameterMap() {
			return Collections.unmodifiableMap(_parameters);
		}

		public Enumeration<String> getParameterNames() {
			return Collections.enumeration(_parameters.keySet());
		}

		public String[] getParameterValues(String name) {
			return _parameters.get(name);
		}

		public long getPlid() {
			return _invocation._themeDisplay.getPlid();
		}

		public String getPortletName() {
			return _invocation._portletName;
		}

		public PortletPreferences getPreferences() {
			return _invocation._preferences;
		}

		public String getWindowID() {
			return _invocation._portletId;
		}

		public void removeAttribute(String name) {
			_httpServletRequest.removeAttribute(name);
		}

		public void setAttribute(String name, Object value) {
			_httpServletRequest.setAttribute(name, value);
		}

		private PortletRequestMethods(
			Invocation invocation, HttpServletRequest httpServletRequest, Map<String, String[]> parameters) {

			_invocation = invocation;
			_httpServletRequest = httpServletRequest;
			_parameters = parameters;
		}

		private final HttpServletRequest _httpServletRequest;
		private final Invocation _invocation;
		private final Map<String, String[]> _parameters;

	}

	/** The members of a portlet response that the module and its views call. */
	public static class PortletResponseMethods {

		public String encodeURL(String path) {
			// The path comes back as given, with no check, whereas the Portlet API's encodeURL
			// throws IllegalArgumentException for a path that is neither an absolute URL nor
			// starts with a slash.
			return path;
		}

		public HttpServletResponse getHttpServletResponse() {
			return _invocation._response;
		}

		public String getNamespace() {
			return _invocation._namespace;
		}

		public PrintWriter getWriter() throws IOException {
			return _invocation._response.getWriter();
		}

		private PortletResponseMethods(Invocation invocation) {
			_invocation = invocation;
		}

		private final Invocation _invocation;

	}

	/**
	 * A URL back to the portlet caller: the page, its site, the signed-in user's email and the
	 * language of the request, the portlet id, lifecycle, window state (default: the request's) and
	 * the portlet's parameters, namespaced.
	 */
	public static class PortletURLMethods {

		public void setParameter(String name, String value) {
			_parameters.put(name, new String[] {value});
		}

		public void setParameter(String name, String[] values) {
			_parameters.put(name, values);
		}

		public void setWindowState(WindowState windowState) {
			_windowState = windowState.toString();
		}

		@Override
		public String toString() {
			String url = "/portal/portlet/" + PortletIdCodec.decodePortletName(_portletId);

			url = HttpComponentsUtil.addParameter(url, "plid", _plid);

			Map<String, Object> layoutRow = StandIn.get().getData().find("layouts", "plid", _plid);

			if (layoutRow != null) {
				url = HttpComponentsUtil.addParameter(url, "groupId", String.valueOf(layoutRow.get("groupId")));
			}

			for (String name : new String[] {"email", "languageId"}) {
				if (Validator.isNotNull(_request.get(name))) {
					url = HttpComponentsUtil.addParameter(url, name, _request.get(name));
				}
			}

			url = HttpComponentsUtil.addParameter(url, "portletId", _portletId);
			// Every lifecycle but the action phase gives 0 here, the resource phase included,
			// whereas Liferay writes 2 for a resource URL.
			url = HttpComponentsUtil.addParameter(
				url, "p_p_lifecycle", PortletRequest.ACTION_PHASE.equals(_lifecycle) ? "1" : "0");

			if (Validator.isNotNull(_windowState)) {
				url = HttpComponentsUtil.addParameter(url, "p_p_state", _windowState);
			}

			for (Map.Entry<String, String[]> entry : _parameters.entrySet()) {
				for (String value : entry.getValue()) {
					url = HttpComponentsUtil.addParameter(url, "_" + _portletId + "_" + entry.getKey(), value);
				}
			}

			return url;
		}

		private PortletURLMethods(
			HttpServletRequest httpServletRequest, String portletId, long plid, String lifecycle) {

			_portletId = portletId;
			_plid = plid;
			_lifecycle = lifecycle;

			for (String name : new String[] {"email", "languageId"}) {
				_request.put(name, ParamUtil.getString(httpServletRequest, name));
			}

			_windowState = ParamUtil.getString(httpServletRequest, "p_p_state");
		}

		private final String _lifecycle;
		private final Map<String, String[]> _parameters = new LinkedHashMap<>();
		private final long _plid;
		private final String _portletId;
		private final Map<String, String> _request = new HashMap<>();
		private String _windowState;

	}

}
