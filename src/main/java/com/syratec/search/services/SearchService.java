/*
 * Registers Apache Camel routes when the bean starts. Each route forwards messages from a
 * "searchengine_*" direct endpoint to the matching "elastic_*" direct endpoint. Every route id
 * goes into routeNames, so stop() can later stop and remove exactly those routes. The update,
 * delete and new routes forward directly, while the query route first hands work to a thread pool
 * whose sizes come from configuration. start() and stop() are synchronized on the service
 * instance.
 */
package com.syratec.search.services;

import com.syratec.search.utils.UriUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SearchService {

    private static final Logger LOG = LoggerFactory.getLogger(SearchService.class);
    @Autowired
    private CamelContext camelContext;
    /**
     * Core and maximum pool sizes for the query route only, defaulting to 200 and 512 threads.
     */
    @Value("${app.services.search.camel.route.corePoolThreads:200}")
    int camelRouteCorePoolThreads;
    @Value("${app.services.search.camel.route.maxPoolThreads:512}")
    int camelRouteMaxPoolThreads;

    /**
     * Filled by SearchRouteBuilder while Camel configures the routes, then read and emptied by
     * stop(); a copy-on-write list lets stop() iterate over a snapshot.
     */
    private List<String> routeNames = new CopyOnWriteArrayList<>();

    private SearchService() {
    }

    /**
     * Runs after injection, so camelContext is already set when start() adds the routes.
     */
    @PostConstruct
    public void init () {
        start();
    }

    /**
     * Starts the service. It creates and starts all required routes.
     */
    public synchronized void start() {
        LOG.debug("Starting SearchService...");
        try {
            // addRoutes makes Camel call SearchRouteBuilder.configure(), which both defines the
            // routes and records their ids; a failure is only logged, so bean creation still
            // succeeds.
            camelContext.addRoutes(new SearchRouteBuilder());

            LOG.debug("Started SearchService");
        } catch (Exception ex) {
            LOG.error("Exception", ex);
        }
    }

    /**
     * Stops the service. It stops and removes all created routes.
     */
    public synchronized void stop() {
        LOG.debug("Stopping SearchService...");

        try {
            // Each route is stopped before it is removed, because Camel removes only stopped
            // routes.
            for (String routeName : routeNames) {
                // Remove route from context and stops it. User needs to create it from scratch again.
                camelContext.getRouteController().stopRoute(routeName);
                camelContext.removeRoute(routeName);
            }
            // Reached only when every route was stopped and removed; an exception skips the clear
            // and leaves all ids in the list.
            routeNames.clear();
        } catch (Exception ex) {
            LOG.error("Exception", ex);
        }

        LOG.debug("Stopped SearchService");
    }

    /**
     * A non-static inner class, so configure() reads the outer pool sizes and appends to the outer
     * routeNames.
     */
    final class SearchRouteBuilder extends RouteBuilder {

        @Override
        public void configure() throws Exception {
            configureRoute("searchengine_update_interaction",
                    "elastic_update_interaction");
            configureRoute("searchengine_delete_interaction",
                    "elastic_delete_interaction");
            configureRoute("searchengine_new_interaction",
                    "elastic_new_interaction");

            // Configure Query route with re-usable threads pool - executor
            final String QUERY_ROUTE_NAME = UriUtils.composeRouteId(
                    "searchengine_query_interaction",
                    "elastic_query_interaction");
            // Unlike the other routes, the query route passes through threads(), and the pool is
            // named after the route id.
            from(UriUtils.composeDirectComponentName("searchengine_query_interaction"))
                    .routeId(QUERY_ROUTE_NAME)
                    // Method threads creates a reusable threads pool which is then returned back to the pool.:
                    .threads(camelRouteCorePoolThreads, camelRouteMaxPoolThreads, QUERY_ROUTE_NAME)
                    .to(UriUtils.composeDirectComponentName("elastic_query_interaction"))
                    .end();
            // Recorded under the same composed id given to routeId, so stop() can find the route
            // again.
            routeNames.add(QUERY_ROUTE_NAME);
        }

        /**
         * For example, ("searchengine_update_interaction", "elastic_update_interaction") links
         * those two direct endpoints, and the route id is composed from both names.
         */
        private void configureRoute(final String from, final String to) {
            from(UriUtils.composeDirectComponentName(from))
                    .routeId(UriUtils.composeRouteId(from, to))
                    .to(UriUtils.composeDirectComponentName(to))
                    .end();
            // The id is composed again from the same arguments, so it must match the one passed to
            // routeId above.
            routeNames.add(UriUtils.composeRouteId(from, to));
        }
    }

}
