/*
 * Builds an Elasticsearch search request for one domain and agent from a client search body.
 * createSearchRequest picks one of two injected query builders depending on whether a multi-field
 * text search is present. It then sets paging, a source exclude list, optional sort keys and the
 * domain's index name taken from DbConfigurationService. Exclude lists are derived once per mode
 * by reflection over annotated fields of InteractionEmailWithSanitizedData and then kept in fields
 * of this shared bean, so later requests reuse them.
 */
package com.syratec.search.builders;

import com.syratec.search.annotations.ElasticSearchResultAlwaysExcluded;
import com.syratec.search.annotations.ElasticSearchResultMayBeExcluded;
import com.syratec.search.model.ElasticConfig;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.SearchEngineRequestBody;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ElasticSearchRequest {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticSearchRequest.class);

    /**
     * Filled on the first minimal-data request and null until then; the same list instance is
     * returned to every later caller, so it must not be modified outside getExcludeList.
     */
    List<String> fieldMinimalDataExcludeList = null;
    /**
     * Counterpart for full-data requests, filled on first use in the same way.
     */
    List<String> fieldExcludeList = null;


    @Autowired
    private ElasticSearchQueryBuilder elasticSearchQueryBuilder;
    @Autowired
    private ElasticMultiMatchSearchQueryBuilder elasticMultiMatchSearchQueryBuilder;

    @Autowired
    private DbConfigurationService dbDomainConfigurationService;

    public SearchRequest createSearchRequest(final long domainId, final long agentId, final SearchEngineRequestBody searchEngineRequestBody, final boolean minimalData,
                                             final int offset, final int size) throws ExecutionException {
        QueryBuilder queryBuilder;
        // A null, empty or whitespace-only multiTextSearch sends the body to the regular bool
        // query builder; any other text goes to the multi-match builder, which also receives the
        // whole body.
        if (StringUtils.isBlank(searchEngineRequestBody.getMultiTextSearch())) {
            queryBuilder = elasticSearchQueryBuilder.createBoolQueryBuilder(domainId, agentId, searchEngineRequestBody);
        } else {
            queryBuilder = elasticMultiMatchSearchQueryBuilder.createBoolQueryBuilder(domainId, agentId, searchEngineRequestBody);
        }
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        // from and size page through the hits: offset 20 with size 10 returns hits 21 to 30 of the
        // ordered result.
        searchSourceBuilder.from(offset);
        searchSourceBuilder.size(size);
        // A null include list keeps every source field except the excluded names. Those names are
        // Java field names found by reflection, so they must match the document's field names.
        searchSourceBuilder.fetchSource(null, getExcludeList(minimalData).toArray(new String[0]));


        // Without a sort list the request keeps Elasticsearch's default relevance order, and no
        // _score key is added here.
        if (searchEngineRequestBody.getSort() != null) {
            setSortOptions(searchEngineRequestBody, searchSourceBuilder);
        }

        // The index name is resolved per domain on each call, so each domain's searches go to that
        // domain's configured index.
        ElasticConfig elasticConfig = dbDomainConfigurationService.getElasticConfigSettings(domainId);
        SearchRequest searchRequest = new SearchRequest(elasticConfig.getElasticIndex());
        searchRequest.source(searchSourceBuilder);
        LOG.debug("createSearchRequest created search request:[{}] for domainId:[{}] - agentId:[{}]", searchEngineRequestBody, domainId, agentId);
        return searchRequest;
    }

    /**
     * Adds sort keys in the order listed. A map such as {"createdDate": "desc"} sorts by that
     * field in that order, a plain "_score" in any letter case sorts by relevance, and anything
     * else is logged and ignored.
     */
    private void setSortOptions(final SearchEngineRequestBody searchEngineRequestBody, final SearchSourceBuilder searchSourceBuilder) {
        LOG.debug("Set sort options");
        boolean scoreFieldAdded = false;
        for (Object field : searchEngineRequestBody.getSort()) {
            if (field instanceof HashMap) {
                Map<String, String> fieldMap = (HashMap<String, String>) field;
                // One entry is read from each map, so each map is expected to hold exactly one
                // field; an empty map makes get() throw NoSuchElementException.
                Optional<String> fieldName = fieldMap.keySet().stream().findFirst();
                Optional<String> order = fieldMap.values().stream().findFirst();
                LOG.debug("Set sort field:{} order:{}", fieldName.get(), order.get());
                // SortOrder.fromString accepts asc or desc in any letter case and throws for any
                // other value.
                searchSourceBuilder.sort(fieldName.get(), SortOrder.fromString(order.get()));
            } else if ("_SCORE".equalsIgnoreCase(field.toString())) {
                // "_SCORE" is lowercased to "_score", the name Elasticsearch uses for relevance.
                searchSourceBuilder.sort(field.toString().toLowerCase());
                scoreFieldAdded = true;
            } else {
                LOG.error("Unknown field for search:{}", field);
            }
        }
        // When the caller did not ask for _score, it is appended after every requested key, so it
        // only orders hits that are equal on all earlier keys.
        if (!scoreFieldAdded) {
            LOG.debug("Add score sort field to the end because it was not present");
            searchSourceBuilder.sort("_score");
        }
    }

    /**
     * Minimal data excludes fields marked may-be-excluded as well as the always-excluded ones.
     * Full data excludes only the always-excluded fields. Synchronized, so that concurrent first
     * requests on this shared bean never see a list that is still being filled.
     */
    private synchronized List<String> getExcludeList(final boolean minimalData) {
        if (minimalData) {
            if (fieldMinimalDataExcludeList != null) {
                return fieldMinimalDataExcludeList;
            }
            fieldMinimalDataExcludeList = new LinkedList<String>();
            // Reflection runs only on this first call per mode, since the annotations on a class
            // cannot change while the program runs.
            final List<Field> fieldMayExclude = Utils.getAllFieldsWithAnnotation(InteractionEmailWithSanitizedData.class, ElasticSearchResultMayBeExcluded.class);
            for (Field field : fieldMayExclude) {
                fieldMinimalDataExcludeList.add(field.getName());
            }
            final List<Field> fieldAlwaysExclude = Utils.getAllFieldsWithAnnotation(InteractionEmailWithSanitizedData.class, ElasticSearchResultAlwaysExcluded.class);
            for (Field field : fieldAlwaysExclude) {
                fieldMinimalDataExcludeList.add(field.getName());
            }
            LOG.debug("getExcludeList fieldMayExcludeList:[{}]", fieldMinimalDataExcludeList);
            return fieldMinimalDataExcludeList;
        } else {
            if (fieldExcludeList != null) {
                return fieldExcludeList;
            }
            fieldExcludeList = new LinkedList<String>();
            final List<Field> fieldAlwaysExclude = Utils.getAllFieldsWithAnnotation(InteractionEmailWithSanitizedData.class, ElasticSearchResultAlwaysExcluded.class);
            for (Field field : fieldAlwaysExclude) {
                fieldExcludeList.add(field.getName());
            }
            LOG.debug("getExcludeList fieldAlwaysExcludeList:[{}]", fieldExcludeList);
            return fieldExcludeList;
        }
    }
}
