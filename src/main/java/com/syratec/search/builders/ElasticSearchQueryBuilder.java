package com.syratec.search.builders;

import static org.elasticsearch.index.query.QueryBuilders.boolQuery;
import static org.elasticsearch.index.query.QueryBuilders.rangeQuery;
import static org.elasticsearch.index.query.QueryBuilders.termQuery;
import static org.elasticsearch.index.query.QueryBuilders.termsQuery;

import com.syratec.search.annotations.ElasticSearchEmailTokenizerField;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.SearchEngineRequestBody;
import com.syratec.search.utils.Utils;

import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.SimpleQueryStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This class is used to build Elastic search query on request params.
 *
 * Firstly the common filters get populated and then the query general
 * filters get added.
 */
@Component
public class ElasticSearchQueryBuilder extends ElasticSearchQueryBuilderBase {

    /**
     * Holds the field names and values shared by the conditional filters.
     */
    private static final String IS_PARKED = "isParked";
    private static final Logger LOG = LoggerFactory.getLogger(ElasticSearchQueryBuilder.class);
    private static final String WORKED_BYID = "workedByid";
    private static final String DISPOSITION_ID = "dispositionId";

    @Override
    /**
     * Used to create the bool query builder this involves adding corresponding
     * filter via {@link QueryBuilder} to the bool query builder.
     *
     * @param domainId unique id which identifies the domain
     * @param searchRequestBody request body made from browser
     * @return {@link BoolQueryBuilder} The populated bool query builder.
     */
    public BoolQueryBuilder createBoolQueryBuilder(final long domainId, final long agentId, final SearchEngineRequestBody searchRequestBody) throws ExecutionException {
        LOG.debug("createBoolQueryBuilder searchRequestBody:[{}] for domainId:[{}] - agentId:[{}]", searchRequestBody, domainId, agentId);
        BoolQueryBuilder boolQueryBuilder = super.createBoolQueryBuilder(domainId, agentId, searchRequestBody);
        setOptionalFilters(agentId, searchRequestBody, boolQueryBuilder);

        return boolQueryBuilder;
    }

    /**
     * Used to set queued and field Conditional filters
     *
     * @param agentId
     * @param searchRequestBody request body made from browser
     * @param boolQueryBuilder {@link BoolQueryBuilder}
     */
    private void setOptionalFilters(final long agentId, final SearchEngineRequestBody searchRequestBody, final BoolQueryBuilder boolQueryBuilder) {
        // The queue filter is always combined with AND, even when the field conditional is ANY.
        setQueueFilter(searchRequestBody, boolQueryBuilder);
        String fieldConditional = searchRequestBody.getFieldConditional();
        // A blank value or ALL makes every conditional clause a must. ANY nests them as should
        // clauses inside one must, so at least one of them has to match. Any other value adds no
        // conditional clauses at all.
        if (!StringUtils.isBlank(fieldConditional) && !fieldConditional.equalsIgnoreCase("ALL")) {
            if (fieldConditional.equalsIgnoreCase("ANY")) {
                BoolQueryBuilder anyBoolQueryBuilder = new BoolQueryBuilder();
                // If the request sets none of the conditional values, the nested bool stays empty,
                // and Elasticsearch treats an empty bool as matching every document.
                addConditionalValues(anyBoolQueryBuilder::should, agentId, searchRequestBody);
                boolQueryBuilder.must(anyBoolQueryBuilder);
            }
        } else {
            addConditionalValues(boolQueryBuilder::must, agentId, searchRequestBody);
        }
    }

    /**
     * Used to create filter for all queued {@link QueryBuilder} for Elastic
     * search is added to the Boolean query builder
     *
     * @param searchRequestBody request body made from browser
     * @param boolQueryBuilder boolean query builder
     */
    private void setQueueFilter(final SearchEngineRequestBody searchRequestBody, final BoolQueryBuilder boolQueryBuilder) {
        String queued = searchRequestBody.getQueued();
        if (!StringUtils.isBlank(queued)) {
            // YES keeps only documents with workedByid equal to 0, and NO excludes them. Any other
            // non-blank value adds nothing.
            if ("YES".equalsIgnoreCase(queued)) {
                boolQueryBuilder.filter(termQuery(WORKED_BYID, 0));
            } else if ("NO".equalsIgnoreCase(queued)) {
                boolQueryBuilder.mustNot(termQuery(WORKED_BYID, 0));
            }
        }
    }

    /**
     * Used to prepare for elastic search query ANY and ALL.
     *
     * ANY = OR condition is implemented for elastic search quuery
     * ALL = AND condition is implemented for elastic search quuery
     *
     * @param boolQueryBuilderMethod function which takes a boolquerybuilder as
     * input
     * @param agentId
     * @param searchRequestBody request made from browser
     */
    private void addConditionalValues(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final long agentId, final SearchEngineRequestBody searchRequestBody) {
        // Each setter adds its clause through the method it is given, either must or should, and
        // adds nothing when its input is blank or empty.
        setBodyFilter(boolQueryBuilderMethod, searchRequestBody);
        setTitleFilter(boolQueryBuilderMethod, searchRequestBody);
        setCampaignFilter(boolQueryBuilderMethod, searchRequestBody);
        setDispositionFilter(boolQueryBuilderMethod, agentId, searchRequestBody);
        setNamesFilter(boolQueryBuilderMethod, searchRequestBody);
        setEmailFilter(boolQueryBuilderMethod, searchRequestBody);
        setAttachmentFilter(boolQueryBuilderMethod, searchRequestBody);
        setReplyFilter(boolQueryBuilderMethod, searchRequestBody);
        setParkedEmailsFilter(boolQueryBuilderMethod, searchRequestBody);
    }

    private void setParkedEmailsFilter(Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod,
            SearchEngineRequestBody searchRequestBody) {
        
        // Both branches are wrapped in their own bool. This lets the mustNot keep its meaning when
        // the wrapper is passed to should under ANY. Under NO, documents that lack isParked also
        // pass.
        if(!StringUtils.isBlank(searchRequestBody.getParkedEmails())) {
            
            if(searchRequestBody.getParkedEmails().equalsIgnoreCase("YES")) {
                boolQueryBuilderMethod.apply(boolQuery()
                                                    .must(termQuery(IS_PARKED, 1))
                );
                
            }else if(searchRequestBody.getParkedEmails().equalsIgnoreCase("NO")) {
                
                boolQueryBuilderMethod.apply(boolQuery()
                                                    .mustNot(termQuery(IS_PARKED, 1))
                );
            }
        }
        
    }

    /**
     * Used to create filter for all email with replies {@link QueryBuilder} for
     * Elastic search is added to the Boolean query builder
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setReplyFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // YES requires replyCount of at least 1 and MULTI requires at least 2. A null or other
        // value adds nothing.
        if ("YES".equalsIgnoreCase(searchRequestBody.getReply())) {
            RangeQueryBuilder rangeFilter = rangeQuery("replyCount");
            boolQueryBuilderMethod.apply(rangeFilter.gte(1));
        } else if ("MULTI".equalsIgnoreCase(searchRequestBody.getReply())) {
            RangeQueryBuilder rangeFilter = rangeQuery("replyCount");
            boolQueryBuilderMethod.apply(rangeFilter.gte(2));
        }
    }

    /**
     * Used to create filter for filenamePattern, {@link QueryBuilder} for
     * Elastic search is added to the Boolean query builder
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request made from browser
     */
    private void setAttachmentFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // Runs only when attachment is YES and a filename pattern is given. A YES without a
        // pattern adds no clause.
        if ("YES".equalsIgnoreCase(searchRequestBody.getAttachment()) && !StringUtils.isBlank(searchRequestBody.getFilenamePattern())) {

            QueryBuilder queryBuilder = QueryBuilders
                    .simpleQueryStringQuery(Utils.escape(searchRequestBody.getFilenamePattern()))
                    .field("attachmentNames")
                    .field("replyAttachments")
                    .analyzeWildcard(true);

            // The filter keeps documents that have at least one of the two attachment fields. The
            // must then matches the escaped pattern against either field.
            BoolQueryBuilder boolQueryBuilder = QueryBuilders
                    .boolQuery()
                    .filter(QueryBuilders.boolQuery()
                            .should(QueryBuilders.existsQuery("attachmentNames"))
                            .should(QueryBuilders.existsQuery("replyAttachments"))
                    )
                    .must(queryBuilder);
            boolQueryBuilderMethod.apply(boolQueryBuilder);
        }
    }

    /**
     * This method is used to create a filter based on email for from ,to, cc
     * and Bcc for the email gets added to the Boolean Query builder.
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setEmailFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // The address is passed without Utils.escape, unlike the name, title and body filters, and
        // it is always analysed with uax_url_email_analyzer.
        if (!StringUtils.isBlank(searchRequestBody.getEmailAddress())) {

            QueryBuilder queryBuilder = QueryBuilders
                    .simpleQueryStringQuery(searchRequestBody.getEmailAddress())
                    .fields(getFieldsWithDefaultBoost(InteractionEmailWithSanitizedData.class, ElasticSearchEmailTokenizerField.class))
                    .analyzer("uax_url_email_analyzer")
                    .analyzeWildcard(true);
            boolQueryBuilderMethod.apply(queryBuilder);
        }
    }

    /**
     * This method is used to create a filter based on first name and last name
     * for the email gets added to the Boolean Query builder.
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setNamesFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // First and last name are separate clauses. Under ANY, a match on either one is enough.
        if (!StringUtils.isBlank(searchRequestBody.getFirstName())) {
            QueryBuilder queryBuilder = QueryBuilders
                    .simpleQueryStringQuery(Utils.escape(searchRequestBody.getFirstName()))
                    .field("firstName")
                    .analyzeWildcard(true);
            applyAnalyzerForEmailValue(queryBuilder, searchRequestBody.getFirstName());
            boolQueryBuilderMethod.apply(queryBuilder);
        }
        if (!StringUtils.isBlank(searchRequestBody.getLastName())) {
            QueryBuilder queryBuilder = QueryBuilders
                    .simpleQueryStringQuery(Utils.escape(searchRequestBody.getLastName()))
                    .field("lastName")
                    .analyzeWildcard(true);
            applyAnalyzerForEmailValue(queryBuilder, searchRequestBody.getLastName());
            boolQueryBuilderMethod.apply(queryBuilder);
        }
    }

    /**
     * This method is used to create a filter based on disposition id for the
     * email gets added to the Boolean Query builder.
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param agentId
     * @param searchRequestBody request body made from browser
     */
    private void setDispositionFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final long agentId, final SearchEngineRequestBody searchRequestBody) {
        // A dispositionId of -1 marks an interaction with no disposition. YES and ME either
        // restrict to the listed ids or, with no list, require any id other than -1. NONE requires
        // exactly -1. The disposition type applies only to YES and ME. The clauses are joined in
        // one bool, so that under ANY they still have to match together.
        BoolQueryBuilder dispositionQuery = boolQuery();
        if (!StringUtils.isBlank(searchRequestBody.getDisposition())) {
            if (searchRequestBody.getDisposition().equalsIgnoreCase("YES")) {
                if (searchRequestBody.getDispositions() != null && !searchRequestBody.getDispositions().isEmpty()) {
                    dispositionQuery.must(termsQuery(DISPOSITION_ID, searchRequestBody.getDispositions()));
                } else {
                    dispositionQuery.must(boolQuery().mustNot(termQuery(DISPOSITION_ID, -1)));
                }
                processDispositionTypeField(dispositionQuery::must, searchRequestBody.getDispositionType());
            } else if (searchRequestBody.getDisposition().equalsIgnoreCase("ME")) {
                if (searchRequestBody.getDispositions() != null && !searchRequestBody.getDispositions().isEmpty()) {
                    dispositionQuery.must(termsQuery(DISPOSITION_ID, searchRequestBody.getDispositions()));
                } else {
                    dispositionQuery.must(boolQuery().mustNot(termQuery(DISPOSITION_ID, -1)));
                }
                // ME also requires that the last disposition was set by the requesting agent.
                dispositionQuery.must(termQuery("lastDispositionByWorkedById", agentId));
                processDispositionTypeField(dispositionQuery::must, searchRequestBody.getDispositionType());
            } else if (searchRequestBody.getDisposition().equalsIgnoreCase("NONE")) {
                dispositionQuery.must(termQuery(DISPOSITION_ID, -1));
            }
        }
        if (dispositionQuery.hasClauses()) {
            boolQueryBuilderMethod.apply(dispositionQuery);
        }
    }

    /**
     * This method is used to filters for campaignIds has been added for the
     * email has been added to the Boolean Query builder.
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setCampaignFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // A null or empty campaign list adds no clause.
        if (searchRequestBody.getCampaigns() != null && !searchRequestBody.getCampaigns().isEmpty()) {
            boolQueryBuilderMethod.apply(QueryBuilders.termsQuery("campaignId", searchRequestBody.getCampaigns()));
        }
    }

    /**
     * This method is used to create a filter based on title for the email gets
     * added to the Boolean Query builder.
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setTitleFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // The subject is matched against both the original title and the reply titles.
        if (!StringUtils.isBlank(searchRequestBody.getSubject())) {
            QueryBuilder queryBuilder = QueryBuilders
                    .simpleQueryStringQuery(Utils.escape(searchRequestBody.getSubject()))
                    .field("title")
                    .field("replyTitles")
                    .analyzeWildcard(true);
            applyAnalyzerForEmailValue(queryBuilder, searchRequestBody.getSubject());
            boolQueryBuilderMethod.apply(queryBuilder);
        }
    }

    /**
     * This method is used to create a filter based on body search for the email
     * gets added to the Boolean Query builder.
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param searchRequestBody request body made from browser
     */
    private void setBodyFilter(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final SearchEngineRequestBody searchRequestBody) {
        // The body is matched against both the sanitized message and the sanitized reply texts.
        if (!StringUtils.isBlank(searchRequestBody.getBody())) {
            QueryBuilder queryBuilder = QueryBuilders
                    .simpleQueryStringQuery(Utils.escape(searchRequestBody.getBody()))
                    .field("sanitizedFullData")
                    .field("sanitizedReplyTexts")
                    .analyzeWildcard(true);
            applyAnalyzerForEmailValue(queryBuilder, searchRequestBody.getBody());
            boolQueryBuilderMethod.apply(queryBuilder);
        }
    }

    /**
     * This method is used to process disposition type {@link QueryBuilder} for
     * Elastic search is added to the Boolean query builder
     *
     * @param boolQueryBuilderMethod boolquerybuilder method on which filters
     * gets added
     * @param dispositionType either closed or open for disposition type
     */
    private void processDispositionTypeField(final Function<QueryBuilder, BoolQueryBuilder> boolQueryBuilderMethod, final String dispositionType) {
        // This comparison is case-sensitive, unlike the other flags, so only "CLOSED" and "OPEN"
        // in upper case add a clause. OPEN uses mustNot, so documents without isCloseDisposition
        // also count as open.
        if (!StringUtils.isBlank(dispositionType)) {
            if ("CLOSED".equals(dispositionType)) {
                boolQueryBuilderMethod.apply(termQuery("isCloseDisposition", 1));
            } else if ("OPEN".equals(dispositionType)) {
                boolQueryBuilderMethod.apply(boolQuery().mustNot(termQuery("isCloseDisposition", 1)));
            }
        }
    }

    /**
     * Switches to the URL and email analyzer only when the raw value contains an address, so the
     * address is kept as one token. The instanceof check leaves any other builder type unchanged.
     */
    private void applyAnalyzerForEmailValue(final QueryBuilder queryBuilder, final String value) {
        if (queryBuilder instanceof SimpleQueryStringBuilder && Utils.containsEmail(value)) {
            ((SimpleQueryStringBuilder) queryBuilder).analyzer("uax_url_email_analyzer");
        }
    }

}
