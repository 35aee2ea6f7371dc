/*
 * Holds configuration property keys and fixed names shared across the search service. The keys
 * cover Kafka input, the Elasticsearch connection, query limits, the HTTPS REST server, Camel and
 * Jetty thread pools, and Elasticsearch batching and retries. The Micrometer prefixes at the end
 * are the ones Utils joins with tags to build metric endpoint URIs.
 */
package com.syratec.search.utils;

public class Constants {
    /**
     * Private so the class is never instantiated; it only holds static constants.
     */
    private Constants() {
    }

    /**
     * The ENV_ constants are property names, not values, and most share the app.services.search
     * prefix.
     */
    public static final String ENV_SEARCH_MIGRATION_START_PROCESS = "app.services.search.migration.startMigrationProcess";
    public static final String ENV_USE_FAKE_DB = "app.services.search.vccdb.useFakeDbConfig";

    /**
     * Kafka connection, topic, consumer thread and rate settings.
     */
    public static final String ENV_KAFKA_CONFIG_HOST = "app.services.search.kafka.host";
    public static final String ENV_KAFKA_CONFIG_CONSUMER_TOPIC = "app.services.search.kafka.consumer_topics";
    public static final String ENV_KAFKA_CONFIG_CONSUMER_THREADS = "app.services.search.kafka.consumer_threads";
    public static final String ENV_KAFKA_CONFIG_MAX_REQUEST_PER_SECOND = "app.services.search.kafka.maximumRequestsPerSecond";

    public static final String ENV_ELASTIC_CONFIG_HOST = "app.services.search.elastic.url";
    public static final String ENV_ELASTIC_CONFIG_INDEX = "app.services.search.elastic.index";
    public static final String ENV_ELASTIC_CONFIG_CLUSTER = "app.services.search.elastic.cluster";
    public static final String ENV_ELASTIC_CONFIG_USER = "app.services.search.elastic.user";
    public static final String ENV_ELASTIC_CONFIG_PASSWORD = "app.services.search.elastic.password";
    public static final String ENV_ELASTIC_CONFIG_CONNECTION_TIMEOUT_MS = "app.services.search.elastic.connectionTimeoutMs";
    public static final String ENV_SEARCH_VCCDB_POLLING_INTERVAL_CONFIG = "app.services.search.vccdb.configuration.pollingIntervalMsec";
    /**
     * Limits on search requests: result offset, page size, query length and request rate.
     */
    public static final String ENV_SEARCH_QUERY_MAX_OFFSET = "app.services.search.query.maxSearchResultOffset";
    public static final String ENV_SEARCH_QUERY_MAX_RESULT_SIZE = "app.services.search.query.maxSearchResultSize";
    public static final String ENV_SEARCH_QUERY_MAX_QUERY_LENGTH = "app.services.search.query.maxQueryLength";
    public static final String ENV_SEARCH_QUERY_MAX_REQUEST_PER_SECOND = "app.services.search.query.maximumRequestsPerSecond";
    public static final String ENV_SEARCH_VCC_DB_DOMAIN_ID = "app.services.search.vccdb.domainId";
    public static final String ENV_SEARCH_VCC_DB_CONFIG_THREAD_POOL = "app.services.search.vccdb.configuration.configChangeThreadPoolSize";

    /**
     * Port and keystore settings for the HTTPS REST listener, plus the token used for delete
     * requests.
     */
    public static final String ENV_SEARCH_REST_PORT = "app.services.search.rest.httpsPort";
    public static final String ENV_SEARCH_REST_KEYSTORE_PATH = "app.services.search.rest.keystore.path";
    public static final String ENV_SEARCH_REST_KEYSTORE_PASSWORD = "app.services.search.rest.keystore.password";
    public static final String ENV_SEARCH_REST_KEY_PASSWORD = "app.services.search.rest.keystore.keyPassword";
    public static final String ENV_SEARCH_REST_DELETE_TOKEN = "app.services.search.rest.deleteToken";

    /**
     * Thread pool bounds for Camel routes and the Jetty server.
     */
    public static final String ENV_SEARCH_CAMEL_ROUTE_CORE_POOL_THREADS = "app.services.search.camel.route.corePoolThreads";
    public static final String ENV_SEARCH_CAMEL_ROUTE_MAX_POOL_THREADS = "app.services.search.camel.route.maxPoolThreads";
    public static final String ENV_SEARCH_JETTY_MIN_THREADS = "app.services.search.camel.jetty.minThreads";
    public static final String ENV_SEARCH_JETTY_MAX_THREADS = "app.services.search.camel.jetty.maxThreads";

    /**
     * Bulk indexing limits and retry behaviour; the retry delay and backoff multiplier set the
     * wait between attempts, and maxRetries caps their number.
     */
    public static final String ENV_SEARCH_ELASTIC_MAX_BATCH_SIZE = "app.services.search.elastic.maxBatchSize";
    public static final String ENV_SEARCH_ELASTIC_BATCH_INTERVAL_MS = "app.services.search.elastic.batchIntervalMs";
    public static final String ENV_SEARCH_ELASTIC_BATCH_BODY_MAX_SIZE = "app.services.search.elastic.batchBodyMaxSizeMb";
    public static final String ENV_SEARCH_ELASTIC_MAX_SEARCH_RESULT = "app.services.search.elastic.maxSearchResult";
    public static final String ENV_SEARCH_ELASTIC_RETRY_ON_CONFLICT = "app.services.search.elastic.retryOnConflict";
    public static final String ENV_SEARCH_ELASTIC_RETRY_DELAY_MS = "app.services.search.elastic.retryDelayMs";
    public static final String ENV_SEARCH_ELASTIC_BACKOFF_MULTIPLIER = "app.services.search.elastic.backoffMultiplier";
    public static final String ENV_SEARCH_ELASTIC_MAX_RETRIES = "app.services.search.elastic.maxRetries";

    /**
     * Unlike the keys above, this one lies outside the app.services.search tree.
     */
    public static final String FARM_MANAGER_DOMAIN_DAO_LIMIT_PER_SEC = "f9coreLib.f9CoreFarmManagerConfig.domainDAORateLimitConfig.invocationsPerSecond";

    /**
     * The Spring Boot actuator property that lists the management endpoints exposed over the web.
     */
    public static final String ENV_MANAGEMENT_ENDPOINTS_WEB_EXPOSURE_INCLUDES = "management.endpoints.web.exposure.include";

    /**
     * Plain identifiers rather than property keys, unlike the ENV_ constants.
     */
    public static final String WORKED_BYID_HISTORY = "workedByidHistory";
    public static final String SCRIPT_FIVE9_SAVE_REPLY_EMAIL = "five9_save_reply_email";
    public static final String SCRIPT_FIVE9_UPDATE_WORKEDBYID_HISTORY = "five9_update_workedbyid_history";

    /**
     * This text does not match Utils.EMAIL_PATTERN because the part after @ has no dot, so
     * containsEmail on it returns false.
     */
    public static final String UNKNOWN_EMAIL = "Unknown@email";

    /**
     * Camel Micrometer endpoint prefixes; Utils appends the query part with tags for type and
     * domain.
     */
    public static final String MICROMETER_COUNTER_TYPE = "micrometer:counter:events.counter";
    public static final String MICROMETER_TIMER_TYPE = "micrometer:timer:events.timer";
    /**
     * The two-character JSON text of an empty array.
     */
    public static final String EMPTY_ARRAY = "[]";

}
