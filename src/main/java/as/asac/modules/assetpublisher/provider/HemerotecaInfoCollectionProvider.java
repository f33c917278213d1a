/*
 * Supplies a paged collection of older asset entries, filtered by the settings of the layout's
 * default asset publisher and by request parameters. getCollectionInfoPage takes the request,
 * theme display and layout from the thread-local ServiceContext, loads the default publisher's
 * preferences through the base class and builds an AssetEntryQuery from them. _getSearchContext
 * adds a MUST range on publishDate that runs from the epoch up to a cut-off in the past, plus
 * optional keyword, category and tag filters. A paged search and a separate count fill the
 * returned page, and an exception during that step yields an empty page.
 */
package as.asac.modules.assetpublisher.provider;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetEntryService;
import com.liferay.asset.kernel.service.persistence.AssetEntryQuery;
import com.liferay.asset.publisher.util.AssetPublisherHelper;
import com.liferay.asset.util.AssetHelper;
import com.liferay.info.collection.provider.CollectionQuery;
import com.liferay.info.collection.provider.InfoCollectionProvider;
import com.liferay.info.pagination.InfoPage;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClause;
import com.liferay.portal.kernel.search.BooleanClauseFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.IndexerRegistryUtil;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.SearchContextFactory;
import com.liferay.portal.kernel.search.SearchException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextThreadLocal;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = InfoCollectionProvider.class)
public class HemerotecaInfoCollectionProvider extends BaseCustomInfoCollectionProvider {

	@Override
	public String getLabel(Locale locale) {

		return _language.get(locale, "hemeroteca");
	}

	@Override
	public InfoPage<AssetEntry> getCollectionInfoPage(CollectionQuery collectionQuery) {

		// Requires a ServiceContext on the current thread carrying a request and theme display,
		// since all values below derive from it.
		ServiceContext serviceContext = ServiceContextThreadLocal.getServiceContext();

		HttpServletRequest httpServletRequest = serviceContext.getRequest();

		ThemeDisplay themeDisplay = serviceContext.getThemeDisplay();

		// Empty string when the layout defines no default asset publisher; the preference lookup
		// still runs with it.
		String defaultAssetPublisherId = getDefaultAssetPublisherId(themeDisplay);

		PortletPreferences portletSetup = getDefaultAssetPublisherPreferences(defaultAssetPublisherId, themeDisplay);

		// Running outside the try block, a failure here reaches the caller instead of producing an
		// empty page.
		_log.debug("portletSetup: " + portletSetup.getMap());

		_log.trace("anyAssetType: " + ListUtil.fromArray(portletSetup.getValues("anyAssetType", new String[0])));

		_log.trace("anyClassTypeJournalArticleAssetRendererFactory: "
				+ ListUtil.fromArray(portletSetup.getValues("anyClassTypeJournalArticleAssetRendererFactory", new String[0])));


		try {

			// Derives the publisher's asset type, scope and filter settings for the current scope
			// group and layout; the empty arrays supply no override categories or tags.
			AssetEntryQuery assetEntryQuery = _assetPublisherHelper.getAssetEntryQuery(
					portletSetup, themeDisplay.getScopeGroupId(),
					themeDisplay.getLayout(), new long[0], new String[0]);


			SearchContext searchContext = _getSearchContext(defaultAssetPublisherId, portletSetup, httpServletRequest);


			// Only hits between the pagination start and end come back, while searchCount repeats
			// the query unpaged to give the overall total.
			Hits hits = _assetHelper.search(searchContext, assetEntryQuery,
					collectionQuery.getPagination().getStart(), collectionQuery.getPagination().getEnd());

			long count = _assetHelper.searchCount(searchContext, assetEntryQuery);


			// The long total is cast to int to fit InfoPage.
			return InfoPage.of(_assetHelper.getAssetEntries(hits), collectionQuery.getPagination(), (int)count);
		}
		catch (Exception exception) {
			// Errors while querying are logged and produce an empty page whose total is 0, so
			// callers receive an empty collection instead of an exception.
			_log.error("Unable to get asset entries", exception);

			return InfoPage.of(Collections.emptyList(), collectionQuery.getPagination(), 0);
		}

	}

	/**
	 * Creates the search context for the current company, scope group, user and layout; portletId
	 * only namespaces the request parameters that supply the filters.
	 */
	private SearchContext _getSearchContext(String portletId, PortletPreferences portletPreferences, HttpServletRequest httpServletRequest)
			throws SearchException {

		// Remains 0 unless templatePortletData in the preferences parses as JSON containing
		// offsetDays; a parse error is logged and ignored.
		int offsetDays = 0;

		try {

			JSONObject jsonConfig = JSONFactoryUtil.createJSONObject(
					portletPreferences.getValue("templatePortletData", StringPool.BLANK));

			if(Validator.isNotNull(jsonConfig) && jsonConfig.has("offsetDays")) {
				// Values that are not integers come back from GetterUtil as 0, which falls through
				// to the one-year default.
				offsetDays = GetterUtil.getInteger(jsonConfig.get("offsetDays"));
				_log.debug("offsetDays: " + offsetDays);
			}
		} catch (JSONException e) {
			_log.error(e);
		}

		ServiceContext serviceContext = ServiceContextThreadLocal.getServiceContext();

		// The start is the epoch, so only the end bound moves.
		Date startDate = new Date(0);
		Date endDate = new Date();

		// The end is computed exactly as the start in the Actualidad provider; with offsetDays 7
		// it lands at 23:59:59 seven days before today, so entries from the last six days and
		// today fall outside this collection.
		Calendar endCalendar = CalendarFactoryUtil.getCalendar();
		endCalendar.setTime(endDate);
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);
		endCalendar.set(Calendar.MILLISECOND, 59);
		if(offsetDays != 0) {
			endCalendar.add(Calendar.DAY_OF_YEAR, -offsetDays);
		} else {
			// With offsetDays 0 the end falls one year before 23:59:59 today.
			endCalendar.add(Calendar.YEAR, -1);
		}
		endDate = endCalendar.getTime();

		_log.debug("start:" + startDate);
		_log.debug("end:" + endDate);

		ThemeDisplay themeDisplay = serviceContext.getThemeDisplay();

		// Only the company, layout, scope group and user are set by the factory; the id arrays and
		// attribute map are empty.
		SearchContext searchContext = SearchContextFactory.getInstance(new long[0], new String[0],
				new HashMap<>(), serviceContext.getCompanyId(), null, themeDisplay.getLayout(), null,
				serviceContext.getScopeGroupId(), null, serviceContext.getUserId());

		// Parameters are read as "_" + portletId + "_" + name, so filters take effect only when
		// sent in the default asset publisher's namespace.
		String keywords = getParametrer("keyword", portletId,  httpServletRequest);
		String categoryId = getParametrer("categoryId", portletId, httpServletRequest);
		String tag = getParametrer("tag", portletId, httpServletRequest);
		String tags = getParametrer("tags", portletId, httpServletRequest);

		BooleanClause[] clauses = new BooleanClause[0];

		// The portal's index date pattern is used so the bounds match publishDate values as
		// indexed.
		SimpleDateFormat indexerDateFormat = new SimpleDateFormat(PropsUtil.get(PropsKeys.INDEX_DATE_FORMAT_PATTERN));

		Indexer<AssetEntry> indexer = IndexerRegistryUtil.getIndexer(AssetEntry.class.getName());

		BooleanQuery booleanQueryDates = indexer.getFullQuery(searchContext);

		// Wrapping the publishDate range as a MUST clause means every hit must have been published
		// between the epoch and the cut-off.
		BooleanClause booleanClauseQueryDates = BooleanClauseFactoryUtil.create(booleanQueryDates.addRangeTerm("publishDate",
				indexerDateFormat.format(startDate), indexerDateFormat.format(endDate)), BooleanClauseOccur.MUST.getName());

		clauses = ArrayUtil.append(clauses, booleanClauseQueryDates);

		searchContext.setBooleanClauses(clauses);

		if (Validator.isNotNull(keywords)) {
			searchContext.setKeywords(keywords);
		}

		if (Validator.isNotNull(categoryId)) {
			// GetterUtil maps a non-numeric categoryId to 0.
			searchContext.setAssetCategoryIds(new long[] {GetterUtil.getLong(categoryId)});
		}

		if (Validator.isNotNull(tag)) {
			searchContext.setAssetTagNames(new String[] {tag});
		}

		// tags overrides tag when both are present, because it is set afterwards; a value of "a,b"
		// is split on the comma into two tag names.
		if (Validator.isNotNull(tags)) {
			searchContext.setAssetTagNames(StringUtil.split(tags));
		}

		return searchContext;
	}

	private static final Log _log = LogFactoryUtil.getLog(HemerotecaInfoCollectionProvider.class);

	/**
	 * Converts the publisher's preferences into the AssetEntryQuery.
	 */
	@Reference
	private AssetPublisherHelper _assetPublisherHelper;

	/**
	 * Performs the paged search and the count and maps hits to asset entries.
	 */
	@Reference
	private AssetHelper _assetHelper;

	@Reference
	private AssetEntryService _assetEntryService;


	@Reference
	private Language _language;

	@Reference
	private Portal _portal;


}
