/*
 * Registers Apache Camel routes that search and bulk-write interaction documents in Elasticsearch,
 * one configuration per domain. Startup waits until the configuration service reports
 * Elastic-enabled domains; it then creates a producer template and adds the routes, and it records
 * their ids so stop() can remove them. Search exchanges get an index check, are turned into a
 * SearchRequest, are sent through a direct route to the Elasticsearch component, and their hits
 * are filtered by tenant. New and update exchanges are batched per domainId header, while deletes
 * skip batching; both are sent as one BulkRequest. Updates that fail because the document is
 * missing are re-indexed later on the shared scheduler.
 */
package com.syratec.search.services.search;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.search.builders.ElasticIndexCreateRequestBuilder;
import com.syratec.search.builders.ElasticSearchRequest;
import com.syratec.search.converters.IntrxRespToRestSearchRespParametersConverter;
import com.syratec.search.converters.MapToInteractionBaseConverter;
import com.syratec.search.exceptions.InvalidElasticConfigException;
import com.syratec.search.exceptions.NoRequestException;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.logging.LoggedProcessor;
import com.syratec.search.logging.RouteLogUtils;
import com.syratec.search.mappers.DomainToTenantMapper;
import com.syratec.search.model.ElasticBulkItemResponse;
import com.syratec.search.model.ElasticBulkResponse;
import com.syratec.search.model.ElasticConfig;
import com.syratec.search.model.InteractionBase;
import com.syratec.search.model.RestSearchResponseBase;
import com.syratec.search.model.SearchEngineRequestBody;
import com.syratec.search.model.SearchResponse;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.services.migration.impl.InteractionIndexer;
import com.syratec.search.utils.UriUtils;
import com.syratec.search.utils.Utils;
import com.syratec.text.common.MediaType;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.camel.AggregationStrategy;
import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.elasticsearch.ElasticsearchOperation;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.lucene.search.TotalHits;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ElasticService {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticService.class);
    private static final String EXCEPTION = "Exception";
    @Autowired
    private CamelContext camelContext;
    /**
     * Created in delayedStart before the routes are added, so the processors that call it find it
     * set. It stays null until then.
     */
    private ProducerTemplate camelProducer;
    @Autowired
    private DbConfigurationService dbDomainConfigurationService;
    @Autowired
    private ElasticSearchRequest elasticSearchRequest;
    @Autowired
    IntrxRespToRestSearchRespParametersConverter intrxRespToRestSearchRespParametersConverter;
    @Autowired
    ElasticIndexCreateRequestBuilder elasticIndexCreateRequestBuilder;
    @Autowired
    private RouteLogUtils logUtils;
    @Autowired
    DomainToTenantMapper domainToTenantMapper;
    @Autowired
    InteractionIndexer interactionIndexer;

    /**
     * Core and maximum sizes of the thread pool behind each threads() step: the query, search,
     * bulk and Elasticsearch bulk routes each get their own pool.
     */
    @Value("${app.services.search.camel.route.corePoolThreads:200}")
    int camelRouteCorePoolThreads;
    @Value("${app.services.search.camel.route.maxPoolThreads:512}")
    int camelRouteMaxPoolThreads;

    /**
     * Aggregation completes a domain's batch after this many aggregated exchanges. Each exchange
     * body is a list, so a batch can hold more requests than this.
     */
    @Value("${app.services.search.elastic.maxBatchSize:200}")
    int elasticMaxBatchSize;
    /**
     * Milliseconds after which an unfinished batch completes anyway. Half of this value is also
     * the delay before missing interactions are re-indexed.
     */
    @Value("${app.services.search.elastic.batchIntervalMs:3000}")
    int elasticBatchInterval;
    /**
     * Size limit in megabytes, compared in BatchAggregationStrategy against the summed JSON length
     * of the batch.
     */
    @Value("${app.services.search.elastic.batchBodyMaxSizeMb:50}")
    int elasticBatchBodyMaxSizeMb;
    /**
     * Cap on the total hit count reported in a search response; larger totals set the
     * moreThanMaxSearchResult flag.
     */
    @Value("${app.services.search.elastic.maxSearchResult:200}")
    int maxSearchResult;
    /**
     * This value, backoffMultiplier and maxRetries configure redelivery on the search and bulk
     * endpoint routes. Redelivery applies only to socket timeouts and refused connections.
     */
    @Value("${app.services.search.elastic.retryDelayMs:1000}")
    int retryDelayMs;
    @Value("${app.services.search.elastic.backoffMultiplier:2}")
    int backoffMultiplier;
    @Value("${app.services.search.elastic.maxRetries:3}")
    int maxRetries;

    /**
     * The logger's name, which is the class's fully qualified name, used as the category for the
     * info log endpoint.
     */
    private static final String LOGGING_ENDPOINT_CATEGORY = LOG.getName();
    /**
     * Filled by configure() with every route id and drained by stop(). It is a copy-on-write list
     * because it is written when routes are added and iterated when they are stopped.
     */
    private List<String> routeNames = new CopyOnWriteArrayList<>();
    @Autowired
    DbConfigurationService dbConfigurationService;
    /**
     * start() waits half of this before its delayed start; the default 60000 gives 30000 ms.
     */
    @Value("${app.services.search.vccdb.configuration.pollingIntervalMsec:60000}")
    int dbPollingInterval;
    /**
     * A single thread runs both the delayed start and the missing-interaction recovery tasks, so a
     * long recovery run delays any task queued behind it.
     */
    ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * The pending delayed start, if any; volatile so its state reads current across threads.
     */
    volatile ScheduledFuture<?> futureStart = null;

    /**
     * Runs after Spring has injected the fields, so dbConfigurationService is available to
     * start().
     */
    @PostConstruct
    public void init() {
        start();
    }

    /**
     * If no enabled domains are reported yet, one delayed start is scheduled; otherwise any
     * pending delayed start is cancelled and the routes are added at once. The scheduled task
     * calls delayedStart without checking the domains again.
     */
    public synchronized void start() {
        if(dbConfigurationService.getElasticEnabledDomains().isEmpty()) {
            LOG.info("Elastic enabled domains are empty. Probably they are not loaded. Delay Elastic service start.");
            // Schedules only when nothing is pending, so repeated calls while domains are still
            // empty queue a single delayed start.
            if(futureStart==null || futureStart.isDone()) {
                futureStart = executorService.schedule(() -> delayedStart(), dbPollingInterval/2, TimeUnit.MILLISECONDS);
            }
        } else {
            // Cancelling the pending start before starting now keeps the same routes from being
            // added a second time by the timer.
            if(futureStart!=null && !futureStart.isDone()) {
                futureStart.cancel(true);
            }
            delayedStart();
        }
    }

    /**
     * Exceptions from creating the producer or adding routes are logged and not rethrown. A failed
     * start leaves the service without routes, and nothing schedules another attempt.
     */
    private synchronized void delayedStart() {
        LOG.debug("Starting ElasticService...");
        try {
            // The argument is the template's endpoint cache size.
            camelProducer = camelContext.createProducerTemplate(1);
            camelContext.addRoutes(new ElasticRouteBuilder());
            LOG.debug("Started ElasticService");
        } catch (Exception e){
            LOG.error(EXCEPTION, e);
        }
    }

    /**
     * Each route is stopped before it is removed. The first exception ends the loop, and then
     * routeNames is not cleared, so the remaining ids stay recorded.
     */
    public synchronized void stop() {
        LOG.debug("Stopping SearchService...");
        try {
            camelProducer.stop();
            for(String routeName: routeNames) {
                camelContext.getRouteController().stopRoute(routeName);
                camelContext.removeRoute(routeName);
            }
            routeNames.clear();
        } catch (Exception e){
            LOG.error(EXCEPTION, e);
        }
        LOG.debug("Stopped SearchService");
    }

    /**
     * Inner class, so its processors read the outer service's fields and the shared camelProducer.
     * Camel calls configure() when delayedStart adds the builder.
     */
    final class ElasticRouteBuilder extends RouteBuilder {

        private static final String ELASTIC_SEARCH = "elastic_search";
        private static final String ELASTIC_BULK = "elastic_bulk_index";
        private static final String BULK_ROUTE = "bulk_route";
        private static final String AGGREGATION_ROUTE = "aggregation_route";
        private static final String PREVIOUS_ROUTE = "previous_route";
        private static final String ELASTIC_ENDPOINT = "ElasticSearchEndpoint";

        public void configure() throws Exception{

            String ELASTIC_URL = "${header.elasticUri}://${header.elasticCluster}?operation=${header.operation}&indexName=${header.indexName}";

            String QUERY_ROUTE_NAME = UriUtils.composeRouteId("elastic_query_interaction", PREVIOUS_ROUTE);
            // The query path checks the index and puts error details in the body. It then hands
            // the exchange to a thread pool, where ElasticSearchProcessor calls the search
            // endpoint route below.
            from(UriUtils.composeDirectComponentName("elastic_query_interaction"))
                    .routeId(QUERY_ROUTE_NAME)
                    .process(new IndexCheckProcessor(true))
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, QUERY_ROUTE_NAME)
                    .process(new ElasticSearchProcessor())
                    .end();
            routeNames.add(QUERY_ROUTE_NAME);

            String SEARCH_ROUTE_NAME = UriUtils.composeRouteId(ELASTIC_SEARCH, ELASTIC_ENDPOINT);
            // Endpoint route reached only through camelProducer from ElasticSearchProcessor. It
            // fixes the operation to Search and sends the SearchRequest body to the domain's
            // cluster via toD.
            from(UriUtils.composeDirectComponentName(ELASTIC_SEARCH))
                    .routeId(SEARCH_ROUTE_NAME)
                    .setHeader("operation", constant(ElasticsearchOperation.Search.toString()))
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, SEARCH_ROUTE_NAME)
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .onException(SocketTimeoutException.class,
                                 ConnectException.class)
                        .redeliveryDelay(retryDelayMs)
                        .backOffMultiplier(backoffMultiplier)
                        .maximumRedeliveries(maxRetries)
                        .logRetryAttempted(true)
                    .end()
                    .toD(ELASTIC_URL)
                    .end();
            routeNames.add(SEARCH_ROUTE_NAME);

            String NEW_ROUTE_NAME = UriUtils.composeRouteId("elastic_new_interaction", PREVIOUS_ROUTE);
            // New interactions are index-checked without error details in the body and then go to
            // batching.
            from(UriUtils.composeDirectComponentName("elastic_new_interaction"))
                    .routeId(NEW_ROUTE_NAME)
                    .process(new IndexCheckProcessor(false))
                    .to(UriUtils.composeDirectComponentName(AGGREGATION_ROUTE))
                    .end();
            routeNames.add(NEW_ROUTE_NAME);

            String UPDATE_ROUTE_NAME = UriUtils.composeRouteId("elastic_update_interaction", PREVIOUS_ROUTE);
            // Updates follow the same path as new interactions, so both kinds can end up in one
            // bulk batch for a domain.
            from(UriUtils.composeDirectComponentName("elastic_update_interaction"))
                    .routeId(UPDATE_ROUTE_NAME)
                    .process(new IndexCheckProcessor(false))
                    .to(UriUtils.composeDirectComponentName(AGGREGATION_ROUTE))
                    .end();
            routeNames.add(UPDATE_ROUTE_NAME);

            String DELETE_ROUTE_NAME = UriUtils.composeRouteId("elastic_delete_interaction", PREVIOUS_ROUTE);
            // Deletes skip aggregation, so each delete exchange becomes its own bulk request. Its
            // index check puts error details in the body.
            from(UriUtils.composeDirectComponentName("elastic_delete_interaction"))
                    .routeId(DELETE_ROUTE_NAME)
                    .process(new IndexCheckProcessor(true))
                    .to(UriUtils.composeDirectComponentName(BULK_ROUTE));
            routeNames.add(DELETE_ROUTE_NAME);

            String AGGREGATION_ROUTE_NAME = UriUtils.composeRouteId(AGGREGATION_ROUTE, PREVIOUS_ROUTE);
            // Exchanges are correlated by the domainId header, so a batch holds one domain's
            // requests. A batch completes by count, by interval, or when BatchAggregationStrategy
            // flags the size limit.
            from(UriUtils.composeDirectComponentName(AGGREGATION_ROUTE))
                    .routeId(AGGREGATION_ROUTE_NAME)
                    .aggregate(header("domainId"), new BatchAggregationStrategy())
                    .completionSize(elasticMaxBatchSize)
                    .completionInterval(elasticBatchInterval)
                    .to(UriUtils.composeDirectComponentName(BULK_ROUTE))
                    .end();
            routeNames.add(AGGREGATION_ROUTE_NAME);

            String BULK_PROCESSOR_ROUTE_NAME = UriUtils.composeRouteId(BULK_ROUTE, PREVIOUS_ROUTE);
            // Shared by aggregated batches and by single delete exchanges; ElasticBulkProcessor
            // handles both the same way.
            from(UriUtils.composeDirectComponentName(BULK_ROUTE))
                    .routeId(BULK_PROCESSOR_ROUTE_NAME)
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, BULK_PROCESSOR_ROUTE_NAME)
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .process(new ElasticBulkProcessor())
                    .end();
            routeNames.add(BULK_PROCESSOR_ROUTE_NAME);

            String ELASTIC_BULK_ROUTE_NAME = UriUtils.composeRouteId(ELASTIC_BULK, ELASTIC_ENDPOINT);
            // Endpoint route reached only through camelProducer from ElasticBulkProcessor. It
            // fixes the operation to Bulk and uses the same redelivery settings as the search
            // route.
            from(UriUtils.composeDirectComponentName(ELASTIC_BULK))
                    .routeId(ELASTIC_BULK_ROUTE_NAME)
                    .setHeader("operation", constant(ElasticsearchOperation.Bulk.toString()))
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, ELASTIC_BULK_ROUTE_NAME)
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .onException(SocketTimeoutException.class,
                                 ConnectException.class)
                        .redeliveryDelay(retryDelayMs)
                        .backOffMultiplier(backoffMultiplier)
                        .maximumRedeliveries(maxRetries)
                        .logRetryAttempted(true)
                    .end()
                    .toD(ELASTIC_URL)
                    .end();
            routeNames.add(ELASTIC_BULK_ROUTE_NAME);
        }

        /**
         * The domainId header must be a String holding a long. Any other type gives a
         * ClassCastException, and non-numeric text gives a NumberFormatException. A missing
         * configuration throws InvalidElasticConfigException, and the callers' catch blocks turn
         * it into an error response.
         */
        private void setElasticHeaders(final Exchange exchange) throws InvalidElasticConfigException {
            long domainId = Long.parseLong((String) exchange.getIn().getHeader("domainId"));
            ElasticConfig elasticConfig = dbDomainConfigurationService.getElasticConfigSettings(domainId);
            if (elasticConfig == null) {
                String message = String.format("Elastic Configuration is not set for DomainId[%s]", domainId);
                LOG.error(message);
                throw new InvalidElasticConfigException(message);
            }
            exchange.getIn().setHeader("indexName", elasticConfig.getElasticIndex());
            exchange.getIn().setHeader("elasticCluster", elasticConfig.getElasticCluster());
            // The endpoint scheme header comes from UriUtils.getElasticEndpointUri applied to the
            // config's hashCode, so it depends on how ElasticConfig computes its hash.
            exchange.getIn().setHeader("elasticUri", UriUtils.getElasticEndpointUri(elasticConfig.hashCode()));
        }

        /**
         * Four instances exist, one per route that uses it, and each keeps its own cache of
         * checked domains. So a domain is checked once per route, not once per service. The flag
         * decides whether general failures are also written to the body.
         */
        private class IndexCheckProcessor extends LoggedProcessor {
            /**
             * A concurrent set, since exchanges from several callers can run this processor at the
             * same time.
             */
            private final Set<Long> domainsWithIndex = ConcurrentHashMap.newKeySet();
            private boolean putExceptionDetailsToBody = false;

            public IndexCheckProcessor(boolean putExceptionDetailsToBody) {
                this.putExceptionDetailsToBody = putExceptionDetailsToBody;
            }

            @Override
            public void loggedProcess(final Exchange exchange) throws Exception {
                try {
                    // Once an exchange of a domain sees the domain's index exist or get created,
                    // later exchanges of that domain on the same route skip the check and the
                    // header setup below.
                    long domainId = Long.parseLong((String) exchange.getIn().getHeader("domainId"));
                    if (!domainsWithIndex.contains(domainId)) {
                        ElasticConfig elasticConfig = dbDomainConfigurationService.getElasticConfigSettings(domainId);
                        LOG.debug("Index[{}] for domain[{}] may not exist. Check if it exists.", elasticConfig.getElasticIndex(), domainId);
                        // Headers are set only on a domain's first unchecked exchange, so the
                        // downstream processors call setElasticHeaders again themselves.
                        setElasticHeaders(exchange);
                        // One builder serves both calls below. Each helper builds its own
                        // high-level client from it and closes that client.
                        RestClientBuilder restClientBuilder = getRestClientBuilder(elasticConfig);
                        boolean indexExists = isIndexExist(elasticConfig, restClientBuilder);
                        if (!indexExists) {
                            LOG.debug("Index[{}] does not exist. Create new index for domain:{}", elasticConfig.getElasticIndex(), domainId);
                            // createIndex returns true only when the created index's name equals
                            // the configured name.
                            indexExists = createIndex(elasticConfig, restClientBuilder);
                        }
                        // When both the existence check and the creation report false (their
                        // errors are logged inside the helpers), the domain stays unmarked. Its
                        // next exchange then checks again.
                        if (indexExists) {
                            domainsWithIndex.add(domainId);
                        }
                    }
                } catch(ElasticsearchStatusException elasticEx) {
                    // If a concurrent creator made the index first, the request is treated as
                    // success. The domain is not marked, so its next exchange checks again and then
                    // finds the index.
                    if (!elasticEx.getMessage().contains("already exists")) {
                        LOG.error(EXCEPTION, elasticEx);
                        Utils.setErrorResponse(exchange, elasticEx.toString());
                        Utils.setErrorResponseInBody(exchange, elasticEx.toString());
                    } else {
                        LOG.info("Index has been already created");
                    }
                } catch(Exception ex) {
                    // Other failures always set the error response; the body also gets the details
                    // only for the query and delete routes.
                    LOG.error(EXCEPTION, ex);
                    Utils.setErrorResponse(exchange, ex.toString());
                    if (putExceptionDetailsToBody) {
                        Utils.setErrorResponseInBody(exchange, ex.toString());
                    }
                }
            }

            /**
             * Builds the create request through ElasticIndexCreateRequestBuilder and reports
             * success by comparing the returned index name. Any exception during creation is
             * logged and yields false. The finally block closes the client, and an IOException
             * from close propagates.
             */
            private boolean createIndex(final ElasticConfig elasticConfig, final RestClientBuilder builder) throws IOException {
                RestHighLevelClient client = new RestHighLevelClient(builder);
                try {
                    CreateIndexRequest createIndexRequest = elasticIndexCreateRequestBuilder.createIndex(elasticConfig.getElasticIndex());
                    return client.indices().create(createIndexRequest, RequestOptions.DEFAULT).index().equals(elasticConfig.getElasticIndex());
                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    return false;
                } finally {
                    client.close();
                }
            }

            /**
             * Any failure of the existence call counts as "does not exist", which leads the caller
             * to try creating the index.
             */
            private boolean isIndexExist(final ElasticConfig elasticConfig, final RestClientBuilder builder) throws IOException {
                RestHighLevelClient client = new RestHighLevelClient(builder);
                try {
                    GetIndexRequest getIndexRequest = new GetIndexRequest(elasticConfig.getElasticIndex());
                    return client.indices().exists(getIndexRequest, RequestOptions.DEFAULT);
                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    return false;
                } finally {
                    client.close();
                }
            }

            private RestClientBuilder getRestClientBuilder(final ElasticConfig elasticConfig) throws URISyntaxException {
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(elasticConfig.getElasticUser(), elasticConfig.getElasticPassword()));

                URI uri = new URI("https://" + elasticConfig.getElasticUrl());
                return RestClient.builder(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()))
                    .setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider));
            }
        }

        private class ElasticSearchProcessor extends LoggedProcessor {
            /**
             * Converts the incoming body, whatever map-like object it is, into a
             * SearchEngineRequestBody.
             */
            private final ObjectMapper objectMapper = new ObjectMapper();

            @Override
            public void loggedProcess(Exchange exchange) throws Exception {
                try {
                    // Required on every exchange, because the endpoint URL is built from these
                    // headers and IndexCheckProcessor sets them only once per domain.
                    setElasticHeaders(exchange);
                    Object searchBody = exchange.getIn().getBody();
                    // The casts in the call below require offset and limit to be Integer,
                    // minimalData to be Boolean and agentId to be Long. A header of another type
                    // raises ClassCastException, which the catch block turns into an error
                    // response.
                    Object offset = exchange.getIn().getHeader("offset");
                    Object limit = exchange.getIn().getHeader("limit");
                    Object minimalData = exchange.getIn().getHeader("minimalData");
                    long domainId = Long.parseLong((String) exchange.getIn().getHeader("domainId"));
                    Object agentId = exchange.getIn().getHeader("agentId");

                    SearchEngineRequestBody searchRequestBody = objectMapper.convertValue(searchBody, SearchEngineRequestBody.class);
                    SearchRequest searchRequest = elasticSearchRequest.createSearchRequest(domainId,
                                                                                            (Long) agentId,
                                                                                            searchRequestBody,
                                                                                           (Boolean) minimalData,
                                                                                            (Integer) offset,
                                                                                           (Integer) limit);
                    LOG.debug("Search for domain[{}] using minimalData[{}], offset[{}], limit[{}]", domainId, minimalData, offset, limit);
                    // All of this exchange's headers, including the freshly set Elastic headers,
                    // go to the search endpoint route. The reply is converted to SearchHits.
                    SearchHits searchHits =
                            camelProducer.requestBodyAndHeaders(UriUtils.composeDirectComponentName(ELASTIC_SEARCH),
                                    searchRequest,
                                    exchange.getIn().getHeaders(),
                                    SearchHits.class);

                    LOG.debug("Search results domain[{}], offset:[{}], count:[{}], totalHits:[{}]", domainId, offset, searchHits.getHits().length, searchHits.getTotalHits());
                    List<RestSearchResponseBase> searchResult = processSearchHits(domainId, searchHits);

                    LOG.debug("Search result processed:[{}]", Utils.getStringForSet(searchResult, RestSearchResponseBase::getId));
                    SearchResponse searchResponse = new SearchResponse();
                    // The response is always labelled with the EMAIL media type and this
                    // processor's engine name.
                    searchResponse.setMediaType(MediaType.EMAIL.getId());
                    searchResponse.setInteractions(searchResult);
                    searchResponse.setSearchEngine(ELASTIC_ENDPOINT);
                    searchResponse.setLimit((Integer) limit);
                    searchResponse.setOffset((Integer) offset);
                    // totalItems is the size of this page after tenant filtering. The overall hit
                    // count, capped, is stored separately by setTotalItemsCount.
                    searchResponse.setTotalItems(searchResult.size());
                    setTotalItemsCount(searchHits, searchResponse);
                    exchange.getIn().setBody(searchResponse);
                } catch(Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    Utils.setErrorResponse(exchange, ex.toString());
                    Utils.setErrorResponseInBody(exchange, ex.toString());
                }
            }

            /**
             * A missing total counts as 0. With the default cap of 200, a total of 350 is reported
             * as 200 with the flag set, while 150 is reported unchanged.
             */
            private void setTotalItemsCount(final SearchHits searchHits, final SearchResponse searchResponse) {
                TotalHits totalHits = searchHits.getTotalHits();
                long totalItemCount = totalHits != null ? totalHits.value : 0;
                if (totalItemCount > maxSearchResult) {
                    totalItemCount = maxSearchResult;
                    searchResponse.setMoreThanMaxSearchResult(true);
                }
                searchResponse.putTotalItemCount(MediaType.EMAIL.getId(), totalItemCount);
            }

            /**
             * Hits keep the order Elasticsearch returned them in. A hit whose stored tenant
             * differs from the domain's tenant is dropped and logged. A hit that fails conversion
             * is logged and skipped, so one bad document does not fail the whole search.
             */
            private List<RestSearchResponseBase> processSearchHits(final long domainId, final SearchHits searchHits) throws ExecutionException {
                long tenantId = domainToTenantMapper.getTenantFromDomainId(domainId);
                List<RestSearchResponseBase> searchResult = new LinkedList<>();
                for (SearchHit hit: searchHits.getHits()) {
                    try {
                        InteractionBase interactionBase = MapToInteractionBaseConverter.convert(hit.getSourceAsMap());
                        if (tenantId == interactionBase.getTenantId()) {
                            RestSearchResponseBase restSearchResponseBase = intrxRespToRestSearchRespParametersConverter.convert(interactionBase);
                            restSearchResponseBase.setScore(hit.getScore());
                            searchResult.add(restSearchResponseBase);
                        } else {
                            LOG.error("SECURITY BREACH. Interaction:{} has other tenantId:{} than in request:{}. Do not add this interaction to search results",
                                    interactionBase.getId(),
                                    interactionBase.getTenantId(),
                                    tenantId);
                        }
                    } catch (Exception ex) {
                        LOG.error(EXCEPTION, ex);
                    }
                }
                return searchResult;
            }
        }

        /**
         * Handles both aggregated batches and single delete exchanges; in each case the body is a
         * list of IElasticRequest.
         */
        private class ElasticBulkProcessor extends LoggedProcessor {

            @Override
            public void loggedProcess(Exchange exchange) {
                try {
                    // Sets the headers needed by the bulk endpoint URL and supplies the indexName
                    // read below.
                    setElasticHeaders(exchange);
                    List<IElasticRequest> requestList = exchange.getIn().getBody(List.class);
                    String domainId = (String)exchange.getIn().getHeader("domainId");
                    // An empty list is rejected. A null body fails here with a
                    // NullPointerException, which is caught the same way.
                    if (requestList.isEmpty()) {
                        throw new NoRequestException("No requests are present");
                    }
                    LOG.debug("Domain:[{}]. Process elastic requests list size:[{}]", domainId, requestList.size());
                    BulkRequest bulkRequest = createBulkRequest(getElasticIndexName(exchange), requestList);
                    // The bulk endpoint route's reply is expected to be the per-item response
                    // array.
                    BulkItemResponse[] bulkResponseArray = (BulkItemResponse[]) camelProducer.requestBodyAndHeaders(UriUtils.composeDirectComponentName(ELASTIC_BULK), bulkRequest, exchange.getIn().getHeaders());
                    List<ElasticBulkItemResponse> elasticBulkItemResponseList = processResult(domainId, bulkResponseArray);
                    ElasticBulkResponse elasticBulkResponse = new ElasticBulkResponse();
                    elasticBulkResponse.setBulkItemResponseList(elasticBulkItemResponseList);
                    log.debug("Domain:[{}]. Elastic Bulk Result:[{}]", domainId, elasticBulkResponse);
                    exchange.getIn().setBody(elasticBulkResponse);
                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    // Unlike the other processors, this one writes the error only to the body and
                    // does not call setErrorResponse.
                    Utils.setErrorResponseInBody(exchange, ex.toString());
                }
            }

            /**
             * Produces one entry per bulk item, in array order. A successful item records its
             * lowercase result. A failed update whose failure is NOT_FOUND with an
             * ElasticsearchException cause is queued for re-indexing and keeps no result. Every
             * other failure records its failure message.
             */
            private List<ElasticBulkItemResponse> processResult(String domainId, BulkItemResponse[] bulkResponseArray) {
                Set<String> missingInteractionIds = new HashSet<>();
                List<ElasticBulkItemResponse>elasticBulkItemResponseList = new LinkedList<>();
                for(BulkItemResponse itemResponse: bulkResponseArray) {
                    ElasticBulkItemResponse elasticBulkItemResponse = new ElasticBulkItemResponse();
                    elasticBulkItemResponse.setInteractionId(itemResponse.getId());
                    elasticBulkItemResponse.setOpType(itemResponse.getOpType().getLowercase());
                    if(!itemResponse.isFailed()) {
                        elasticBulkItemResponse.setResult(itemResponse.getResponse().getResult().getLowercase());
                    } else {
                        if (itemResponse.getOpType() == DocWriteRequest.OpType.UPDATE &&
                            itemResponse.getFailure().getStatus() == RestStatus.NOT_FOUND &&
                            itemResponse.getFailure().getCause() instanceof ElasticsearchException) {
                            // The set removes duplicates, so two failed updates of one missing
                            // interaction in a batch produce both entries but only one recovery.
                            if (!missingInteractionIds.contains(itemResponse.getId())) {
                                log.debug(itemResponse.getFailureMessage());
                                log.info("Interaction [{}] is missing in Elastic. Index it", itemResponse.getId());
                                missingInteractionIds.add(itemResponse.getId());
                            }
                        } else {
                            elasticBulkItemResponse.setResult(itemResponse.getFailureMessage());
                        }
                    }
                    elasticBulkItemResponseList.add(elasticBulkItemResponse);
                }
                if (!missingInteractionIds.isEmpty()) {
                    indexMissingInteraction(missingInteractionIds, domainId);
                }
                return elasticBulkItemResponseList;
            }

            /**
             * Each request builds its own write request for the index. Requests that return null
             * are left out, so a list of only such requests yields a bulk request with zero
             * actions.
             */
            private BulkRequest createBulkRequest(String indexName, List<IElasticRequest> requestList) {
                BulkRequest bulkRequest = new BulkRequest();
                for (IElasticRequest elasticRequest: requestList) {
                    DocWriteRequest<?> request = elasticRequest.createRequest(indexName);
                    if (request != null) {
                        bulkRequest.add(request);
                        log.debug("elasticRequest[{}]:[{}]", elasticRequest.getClass().getSimpleName(), elasticRequest);
                    }
                }
                LOG.debug("Bulk request raw size:[{}] number of actions:[{}]", bulkRequest.estimatedSizeInBytes(), bulkRequest.numberOfActions());
                return bulkRequest;
            }

            private String getElasticIndexName(Exchange exchange) {
                return (String) exchange.getIn().getHeader("indexName");
            }

            /**
             * Schedules one task, after half the batch interval (1500 ms by default), that
             * re-indexes the ids one by one on the shared scheduler. If the domain id fails to
             * parse or the tenant lookup fails, the error is logged and no recovery is scheduled.
             */
            private void indexMissingInteraction(Set<String> missingInteractionIds, String domainIdStr) {
                try {
                    long domainId = Long.parseLong(domainIdStr);
                    long tenantId = domainToTenantMapper.getTenantFromDomainId(Long.parseLong(domainIdStr));
                    log.info("Schedule interactions recover for [{}]", Arrays.toString(missingInteractionIds.toArray()));
                    executorService.schedule(() -> {
                        for (String interactionId: missingInteractionIds) {
                            indexInteraction(domainId, tenantId, interactionId);
                        }
                    }, elasticBatchInterval/2, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    log.error(EXCEPTION, e);
                }
            }

            /**
             * Each interaction is sent on its own, so one failure is logged without stopping the
             * others. The media type is always EMAIL.
             */
            private void indexInteraction(long domainId, long tenantId, String interactionId) {
                try {
                    interactionIndexer.sendInteraction(tenantId, domainId, interactionId, MediaType.EMAIL.getId());
                    log.info("Interaction [{}] is being recovered", interactionId);
                } catch (Exception e) {
                    log.error(EXCEPTION, e);
                }
            }
        }

        /**
         * The first exchange of a group is kept as the accumulator, and later exchanges' lists are
         * appended to its body list. So that list must be mutable.
         */
        private class BatchAggregationStrategy implements AggregationStrategy {
            @Override
            public Exchange aggregate(Exchange oldExchange, Exchange newExchange) {
                if (oldExchange == null) {
                    return newExchange;
                }
                List<IElasticRequest> newExchangeList = newExchange.getIn().getBody(List.class);
                List<IElasticRequest> oldExchangeList = oldExchange.getIn().getBody(List.class);
                oldExchangeList.addAll(newExchangeList);

                // Recomputed over the whole batch on each call, as the sum of the JSON string
                // lengths divided by 1024 with integer division.
                long aggregationExchangeSizeKb = oldExchangeList
                        .stream()
                        .mapToLong(o -> UriUtils.serializeToJson(o).length())
                        .sum()/1024;
                LOG.debug("Aggregation elements count:[{}], bodysize total:[{}]kb", oldExchangeList.size(), aggregationExchangeSizeKb);
                // Compares kilobytes with megabytes times 1024. With the default 50 the limit is
                // 51200; a serialized total of 52,430,000 characters gives 51201 and completes the
                // group.
                if(aggregationExchangeSizeKb >elasticBatchBodyMaxSizeMb*1024) {
                    LOG.info("Aggregation size limit reached. Process exchange.");
                    oldExchange.setProperty(Exchange.AGGREGATION_COMPLETE_CURRENT_GROUP, true);
                }
                return oldExchange;
            }
        }
    }
}
