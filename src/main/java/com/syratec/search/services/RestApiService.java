/*
 * Publishes the search service's HTTPS REST API through Camel's Jetty component and links each
 * endpoint to an internal route that authenticates, validates and forwards the request to the
 * search engine endpoints. Spring calls init once, and init calls start. When elastic-enabled
 * domains are loaded, start adds the routes built by RestApiRouteBuilder at once; otherwise it
 * schedules one delayed attempt. The six route ids that configure creates are collected in
 * routeNames, the shared list that stop walks to stop and remove those routes. A request flows
 * from a rest route to a direct route, which loads a security context, applies an authorization
 * policy, moves to a thread pool and runs processors before calling a searchengine endpoint; that
 * endpoint's error status decides between a 200 code and stopping.
 */
package com.syratec.search.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.search.authentication.FreedomUser;
import com.syratec.search.authentication.RestDeleteAuthorizationPolicy;
import com.syratec.search.authentication.RestSearchAuthorizationPolicy;
import com.syratec.search.builders.ElasticDeleteRequestBuilder;
import com.syratec.search.converters.IntrxRespToRestSearchRespParametersConverter;
import com.syratec.search.converters.RestToSearchRequestParametersConverter;
import com.syratec.search.exceptions.NotFoundSearchParameterInBody;
import com.syratec.search.exceptions.WrongSearchParameterInBody;
import com.syratec.search.impl.CalendarImpl;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.logging.LoggedProcessor;
import com.syratec.search.logging.RouteLogUtils;
import com.syratec.search.model.RestSearchRequestBody;
import com.syratec.search.model.SearchEngineRequestBody;
import com.syratec.search.utils.MetricsCounterType;
import com.syratec.search.utils.MetricsTimerAction;
import com.syratec.search.utils.MetricsTimerType;
import com.syratec.search.utils.UriUtils;
import com.syratec.search.utils.Utils;
import com.syratec.search.validation.ParametersValidator;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.camel.CamelAuthorizationException;
import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.ChoiceDefinition;
import org.apache.camel.model.OnExceptionDefinition;
import org.apache.camel.model.PolicyDefinition;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.model.ThreadsDefinition;
import org.apache.camel.model.rest.RestBindingMode;
import org.apache.camel.support.jsse.KeyManagersParameters;
import org.apache.camel.support.jsse.KeyStoreParameters;
import org.apache.camel.support.jsse.SSLContextParameters;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class RestApiService {
    private static final Logger LOG = LoggerFactory.getLogger(RestApiService.class);

    @Autowired
    private CamelContext camelContext;

    /**
     * HTTPS port for the Jetty REST endpoint; the three keystore values below are read only by
     * sslContextParameters.
     */
    @Value("${app.services.search.rest.httpsPort}")
    int jettyServerPort;
    @Value("${app.services.search.rest.keystore.path}")
    String keystorePath;
    @Value("${app.services.search.rest.keystore.password}")
    String keystorePassword;
    @Value("${app.services.search.rest.keystore.keyPassword}")
    String keyPassword;

    /**
     * Highest offset query value ArgumentsCheckProcessor accepts; with the default 1000,
     * offset=1000 passes and offset=1001 gets an error body.
     */
    @Value("${app.services.search.query.maxSearchResultOffset:1000}")
    int maxSearchResultOffset;

    /**
     * Upper bound for the limit query value, and also the limit used when the request gives none
     * or a non-number.
     */
    @Value("${app.services.search.query.maxSearchResultSize:200}")
    int maxSearchResultSize;

    @Value("${app.services.search.query.maxQueryLength:500}")
    int maxQueryLength;

    /**
     * Passed to throttle on the search route, which by Camel's default allows this many exchanges
     * per one-second period and delays the rest asynchronously instead of blocking the caller.
     */
    @Value("${app.services.search.query.maximumRequestsPerSecond:100}")
    int maximumRequestsPerSecond;

    /**
     * Core and maximum sizes of the thread pool that each internal route switches to after
     * authorization; each route gets its own pool named after its route id.
     */
    @Value("${app.services.search.camel.route.corePoolThreads:200}")
    int camelRouteCorePoolThreads;

    @Value("${app.services.search.camel.route.maxPoolThreads:512}")
    int camelRouteMaxPoolThreads;

    /**
     * Passed to the Jetty component as minThreads and maxThreads, so they size the HTTP server's
     * own threads, not the route pools above.
     */
    @Value("${app.services.search.camel.jetty.minThreads:100}")
    int jettyMinThreads;

    @Value("${app.services.search.camel.jetty.maxThreads:200}")
    int jettyMaxThreads;

    /**
     * When true, start logs and returns before any route is added, so the REST API never comes up
     * in this process.
     */
    @Value("${app.services.search.migration.startMigrationProcess:false}")
    boolean startMigration;

    @Autowired
    private RouteLogUtils logUtils;


    /**
     * Log category for every info log endpoint in the routes, taken from this class's logger name.
     */
    private static final String LOGGING_ENDPOINT_CATEGORY = LOG.getName();

    /**
     * Ids of all routes configure adds, in the order added; stop iterates this list and then
     * clears it, and a CopyOnWriteArrayList iterator walks a snapshot, so adds during the loop do
     * not affect it.
     */
    private List<String> routeNames = new CopyOnWriteArrayList<>();

    private static final String EXCEPTION = "Exception";
    /**
     * Prepended to ex.toString() in error bodies, so the client sees the exception class and
     * message after this prefix.
     */
    private static final String EXCEPTION_PREFIX = "Exception:";

    @Autowired
    ParametersValidator parametersValidator;
    @Autowired
    RestToSearchRequestParametersConverter restToSearchRequestParametersConverter;
    @Autowired
    IntrxRespToRestSearchRespParametersConverter intrxRespToRestSearchRespParametersConverter;
    @Autowired
    RestDeleteAuthorizationPolicy restDeleteAuthorizationPolicy;
    @Autowired
    RestSearchAuthorizationPolicy restSearchAuthorizationPolicy;
    @Autowired
    CalendarImpl calendarImpl;
    @Autowired
    DbConfigurationService dbConfigurationService;

    /**
     * Half of this value is the delay before a deferred start: 30000 ms with the default 60000.
     */
    @Value("${app.services.search.vccdb.configuration.pollingIntervalMsec:60000}")
    int dbPollingInterval;

    /**
     * Single thread that runs at most one pending delayed start; futureStart holds its handle so
     * start can tell whether one is still waiting.
     */
    ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    volatile ScheduledFuture<?> futureStart = null;

    /**
     * Spring still creates the single bean instance reflectively despite the private constructor.
     */
    private RestApiService() {
    }

    /**
     * Runs once after all injected fields are set, because start needs dbConfigurationService and
     * the configuration values.
     */
    @PostConstruct
    public void init() {
        start();
    }

    /**
     * Synchronized with delayedStart and stop, so adding and removing routes never overlap. When
     * the domain list is empty, start only schedules a task; when it is not empty, it cancels any
     * waiting task and adds the routes on the calling thread.
     */
    public synchronized void start() {
        if(startMigration) {
            LOG.info("This is migration. Do not start REST service.");
            return;
        }
        // An empty list is taken as configuration not loaded yet, so adding routes is postponed
        // rather than skipped.
        if (dbConfigurationService.getElasticEnabledDomains().isEmpty()) {
            LOG.info("Elastic enabled domains are empty. Probably they are not loaded. Delay Rest service start.");
            // Schedules only when no task is waiting, so repeated calls while the domains are
            // still empty keep a single pending start.
            if (futureStart == null || futureStart.isDone()) {
                // The task calls delayedStart, not start, so when it fires the routes are added
                // without checking the domains again.
                futureStart = executorService.schedule(() -> {delayedStart();}, dbPollingInterval/2, TimeUnit.MILLISECONDS);
            }
        } else {
            // Cancels a still-waiting delayed start, so the routes added below are not added a
            // second time when that task fires.
            if (futureStart != null && !futureStart.isDone()) {
                futureStart.cancel(true);
            }
            delayedStart();
        }
    }

    /**
     * addRoutes makes Camel call RestApiRouteBuilder.configure. Any failure, such as a missing
     * keystore file, is logged and swallowed, which leaves the service running without its REST
     * routes.
     */
    private synchronized void delayedStart() {
        LOG.debug("Starting RestApiService...");
        try {
            camelContext.addRoutes(new RestApiRouteBuilder());
            LOG.debug("Started RestApiService");
        } catch (Exception e) {
            LOG.error(EXCEPTION, e);
        }
    }

    /**
     * Stops and then removes each recorded route in insertion order. An exception on any route
     * ends the loop before clear, so the names not yet handled stay in routeNames.
     */
    public synchronized void stop() {
        LOG.debug("Stopping RestApiService...");
        try {
            for (String routeName : routeNames) {
                camelContext.getRouteController().stopRoute(routeName);
                camelContext.removeRoute(routeName);
            }
            routeNames.clear();
        } catch (Exception e) {
            LOG.error(EXCEPTION, e);
        }
        LOG.debug("Stopped RestApiService");
    }

    /**
     * Builds the REST configuration, the three rest endpoints and the three internal routes, and
     * records every route id in the outer routeNames. Its inner processors read the outer class's
     * injected services and limits.
     */
    final class RestApiRouteBuilder extends RouteBuilder {

        private static final String APPLICATION_JSON = "application/json";
        final static String REST_API_TITLE = "Search service REST API";
        final static String REST_API_BASE = "/domain/{domainId}";                                  // common prefix
        /**
         * With the context path and REST_ROOT_V1, a search is a POST to
         * /search_api/v1/domain/{domainId}/agent/{agentId}/search. The processors then read
         * domainId, agentId, offset, limit and minimalData as message headers.
         */
        final static String REST_API_SEARCH = "/domain/{domainId}/agent/{agentId}/search?minimalData={minimalData}&offset={offset}&limit={limit}";      // search
        final static String REST_API_DELETE = "/domain/{domainId}/interaction/{interactionId}/delete";      // single delete
        final static String REST_API_DELETE_BULK = "/domain/{domainId}/interactions/bulkDelete";      // bulk delete

        /**
         * Names UriUtils turns into the endpoints that join each rest route to its internal route;
         * a rest route and its internal route must use the same name for a request to get through.
         */
        final static String SEDA_SEARCH_COMPONENT = "rest_query_interaction";
        final static String SEDA_DELETE_COMPONENT = "rest_delete_interaction";
        final static String SEDA_DELETE_BULK_COMPONENT = "rest_delete_bulk_interaction";

        final static String WRONG_PARAMETERS_ERROR_TEXT = "Parameters are not within range";
        final static String WRONG_SEARCH_BODY_PARAMETERS_ERROR_TEXT = "Wrong parameters for body";
        /**
         * Root path that prefixes every rest definition below, putting all endpoints under
         * /search_api/v1.
         */
        final static String REST_ROOT_V1 = "v1";       // this is root context url for the this version of the search service


        /**
         * Builds SSL parameters whose key managers come from the configured keystore file and its
         * two passwords. It throws IllegalStateException when the path is missing or is a
         * directory; the exception passes out of configure and ends in delayedStart's catch.
         */
        @Bean
        private SSLContextParameters sslContextParameters() {
            KeyStoreParameters ksp = new KeyStoreParameters();
            File keystoreFile = new File(keystorePath);
            if(keystoreFile.exists() && !keystoreFile.isDirectory()) {
                ksp.setResource(keystorePath);
                ksp.setPassword(keystorePassword);
                KeyManagersParameters kmp = new KeyManagersParameters();
                kmp.setKeyStore(ksp);
                kmp.setKeyPassword(keyPassword);
                SSLContextParameters scp = new SSLContextParameters();
                scp.setKeyManagers(kmp);
                return scp;
            } else {
                throw new IllegalStateException("Faled to load keystore file");
            }
        }
        /**
         * Registers the SSL parameters, sets up the shared REST configuration, then defines the
         * routes. Each route id is added to routeNames right after its route is defined, so stop
         * can find everything configure created.
         */
        @Override
        public void configure() throws Exception {
            // "#sslContextParameters" below is looked up in Camel's registry; this builder is not a Spring bean.
            getContext().getRegistry().bind("sslContextParameters", sslContextParameters());

            // Jetty listens on every interface over HTTPS under /search_api with CORS on. JSON
            // binding is used, so the bodies reach the processors already bound from JSON;
            // ArgumentsCheckProcessor converts them to its model class and DeleteBulkProcessor
            // reads a list.
            restConfiguration()
                    .component("jetty")
                    .host("0.0.0.0")
                    .port(jettyServerPort)
                    .scheme("https")
                    .contextPath("/search_api")
                    .componentProperty("sslContextParameters", "#sslContextParameters")
                    .componentProperty("minThreads", String.valueOf(jettyMinThreads))
                    .componentProperty("maxThreads", String.valueOf(jettyMaxThreads))
                    .enableCORS(true)
                    .apiContextPath("/api-doc")
                    .apiProperty("api.title", REST_API_TITLE)
                    .apiContextRouteId("doc-api")
                    .bindingMode(RestBindingMode.json);


            String REST_API_SEARCH_ROUTE_NAME = UriUtils.composeRouteId("Rest_Api_Search", SEDA_SEARCH_COMPONENT);
            // Unlike the delete endpoints, the search endpoint also produces JSON. Its inline
            // route turns any exception into a 400 response with a fixed invalid-JSON body.
            rest(REST_ROOT_V1)
                    .consumes(APPLICATION_JSON)
                    .produces(APPLICATION_JSON)
                    .post(REST_API_SEARCH).id(REST_API_SEARCH_ROUTE_NAME)
                    .route().to(UriUtils.composeDirectComponentName(SEDA_SEARCH_COMPONENT))
                    .onException(Exception.class).handled(true).setHeader(Exchange.HTTP_RESPONSE_CODE, constant(HttpURLConnection.HTTP_BAD_REQUEST)).setBody().constant("{\"error\":\"Invalid json data\"}");
            routeNames.add(REST_API_SEARCH_ROUTE_NAME);

            String REST_API_DELETE_ROUTE_NAME = UriUtils.composeRouteId("Rest_Api_Delete", SEDA_DELETE_COMPONENT);
            rest(REST_ROOT_V1)
                    .consumes(APPLICATION_JSON)
                    .post(REST_API_DELETE)
                    .id(REST_API_DELETE_ROUTE_NAME)
                    .to(UriUtils.composeDirectComponentName(SEDA_DELETE_COMPONENT));
            routeNames.add(REST_API_DELETE_ROUTE_NAME);

            String REST_API_DELETE_BULK_ROUTE_NAME = UriUtils.composeRouteId("Rest_Api_Delete_Bulk", SEDA_DELETE_BULK_COMPONENT);
            // The id is composed again from the same two arguments, so it equals
            // REST_API_DELETE_BULK_ROUTE_NAME, the value recorded below.
            rest(REST_ROOT_V1)
                    .consumes(APPLICATION_JSON)
                    .post(REST_API_DELETE_BULK)
                    .id(UriUtils.composeRouteId("Rest_Api_Delete_Bulk", SEDA_DELETE_BULK_COMPONENT))
                    .to(UriUtils.composeDirectComponentName(SEDA_DELETE_BULK_COMPONENT));
            routeNames.add(REST_API_DELETE_BULK_ROUTE_NAME);

            String DELETE_ROUTE_NAME = UriUtils.composeRouteId(SEDA_DELETE_COMPONENT , "searchengine_delete_interaction");
            // Order matters here. The delete timer starts and the counter is incremented first.
            // SecurityContextLoader must set the authentication before the policy checks it, and
            // the credential headers are removed only after that check, so they are not passed on.
            // On an error response the timer is stopped and the route ends. Otherwise the code is
            // set to 200 and the timer is stopped after the choice. The auth onException is
            // handled, so a rejected request gets the handler's error body and the route does not
            // go on.
            from(UriUtils.composeDirectComponentName(SEDA_DELETE_COMPONENT))
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_DELETE, MetricsTimerAction.ACTION_START))
                    .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_REST_DELETE))
                    .onException(CamelAuthorizationException.class, UsernameNotFoundException.class).handled(true).process(new CamelAuthorizationExceptionHandler())
                    .end()
                    .process(new RestApiRouteBuilder.SecurityContextLoader())
                    .policy(restDeleteAuthorizationPolicy)
                    .routeId(DELETE_ROUTE_NAME)
                    .removeHeaders("Authorization")
                    .removeHeaders("Cookie")
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, DELETE_ROUTE_NAME)
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .process(new DeleteProcessor())
                    .to(UriUtils.composeDirectComponentName("searchengine_delete_interaction"))
                    .setHeader(Exchange.CONTENT_TYPE, simple(APPLICATION_JSON))
                    .choice().when(Utils::isErrorResponse)
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_DELETE, MetricsTimerAction.ACTION_STOP))
                    .stop()
                    .endChoice()
                    .otherwise()
                    .setHeader(Exchange.HTTP_RESPONSE_CODE, constant(HttpURLConnection.HTTP_OK))
                    .end()
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_DELETE, MetricsTimerAction.ACTION_STOP))
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY)).end();
            routeNames.add(DELETE_ROUTE_NAME);

            String DELETE_BULK_ROUTE_NAME = UriUtils.composeRouteId(SEDA_DELETE_BULK_COMPONENT , "searchengine_delete_interaction");
            // Same as the single-delete route, plus one extra step: the choice right after
            // DeleteBulkProcessor ends the route when the body is already an error, for example an
            // empty id list. That exit leaves without the timer stop.
            from(UriUtils.composeDirectComponentName(SEDA_DELETE_BULK_COMPONENT))
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_DELETE_BULK, MetricsTimerAction.ACTION_START))
                    .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_REST_DELETE_BULK))
                    .onException(CamelAuthorizationException.class, UsernameNotFoundException.class).handled(true).process(new CamelAuthorizationExceptionHandler())
                    .end()
                    .process(new RestApiRouteBuilder.SecurityContextLoader())
                    .policy(restDeleteAuthorizationPolicy)
                    .routeId(DELETE_BULK_ROUTE_NAME)
                    .removeHeaders("Authorization")
                    .removeHeaders("Cookie")
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, DELETE_BULK_ROUTE_NAME)
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .process(new DeleteBulkProcessor())
                    .choice().when(Utils::isErrorResponse).stop().end()
                    .to(UriUtils.composeDirectComponentName("searchengine_delete_interaction"))
                    .setHeader(Exchange.CONTENT_TYPE, simple(APPLICATION_JSON))
                    .choice().when(Utils::isErrorResponse)
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_DELETE_BULK, MetricsTimerAction.ACTION_STOP))
                    .stop()
                    .endChoice()
                    .otherwise()
                    .setHeader(Exchange.HTTP_RESPONSE_CODE, constant(HttpURLConnection.HTTP_OK))
                    .end()
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_DELETE_BULK, MetricsTimerAction.ACTION_STOP))
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY)).end();
            routeNames.add(DELETE_BULK_ROUTE_NAME);

            String QUERY_ROUTE_NAME = UriUtils.composeRouteId(SEDA_SEARCH_COMPONENT , "searchengine_query_interaction");
            // The search path: timer and counter, then authentication and authorization, then
            // header cleanup. CamelHttp* headers are also dropped here. Next come throttling, the
            // thread pool and argument checks. An invalid request stops right after
            // ArgumentsCheckProcessor without stopping the timer. A valid one is converted, logged
            // and sent to the search engine; an error response from it stops the timer and ends
            // the route, and success sets 200 before the final timer stop.
            from(UriUtils.composeDirectComponentName(SEDA_SEARCH_COMPONENT))
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_SEARCH, MetricsTimerAction.ACTION_START))
                    .to(Utils.getEventsCounterNameForDomain("${header.domainId}", MetricsCounterType.FROM_REST_SEARCH))
                    .onException(CamelAuthorizationException.class, UsernameNotFoundException.class).handled(true).process(new CamelAuthorizationExceptionHandler())
                    .end()
                    .process(new RestApiRouteBuilder.SecurityContextLoader())
                    .policy(restSearchAuthorizationPolicy)
                    .routeId(QUERY_ROUTE_NAME)
                    .removeHeaders("CamelHttp*")
                    .removeHeaders("Authorization")
                    .removeHeaders("Cookie")
                    .throttle(maximumRequestsPerSecond).asyncDelayed()
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, QUERY_ROUTE_NAME)
                    .process(new ArgumentsCheckProcessor())
                    .setHeader(Exchange.CONTENT_TYPE, simple(APPLICATION_JSON))
                    .choice().when(Utils::isErrorResponse)
                    .stop()
                    .otherwise()
                    .process(new SearchRequestPreProcessor())
                    .to(logUtils.getInfoLogEndpoint(LOGGING_ENDPOINT_CATEGORY))
                    .to(UriUtils.composeDirectComponentName("searchengine_query_interaction"))
                    .choice().when(Utils::isErrorResponse)
                    .to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_SEARCH, MetricsTimerAction.ACTION_STOP))
                    .stop()
                    .endChoice()
                    .otherwise()
                    .setHeader(Exchange.HTTP_RESPONSE_CODE, constant(HttpURLConnection.HTTP_OK))
                    .end()
                    .endChoice()
                    .end()
                    .end().to(Utils.getEventsTimerNameForDomain("${header.domainId}", MetricsTimerType.FROM_REST_SEARCH, MetricsTimerAction.ACTION_STOP)).end();
            routeNames.add(QUERY_ROUTE_NAME);
        }

        /**
         * Builds the Spring Security authentication from the Authorization header before the
         * route's authorization policy runs. A missing or empty header throws
         * UsernameNotFoundException, which the route's onException hands to
         * CamelAuthorizationExceptionHandler.
         */
        private class SecurityContextLoader extends LoggedProcessor {

            private static final String BEARER = "Bearer";
            private static final String AUTHENTICATION_TOKEN_IS_MISSED = "Authentication token is missed";

            @Override
            public void loggedProcess(Exchange exchange) throws Exception {
                Message in = exchange.getIn();
                String bearerTokenHolder = in.getHeader("Authorization", String.class);
                Object agentId = exchange.getIn().getHeader("agentId");
                String domainId = (String) exchange.getIn().getHeader("domainId");

                if (!StringUtils.isEmpty(bearerTokenHolder)) {
                    // Only an exact, case-sensitive "Bearer" prefix is removed; for example
                    // "Bearer abc " becomes "abc", while "bearer abc" stays "bearer abc".
                    String token = StringUtils.removeStart(bearerTokenHolder, BEARER).trim();
                    // The token is used as both constructor arguments, and also as the user id
                    // when the path has no agentId, which is always the case for the delete
                    // endpoints.
                    FreedomUser requestAuthentication = new FreedomUser(token, token);
                    requestAuthentication.setUserId(agentId == null ? token : (String) agentId);
                    requestAuthentication.setOrgId(domainId);
                    // The default SecurityContextHolder strategy is thread-local, and this
                    // processor runs before threads(), so the policy sees this authentication on
                    // the same thread.
                    SecurityContextHolder.getContext().setAuthentication(requestAuthentication);
                } else {
                    throw new UsernameNotFoundException(AUTHENTICATION_TOKEN_IS_MISSED);
                }
            }
        }


        /**
         * Runs for CamelAuthorizationException and UsernameNotFoundException: it logs the caught
         * exception and replaces the body with a fixed "Not authorized" error.
         */
        private final class CamelAuthorizationExceptionHandler extends LoggedProcessor {

            private static final String NOT_AUTHORIZED = "Not authorized";

            @Override
            public void loggedProcess(Exchange exchange) throws Exception {
                Exception exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class);
                LOG.error(EXCEPTION, exception);
                Utils.setErrorResponseInBody(exchange, NOT_AUTHORIZED);
            }
        }

        /**
         * Checks the search request's paging values and body. On failure it puts an error body
         * that the route's next choice detects; on success the body is left unchanged for
         * SearchRequestPreProcessor. Validation exceptions are never rethrown; each becomes an
         * error body.
         */
        private class ArgumentsCheckProcessor extends LoggedProcessor {

            private static final String FIELD_FILENAME_PATTERN_IS_MISSED = "Field filenamePattern is missed";
            private static final String FIELD_CUSTOM_TO_OR_CUSTOM_FROM_HAS_OUT_OF_BOUND_VALUE = "Field customTo or customFrom has out of bound value";
            private static final String FIELD_TIMEZONE_IS_NOT_VALID = "Field timezone is not valid";
            private static final String FIELD_SORT_IS_NOT_VALID = "Field sort is not valid";
            private final ObjectMapper objectMapper = new ObjectMapper();

            @Override
            public void loggedProcess(final Exchange exchange) throws Exception {
                Object searchBody = exchange.getIn().getBody();
                Object offset  = exchange.getIn().getHeader("offset");
                Object limit  = exchange.getIn().getHeader("limit");
                Object minimalData  = exchange.getIn().getHeader("minimalData");
                Object agentId  = exchange.getIn().getHeader("agentId");

                try {
                    // A missing header becomes the string "null", so it falls back to the default
                    // like any non-number: offset 0, limit maxSearchResultSize. A negative number
                    // such as "-5" parses and is rejected below.
                    int offsetInt = NumberUtils.toInt(String.valueOf(offset), 0);
                    int limitInt = NumberUtils.toInt(String.valueOf(limit), maxSearchResultSize);
                    // Only "true" in any letter case gives true; a missing header gives false. A
                    // header value that is not a String throws ClassCastException, which the catch
                    // below turns into an error body.
                    boolean minimalDataBool =  Boolean.parseBoolean((String) minimalData);

                    // A non-numeric or missing agentId becomes 0 rather than an error.
                    long agentIdLong =  NumberUtils.toLong(String.valueOf(agentId), 0);

                    RestSearchRequestBody restSearchRequestBody = objectMapper.convertValue(searchBody, RestSearchRequestBody.class);
                    LOG.debug("New REST Search Query with minimalData[{}], minimalDataBool[{}], offset[{}], offsetInt[{}], limit[{}], limitInt[{}], restSearchRequestBody[{}]", minimalData, minimalDataBool, offset, offsetInt, limit, limitInt, restSearchRequestBody);

                    // Example with the defaults: offset=1000 and limit=200 pass, while
                    // offset=1001, limit=201 or a null body gives the range error. Body validation
                    // runs only when the range check passes.
                    if (searchBody == null || offsetInt < 0 || offsetInt > maxSearchResultOffset || limitInt < 0 || limitInt > maxSearchResultSize) {
                        Utils.setErrorResponseInBody(exchange, WRONG_PARAMETERS_ERROR_TEXT);
                    } else {
                        if(!isRestSearchRequestCorrect(restSearchRequestBody)) {
                            Utils.setErrorResponseInBody(exchange, WRONG_SEARCH_BODY_PARAMETERS_ERROR_TEXT);
                        }
                    }

                    // The parsed values replace the raw header strings even when an error body was
                    // just set, so later steps see an int offset, an int limit, a boolean
                    // minimalData and a long agentId.
                    exchange.getIn().setHeader("offset", offsetInt);
                    exchange.getIn().setHeader("limit", limitInt);
                    exchange.getIn().setHeader("minimalData", minimalDataBool);
                    exchange.getIn().setHeader("agentId", agentIdLong);

                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    Utils.setErrorResponseInBody(exchange, EXCEPTION_PREFIX + ex);
                }
            }

            /**
             * Runs the checks in a fixed order: required fields, field values, custom timeframe
             * and timezone, sort, then filename pattern. The first failure throws; a null body
             * returns false, which the caller reports as a wrong-body error.
             */
            private boolean isRestSearchRequestCorrect(RestSearchRequestBody restSearchRequestBody) throws IllegalAccessException, NotFoundSearchParameterInBody, WrongSearchParameterInBody {
                if(restSearchRequestBody == null) {
                    return false;
                }
                parametersValidator.validateNotNullParameters(restSearchRequestBody);
                parametersValidator.validateParameterValues(restSearchRequestBody);
                validateCustomTimeframe(restSearchRequestBody);
                validateSortPattern(restSearchRequestBody);
                validateFilenamePattern(restSearchRequestBody);
                return true;
            }

            /**
             * A non-blank attachment makes filenamePattern mandatory; when the attachment is
             * blank, the filename pattern is not checked.
             */
            private void validateFilenamePattern(RestSearchRequestBody restSearchRequestBody) throws WrongSearchParameterInBody {
                String attachment = restSearchRequestBody.getAttachment();
                if (!StringUtils.isBlank(attachment)) {
                    if(StringUtils.isBlank(restSearchRequestBody.getFilenamePattern())) {
                        throw new WrongSearchParameterInBody(FIELD_FILENAME_PATTERN_IS_MISSED);
                    }
                }
            }

            /**
             * A null sort list is allowed, while an empty list is rejected; otherwise every
             * element must pass isSortParameterValid.
             */
            private void validateSortPattern(RestSearchRequestBody restSearchRequestBody) throws WrongSearchParameterInBody {
                List<?> sortParams = restSearchRequestBody.getSort();
                if (sortParams != null && sortParams.isEmpty()) {
                    throw new WrongSearchParameterInBody(FIELD_SORT_IS_NOT_VALID);
                } else if(sortParams != null) {
                    for (Object field : sortParams) {
                        if (!isSortParameterValid(field)) {
                            throw new WrongSearchParameterInBody(FIELD_SORT_IS_NOT_VALID);
                        }
                    }
                }
            }

            /**
             * A map element is read as one field-to-order pair, and only its first entry is
             * checked. Any other element must print as "_score" in any case; for example "_SCORE"
             * is accepted and "timeReceived" without an order is rejected.
             */
            private boolean isSortParameterValid(Object field) {
                if(field instanceof HashMap) {
                    Map<String, String> fieldMap = (HashMap<String, String>)field;
                    final Optional<String> fieldName = fieldMap.keySet().stream().findFirst();
                    Optional<String> order = fieldMap.values().stream().findFirst();
                    if(isFieldOrOrderInvalid(fieldName, order)) {
                        LOG.error("Unproper sort field description:{}", field);
                        return false;
                    }
                } else {
                    if (!"_SCORE".equalsIgnoreCase(field.toString())) {
                        LOG.error("Only _score may be without order. We have:{}", field);
                        return false;
                    }
                }
                return true;
            }

            /**
             * The order must be an exact, case-sensitive constant name of Elasticsearch's
             * SortOrder: "DESC" passes and "desc" fails. The field must be a name
             * Utils.isInteractionBaseFieldName accepts.
             */
            private boolean isFieldOrOrderInvalid(final Optional<String> fieldName, final Optional<String> order) {
                return !fieldName.isPresent() || !order.isPresent()
                        || !(fieldName.get() instanceof String) || !(order.get() instanceof String)
                        || !EnumUtils.isValidEnum(SortOrder.class, order.get())
                        || !Utils.isInteractionBaseFieldName(fieldName.get());
            }

            /**
             * Custom bounds are checked only when timeReceived equals "CUSTOM" in any case. The
             * timezone, when non-blank, is checked in every case.
             */
            private void validateCustomTimeframe(RestSearchRequestBody restSearchRequestBody) throws WrongSearchParameterInBody {
                String timeReceived = restSearchRequestBody.getTimeReceived();
                String customTo = restSearchRequestBody.getCustomTo();
                String customFrom = restSearchRequestBody.getCustomFrom();
                if (timeReceived.equalsIgnoreCase("CUSTOM") && !isCustomTimeframeValid(customTo, customFrom, restSearchRequestBody.getTimezone())) {
                    throw new WrongSearchParameterInBody(FIELD_CUSTOM_TO_OR_CUSTOM_FROM_HAS_OUT_OF_BOUND_VALUE);
                }
                String timezone = restSearchRequestBody.getTimezone();
                if(!StringUtils.isBlank(timezone) && !Utils.isValidTimezone(timezone)) {
                    throw new WrongSearchParameterInBody(FIELD_TIMEZONE_IS_NOT_VALID);
                }
            }

            /**
             * Both bounds must be non-blank numbers with from not after to and from no earlier
             * than the calendarImpl lower limit for the timezone. For example from=500 and to=400
             * fails. A non-numeric bound throws NumberFormatException, which loggedProcess turns
             * into an error body.
             */
            private boolean isCustomTimeframeValid(final String customTo, final String customFrom, final String timezone) {
                return  !StringUtils.isBlank(customTo) && !StringUtils.isBlank(customFrom)
                        && Long.parseLong(customFrom) <= Long.parseLong(customTo)
                        && Long.parseLong(customFrom) >= calendarImpl.getTimestamp2YearsBackInSec(-1, timezone);
            }
        }

        /**
         * Converts the checked REST body into the search engine's request body, validates the
         * converted object with the same validator, and makes it the new message body. Any failure
         * instead leaves an "Exception:" error body.
         */
        private class SearchRequestPreProcessor extends LoggedProcessor {

            final ObjectMapper objectMapper = new ObjectMapper();

            @Override
            public void loggedProcess(final Exchange exchange) throws Exception {
                try {
                    Object searchBody = exchange.getIn().getBody();
                    RestSearchRequestBody restSearchRequestBody = objectMapper.convertValue(searchBody, RestSearchRequestBody.class);
                    LOG.debug("SearchRequestPreProcessor convert VCC ids into SCC ids");
                    SearchEngineRequestBody searchRequestBody = restToSearchRequestParametersConverter.convert(restSearchRequestBody);
                    parametersValidator.validateNotNullParameters(searchRequestBody);
                    parametersValidator.validateParameterValues(searchRequestBody);
                    exchange.getIn().setBody(searchRequestBody);
                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    Utils.setErrorResponseInBody(exchange, EXCEPTION_PREFIX + ex);
                }
            }
        }

        /**
         * Wraps the interactionId path header in a one-element request list, the body the
         * searchengine delete endpoint receives.
         */
        private class DeleteProcessor extends LoggedProcessor {

            @Override
            public void loggedProcess(final Exchange exchange) throws Exception {
                try {
                    Object interactionId = exchange.getIn().getHeader("interactionId");
                    ElasticDeleteRequestBuilder elasticDeleteRequestBuilder = new ElasticDeleteRequestBuilder();
                    elasticDeleteRequestBuilder.setInteractionId((String)interactionId);
                    List<IElasticRequest> requestList = new LinkedList<>();
                    requestList.add(elasticDeleteRequestBuilder);
                    exchange.getIn().setBody(requestList);
                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    Utils.setErrorResponseInBody(exchange, EXCEPTION_PREFIX + ex);
                }
            }
        }

        /**
         * Expects the bound body to be a JSON array of interaction id strings and builds one
         * delete request per id. An empty array gets the wrong-body error. A body that is not a
         * list throws ClassCastException, and a null body throws NullPointerException; both are
         * caught and become error bodies.
         */
        private class DeleteBulkProcessor extends LoggedProcessor {

            @Override
            public void loggedProcess(final Exchange exchange) throws Exception {
                try {
                    Object deleteBody = exchange.getIn().getBody();
                    List<IElasticRequest> requestList = new LinkedList<>();

                    for (String elem : (ArrayList<String>) deleteBody) {
                        ElasticDeleteRequestBuilder elasticDeleteRequestBuilder = new ElasticDeleteRequestBuilder();
                        elasticDeleteRequestBuilder.setInteractionId(elem);
                        requestList.add(elasticDeleteRequestBuilder);
                    }

                    // Only a non-empty list replaces the body; otherwise the error body set here
                    // makes the route's next choice stop before the delete call.
                    if (!requestList.isEmpty()) {
                        exchange.getIn().setBody(requestList);
                    } else {
                        Utils.setErrorResponseInBody(exchange, WRONG_SEARCH_BODY_PARAMETERS_ERROR_TEXT);
                    }

                } catch (Exception ex) {
                    LOG.error(EXCEPTION, ex);
                    Utils.setErrorResponseInBody(exchange, EXCEPTION_PREFIX + ex);
                }
            }
        }
    }
}
