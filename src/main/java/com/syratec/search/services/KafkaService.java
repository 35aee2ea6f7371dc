/*
 * Consumes search events from a Kafka topic through an Apache Camel route and turns each one into
 * a list of Elastic request builders for the search index. KafkaRouteBuilder defines the route: it
 * throttles, deserializes the event into a SearchEvent, and InteractionEventProcessor sets the
 * domainId and action headers. A choice on the action header then picks one event processor, which
 * replaces the body with IElasticRequest builders and forwards them to a direct endpoint. start()
 * registers the route, or defers it on a single-thread scheduler while no Elastic enabled domains
 * are loaded; stop() cancels a pending start and removes the route. Author-change events are paged
 * from the database and sent in batches from a separate thread pool.
 */
package com.syratec.search.services;

import com.syratec.kafka.KafkaConfig;
import com.syratec.kafka.KafkaConsumerProcessor;
import com.syratec.kafka.KafkaUtils;
import com.syratec.search.api.SearchEvent;
import com.syratec.search.builders.ElasticAddReply2EmailRequestBuilder;
import com.syratec.search.builders.ElasticAddToIndexRequestBuilder;
import com.syratec.search.builders.ElasticDeleteRequestBuilder;
import com.syratec.search.builders.ElasticUpdateRequestBuilder;
import com.syratec.search.builders.ElasticUpdateWorkedByidHistoryRequestBuilder;
import com.syratec.search.cache.VccAuthorIdProvider;
import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.db.InteractionDatabaseReader;
import com.syratec.search.email.svc.GenericEmailClient;
import com.syratec.search.exceptions.InvalidInteractionException;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.logging.LoggedProcessor;
import com.syratec.search.logging.RouteLogUtils;
import com.syratec.search.mappers.SearchEventToUpdateFieldsListMapper;
import com.syratec.search.mappers.TenantToDomainMapper;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.InteractionUpdateElasticMsgBody;
import com.syratec.search.model.InteractionUpdateForIntrxAuthorChangeEvent;
import com.syratec.search.model.db.InteractionReply2Email;
import com.syratec.search.utils.MetricsCounterType;
import com.syratec.search.utils.MetricsTimerAction;
import com.syratec.search.utils.MetricsTimerType;
import com.syratec.search.utils.UriUtils;
import com.syratec.search.utils.Utils;
import com.syratec.text.common.MediaType;
import com.syratec.text.common.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class KafkaService {

    private static final String EXCEPTION = "Exception";
    private static final Logger LOG = LoggerFactory.getLogger(KafkaService.class);

    @Autowired
    private CamelContext camelContext;

    @Autowired
    DbConfigurationService dbConfigurationService;

    private KafkaConfig kafkaConsumerConfig;
    /**
     * The same id is given to the route in configure() and used by stop() to find, stop and remove
     * it.
     */
    private String kafkaProcessorRouteId = UriUtils.composeRouteId("Kafka", "Search");
    @Autowired
    DatabaseProvider databaseProvider;
    @Autowired
    InteractionDatabaseReader interactionDatabaseReader;
    @Autowired
    TenantToDomainMapper tenantToDomainMapper;
    @Autowired
    VccAuthorIdProvider vccAuthorIdProvider;
    @Autowired
    GenericEmailClient genericEmailClient;

    /**
     * Delay in milliseconds before a deferred start runs when no Elastic enabled domains are
     * loaded yet; 60000 by default.
     */
    @Value("${app.services.search.vccdb.configuration.pollingIntervalMsec:60000}")
    int dbPollingInterval;

    /**
     * Passed to the route's throttle, so at most this many exchanges per second go past the
     * consumer; 100 by default.
     */
    @Value("${app.services.search.kafka.maximumRequestsPerSecond:100}")
    int maximumRequestsPerSecond;

    @Value("${app.services.search.camel.route.corePoolThreads:200}")
    int camelRouteCorePoolThreads;

    @Value("${app.services.search.camel.route.maxPoolThreads:512}")
    int camelRouteMaxPoolThreads;

    /**
     * When true, start() returns at once and the Kafka route is never added.
     */
    @Value("${app.services.search.migration.startMigrationProcess:false}")
    boolean startMigration;

    /**
     * Page size for the author-change database queries, so each batch sent to Elastic holds at
     * most this many requests.
     */
    @Value("${app.services.search.elastic.maxBatchSize:200}")
    int maxBatchSize;

    /**
     * Passed to every update and reply builder this class creates; delete and add-to-index
     * builders do not take it.
     */
    @Value("${app.services.search.elastic.retryOnConflict:5}")
    int retryOnConflict;

    @Autowired
    SearchEventToUpdateFieldsListMapper searchEventToUpdateFieldsListMapper;

    @Autowired
    private RouteLogUtils logUtils;

    /**
     * The log endpoint category is the logger's own name, so route log lines appear under this
     * class.
     */
    private static final String LOGGING_ENDPOINT_CATEGORY = LOG.getName();

    /**
     * Values of the action header; the route's choice compares the header against these strings to
     * pick a branch.
     */
    private static final String ELASTIC_ACTION_NEW = "elastic_action_new";
    private static final String ELASTIC_ACTION_UPDATE = "elastic_action_update";
    private static final String ELASTIC_ACTION_AUTHOR_UPDATE = "elastic_action_author_update";
    private static final String ELASTIC_ACTION_DELETE = "elastic_action_delete";
    private static final String ELASTIC_ACTION_REPLY2EMAIL = "elastic_action_reply2email";

    /**
     * Runs the deferred delayedStart(); with one thread, at most one scheduled start runs at a
     * time.
     */
    ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds the pending deferred start, or null once the route is added or stopped; volatile
     * because it is written on the scheduler thread and read by start() and stop().
     */
    volatile ScheduledFuture<?> futureStart = null;

    /**
     * Must be set before start(), because configure() reads it when the route is built to get the
     * consumer endpoint.
     */
    public void setKafkaConsumerConfig(final KafkaConfig kafkaConsumerConfig) {
        this.kafkaConsumerConfig = kafkaConsumerConfig;
    }

    /**
     * Adds the route at once when domains are loaded, otherwise schedules delayedStart() after
     * dbPollingInterval; the deferred call adds the route without checking the domains again.
     */
    public synchronized void start() {

        if (startMigration) {
            LOG.info("This is migration. Do not start KAFKA service.");
            return;
        }

        if (dbConfigurationService.getElasticEnabledDomains().isEmpty()) {
            LOG.info("Elastic enabled domains are empty. Probably they are not loaded. Delay Kafka service start.");
            // Only one deferred start is kept: if start() is called twice while domains are empty,
            // the second call sees an unfinished future and schedules nothing.
            if (futureStart == null || futureStart.isDone()) {
                futureStart = executorService.schedule(() -> {
                    delayedStart();
                }, dbPollingInterval, TimeUnit.MILLISECONDS);
            }
        } else {
            // A still-pending deferred start is cancelled with interruption before the immediate
            // start, so the deferred task does not add the route a second time.
            if (futureStart != null && !futureStart.isDone()) {
                futureStart.cancel(true);
            }
            delayedStart();
        }

    }

    private synchronized void delayedStart() {

        LOG.debug("Starting KafkaService...");
        try {
            // Building the route reads kafkaConsumerConfig and the configured limits at this
            // moment; a failure is only logged, so the service stays without a route.
            camelContext.addRoutes(new KafkaRouteBuilder());
            LOG.debug("Started KafkaService");

            // Clearing the future marks that no start is pending, so a later start() may schedule
            // again.
            futureStart = null;
        }
        catch (Exception e) {
            LOG.error(EXCEPTION, e);
        }

    }

    public synchronized void stop() {
        LOG.debug("Stopping KafkaService...");
        try {
            if (futureStart != null && !futureStart.isDone()) {
                futureStart.cancel(true);
            }
            // Camel needs a route to be stopped before removeRoute can remove it, so the order of
            // these two calls matters.
            camelContext.getRouteController().stopRoute(kafkaProcessorRouteId);
            camelContext.removeRoute(kafkaProcessorRouteId);

            futureStart = null;
        }
        catch (Exception e) {
            LOG.error(EXCEPTION, e);
        }
        LOG.debug("Stopped KafkaService");
    }

    /**
     * Route order: consume, throttle, deserialize to SearchEvent, set headers, start timer, log,
     * run one action branch, stop timer. Events whose action is empty are stopped before the timer
     * starts. The author-update branch has no direct endpoint because its processor sends batches
     * itself.
     */
    final class KafkaRouteBuilder extends RouteBuilder {
        @Override
        public void configure() throws Exception {
            from(KafkaUtils.getConsumerEP(kafkaConsumerConfig))
                    .routeId(kafkaProcessorRouteId)
                    .throttle(maximumRequestsPerSecond).asyncDelayed()
                    .process(new KafkaConsumerProcessor(SearchEvent.class))
                    .process(new InteractionEventProcessor())
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_KAFKA, MetricsTimerAction.ACTION_START))
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .choice()
                        .when(header("action").isEqualTo(ELASTIC_ACTION_NEW))
                            .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_KAFKA_NEW))
                            .process(new NewInteractionEventProcessor())
                            .to(UriUtils.composeDirectComponentName("searchengine_new_interaction"))
                        .endChoice()
                        .when(header("action").isEqualTo(ELASTIC_ACTION_UPDATE))
                            .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_KAFKA_UPDATE))
                            .process(new UpdateInteractionEventProcessor())
                            .to(UriUtils.composeDirectComponentName("searchengine_update_interaction"))
                        .endChoice()
                        .when(header("action").isEqualTo(ELASTIC_ACTION_AUTHOR_UPDATE))
                            .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_KAFKA_AUTHOR_UPDATE))
                            .process(new AuthorUpdateInteractionEventProcessor())
                        .endChoice()
                        .when(header("action").isEqualTo(ELASTIC_ACTION_DELETE))
                            .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_KAFKA_DELETE))
                            .process(new DeleteInteractionEventProcessor())
                            .to(UriUtils.composeDirectComponentName("searchengine_delete_interaction"))
                        .endChoice()
                        .when(header("action").isEqualTo(ELASTIC_ACTION_REPLY2EMAIL))
                            .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_KAFKA_REPLY2EMAIL))
                            .process(new AddReply2EmailInteractionEventProcessor())
                            .to(UriUtils.composeDirectComponentName("searchengine_update_interaction"))
                        .endChoice()
                    .end()
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_KAFKA, MetricsTimerAction.ACTION_STOP))
                    .end();
        }
    }

    /**
     * Maps the event type to an action header and the tenant to a domain id header, which later
     * steps use to choose a branch and to name metrics.
     */
    private final class InteractionEventProcessor extends LoggedProcessor {

        @Override
        public void loggedProcess(final Exchange exchange) throws Exception {
            Message message = exchange.getIn();
            final SearchEvent<?> searchEvent = message.getBody(SearchEvent.class);

            int eventId = searchEvent.getEventType();
            long domainId = tenantToDomainMapper.getDomainFromTenantId(searchEvent.getTenantId());
            // Stored as a string because the route's metric endpoint names take it through the
            // ${header.domainId} expression.
            message.setHeader("domainId", String.valueOf(domainId));

            String action = getAction(eventId);
            if (!action.isEmpty()) {
                message.setHeader("action", action);
            }
            else {
                // An unmapped event type is logged and the exchange stops here, so no branch,
                // timer or Elastic request runs for it.
                LOG.error("Skipping eventId=[{}]", eventId);
                exchange.setRouteStop(true);
            }
        }

        /**
         * Returns one of the action constants, or an empty string for any message type not listed.
         */
        private String getAction(final int eventId) {
            switch(MessageType.fromMsgId(eventId)) {

                case MSG_SEARCH_NEW_INTERACTION:
                    return ELASTIC_ACTION_NEW;

                case MSG_SEARCH_ASSIGNED_INTERACTION:
                case MSG_SEARCH_TRANSFERRED_TO_AGENT_INTERACTION:
                case MSG_SEARCH_TRANSFERRED_TO_GROUP_INTERACTION:
                case MSG_SEARCH_DISPOSITIONED_INTERACTION:
                case MSG_SEARCH_PARK_EMAIL_INTERACTION:
                case MSG_SEARCH_UNPARK_EMAIL_INTERACTION:
                // Plain author change is a single-interaction update, whereas
                // MSG_SEARCH_INTRX_WITH_AUTHOR_CHANGE below starts the batched update over all of
                // a person's interactions.
                case MSG_SEARCH_INTRX_AUTHOR_CHANGE:
                case MSG_SEARCH_INTRX_TAGS_UPDATE:
                    return ELASTIC_ACTION_UPDATE;

                case MSG_SEARCH_INTRX_WITH_AUTHOR_CHANGE:
                    return ELASTIC_ACTION_AUTHOR_UPDATE;

                case MSG_SEARCH_DELETE_INTERACTION:
                    return ELASTIC_ACTION_DELETE;

                case MSG_SEARCH_REPLY_2_EMAIL:
                    return ELASTIC_ACTION_REPLY2EMAIL;

                default:
                    return "";
            }
        }
    }

    /**
     * Replaces the SearchEvent body with a one-element list holding an add-to-index builder filled
     * from the database.
     */
    private final class NewInteractionEventProcessor extends LoggedProcessor {

        @Override
        public void loggedProcess(final Exchange exchange) throws Exception {
            Message message = exchange.getIn();
            final SearchEvent<?> searchEvent = message.getBody(SearchEvent.class);

            List<IElasticRequest> requestList = new LinkedList<>();

            requestList.add(createAddToIndexBuilder(searchEvent.getTenantId(), searchEvent.getInteractionId(), searchEvent.getMediaType(), searchEvent.getExternalEmailId()));

            exchange.getIn().setBody(requestList);
        }

        private ElasticAddToIndexRequestBuilder createAddToIndexBuilder(final long tenantId, String interactionId, final long mediaType, String externalEmailId) throws ExecutionException, InvalidInteractionException {
            // Reads the interaction with its sanitized email data; an ExecutionException or
            // InvalidInteractionException propagates out of the processor and ends this exchange.
            InteractionEmailWithSanitizedData interactionEmailWithSanitizedData = interactionDatabaseReader.getInteractionEmailWithSanitizedDataById(tenantId, interactionId, mediaType, externalEmailId);

            ElasticAddToIndexRequestBuilder elasticAddToIndexRequestBuilder = new ElasticAddToIndexRequestBuilder();
            elasticAddToIndexRequestBuilder.setInteraction(interactionEmailWithSanitizedData);
            return elasticAddToIndexRequestBuilder;
        }

    }

    /**
     * Produces two requests for the same interaction: one updates its fields in the index and one
     * updates its worked-by-id history.
     */
    private final class UpdateInteractionEventProcessor extends LoggedProcessor {

        @Override
        public void loggedProcess(final Exchange exchange) throws Exception {
            Message message = exchange.getIn();
            final SearchEvent<?> searchEvent = message.getBody(SearchEvent.class);

            List<IElasticRequest> requestList = new LinkedList<>();

            // Each builder gets its own message body, so the mapper runs once per builder on the
            // same event.
            requestList.add(createUpdateIndexBuilder(searchEvent));
            requestList.add(createUpdateWorkedByIdHistoryIndexBuilder(searchEvent));

            exchange.getIn().setBody(requestList);
        }

        private ElasticUpdateRequestBuilder createUpdateIndexBuilder(final SearchEvent<?> searchEvent) {
            ElasticUpdateRequestBuilder elasticUpdateRequestBuilder = new ElasticUpdateRequestBuilder(retryOnConflict);
            elasticUpdateRequestBuilder.setInteractionUpdateElasticMsgBody(composeInteractionUpdateElasticMsgBody(searchEvent));
            return elasticUpdateRequestBuilder;
        }

        private ElasticUpdateWorkedByidHistoryRequestBuilder createUpdateWorkedByIdHistoryIndexBuilder(final SearchEvent<?> searchEvent) {
            ElasticUpdateWorkedByidHistoryRequestBuilder elasticUpdateWorkedByidHistoryRequestBuilder = new ElasticUpdateWorkedByidHistoryRequestBuilder(retryOnConflict);
            elasticUpdateWorkedByidHistoryRequestBuilder.setInteractionUpdateElasticMsgBody(composeInteractionUpdateElasticMsgBody(searchEvent));
            return elasticUpdateWorkedByidHistoryRequestBuilder;
        }

        private InteractionUpdateElasticMsgBody composeInteractionUpdateElasticMsgBody(final SearchEvent<?> searchEvent) {
            InteractionUpdateElasticMsgBody interactionUpdateElasticMsgBody = new InteractionUpdateElasticMsgBody();
            interactionUpdateElasticMsgBody.setId(searchEvent.getInteractionId());
            interactionUpdateElasticMsgBody.setInteractionUpdate(searchEventToUpdateFieldsListMapper.map(searchEvent));
            return interactionUpdateElasticMsgBody;
        }
    }

    /**
     * One instance is created per route build, so its pool of 20 threads and its producer template
     * are shared by every author-change event. loggedProcess only dispatches work: the exchange
     * keeps its SearchEvent body and goes on to the timer stop without waiting for the batches.
     */
    private final class AuthorUpdateInteractionEventProcessor extends LoggedProcessor {

        private static final int AUTHOR_CHANGE_THREADPOOL_SIZE = 20;

        private final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(AUTHOR_CHANGE_THREADPOOL_SIZE);

        private ProducerTemplate camelProducer = camelContext.createProducerTemplate(1);

        @Override
        public void loggedProcess(final Exchange exchange) throws Exception {
            Message message = exchange.getIn();
            final SearchEvent<?> searchEvent = message.getBody(SearchEvent.class);

            // The cast assumes the mapper returns this type for author-change events; if not,
            // ClassCastException is thrown on the route thread before any work is dispatched.
            InteractionUpdateForIntrxAuthorChangeEvent interactionUpdateForIntrxAuthorChangeEvent = (InteractionUpdateForIntrxAuthorChangeEvent)searchEventToUpdateFieldsListMapper.map(searchEvent);

            // Headers are copied now so each batch is sent with the headers as they were at
            // dispatch, even after the exchange has moved on.
            Map<String, Object> headers = new HashMap<>(exchange.getIn().getHeaders());

            LOG.debug("Execute in future [{}] tenant[{}]", searchEvent.getEventType(), searchEvent.getTenantId());
            fixedThreadPool.execute(() -> {
                try {
                    LOG.debug("Composed list of requests for tenant[{}]", searchEvent.getTenantId());
                    List<IElasticRequest> requestList = new LinkedList<>();
                    // Paging example with maxBatchSize 200: the first call from offset 0 returns
                    // 200, so start is 200. The loop sends that batch, fetches from 200 and gets
                    // 150, so start is 350. After that batch is sent, the next fetch returns 0 and
                    // the loop ends.
                    int start = composeRequestList(searchEvent, interactionUpdateForIntrxAuthorChangeEvent, 0, requestList);
                    LOG.debug("Composed list of requests [{}] for tenant[{}]", start, searchEvent.getTenantId());
                    // send batch after batch until the database returns no more interactions
                    while (!requestList.isEmpty()) {
                        LOG.debug("Schedule author id updates in Elastic for interactions count:[{}] for tenant:[{}]", requestList.size(), searchEvent.getTenantId());
                        // A copy is sent because requestList is cleared and refilled by the next
                        // composeRequestList call.
                        camelProducer.sendBodyAndHeaders(UriUtils.composeDirectComponentName("searchengine_update_interaction"),
                                new ArrayList<>(requestList), headers);
                        start += composeRequestList(searchEvent, interactionUpdateForIntrxAuthorChangeEvent, start, requestList);
                    }
                }
                catch (Exception e) {
                    // Any failure, in a query or in a send, ends the loop, so batches after the
                    // failing one are not sent.
                    LOG.error(EXCEPTION, e);
                }
            });

        }

        /**
         * Clears requestList and fills it with update builders for one page of the person's email
         * interactions, starting at offset start. It returns the page size, and 0 means no more
         * pages.
         */
        private int composeRequestList(final SearchEvent<?> searchEvent, final InteractionUpdateForIntrxAuthorChangeEvent interactionUpdateForIntrxAuthorChangeEvent, final int start, final List<IElasticRequest> requestList) throws ExecutionException {

            requestList.clear();

            // A contact id that NumberUtils reads as a number is resolved to a person id through
            // vccAuthorIdProvider for the tenant's domain. Any other value, such as one with
            // letters, is used directly as the person id.
            if (NumberUtils.isCreatable(interactionUpdateForIntrxAuthorChangeEvent.getFive9ContactId())) {
                String personId = vccAuthorIdProvider.getPersonIdByVccAuthorId(
                        tenantToDomainMapper.getDomainFromTenantId(searchEvent.getTenantId()), interactionUpdateForIntrxAuthorChangeEvent.getFive9ContactId());

                databaseProvider.getInteractionsForPersonId(searchEvent.getTenantId(), personId, start, maxBatchSize,
                        MediaType.EMAIL.getId()).stream().forEach(e -> requestList.add(createUpdateIndexBuilder(e, searchEvent)));
            }
            else {
                databaseProvider.getInteractionsForPersonId(searchEvent.getTenantId(), interactionUpdateForIntrxAuthorChangeEvent.getFive9ContactId(), start, maxBatchSize, MediaType.EMAIL.getId())
                        .stream().forEach(e -> requestList.add(createUpdateIndexBuilder(e, searchEvent)));
            }
            return requestList.size();
        }

        /**
         * Builds an update for one interaction id from the page, with the update fields mapped
         * again from the same event for each interaction.
         */
        private ElasticUpdateRequestBuilder createUpdateIndexBuilder(final String interactionId, final SearchEvent<?> searchEvent) {
            ElasticUpdateRequestBuilder elasticUpdateRequestBuilder = new ElasticUpdateRequestBuilder(retryOnConflict);
            elasticUpdateRequestBuilder.setInteractionUpdateElasticMsgBody(composeInteractionUpdateElasticMsgBody(interactionId, searchEvent));
            return elasticUpdateRequestBuilder;
        }

        private InteractionUpdateElasticMsgBody composeInteractionUpdateElasticMsgBody(final String interactionId, final SearchEvent<?> searchEvent) {
            InteractionUpdateElasticMsgBody interactionUpdateElasticMsgBody = new InteractionUpdateElasticMsgBody();
            interactionUpdateElasticMsgBody.setId(interactionId);
            interactionUpdateElasticMsgBody.setInteractionUpdate(searchEventToUpdateFieldsListMapper.map(searchEvent));
            return interactionUpdateElasticMsgBody;
        }

    }

    /**
     * Replaces the body with a one-element list holding a delete builder keyed only by the event's
     * interaction id.
     */
    private final class DeleteInteractionEventProcessor extends LoggedProcessor {

        @Override
        public void loggedProcess(final Exchange exchange) throws Exception {
            Message message = exchange.getIn();
            final SearchEvent<?> searchEvent = message.getBody(SearchEvent.class);

            List<IElasticRequest> requestList = new LinkedList<>();

            requestList.add(createDeleteBuilder(searchEvent));

            exchange.getIn().setBody(requestList);
        }

        private ElasticDeleteRequestBuilder createDeleteBuilder(final SearchEvent<?> searchEvent) {
            ElasticDeleteRequestBuilder elasticDeleteRequestBuilder = new ElasticDeleteRequestBuilder();
            elasticDeleteRequestBuilder.setInteractionId(searchEvent.getInteractionId());
            return elasticDeleteRequestBuilder;
        }
    }

    /**
     * Loads the reply email and wraps it in a reply builder; the route sends it to the same update
     * endpoint as ordinary updates.
     */
    private final class AddReply2EmailInteractionEventProcessor extends LoggedProcessor {

        @Override
        public void loggedProcess(final Exchange exchange) throws Exception {
            Message message = exchange.getIn();
            final SearchEvent<?> searchEvent = message.getBody(SearchEvent.class);

            List<IElasticRequest> requestList = new LinkedList<>();

            requestList.add(createAddReply2EmailIndexBuilder(searchEvent));

            exchange.getIn().setBody(requestList);
        }

        private ElasticAddReply2EmailRequestBuilder createAddReply2EmailIndexBuilder(final SearchEvent<?> searchEvent) {
            final InteractionReply2Email interactionReply2Email;
            // isAllBlank is true for a null, empty or whitespace-only external email id. In that
            // case the reply is read from the database by interaction id; otherwise it is fetched
            // through genericEmailClient by the external email id.
            if (StringUtils.isAllBlank(searchEvent.getExternalEmailId())) {
                interactionReply2Email = databaseProvider.getInteractionReplyById(
                        searchEvent.getTenantId(),
                        searchEvent.getInteractionId()
                );
            }
            else {
                interactionReply2Email = genericEmailClient.getInteractionReplyById(
                        searchEvent.getTenantId(),
                        searchEvent.getExternalEmailId(),
                        searchEvent.getInteractionId());
            }
            ElasticAddReply2EmailRequestBuilder elasticAddReply2EmailRequestBuilder = new ElasticAddReply2EmailRequestBuilder(retryOnConflict);
            elasticAddReply2EmailRequestBuilder.setInteractionReply2Email(interactionReply2Email);
            return elasticAddReply2EmailRequestBuilder;
        }

    }

}
