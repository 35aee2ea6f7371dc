/*
 * Reacts to the Spring context being closed or stopped by raising a static flag, which other code
 * can read through isContextStopped. It then stops every Kafka and SEDA route consumer in
 * parallel. Each matching consumer gets a stop task on a lazily created Camel fixed pool of 20
 * threads, and the listener waits up to 20 seconds for the pool to drain before forcing it down.
 * Kafka consumers are submitted before SEDA consumers, so their tasks are queued first.
 */
package com.syratec.search;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.camel.CamelContext;
import org.apache.camel.Consumer;
import org.apache.camel.Route;
import org.apache.camel.component.kafka.KafkaConsumer;
import org.apache.camel.component.seda.SedaConsumer;
import org.apache.camel.support.EventHelper;
import org.apache.camel.support.service.ServiceHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextStoppedEvent;
import org.springframework.stereotype.Component;

@Component
public class ShutdownEventListener implements ApplicationListener<ApplicationEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(ShutdownEventListener.class);

    /**
     * Created on the first submitted stop task and reused after that; it stays null when no route
     * has a Kafka or SEDA consumer, and then no waiting happens.
     */
    private ExecutorService executor;

    private static final int CONSUMER_SHUTDOWN_TIMEOUT = 20;
    private static final int THREAD_POOL_SIZE_FORSHUTDOWN = 20;

    @Autowired
    CamelContext camelContext;

    /**
     * The nested holder keeps a single flag instance for the whole class, shared by every listener
     * instance and created on first access.
     */
    private static class AplicationContextHolder {
        private static final InnerContextResource CONTEXT_PROV = new InnerContextResource();
    }

    private static final class InnerContextResource {
        /**
         * The field is volatile, so a write made on the event thread is visible to other threads
         * polling isContextStopped.
         */
        private volatile boolean contextStopped = false;
        private void setContextStopped(final boolean contextStopped) {
            this.contextStopped = contextStopped;
        }
    }
    public static boolean isContextStopped() {
        return AplicationContextHolder.CONTEXT_PROV.contextStopped;
    }
    @Override
    public void onApplicationEvent(final ApplicationEvent applicationEvent) {
        // Closing and stopping both trigger the same sequence, and every other application event
        // is ignored.
        if (applicationEvent instanceof ContextClosedEvent || applicationEvent instanceof ContextStoppedEvent) {
            LOG.debug("onApplicationEvent: Context stop is invoked");
            // The flag is set before any consumer is stopped, so pollers already see it while the
            // stop tasks are running.
            AplicationContextHolder.CONTEXT_PROV.setContextStopped(true);
            shutdownConsumers(KafkaConsumer.class);
            shutdownConsumers(SedaConsumer.class);
            if (executor != null) {
                try {
                    LOG.debug("Wait untill all consumers stopped");
                    // shutdown accepts no new tasks but lets queued stop tasks finish; with 20
                    // threads and 30 consumers, for example, ten tasks wait in the queue until a
                    // thread frees up.
                    executor.shutdown();
                    if (!executor.awaitTermination(CONSUMER_SHUTDOWN_TIMEOUT, TimeUnit.SECONDS)) {
                        LOG.debug("NOT all consumers stopped. Start agressive shutdown of Kafka consumers");
                        // shutdownNow interrupts stop tasks that are still running and drops those
                        // still queued.
                        executor.shutdownNow();
                    } else {
                        LOG.debug("All consumers stopped");
                    }
                } catch (InterruptedException e) {
                    // If this thread is interrupted while waiting, the remaining stop tasks are
                    // cancelled in the same way.
                    LOG.error("Forcing shutdown of ExecutorService: {} due interrupted.", executor);
                    executor.shutdownNow();
                }
            }
        }
    }
    private <T> void shutdownConsumers(final Class<T> clazz) {
        // Every route is scanned on each call, and the method is called once per consumer class.
        List<Route> routeStartupList = camelContext.getRoutes();
        LOG.debug("There are [{}] routes to check for [{}] consumer", routeStartupList.size(), clazz.getName());
        for (Route route : routeStartupList) {
            Consumer consumer = route.getConsumer();
            // isInstance also matches subclasses of the given consumer class.
            if (clazz.isInstance(consumer)) {
                LOG.debug("Submit shutdown task for [{}] consumer[{}] ", clazz.getName(), consumer.getEndpoint());
                getExecutorService().submit(() -> {
                    try {
                    	LOG.debug("Stop [{}] consumer[{}] ", clazz.getName(), consumer.getEndpoint());
                        // Each stop runs on a pool thread instead of the event thread, so one slow
                        // consumer does not hold up the others.
                        ServiceHelper.stopService(consumer);
                        LOG.debug("[{}] consumer[{}] stopped", clazz.getName(), consumer.getEndpoint());
                    } catch (Exception e) {
                        LOG.warn("Error occurred while shutting down route: {}. This exception will be ignored.", consumer, e);
                        // fire event
                        EventHelper.notifyServiceStopFailure(consumer.getEndpoint().getCamelContext(), consumer, e);
                    }
                });

            }
        }
    }

    private ExecutorService getExecutorService() {
        if (executor == null) {
            // The pool is not guarded by a lock; the only caller path is onApplicationEvent
            // through shutdownConsumers.
            executor = camelContext.getExecutorServiceManager().newFixedThreadPool(this, "KafkaShutdownTask", THREAD_POOL_SIZE_FORSHUTDOWN);
        }
        return executor;
    }
}
