package com.syratec.search.services.search;

import com.syratec.search.model.ElasticConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <b>This service aims to reuse elasticsearch components for different listeners / routes to
 * avoid unnecessary open connections to Elasticsearch service.</b>.<br/>
 * One component per elastic cluster's configuration, shared by all domains using that configuration.<br/>
 * Add / remove methods keep a usage counter per component.<br/>
 * If usage counter of some component > 0 then we do not need to add component to camel context and remove it from context if counter equals 0 after decrement.
 */
@Component
public class ElasticCombinedComponentsService extends ElasticComponentsService {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticCombinedComponentsService.class);
    /**
     * Usage count per component name, shared by all domains. Zero or absent means the component is
     * not in the Camel context; a positive count means it is.
     */
    private final Map<String, Integer> componentCounters = new ConcurrentHashMap<>();

    @Override
    public void addElasticComponent(final String componentName, final ElasticConfig elasticConfig) {
        LOG.debug("addElasticComponent componentName[{}], elasticConfig[{}]", componentName, elasticConfig);
        // A count of 0 left behind by an earlier remove is treated like an absent name, so the
        // component is created again.
        if (componentCounters.containsKey(componentName) && componentCounters.get(componentName) > 0) {
            final int value = componentCounters.get(componentName);
            componentCounters.put(componentName, value + 1);
            LOG.debug("addElasticComponent componentName[{}] already exists, increment use counter to [{}]", componentName, value + 1);
        } else {
            super.addElasticComponent(componentName, elasticConfig);
            componentCounters.put(componentName, 1);
            LOG.debug("addElasticComponent componentName[{}] added component", componentName);
        }
    }

    @Override
    public void removeComponent(String componentName) {
        LOG.debug("removeComponent componentName[{}]", componentName);
        // Listeners that never got an Elastic config pass a null name. Returning here leaves every
        // counter unchanged.
        if (StringUtils.isBlank(componentName)) {
            return;
        }
        /* Only decrement while other users remain; otherwise remove the component and reset the counter to 0 */
        if (componentCounters.containsKey(componentName) && componentCounters.get(componentName) > 1) {
            final int value = componentCounters.get(componentName);
            componentCounters.put(componentName, value - 1);
            LOG.debug("removeComponent componentName[{}] already exists, decrement use counter to [{}]", componentName, value - 1);
        } else {
            // Also reached for names that were never added. The base class only acts on components
            // present in the context, and the count ends at 0, never below.
            super.removeComponent(componentName);
            componentCounters.put(componentName, 0);
            LOG.debug("removeComponent componentName[{}] removed component", componentName);
        }
    }
}
