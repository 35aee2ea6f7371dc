/*
 * Builds the Elasticsearch bool query for a free-text search across several annotated fields.
 * createBoolQueryBuilder takes the shared filters from ElasticSearchQueryBuilderBase and then adds
 * one must clause for the request's multi-text value. The request's media type picks which model
 * class's fields are searched. When Utils.containsEmail finds an address in the text, that clause
 * becomes two should queries: one over the email tokenizer fields, and one over the multi-match
 * fields with each "@" rewritten.
 */
package com.syratec.search.builders;

import static org.elasticsearch.index.query.QueryBuilders.boolQuery;
import static org.elasticsearch.index.query.QueryBuilders.simpleQueryStringQuery;

import com.syratec.search.annotations.ElasticSearchEmailTokenizerField;
import com.syratec.search.annotations.ElasticSearchMultiMatchSearchField;
import com.syratec.search.model.InteractionBase;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.SearchEngineRequestBody;
import com.syratec.search.utils.Utils;
import com.syratec.text.common.MediaType;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ElasticMultiMatchSearchQueryBuilder extends ElasticSearchQueryBuilderBase {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticMultiMatchSearchQueryBuilder.class);

    @Override
    /**
     * Used to create the bool query builder this involves adding corresponding
     * filter via {@link QueryBuilder} to the bool query builder.
     * 
     * @param domainId
     *            unique id which identifies the domain
     * @param searchRequestBody
     *            request body made from browser
     * @return {@link BoolQueryBuilder} The populated bool query builder.
     * @throws ExecutionException
     */
    public BoolQueryBuilder createBoolQueryBuilder(final long domainId, final long agentId, final SearchEngineRequestBody searchRequestBody) throws ExecutionException {
        LOG.debug("createBoolQueryBuilder searchRequestBody:[{}] for domainId:[{}] - agentId:[{}]", searchRequestBody, domainId, agentId);
        // The tenant, media type, time range, skill and history filters come first, and the text
        // clause is added on top of them.
        BoolQueryBuilder boolQueryBuilder = super.createBoolQueryBuilder(domainId, agentId, searchRequestBody);
        setMultiMatchFilter(searchRequestBody, boolQueryBuilder);
        return boolQueryBuilder;
    }

    /**
     * This method is used to add multiMatch filter
     *
     * @param searchRequestBody
     *            request body made from browser
     * @param boolQueryBuilder
     *            {@link BoolQueryBuilder}
     */
    private void setMultiMatchFilter(final SearchEngineRequestBody searchRequestBody, final BoolQueryBuilder boolQueryBuilder) {
        // Email requests search the fields annotated on InteractionEmailWithSanitizedData, and
        // every other media type searches those on InteractionBase.
        if (searchRequestBody.getMediaType() == MediaType.EMAIL.getId()) {
            boolQueryBuilder.must(createQueryBuilder(InteractionEmailWithSanitizedData.class, searchRequestBody.getMultiTextSearch()));
        } else {
            boolQueryBuilder.must(createQueryBuilder(InteractionBase.class, searchRequestBody.getMultiTextSearch()));
        }
    }

    private QueryBuilder createQueryBuilder(Class<?> clazz, String value) {
        // Only fields carrying ElasticSearchMultiMatchSearchField are searched, each with boost 1.
        final Map<String, Float> fields = getFieldsWithDefaultBoost(clazz, ElasticSearchMultiMatchSearchField.class);
        if (Utils.containsEmail(value)) {
            // This bool has no must clause, so at least one of the two should queries has to
            // match. Hits on the email tokenizer fields score twice as high. The value is passed
            // here without Utils.escape, unlike the plain path.
            return boolQuery()
                    .should(simpleQueryStringQuery(value)
                            .fields(getFieldsWithDefaultBoost(InteractionEmailWithSanitizedData.class, ElasticSearchEmailTokenizerField.class))
                            .analyzeWildcard(true)
                            .analyzer("uax_url_email_analyzer")
                            .boost(2))
                    .should(simpleQueryStringQuery(replaceDogByPlusInEmail(value))
                            .fields(fields)
                            .analyzer("uax_url_email_analyzer")
                            .analyzeWildcard(true)
                    );
        }
        // With no address found, the value is escaped before simple query string parsing.
        return simpleQueryStringQuery(Utils.escape(value))
                .fields(fields)
                .analyzeWildcard(true);
    }

    private String replaceDogByPlusInEmail(String value) {
        String[] parts = value.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String part : parts) {
            // A separator goes before every part but the first. A leading empty part leaves the
            // builder empty, so leading spaces are dropped.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            if (Utils.containsEmail(part)) {
                stringBuilder.append(part.replace("@", " + "));
            } else {
                stringBuilder.append(part);
            }
        }
        return stringBuilder.toString();
    }
}
