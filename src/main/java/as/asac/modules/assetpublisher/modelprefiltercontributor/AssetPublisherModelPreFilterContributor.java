package as.asac.modules.assetpublisher.modelprefiltercontributor;

import as.asac.modules.assetpublisher.util.AssetPublisherUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClause;
import com.liferay.portal.kernel.search.BooleanClauseFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.filter.BooleanFilter;
import com.liferay.portal.kernel.search.generic.TermRangeQueryImpl;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextThreadLocal;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.search.spi.model.query.contributor.ModelPreFilterContributor;
import com.liferay.portal.search.spi.model.registrar.ModelSearchSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Applies only to JournalArticle searches. It adds date-range clauses when the default asset
 * publisher sends both a start and an end date.
 */
@Component(
    immediate = true,
    property = {
        "indexer.class.name=com.liferay.journal.model.JournalArticle"
    },
    service = ModelPreFilterContributor.class
)
public class AssetPublisherModelPreFilterContributor implements ModelPreFilterContributor {

    // The p_r_p_searchCmd value that switches from the "display date inside the range" query to
    // the "live for the whole range" query.
    private static String SEARCH_CMD_RANGE_DATES = "range-dates";

    @Override
    public void contribute(BooleanFilter booleanFilter, ModelSearchSettings modelSearchSettings, SearchContext searchContext) {

        ServiceContext serviceContext = ServiceContextThreadLocal.getServiceContext();

        // These formatters are built on each call because SimpleDateFormat is not thread-safe and
        // must not be shared across searches. The index pattern makes the term ranges compare in
        // the same format the index stores.
        SimpleDateFormat indexerDateFormat = new SimpleDateFormat(
                PropsUtil.get(
                        "index.date.format.pattern"));

        // expect dd/mm/yyyy
        SimpleDateFormat assetSearchDateFormat = new SimpleDateFormat(
                "dd/MM/yyyy");

        // Without a ServiceContext on this thread there is no request to read, and the filter is
        // left unchanged.
        if(Validator.isNotNull(serviceContext)){

            HttpServletRequest httpServletRequest = serviceContext.getRequest();

            // The p_r_p_ names are public render parameters, read directly from the servlet
            // request.
            String searchCmd = httpServletRequest.getParameter("p_r_p_searchCmd");

            String startDateParam = httpServletRequest.getParameter("p_r_p_startDate");
            String endDateParam = httpServletRequest.getParameter("p_r_p_endDate");

            boolean isDefaultAssetPublisher = AssetPublisherUtil.isDefaultAssetPublisher(serviceContext);

            // The guard avoids building the message strings when debug logging is off.
            if (_log.isDebugEnabled()) {
                _log.debug("isDefaultAssetPublisher: " + isDefaultAssetPublisher);
                _log.debug("startDateParam: " + startDateParam);
                _log.debug("endDateParam: " + endDateParam);
            }

            // by request, default asp instance and not null dates
            if(isDefaultAssetPublisher && Validator.isNotNull(startDateParam) && Validator.isNotNull(endDateParam)){

                // look for a format with d/m/Y
                Date startDate = GetterUtil.getDate(startDateParam, assetSearchDateFormat, null);
                // Text that does not parse as dd/MM/yyyy yields null, and then no clause is added
                // at all.
                Date endDate = GetterUtil.getDate(endDateParam, assetSearchDateFormat, null);

                if(Validator.isNotNull(startDate) && Validator.isNotNull(endDate)){

                    try {

                        Calendar endCalendar = CalendarFactoryUtil.getCalendar();
                        endCalendar.setTime(endDate);

                        // push the endDate to the end of its day
                        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                        endCalendar.set(Calendar.MINUTE, 59);
                        endCalendar.set(Calendar.SECOND, 59);
                        endCalendar.set(Calendar.MILLISECOND, 59);

                        // compute new end date
                        endDate = endCalendar.getTime();

                        // Starts empty. In both branches, clauses already in the search context
                        // come first and the new ones are appended after them.
                        BooleanClause[] clauses = new BooleanClause[0];

                        if(Objects.equals(searchCmd, SEARCH_CMD_RANGE_DATES)){

                            // match entries whose display date lies up to the start date
                            // and whose expiration date lies at or after the end date

                            Date minDate = new Date(0); // 01.01.1970
                            // The epoch and Long.MAX_VALUE act as open outer bounds. As a result,
                            // the two ranges reduce to displayDate <= startDate and expirationDate
                            // >= endDate, both inclusive.
                            Date maxDate = new Date(Long.MAX_VALUE);

                            TermRangeQueryImpl displayDateQuery = new TermRangeQueryImpl(
                                    "displayDate",
                                    indexerDateFormat.format(minDate),
                                    indexerDateFormat.format(startDate),
                                    true,
                                    true);

                            TermRangeQueryImpl expirationDateQuery = new TermRangeQueryImpl(
                                    "expirationDate",
                                    indexerDateFormat.format(endDate),
                                    indexerDateFormat.format(maxDate),
                                    true,
                                    true);

                            // With MUST, an entry has to match both ranges.
                            BooleanClause booleanClauseQueryDisplayDate =
                                    BooleanClauseFactoryUtil.create(
                                            displayDateQuery,
                                            BooleanClauseOccur.MUST.getName());

                            BooleanClause booleanClauseQueryExpirationDate =
                                    BooleanClauseFactoryUtil.create(
                                            expirationDateQuery,
                                            BooleanClauseOccur.MUST.getName());

                            // keep existing clauses
                            if(Validator.isNotNull(searchContext.getBooleanClauses())){
                                clauses = ArrayUtil.append(clauses, searchContext.getBooleanClauses());
                            }

                            // append the query
                            clauses = ArrayUtil.append(clauses, booleanClauseQueryDisplayDate);

                            // append the query
                            clauses = ArrayUtil.append(clauses, booleanClauseQueryExpirationDate);
                        }
                        else {

                            // This branch runs for any searchCmd other than "range-dates",
                            // including a missing one, and requires only displayDate to fall
                            // between the two dates.
                            BooleanClause booleanClauseQueryDisplayDate =
                                    BooleanClauseFactoryUtil.create(

                                            // display date between start and end date, bounds included
                                            new TermRangeQueryImpl(
                                                    "displayDate",
                                                    indexerDateFormat.format(startDate),
                                                    indexerDateFormat.format(endDate),
                                                    true,
                                                    true),
                                            BooleanClauseOccur.MUST.getName());

                            // keep existing clauses
                            clauses =
                                Validator.isNotNull(searchContext.getBooleanClauses()) ?

                                    // combine booleans
                                    ArrayUtil.append(searchContext.getBooleanClauses(), booleanClauseQueryDisplayDate) :

                                    // just one boolean
                                    ArrayUtil.append(clauses, booleanClauseQueryDisplayDate);
                        }

                        // update search context
                        searchContext.setBooleanClauses(clauses);

                    } catch (Exception e) {

                        // On any failure the error is logged and the search continues without date
                        // clauses. setBooleanClauses is reached only after every clause has been
                        // built.
                        _log.error(e);
                    }
                }
            }
        }
    }

    private static final Log _log = LogFactoryUtil.getLog(AssetPublisherModelPreFilterContributor.class);
}
