/*
 * Stand-in for Liferay Portal: not Liferay's code. The portal's search of asset entries, in small:
 * the entries of the data file (table "entries") are indexed as kernel Documents (dates in the
 * index date format), and AssetHelper filters them by an AssetEntryQuery and a SearchContext
 * (keywords, categories, tags, boolean clauses of kernel queries), sorted by the query's order.
 * Also AssetPublisherHelper.getAssetEntryQuery (from portlet preferences), the IndexerRegistry
 * with an AssetEntry indexer, BooleanClauseFactory, JSONFactory (over org.json), AssetEntryLocalService.
 */
package as.asac.lportal.standin;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryService;
import com.liferay.asset.kernel.service.persistence.AssetEntryQuery;
import com.liferay.asset.publisher.util.AssetPublisherHelper;
import com.liferay.asset.util.AssetHelper;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.search.BooleanClause;
import com.liferay.portal.kernel.search.BooleanClauseFactory;
import com.liferay.portal.kernel.search.BooleanClauseFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.DocumentImpl;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.HitsImpl;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.IndexerRegistry;
import com.liferay.portal.kernel.search.Query;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.TermQuery;
import com.liferay.portal.kernel.search.TermRangeQuery;
import com.liferay.portal.kernel.search.generic.BooleanQueryImpl;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletPreferences;

public class AssetSearchPart implements Part {

	public static final String TABLE = "entries";

	@Override
	public void start(StandIn standIn) {
		_data = standIn.getData();

		Models.extend(
			AssetEntry.class,
			row -> new Object() {

				public String getTitle(Locale locale) {
					return _title(row, locale);
				}

			});

		standIn.register(BooleanClauseFactory.class, BooleanClauseFactoryUtil.getBooleanClauseFactory());

		JSONFactory jsonFactory = Stub.of(
			JSONFactory.class,
			new Object() {

				/** A blank text is an empty object; another text that is not JSON, a JSONException. */
				public JSONObject createJSONObject(String json) throws JSONException {
					try {
						return _jsonObject(new org.json.JSONObject(Validator.isNull(json) ? "{}" : json));
					}
					catch (org.json.JSONException jsonException) {
						throw new JSONException(jsonException);
					}
				}

			});

		new JSONFactoryUtil().setJSONFactory(jsonFactory);
		standIn.register(JSONFactory.class, jsonFactory);

		Indexer<?> indexer = Stub.of(
			Indexer.class,
			new Object() {

				/** The indexer's own query, to which callers add their terms. */
				public BooleanQuery getFullQuery(SearchContext searchContext) {
					// Unlike Liferay's BaseIndexer, which builds this query from the search
					// context (keywords, entry class names, status), this returns a new empty
					// query on each call, so only the terms that callers add take effect.
					return new BooleanQueryImpl();
				}

			});

		standIn.register(
			IndexerRegistry.class,
			Stub.of(
				IndexerRegistry.class,
				new Object() {

					public Indexer<?> getIndexer(String className) {
						return AssetEntry.class.getName().equals(className) ? indexer : null;
					}

				}));

		standIn.parts(AssetEntryLocalService.class).add(
			new Object() {

				public AssetEntry fetchEntry(String className, long classPK) {
					for (Map<String, Object> row : _rows()) {
						if (className.equals(_className(row)) && (classPK == _long(row, "classPK"))) {
							return Models.of(AssetEntry.class, row);
						}
					}

					return null;
				}

			});

		// The portlet part registers the service over the same parts

		AssetEntryLocalServiceUtil.setService(
			Stub.of(AssetEntryLocalService.class, standIn.parts(AssetEntryLocalService.class)));
		standIn.register(AssetEntryService.class, Stub.of(AssetEntryService.class));

		standIn.register(AssetHelper.class, Stub.of(AssetHelper.class, new AssetHelperMethods()));
		standIn.register(AssetPublisherHelper.class, Stub.of(AssetPublisherHelper.class, new AssetPublisherHelperMethods()));
	}

	/** The members of AssetHelper that the module calls: one search over the index of the entries. */
	public class AssetHelperMethods {

		public List<AssetEntry> getAssetEntries(Hits hits) {
			List<AssetEntry> assetEntries = new ArrayList<>();

			for (Document document : hits.getDocs()) {
				AssetEntry assetEntry = AssetEntryLocalServiceUtil.fetchEntry(
					document.get(Field.ENTRY_CLASS_NAME), GetterUtil.getLong(document.get(Field.ENTRY_CLASS_PK)));

				if (assetEntry != null) {
					assetEntries.add(assetEntry);
				}
			}

			return assetEntries;
		}

		public Hits search(SearchContext searchContext, AssetEntryQuery assetEntryQuery, int start, int end) {
			// The entries are filtered in memory by the query and the search context alone, with
			// no view-permission filter, unlike the portal's index search, which leaves out
			// entries that the user may not view.
			List<Document> documents = _search(searchContext, assetEntryQuery);

			int size = documents.size();

			if ((start == QueryUtil.ALL_POS) && (end == QueryUtil.ALL_POS)) {
				start = 0;
				end = size;
			}

			int from = Math.min(Math.max(start, 0), size);

			Hits hits = new HitsImpl();

			hits.setDocs(documents.subList(from, Math.min(Math.max(end, from), size)).toArray(new Document[0]));
			hits.setLength(size);

			return hits;
		}

		public long searchCount(SearchContext searchContext, AssetEntryQuery assetEntryQuery) {
			return _search(searchContext, assetEntryQuery).size();
		}

	}

	/** The members of AssetPublisherHelper that the module calls, read from the preferences as Liferay does. */
	public class AssetPublisherHelperMethods {

		/** Query rules (queryValuesN, queryContainsN, queryAndOperatorN, queryNameN), scopes, types, order. */
		public AssetEntryQuery getAssetEntryQuery(
			PortletPreferences portletPreferences, long groupId, Layout layout, long[] overrideAllAssetCategoryIds,
			String[] overrideAllAssetTagNames) {

			long[] groupIds = _getGroupIds(portletPreferences, groupId);

			AssetEntryQuery assetEntryQuery = new AssetEntryQuery();

			long[][] categoryIds = {new long[0], new long[0], new long[0], new long[0]};
			String[][] keywords = {new String[0], new String[0], new String[0], new String[0]};
			String[][] tagNames = {new String[0], new String[0], new String[0], new String[0]};

			for (int i = 0;; i++) {
				String[] queryValues = portletPreferences.getValues("queryValues" + i, null);

				if (ArrayUtil.isEmpty(queryValues)) {
					break;
				}

				boolean queryContains = GetterUtil.getBoolean(portletPreferences.getValue("queryContains" + i, ""));
				boolean queryAndOperator = GetterUtil.getBoolean(portletPreferences.getValue("queryAndOperator" + i, ""));
				String queryName = portletPreferences.getValue("queryName" + i, "");

				// all, any, not all, not any

				int kind = (queryContains ? 0 : 2) + (queryAndOperator ? 0 : 1);

				if (queryName.equals("assetCategories")) {
					categoryIds[kind] = GetterUtil.getLongValues(queryValues);
				}
				else if (queryName.equals("keywords")) {
					keywords[kind] = queryValues;
				}
				else {
					tagNames[kind] = queryValues;
				}
			}

			assetEntryQuery.setAllCategoryIds((overrideAllAssetCategoryIds != null) ? overrideAllAssetCategoryIds : categoryIds[0]);
			assetEntryQuery.setAnyCategoryIds(categoryIds[1]);
			assetEntryQuery.setNotAllCategoryIds(categoryIds[2]);
			assetEntryQuery.setNotAnyCategoryIds(categoryIds[3]);
			assetEntryQuery.setAllKeywords(keywords[0]);
			assetEntryQuery.setAnyKeywords(keywords[1]);
			assetEntryQuery.setNotAllKeywords(keywords[2]);
			assetEntryQuery.setNotAnyKeywords(keywords[3]);

			for (String tagName : (overrideAllAssetTagNames != null) ? overrideAllAssetTagNames : tagNames[0]) {
				assetEntryQuery.addAllTagIdsArray(_tagIds(groupIds, tagName));
			}

			assetEntryQuery.setAnyTagIds(_tagIds(groupIds, tagNames[1]));

			for (String tagName : tagNames[2]) {
				assetEntryQuery.addNotAllTagIdsArray(_tagIds(groupIds, tagName));
			}

			assetEntryQuery.setNotAnyTagIds(_tagIds(groupIds, tagNames[3]));
			assetEntryQuery.setGroupIds(groupIds);

			if (!GetterUtil.getBoolean(portletPreferences.getValue("anyAssetType", null), true)) {

				// The class names that have asset renderers: here, those of the entries

				Set<Long> availableClassNameIds = new LinkedHashSet<>();

				for (Map<String, Object> row : _rows()) {
					availableClassNameIds.add(ClassNameLocalServiceUtil.getClassNameId(_className(row)));
				}

				assetEntryQuery.setClassNameIds(
					_getClassNameIds(portletPreferences, ArrayUtil.toLongArray(availableClassNameIds)));
			}

			assetEntryQuery.setClassTypeIds(GetterUtil.getLongValues(portletPreferences.getValues("classTypeIds", null)));
			assetEntryQuery.setOrderByCol1(portletPreferences.getValue("orderByColumn1", "modifiedDate"));
			assetEntryQuery.setOrderByCol2(portletPreferences.getValue("orderByColumn2", "title"));
			assetEntryQuery.setOrderByType1(portletPreferences.getValue("orderByType1", "DESC"));
			assetEntryQuery.setOrderByType2(portletPreferences.getValue("orderByType2", "ASC"));

			return assetEntryQuery;
		}

		private long[] _getClassNameIds(PortletPreferences portletPreferences, long[] availableClassNameIds) {
			boolean anyAssetType = GetterUtil.getBoolean(portletPreferences.getValue("anyAssetType", "true"));

			if (anyAssetType || "manual".equals(portletPreferences.getValue("selectionStyle", "dynamic"))) {
				return availableClassNameIds;
			}

			long classNameId = GetterUtil.getLong(portletPreferences.getValue("anyAssetType", null));

			if (classNameId > 0) {
				return new long[] {classNameId};
			}

			long[] classNameIds = GetterUtil.getLongValues(portletPreferences.getValues("classNameIds", null));

			return ArrayUtil.isNotEmpty(classNameIds) ? classNameIds : availableClassNameIds;
		}

		/** The sites of the preference "scopeIds" (Group_default, Group_ID), else the scope group. */
		private long[] _getGroupIds(PortletPreferences portletPreferences, long scopeGroupId) {
			Set<Long> groupIds = new LinkedHashSet<>();

			for (String scopeId :
					portletPreferences.getValues(
						"scopeIds", new String[] {AssetPublisherHelper.SCOPE_ID_GROUP_PREFIX + scopeGroupId})) {

				if (scopeId.startsWith(AssetPublisherHelper.SCOPE_ID_GROUP_PREFIX)) {
					String suffix = scopeId.substring(AssetPublisherHelper.SCOPE_ID_GROUP_PREFIX.length());

					groupIds.add(suffix.equals("default") ? scopeGroupId : GetterUtil.getLong(suffix));
				}
			}

			return ArrayUtil.toLongArray(groupIds);
		}

	}

	private static JSONObject _jsonObject(org.json.JSONObject jsonObject) {
		return Stub.of(
			JSONObject.class,
			new Object() {

				public Object get(String key) {
					return jsonObject.opt(key);
				}

				public boolean has(String key) {
					return jsonObject.has(key);
				}

				@Override
				public String toString() {
					return jsonObject.toString();
				}

			});
	}

	private static boolean _containsAny(String[] values, long[] ids) {
		for (long id : ids) {
			if (ArrayUtil.contains(values, String.valueOf(id))) {
				return true;
			}
		}

		return false;
	}

	private static String _sortField(String orderByCol) {
		return "modifiedDate".equals(orderByCol) ? Field.MODIFIED_DATE : orderByCol;
	}

	private String _className(Map<String, Object> row) {
		if (row.containsKey("className")) {
			return String.valueOf(row.get("className"));
		}

		return String.valueOf(_data.find("classNames", "classNameId", row.get("classNameId")).get("value"));
	}

	private void _addDate(Document document, String name, Object value, SimpleDateFormat simpleDateFormat) {
		Date date = (value == null) ? null : Stub.date(String.valueOf(value));

		if (date != null) {
			document.addKeyword(name, simpleDateFormat.format(date));
		}
	}

	/** The index document of an entry, with its fields as Liferay's journal indexer writes them. */
	private Document _document(Map<String, Object> row) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PropsUtil.get(PropsKeys.INDEX_DATE_FORMAT_PATTERN));
		String className = _className(row);
		long groupId = _long(row, "groupId");
		String[] tagNames = _strings(row.get("tagNames"));

		Document document = new DocumentImpl();

		document.addKeyword(Field.ENTRY_CLASS_NAME, className);
		document.addKeyword(Field.ENTRY_CLASS_PK, _long(row, "classPK"));
		document.addKeyword(Field.ASSET_ENTRY_ID, _long(row, "entryId"));
		document.addKeyword(Field.GROUP_ID, groupId);
		document.addKeyword(Field.CLASS_NAME_ID, ClassNameLocalServiceUtil.getClassNameId(className));
		document.addKeyword(Field.CLASS_TYPE_ID, _long(row, "classTypeId"));
		document.addText(Field.TITLE, _title(row, null));
		document.addText(Field.DESCRIPTION, String.valueOf(row.getOrDefault("description", "")));
		document.addKeyword(Field.ASSET_CATEGORY_IDS, _strings(row.get("categoryIds")));
		document.addKeyword(Field.ASSET_TAG_NAMES, tagNames);

		List<String> tagIds = new ArrayList<>();

		for (String tagName : tagNames) {
			tagIds.add(String.valueOf(_tagId(groupId, tagName)));
		}

		document.addKeyword(Field.ASSET_TAG_IDS, tagIds.toArray(new String[0]));

		_addDate(document, Field.PUBLISH_DATE, row.get("publishDate"), simpleDateFormat);
		_addDate(document, Field.DISPLAY_DATE, row.get("displayDate"), simpleDateFormat);

		// No expiration date: indexed as the latest date, as the journal indexer does

		_addDate(document, Field.EXPIRATION_DATE, row.get("expirationDate"), simpleDateFormat);

		if (!document.hasField(Field.EXPIRATION_DATE)) {
			document.addKeyword(Field.EXPIRATION_DATE, simpleDateFormat.format(new Date(Long.MAX_VALUE)));
		}

		// Modified when last published, unless the row says otherwise

		_addDate(document, Field.MODIFIED_DATE, row.getOrDefault("modifiedDate", row.get("publishDate")), simpleDateFormat);

		return document;
	}

	private long _long(Map<String, Object> row, String field) {
		return GetterUtil.getLong(String.valueOf(row.get(field)));
	}

	/** Whether every word of a keyword phrase is in the title, the description or the tags. */
	private boolean _matches(Document document, String keywords) {
		String text = StringUtil.toLowerCase(
			document.get(Field.TITLE) + " " + document.get(Field.DESCRIPTION) + " " +
				StringUtil.merge(document.getValues(Field.ASSET_TAG_NAMES), " "));

		// Each word is a plain substring test on the lower-cased title, description and tag names,
		// not the search engine's analysed full-text query, and no score is kept for ordering.
		for (String word : StringUtil.toLowerCase(keywords).trim().split("\\s+")) {
			if (!text.contains(word)) {
				return false;
			}
		}

		return true;
	}

	private boolean _matches(Document document, Query query) {
		if (query instanceof BooleanQuery) {
			return _matches(document, ((BooleanQuery)query).clauses());
		}
		else if (query instanceof TermRangeQuery) {
			TermRangeQuery termRangeQuery = (TermRangeQuery)query;

			if (!document.hasField(termRangeQuery.getField())) {
				return false;
			}

			for (String value : document.getValues(termRangeQuery.getField())) {
				int lower = (termRangeQuery.getLowerTerm() == null) ? 1 : value.compareTo(termRangeQuery.getLowerTerm());
				int upper = (termRangeQuery.getUpperTerm() == null) ? -1 : value.compareTo(termRangeQuery.getUpperTerm());

				if (((lower > 0) || ((lower == 0) && termRangeQuery.includesLower())) &&
					((upper < 0) || ((upper == 0) && termRangeQuery.includesUpper()))) {

					return true;
				}
			}

			return false;
		}
		else if (query instanceof TermQuery) {
			TermQuery termQuery = (TermQuery)query;

			return ArrayUtil.contains(
				document.getValues(termQuery.getQueryTerm().getField()), termQuery.getQueryTerm().getValue());
		}

		throw new UnsupportedOperationException(query.getClass().getName() + " is not in the stand-in's search");
	}

	/** Boolean clauses: every MUST, no MUST_NOT, and one SHOULD when there is no MUST. */
	private boolean _matches(Document document, List<BooleanClause<Query>> booleanClauses) {
		boolean must = false;
		boolean should = false;
		boolean shouldMatched = false;

		for (BooleanClause<Query> booleanClause : booleanClauses) {
			boolean matches = _matches(document, booleanClause.getClause());
			BooleanClauseOccur booleanClauseOccur = booleanClause.getBooleanClauseOccur();

			if (booleanClauseOccur.equals(BooleanClauseOccur.MUST)) {
				must = true;

				if (!matches) {
					return false;
				}
			}
			else if (booleanClauseOccur.equals(BooleanClauseOccur.MUST_NOT)) {
				if (matches) {
					return false;
				}
			}
			else {
				should = true;
				shouldMatched |= matches;
			}
		}

		return must || !should || shouldMatched;
	}

	private boolean _matches(Document document, AssetEntryQuery assetEntryQuery, SearchContext searchContext) {
		long[] groupIds = ArrayUtil.isNotEmpty(assetEntryQuery.getGroupIds()) ? assetEntryQuery.getGroupIds() :
			searchContext.getGroupIds();
		String[] categoryIds = document.getValues(Field.ASSET_CATEGORY_IDS);
		String[] tagIds = document.getValues(Field.ASSET_TAG_IDS);

		if ((ArrayUtil.isNotEmpty(groupIds) && !_containsAny(document.getValues(Field.GROUP_ID), groupIds)) ||
			(ArrayUtil.isNotEmpty(assetEntryQuery.getClassNameIds()) &&
			 !_containsAny(document.getValues(Field.CLASS_NAME_ID), assetEntryQuery.getClassNameIds())) ||
			(ArrayUtil.isNotEmpty(assetEntryQuery.getClassTypeIds()) &&
			 !_containsAny(document.getValues(Field.CLASS_TYPE_ID), assetEntryQuery.getClassTypeIds()))) {

			return false;
		}

		for (long categoryId : ArrayUtil.append(assetEntryQuery.getAllCategoryIds(), searchContext.getAssetCategoryIds())) {
			if (!ArrayUtil.contains(categoryIds, String.valueOf(categoryId))) {
				return false;
			}
		}

		if ((ArrayUtil.isNotEmpty(assetEntryQuery.getAnyCategoryIds()) &&
			 !_containsAny(categoryIds, assetEntryQuery.getAnyCategoryIds())) ||
			_containsAny(categoryIds, assetEntryQuery.getNotAnyCategoryIds()) ||
			(ArrayUtil.isNotEmpty(assetEntryQuery.getNotAllCategoryIds()) &&
			 Arrays.stream(assetEntryQuery.getNotAllCategoryIds()).allMatch(
				 id -> ArrayUtil.contains(categoryIds, String.valueOf(id))))) {

			return false;
		}

		for (long[] allTagIds : assetEntryQuery.getAllTagIdsArray()) {
			if (!_containsAny(tagIds, allTagIds)) {
				return false;
			}
		}

		long[][] notAllTagIdsArray = assetEntryQuery.getNotAllTagIdsArray();

		if ((ArrayUtil.isNotEmpty(assetEntryQuery.getAnyTagIds()) && !_containsAny(tagIds, assetEntryQuery.getAnyTagIds())) ||
			_containsAny(tagIds, assetEntryQuery.getNotAnyTagIds()) ||
			((notAllTagIdsArray.length > 0) && Arrays.stream(notAllTagIdsArray).allMatch(ids -> _containsAny(tagIds, ids)))) {

			return false;
		}

		for (String tagName : GetterUtil.getStringValues(searchContext.getAssetTagNames())) {
			if (!ArrayUtil.contains(document.getValues(Field.ASSET_TAG_NAMES), tagName)) {
				return false;
			}
		}

		String[] anyKeywords = assetEntryQuery.getAnyKeywords();
		String[] notAllKeywords = assetEntryQuery.getNotAllKeywords();

		if ((!_nullOrBlank(searchContext.getKeywords()) && !_matches(document, searchContext.getKeywords())) ||
			(!_nullOrBlank(assetEntryQuery.getKeywords()) && !_matches(document, assetEntryQuery.getKeywords())) ||
			!Arrays.stream(assetEntryQuery.getAllKeywords()).allMatch(keyword -> _matches(document, keyword)) ||
			((anyKeywords.length > 0) && Arrays.stream(anyKeywords).noneMatch(keyword -> _matches(document, keyword))) ||
			((notAllKeywords.length > 0) && Arrays.stream(notAllKeywords).allMatch(keyword -> _matches(document, keyword))) ||
			Arrays.stream(assetEntryQuery.getNotAnyKeywords()).anyMatch(keyword -> _matches(document, keyword))) {

			return false;
		}

		BooleanClause<Query>[] booleanClauses = searchContext.getBooleanClauses();

		return (booleanClauses == null) || _matches(document, Arrays.asList(booleanClauses));
	}

	private static boolean _nullOrBlank(String text) {
		return (text == null) || text.isBlank();
	}

	private List<Map<String, Object>> _rows() {
		synchronized (_data) {
			return new ArrayList<>(_data.table(TABLE));
		}
	}

	/** The documents that match the query and the search context, in the query's order. */
	private List<Document> _search(SearchContext searchContext, AssetEntryQuery assetEntryQuery) {
		List<Document> documents = new ArrayList<>();

		for (Map<String, Object> row : _rows()) {
			Document document = _document(row);

			if (_matches(document, assetEntryQuery, searchContext)) {
				documents.add(document);
			}
		}

		documents.sort(
			_comparator(
				assetEntryQuery.getOrderByCol1(), assetEntryQuery.getOrderByType1()
			).thenComparing(
				_comparator(assetEntryQuery.getOrderByCol2(), assetEntryQuery.getOrderByType2())
			));

		return documents;
	}

	/**
	 * Values compare as lower-cased strings. A column that the document does not hold, such as
	 * viewCount or priority, leaves every entry equal, so the second column decides; Liferay
	 * orders such columns by their numeric values.
	 */
	private Comparator<Document> _comparator(String orderByCol, String orderByType) {
		String field = _sortField(orderByCol);

		Comparator<Document> comparator = Comparator.comparing(
			document -> StringUtil.toLowerCase(GetterUtil.getString(document.get(field))));

		return "ASC".equalsIgnoreCase(orderByType) ? comparator : comparator.reversed();
	}

	private static String[] _strings(Object values) {
		return (values == null) ? new String[0] : (String[])Stub.convert(values, String[].class);
	}

	/** The id of a site's tag (table "assetTags"): tags are those that the site's entries hold. */
	private long _tagId(long groupId, String name) {
		synchronized (_data) {
			for (Map<String, Object> row : _data.table("assetTags")) {
				if ((_long(row, "groupId") == groupId) && name.equals(row.get("name"))) {
					return _long(row, "tagId");
				}
			}

			Map<String, Object> row = new LinkedHashMap<>();

			row.put("tagId", _data.nextId());
			row.put("groupId", groupId);
			row.put("name", name);

			_data.table("assetTags").add(row);

			return _long(row, "tagId");
		}
	}

	/** The ids of the tags of these names in these sites (AssetTagLocalService.getTagIds). */
	private long[] _tagIds(long[] groupIds, String... names) {
		// Unlike AssetTagLocalService.getTagIds, which reads the tag table, this finds names only
		// among the tags that the entries of these sites carry, so a name that no such entry holds
		// gives no id.
		Set<Long> tagIds = new LinkedHashSet<>();

		for (Map<String, Object> row : _rows()) {
			long groupId = _long(row, "groupId");

			for (String tagName : _strings(row.get("tagNames"))) {
				if (ArrayUtil.contains(groupIds, groupId) && ArrayUtil.contains(names, tagName)) {
					tagIds.add(_tagId(groupId, tagName));
				}
			}
		}

		return ArrayUtil.toLongArray(tagIds);
	}

	/** A title of the data file: text, or an object of language ids to texts. */
	private static String _title(Map<String, Object> row, Locale locale) {
		Object title = row.getOrDefault("title", StringPool.BLANK);

		if (title instanceof Map) {
			Map<?, ?> titles = (Map<?, ?>)title;
			Object value = (locale == null) ? null : titles.get(locale.toString());

			// When the locale has no title, this takes the first title that the map yields, not
			// the title of the default language as Liferay does. The index always gets that first
			// title, because it passes no locale.
			return String.valueOf((value != null) ? value : titles.values().iterator().next());
		}

		return String.valueOf(title);
	}

	private PortalData _data;

}
