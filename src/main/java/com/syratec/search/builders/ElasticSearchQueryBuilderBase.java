package com.syratec.search.builders;

import static org.elasticsearch.index.query.QueryBuilders.rangeQuery;
import static org.elasticsearch.index.query.QueryBuilders.termQuery;

import com.syratec.search.impl.CalendarImpl;
import com.syratec.search.mappers.DomainToTenantMapper;
import com.syratec.search.model.SearchEngineRequestBody;
import com.syratec.search.utils.Utils;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the filters that every search applies. The subclasses add their own clauses to the
 * builder returned here.
 */
@Component
/**
 * This class is used to build Elastic search query on request params.
 *
 */
public class ElasticSearchQueryBuilderBase {

    @Autowired
    private DomainToTenantMapper domainToTenantMapper;

    @Autowired
    CalendarImpl calendarImpl;
    

    /**
     * Used to create the bool query builder this involves adding corresponding
     * filter via {@link QueryBuilder} to the bool query builder.
     *
     * @param domainId unique id which identifies the domain
     * @param searchRequestBody request body made from browser
     * @return {@link BoolQueryBuilder} The populated bool query builder.
     */
    public BoolQueryBuilder createBoolQueryBuilder(final long domainId, final long agentId, final SearchEngineRequestBody searchRequestBody) throws ExecutionException {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        // Tenant and media type go in filter context, so every query is limited to one tenant and
        // media type without affecting the score.
        boolQueryBuilder.filter(termQuery("tenantId", domainToTenantMapper.getTenantFromDomainId(domainId)));
        boolQueryBuilder.filter(termQuery("mediatype", searchRequestBody.getMediaType()));
        setTimeRangeFilter(searchRequestBody, boolQueryBuilder);
        setGroupFilter(boolQueryBuilder::must, searchRequestBody);
        setWorkedByidHistoryFilter(boolQueryBuilder::must, searchRequestBody, agentId);
        return boolQueryBuilder;
    }

    /**
     * Used to add filter based for time received {@link QueryBuilder} for
     * Elastic search is added to the Boolean query builder
     *
     * @param searchRequestBody request body made from browser
     * @param boolQueryBuilder boolean query builder
     */
    private void setTimeRangeFilter(final SearchEngineRequestBody searchRequestBody, final BoolQueryBuilder boolQueryBuilder) {
        // A blank timeReceived adds no time bound. Both bounds are inclusive, so a document
        // stamped exactly at today's midnight matches both YESTERDAY and TODAY.
        if (!StringUtils.isBlank(searchRequestBody.getTimeReceived())) {
            RangeQueryBuilder rangeFilter = rangeQuery("datePublished");
            rangeFilter.gte(getGteTime(searchRequestBody));
            rangeFilter.lte(getLteTime(searchRequestBody));
            boolQueryBuilder.filter(rangeFilter);
        }
    }

    /**
     * This method calculates the lte (less than or equals to) time for the
     * time received from browser, handling custom, yesterday and last week
     *
     * @param searchRequestBody request body from browser
     * @return long utc time in seconds
     */
    private long getLteTime(final SearchEngineRequestBody searchRequestBody) {
        // CUSTOM parses customTo as epoch seconds. A null or non-numeric value throws
        // NumberFormatException. TODAY, the LAST_N_DAYS values, LAST_2_YEARS and unknown values
        // all end at the upcoming midnight.
        if ("CUSTOM".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return Long.parseLong(searchRequestBody.getCustomTo());
        } else if ("YESTERDAY".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return calendarImpl.getTodayMidnight(searchRequestBody.getTimezone());
        } else if ("LAST_WEEK".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return calendarImpl.getLastWeekMidnight(0, searchRequestBody.getTimezone());
        } else {
            return calendarImpl.getTodayUpcomingMidnight(searchRequestBody.getTimezone());
        }
    }

    /**
     * This method calculates the gte (greater than or equals to) time for the
     * time received from browser, handling custom and the relative ranges
     *
     * @param searchRequestBody request body from browser
     * @return long utc time in epoch seconds
     */
    private long getGteTime(final SearchEngineRequestBody searchRequestBody) {
        if ("CUSTOM".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            // A value outside the listed ones gives a lower bound equal to the upper bound, so
            // only documents stamped at the upcoming midnight match.
            return Long.parseLong(searchRequestBody.getCustomFrom());
        } else if ("TODAY".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return calendarImpl.getTodayMidnight(searchRequestBody.getTimezone());
        } else if ("YESTERDAY".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return calendarImpl.getYesterdayMidnight(searchRequestBody.getTimezone());
        } else if ("LAST_7_DAYS".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            // Offsets are in seconds. For example, LAST_7_DAYS is 3600 * 24 * 7 = 604,800 seconds
            // before the upcoming midnight, which covers today and the six days before it. The
            // largest offset, 60 days, is 5,184,000 and fits in an int.
            return (calendarImpl.getTodayUpcomingMidnight(searchRequestBody.getTimezone()) - 3600 * 24 * 7);
        } else if ("LAST_WEEK".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return calendarImpl.getLastWeekMidnight(-1, searchRequestBody.getTimezone());
        } else if ("LAST_14_DAYS".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return (calendarImpl.getTodayUpcomingMidnight(searchRequestBody.getTimezone()) - 3600 * 24 * 14);
        } else if ("LAST_30_DAYS".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return (calendarImpl.getTodayUpcomingMidnight(searchRequestBody.getTimezone()) - 3600 * 24 * 30);
        } else if ("LAST_60_DAYS".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return (calendarImpl.getTodayUpcomingMidnight(searchRequestBody.getTimezone()) - 3600 * 24 * 60);
        } else if ("LAST_2_YEARS".equalsIgnoreCase(searchRequestBody.getTimeReceived())) {
            return calendarImpl.getTimestamp2YearsBackInSec(0, searchRequestBody.getTimezone());
        } else {
            return calendarImpl.getTodayUpcomingMidnight(searchRequestBody.getTimezone());
        }
    }

    /**
     * Used to set skills filter {@link QueryBuilder} for
     * Elastic search is added to the Boolean query builder
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setGroupFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // A null or empty skill list adds no clause.
        if (searchRequestBody.getSkills() != null && !searchRequestBody.getSkills().isEmpty()) {
            boolQueryBuilderMethod.apply(QueryBuilders.termsQuery("skillId", searchRequestBody.getSkills()));
        }
    }

    /**
     * Used to create filter for workedbyid history {@link QueryBuilder} for
     * Elastic search is added to the Boolean query builder
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     * @param agentId
     */
    private void setWorkedByidHistoryFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody, final long agentId) {
        // Attributes is a bit mask, and bit value 1 requests the history filter. For example,
        // attributes 3 adds it because 3 & 1 = 1, while 2 does not. Null adds nothing.
        int workedByidAttribute = 1;
        if (searchRequestBody.getAttributes() != null && (searchRequestBody.getAttributes() & workedByidAttribute) != 0) {
            boolQueryBuilderMethod.apply(termQuery("workedByidHistory", agentId));
        }
    }

    /**
     * Return Entities Fields With Default Boost 1
     *
     * @param clazz the Entity class
     * @param annotationClass the annotation fields should have
     * @return a map of field name -> default boost
     */
    protected static Map<String, Float> getFieldsWithDefaultBoost(final Class<?> clazz, final Class<? extends Annotation> annotationClass) {
        // Every field gets boost 1.0. A name returned twice ends up as one map entry.
        List<String> fieldNames = Utils.getFieldNames(clazz, annotationClass);
        Map<String, Float> fields = new HashMap<>();
        for (String field : fieldNames) {
            fields.put(field, 1F);
        }
        return fields;
    }

}
