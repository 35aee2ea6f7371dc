package com.syratec.search.interfaces;

import com.syratec.search.model.ElasticConfig;

/**
 * Interface to notify about domain specific search configuration change
 */
public interface IDomainConfigChangeListener {

    /**
     * Callback which will be called for every elastic configuration change
     * @param config
     */
    void onConfigChange(final ElasticConfig config);
}
