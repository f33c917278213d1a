/*
 * Stand-in for Liferay Portal: not Liferay's code. The caller of collection providers
 * (GET /portal/info_collection/{key}, key the provider's class name or getKey()), as Liferay's
 * collection display calls them: a CollectionQuery paginated by start and end, and a service
 * context in ServiceContextThreadLocal holding the request and its theme display. Prints the
 * label, the titles of the page's items and the total.
 */
package as.asac.lportal.standin;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.info.collection.provider.CollectionQuery;
import com.liferay.info.collection.provider.InfoCollectionProvider;
import com.liferay.info.pagination.InfoPage;
import com.liferay.info.pagination.Pagination;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextThreadLocal;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class InfoCollectionPart extends HttpServlet implements Part {

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		standIn.route("/portal/info_collection/*", this);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String key = (request.getPathInfo() == null) ? "" : request.getPathInfo().substring(1);
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			for (ServiceReference<InfoCollectionProvider> serviceReference :
					bundleContext.getServiceReferences(InfoCollectionProvider.class, null)) {

				InfoCollectionProvider<?> infoCollectionProvider = bundleContext.getService(serviceReference);

				try {
					if (key.equals(infoCollectionProvider.getClass().getName()) ||
						key.equals(infoCollectionProvider.getKey())) {

						_render(infoCollectionProvider, request, response);

						return;
					}
				}
				finally {
					bundleContext.ungetService(serviceReference);
				}
			}
		}
		catch (InvalidSyntaxException invalidSyntaxException) {
			throw new IOException(invalidSyntaxException);
		}

		response.sendError(HttpServletResponse.SC_NOT_FOUND, "No collection provider " + key);
	}

	private void _render(
			InfoCollectionProvider<?> infoCollectionProvider, HttpServletRequest request, HttpServletResponse response)
		throws IOException {

		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		ServiceContext serviceContext = new ServiceContext();

		serviceContext.setCompanyId(themeDisplay.getCompanyId());
		serviceContext.setLanguageId(themeDisplay.getLanguageId());
		serviceContext.setPlid(themeDisplay.getPlid());
		serviceContext.setRequest(request);
		serviceContext.setScopeGroupId(themeDisplay.getScopeGroupId());
		serviceContext.setSignedIn(themeDisplay.isSignedIn());
		serviceContext.setUserId(themeDisplay.getUserId());

		CollectionQuery collectionQuery = new CollectionQuery();

		// Without start and end, the query's own first page

		Pagination pagination = collectionQuery.getPagination();

		int start = ParamUtil.getInteger(request, "start", pagination.getStart());
		int end = ParamUtil.getInteger(request, "end", start + pagination.getDelta());

		collectionQuery.setPagination(Pagination.of(end, start));

		InfoPage<?> infoPage;

		ServiceContextThreadLocal.pushServiceContext(serviceContext);

		try {
			infoPage = infoCollectionProvider.getCollectionInfoPage(collectionQuery);
		}
		finally {
			ServiceContextThreadLocal.popServiceContext();
		}

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();

		printWriter.println("<h2>" + HtmlUtil.escape(infoCollectionProvider.getLabel(themeDisplay.getLocale())) + "</h2>");
		printWriter.println("<ol start=\"" + (start + 1) + "\">");

		for (Object item : infoPage.getPageItems()) {
			String title = (item instanceof AssetEntry) ? ((AssetEntry)item).getTitle(themeDisplay.getLocale()) :
				String.valueOf(item);

			printWriter.println("<li>" + HtmlUtil.escape(title) + "</li>");
		}

		printWriter.println("</ol>");
		printWriter.println("<p>total: " + infoPage.getTotalCount() + "</p>");
	}

	private StandIn _standIn;

}
