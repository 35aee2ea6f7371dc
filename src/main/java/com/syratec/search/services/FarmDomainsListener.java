/*
 * Reacts to domain additions and removals by starting and stopping one
 * ElasticComponentConfigChangeListener per domain id. It gets each listener from the Spring
 * context, tracks it in a map by id, and stops and drops it when the domain is deleted.
 */
package com.syratec.search.services;

import com.syratec.foundation.farm_manager.domain.Domain;
import com.syratec.search.interfaces.IFarmDomainsListener;
import com.syratec.search.services.search.ElasticComponentConfigChangeListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class FarmDomainsListener implements IFarmDomainsListener {
    private static final Logger LOG = LoggerFactory.getLogger(FarmDomainsListener.class);

    /**
     * Holds the started listener for each domain id, so onDomainsDeleted can find it and stop it.
     */
    final ConcurrentHashMap<Long, ElasticComponentConfigChangeListener> elasticDomainConfigChangeListenerMap = new ConcurrentHashMap<>();

    @Autowired
    ApplicationContext applicationContext;

    private FarmDomainsListener() {
    }

    @Override
    public void onDomainAdded(Domain domain) {
        LOG.debug("Domain added [{}], name:[{}]. Start it.", domain.getId(), domain.getName());

        // Asks the context for a listener bean with the domain id passed as its argument.
        ElasticComponentConfigChangeListener elasticDomainConfigChangeListener = applicationContext.getBean(ElasticComponentConfigChangeListener.class, domain.getId());
        elasticDomainConfigChangeListenerMap.put(domain.getId(), elasticDomainConfigChangeListener);
        elasticDomainConfigChangeListener.start();
    }

    @Override
    public void onDomainsDeleted(List<Domain> domains) {
        LOG.debug("Domains deleted count [{}]", domains.size());

        domains.forEach(domain -> {
            // Removing before stopping leaves no entry behind; an id with no listener is ignored.
            ElasticComponentConfigChangeListener elasticDomainConfigChangeListener = elasticDomainConfigChangeListenerMap.remove(domain.getId());
            if (elasticDomainConfigChangeListener != null) {
                elasticDomainConfigChangeListener.stop();
            }
        });
    }
}
