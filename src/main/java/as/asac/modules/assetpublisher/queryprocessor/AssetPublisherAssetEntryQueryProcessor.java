/*
 * Adds extra filters to the query of the page's default asset publisher, taken from request
 * parameters. The framework calls processAssetEntryQuery and passes in the query. The method first
 * asks AssetPublisherUtil whether the current portlet is the default asset publisher of the
 * layout. Only then does it read search text, structure ids and category ids from the request and
 * append them to what the query already holds. Criteria that are already set are kept, and the new
 * values are added alongside them.
 */
package as.asac.modules.assetpublisher.queryprocessor;

import as.asac.modules.assetpublisher.util.AssetPublisherUtil;
import as.asac.modules.portlet.PortletConstants;

import com.liferay.asset.kernel.service.persistence.AssetEntryQuery;
import com.liferay.asset.util.AssetEntryQueryProcessor;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextThreadLocal;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * The javax.portlet.name property limits this processor to the asset publisher portlet named by
 * PortletConstants.ASSET_PUBLISHER, so the framework offers it only that portlet's queries.
 */
@Component(immediate = true, property = {
		"javax.portlet.name=" + PortletConstants.ASSET_PUBLISHER
}, service = AssetEntryQueryProcessor.class)
public class AssetPublisherAssetEntryQueryProcessor implements AssetEntryQueryProcessor {

    @Override
    public void processAssetEntryQuery(User user, PortletPreferences portletPreferences, AssetEntryQuery assetEntryQuery) throws Exception {

        // The service context comes from the thread local rather than from the arguments, because
        // the HTTP request and theme display are reached through it.
        ServiceContext serviceContext = ServiceContextThreadLocal.getServiceContext();

        // When the portlet is not the layout's default asset publisher, the method returns with
        // the query unchanged.
        boolean isDefaultAssetPublisher = AssetPublisherUtil.isDefaultAssetPublisher(serviceContext);

        if (isDefaultAssetPublisher) {

            HttpServletRequest request = serviceContext.getRequest();

            // The p_r_p_ prefix is how public render parameters appear on the raw servlet request,
            // so these values are shared across the page rather than owned by one portlet.
            String searchText = request.getParameter("p_r_p_" + "searchText");
            // Each parameter is a comma-separated list turned into longs; a missing parameter
            // gives an empty array, and a non-numeric entry becomes 0, so "12,abc" yields [12, 0].
            long[] structureIds = GetterUtil.getLongValues(StringUtil.split(request.getParameter("p_r_p_" + "structureIds")));
            long[] categoryId = GetterUtil.getLongValues(StringUtil.split(request.getParameter("p_r_p_" + "categoryId")));
            long[] categoryIds = GetterUtil.getLongValues(StringUtil.split(request.getParameter("p_r_p_" + "categoryIds")));
            long[] anyCategoryIds = GetterUtil.getLongValues(StringUtil.split(request.getParameter("p_r_p_" + "anyCategoryIds")));

            // The existing criteria are read once so the debug log and the appends below all start
            // from the query's state before any change.
            String[] assetEntryQueryAllKeywords = assetEntryQuery.getAllKeywords();
            long[] assetEntryQueryClassTypeIds = assetEntryQuery.getClassTypeIds();
            long[] assetEntryQueryAllCategoryIds = assetEntryQuery.getAllCategoryIds();
            long[] assetEntryQueryAnyCategoryIds = assetEntryQuery.getAnyCategoryIds();

            if (_log.isDebugEnabled()) {
                _log.debug("searchText: " + searchText);
                _log.debug("structureIds: " + StringUtil.merge(structureIds));
                _log.debug("categoryId: " + StringUtil.merge(categoryId));
                _log.debug("categoryIds: " + StringUtil.merge(categoryIds));
                _log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));

                _log.debug("assetEntryQueryAllKeywords: " + StringUtil.merge(assetEntryQueryAllKeywords));
                _log.debug("assetEntryQueryClassTypeIds: " + StringUtil.merge(assetEntryQueryClassTypeIds));
                _log.debug("assetEntryQueryAllCategoryIds: " + StringUtil.merge(assetEntryQueryAllCategoryIds));
                _log.debug("assetEntryQueryAnyCategoryIds: " + StringUtil.merge(assetEntryQueryAnyCategoryIds));

            }

            // Missing or blank search text is ignored; otherwise it becomes one more entry that
            // every result must match, added after the existing keywords.
            if (Validator.isNotNull(searchText)) {
                assetEntryQuery.setAllKeywords(ArrayUtil.append(assetEntryQueryAllKeywords, searchText));
            }
            if (!ArrayUtil.isEmpty(structureIds)) {
                assetEntryQuery.setClassTypeIds(ArrayUtil.append(assetEntryQueryClassTypeIds, structureIds));
            }
            if (!ArrayUtil.isEmpty(categoryId)) {
                assetEntryQuery.setAllCategoryIds(ArrayUtil.append(assetEntryQueryAllCategoryIds, categoryId));
            }
            if (!ArrayUtil.isEmpty(categoryIds)) {
                assetEntryQuery.setAllCategoryIds(ArrayUtil.append(assetEntryQuery.getAllCategoryIds(), categoryIds));
            }
            if (!ArrayUtil.isEmpty(anyCategoryIds)) {
                // Any-category ids widen the match, since an entry needs only one of them, while
                // the two all-category lists above narrow it.
                assetEntryQuery.setAnyCategoryIds(ArrayUtil.append(assetEntryQueryAnyCategoryIds, anyCategoryIds));
            }
        }
    }

    private static final Log _log = LogFactoryUtil.getLog(AssetPublisherAssetEntryQueryProcessor.class);
}
