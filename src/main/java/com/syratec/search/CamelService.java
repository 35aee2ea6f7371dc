/*
 * Starts the Camel context while the bean is being initialised, adding Micrometer route and
 * message-history metrics before it starts. After the start it starts the Kafka health indicator
 * and registers the farm-domain listener with the database configuration service. When the fake
 * database configuration is enabled, it also schedules a one-off task that builds Kafka consumer
 * settings from environment properties and starts the Kafka service. A failure during start aborts
 * bean creation, while a failure during stop is only logged.
 */
package com.syratec.search;

import com.syratec.kafka.KafkaConfig;
import com.syratec.search.health.KafkaHealthIndicator;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.services.FarmDomainsListener;
import com.syratec.search.services.KafkaService;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;

import org.apache.camel.CamelContext;
import org.apache.camel.component.micrometer.messagehistory.MicrometerMessageHistoryFactory;
import org.apache.camel.component.micrometer.routepolicy.MicrometerRoutePolicyFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class CamelService {

    private static final Logger LOG = LoggerFactory.getLogger(CamelService.class);

    @Autowired
    CamelContext camelContext;

    @Value("${app.services.search.vccdb.useFakeDbConfig:false}")
    boolean useFakeDbConfig;

    @Value("${app.services.search.vccdb.configuration.pollingIntervalMsec:60000}")
    int dbPollingInterval;

    @Autowired
    Environment env;

    @Autowired
    KafkaHealthIndicator kafkaHealthIndicator;
    
    @Autowired
    DbConfigurationService dbDomainConfigurationService;

    @Autowired
    FarmDomainsListener farmDomainsListener;

    /**
     * This method is used to initialize the CamelService
     */
    @PostConstruct
    public void init() {
        // Because start runs during bean initialisation, an exception from it fails application
        // startup.
        start();
    }

    /**
     * This method is used to start the camelContext
     */
    public void start() {
    	
        LOG.debug("Starting CamelService service...");
        
        try {
            // Both factories are set before camelContext.start(), the call that starts the routes
            // they measure.
            camelContext.addRoutePolicyFactory(new MicrometerRoutePolicyFactory());
            camelContext.setMessageHistoryFactory(new MicrometerMessageHistoryFactory());
            camelContext.start();
            // The Kafka consumer is started here only with the fake DB configuration. The timer
            // fires once, dbPollingInterval ms later (60000 by default, so 60 s), not repeatedly.
            // Its thread is a daemon, so it does not keep the JVM alive.
            if (useFakeDbConfig) {
            	new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startKafkaService();
                    }
                }, dbPollingInterval);
            }
            // These steps are reached only if the context started, because any exception above
            // jumps straight to the catch block.
            kafkaHealthIndicator.start();
            dbDomainConfigurationService.registerFarmDomainsListener(farmDomainsListener);
            LOG.debug("CamelService service started");
        } catch (Exception e) {
            LOG.error("Exception", e);
            // The program cannot work without its context, so its start fails.
            throw new IllegalStateException(e);
        }

    }

    /**
     * This method stops the camel context
     */
    public void stop() {
        LOG.debug("Stopping CamelService...");
        try {
            // Failures are logged and swallowed, so a caller of stop never receives an exception.
            camelContext.stop();
            LOG.debug("Stopped CamelService");
        } catch (Exception e) {
            LOG.error("Exception", e);
        }

    }

    private void startKafkaService() {
    	
    	String kafkaHost = env.getProperty("app.services.search.kafka.host", "localhost:9092");
    	String kafkaConsumerTopic = env.getProperty("app.services.search.kafka.consumer_topics", "");
    	String kafkaConsumerThreads = env.getProperty("app.services.search.kafka.consumer_threads", "20");
    	
        KafkaConfig kafkaConfig = new KafkaConfig();
        kafkaConfig.setBootstrapServers(kafkaHost);
        kafkaConfig.setTopics(kafkaConsumerTopic);
        // Integer.valueOf throws NumberFormatException for a non-numeric thread count, which ends
        // this timer task before the Kafka service is started.
        kafkaConfig.setConsumerThreads(Integer.valueOf(kafkaConsumerThreads));
        kafkaConfig.setGroupId("SEARCH_LISTENER");
        
        // KafkaService is looked up through the static context provider when the timer fires
        // rather than injected, so that provider must already hold the application context by
        // then.
        KafkaService kafkaService = ApplicationContextProvider.getApplicationContext().getBean(KafkaService.class);
        // The consumer configuration is handed over before start is called.
        kafkaService.setKafkaConsumerConfig(kafkaConfig);
        kafkaService.start();
    }
}
