/*
 * Stand-in for Liferay Portal: not Liferay's code. The plain view of the Asset Publisher
 * (javax.portlet.Portlet of com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet, which
 * the portlet caller renders when no render command is named): the AssetEntryQuery from
 * AssetPublisherHelper and the portlet's preferences, changed by every AssetEntryQueryProcessor of
 * the portlet; a SearchContext of the request that every ModelPreFilterContributor of journal
 * articles adds to (ServiceContextThreadLocal holds the request, as in Liferay); the search of
 * AssetHelper, newest first; the titles of the page, and page links that carry <namespace>delta=.
 */
package as.asac.lportal.standin;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.persistence.AssetEntryQuery;
import com.liferay.asset.publisher.util.AssetPublisherHelper;
import com.liferay.asset.util.AssetEntryQueryProcessor;
import com.liferay.asset.util.AssetHelper;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.SearchContextFactory;
import com.liferay.portal.kernel.search.filter.BooleanFilter;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextThreadLocal;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.search.spi.model.query.contributor.ModelPreFilterContributor;
import com.liferay.portal.search.spi.model.registrar.ModelSearchSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;


public class AssetPublisherViewPart implements Part, Portlet {

	public static final String JOURNAL_ARTICLE = "com.liferay.journal.model.JournalArticle";

	public static final String PORTLET_NAME = "com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet";

	@Override
	public void destroy() {
	}

	@Override
	public void init(PortletConfig portletConfig) {
	}

	@Override
	public void processAction(ActionRequest actionRequest, ActionResponse actionResponse) throws PortletException {
		// Unlike Liferay's portlet, which dispatches action requests to its action commands, this
		// view rejects every action request.
		throw new PortletException("The plain view of the Asset Publisher has no actions");
	}

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(renderRequest);
		PortletPreferences portletPreferences = renderRequest.getPreferences();
		ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);

		ServiceContext serviceContext = new ServiceContext();

		serviceContext.setCompanyId(themeDisplay.getCompanyId());
		serviceContext.setPlid(themeDisplay.getPlid());
		serviceContext.setRequest(httpServletRequest);
		serviceContext.setScopeGroupId(themeDisplay.getScopeGroupId());
		serviceContext.setUserId(themeDisplay.getUserId());

		int delta = ParamUtil.getInteger(
			renderRequest, "delta", GetterUtil.getInteger(portletPreferences.getValue("delta", null), _DELTA));
		int cur = Math.max(ParamUtil.getInteger(renderRequest, "cur", 1), 1);

		List<AssetEntry> assetEntries;
		int total;

		ServiceContextThreadLocal.pushServiceContext(serviceContext);

		try {
			AssetEntryQuery assetEntryQuery = _standIn.getService(AssetPublisherHelper.class, null).getAssetEntryQuery(
				portletPreferences, themeDisplay.getScopeGroupId(), themeDisplay.getLayout(), null, null);

			for (AssetEntryQueryProcessor assetEntryQueryProcessor :
					_standIn.getServices(AssetEntryQueryProcessor.class, "(javax.portlet.name=" + PORTLET_NAME + ")")) {

				assetEntryQueryProcessor.processAssetEntryQuery(
					themeDisplay.getUser(), portletPreferences, assetEntryQuery);
			}

			SearchContext searchContext = SearchContextFactory.getInstance(httpServletRequest);

			ModelSearchSettings modelSearchSettings = Stub.of(
				ModelSearchSettings.class,
				new Object() {

					public String getClassName() {
						return JOURNAL_ARTICLE;
					}

				});

			for (ModelPreFilterContributor modelPreFilterContributor :
					_standIn.getServices(ModelPreFilterContributor.class, "(indexer.class.name=" + JOURNAL_ARTICLE + ")")) {

				// Each contributor gets a new BooleanFilter that nothing reads afterwards, so only
				// what it sets on the search context reaches the search. In Liferay, the clauses a
				// contributor adds to this filter narrow the results.
				modelPreFilterContributor.contribute(new BooleanFilter(), modelSearchSettings, searchContext);
			}

			AssetHelper assetHelper = _standIn.getService(AssetHelper.class, null);

			Hits hits = assetHelper.search(searchContext, assetEntryQuery, (cur - 1) * delta, cur * delta);

			assetEntries = assetHelper.getAssetEntries(hits);
			total = hits.getLength();
		}
		catch (Exception exception) {
			throw new PortletException(exception);
		}
		finally {
			ServiceContextThreadLocal.popServiceContext();
		}

		PrintWriter printWriter = renderResponse.getWriter();

		printWriter.println("<ul class=\"asset-entries\">");

		for (AssetEntry assetEntry : assetEntries) {
			printWriter.println("<li>" + HtmlUtil.escape(assetEntry.getTitle(themeDisplay.getLocale())) + "</li>");
		}

		printWriter.println("</ul>");

		// Each page of the search container: a render URL of the portlet with its cur and delta

		printWriter.println("<ul class=\"pagination\">");

		// Every page gets a link, and page 1 gets one even when nothing matched; for example, 45
		// hits at delta 20 give links for pages 1 to 3. Unlike Liferay's paginator, there are no
		// previous or next links.
		for (int page = 1; (page == 1) || (((page - 1) * delta) < total); page++) {
			PortletURL portletURL = PortletURLFactoryUtil.create(
				renderRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getPlid(),
				PortletRequest.RENDER_PHASE);

			portletURL.setParameter("cur", String.valueOf(page));
			portletURL.setParameter("delta", String.valueOf(delta));

			printWriter.println(
				"<li><a href=\"" + HtmlUtil.escapeAttribute(portletURL.toString()) + "\">" + page + "</a></li>");
		}

		printWriter.println("</ul>");
	}

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.register(Portlet.class, this, "javax.portlet.name", PORTLET_NAME);
	}

	/** The search container's default delta (search.container.page.default.delta). */
	private static final int _DELTA = 20;

	private StandIn _standIn;

}
