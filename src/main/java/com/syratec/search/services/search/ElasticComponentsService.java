/*
 * Creates, registers and removes Camel Elasticsearch components in the shared CamelContext, keyed
 * by component name. addElasticComponent builds a component from the config's URL and credentials,
 * with SSL enabled and the configured timeout, registers it under the name and then starts it.
 * removeComponent drops the component together with every endpoint whose URI begins with that
 * name. Both methods log and swallow any exception, so a caller is never told that a step failed.
 */
package com.syratec.search.services.search;

import com.syratec.search.model.ElasticConfig;
import com.syratec.search.utils.UriUtils;

import java.util.Collection;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.component.elasticsearch.ElasticsearchComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Camel Components manager for Elasticsearch populating and searching.<br/>
 * One component per elastic cluster's configuration.<br/>
 * Add / remove methods are not thread-safe.
 */
public abstract class ElasticComponentsService {
    private static final Logger LOG = LoggerFactory.getLogger(ElasticComponentsService.class);
    @Autowired
    private CamelContext camelContext;
    /**
     * Falls back to 15000 ms when the property is not set.
     */
    @Value("${app.services.search.elastic.connectionTimeoutMs:15000}")
    int connectionTimeoutMs;

    public void addElasticComponent(final String componentName, final ElasticConfig elasticConfig) {
        final ElasticsearchComponent elasticsearchComponent = new ElasticsearchComponent();

        elasticsearchComponent.setHostAddresses(elasticConfig.getElasticUrl());
        elasticsearchComponent.setUser(elasticConfig.getElasticUser());
        elasticsearchComponent.setPassword(elasticConfig.getElasticPassword());
        elasticsearchComponent.setEnableSSL(true);
        elasticsearchComponent.setConnectionTimeout(connectionTimeoutMs);
        try {
            // Registration comes before start: if addComponent throws, for example because the
            // name is already taken, start is skipped and the error is only logged.
            camelContext.addComponent(componentName, elasticsearchComponent);
            elasticsearchComponent.start();
        } catch (Exception ex) {
            LOG.error("Exception: ", ex);
        }
    }

    public void removeComponent(final String name) {
        try {
            // hasComponent returns null for an unknown name, so removing a name that was never
            // added, or was already removed, does nothing.
            if (camelContext.hasComponent(name) != null) {
                camelContext.removeComponent(name);
                // Also remove all endpoints created from this component.
                final Collection<Endpoint> removedEndpoints = camelContext.removeEndpoints(UriUtils.getEndpointPattern(name));
                LOG.debug("Removed endpoints for ElasticComponent[{}]: [{}]", name, removedEndpoints);
            }
        } catch (Exception ex) {
            LOG.error("Exception: ", ex);
        }
    }
}
