package com.syratec.search.services.search;

import com.syratec.search.interfaces.IDomainConfigChangeListener;
import com.syratec.search.model.ElasticConfig;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.utils.UriUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * When any of VccDb configuration fields changes, e.g. elastic search URL, username, password, then service notifies about it this class and we try to
 * create new Elastic component with provided configuration values in elastic configuration data.<br/>
 */
@Service
@Scope("prototype")
public class ElasticComponentConfigChangeListener implements IDomainConfigChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(ElasticComponentConfigChangeListener.class);
    @Autowired
    ElasticCombinedComponentsService elasticCombinedComponentsService;
    @Autowired
    DbConfigurationService dbDomainConfigurationService;

    /**
     * The domain whose configuration this listener follows. One listener instance exists per
     * domain (prototype scope).
     */
    long domainId;
    /**
     * Starts true, so change events before start() or after stop() are ignored.
     */
    volatile boolean isStopped = true;
    /**
     * Null while the listener holds no component: until a config is seen, and again once its
     * component is released. stop() then passes null to removeComponent, which returns early for
     * blank names.
     */
    String elasticComponentName = null;

    @Override
    public String toString() {
        return "ElasticConfigChangeListener [domainId=" + domainId + "]";
    }

    public ElasticComponentConfigChangeListener(long domainId) {
        this.domainId = domainId;
    }

    /**
     * Start listener by registration to the Database Domain Configuration Service and add elastic component - one or zero for the domain.
     */
    public synchronized void start() {
        LOG.debug("Starting for domainId[{}]...", domainId);
        // Registration comes before the config read. Because onConfigChange is also synchronized,
        // an event raised meanwhile waits until start() finishes.
        dbDomainConfigurationService.registerDomainChangeListener(domainId, this);

        final ElasticConfig elasticConfig = dbDomainConfigurationService.getElasticConfigSettings(domainId);
        if (elasticConfig != null) {
            // The name comes from the config's hashCode, so domains whose configs hash alike share
            // one component. For example, hash 12345 gives "elasticsearch-rest-12345".
            elasticComponentName = UriUtils.getElasticEndpointUri(elasticConfig.hashCode());
            elasticCombinedComponentsService.addElasticComponent(elasticComponentName, elasticConfig);
        }
        isStopped = false;
        LOG.debug("Started for domainId[{}]", domainId);
    }

    /**
     * Stop, unregister from changes events and remove single elastic component related to this domain<br/>.
     */
    public synchronized void stop() {
        LOG.debug("Stopping for domainId[{}]...", domainId);
        dbDomainConfigurationService.unregisterDomainChangeListener(domainId, this);
        elasticCombinedComponentsService.removeComponent(elasticComponentName);
        elasticComponentName = null;
        isStopped = true;
        LOG.debug("Stopped for domainId[{}]", domainId);
    }

    @Override
    public synchronized void onConfigChange(final ElasticConfig elasticConfig) {
        // Stopped or not-yet-started listeners must not touch the shared component counters.
        if (isStopped) return;
        LOG.debug("onConfigChange config changed for domain[{}]", domainId);
        /* First, remove old component */
        elasticCombinedComponentsService.removeComponent(elasticComponentName);
        elasticComponentName = null;
        // A null config leaves the domain with no new component after the old one was released.
        if (elasticConfig != null) {
            elasticComponentName = UriUtils.getElasticEndpointUri(elasticConfig.hashCode());
            /* Second, add new component */
            elasticCombinedComponentsService.addElasticComponent(elasticComponentName, elasticConfig);
        }
    }
}
