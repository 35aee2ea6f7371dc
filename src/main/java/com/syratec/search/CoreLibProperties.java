/*
 * Binds the properties under the f9core-lib prefix into two configuration objects, one for
 * database access and one for the farm manager. SearchApplication reads them to build its
 * F9DBAccess and F9CoreFarmManager beans.
 */
package com.syratec.search;

import com.syratec.foundation.db.F9DBAccessConfig;
import com.syratec.foundation.farm_manager.F9CoreFarmManagerConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 *
 *  Configures the core library and its components
 *
 */
@ConfigurationProperties(prefix = "f9core-lib")
public class CoreLibProperties {

    /**
     * Each field stays null if no matching properties are bound, and the getters then pass null on
     * to the bean factory methods.
     */
    private F9DBAccessConfig f9DBAccessConfig;
    private F9CoreFarmManagerConfig f9CoreFarmManagerConfig;

    public F9DBAccessConfig getF9DBAccessConfig() {
        return f9DBAccessConfig;
    }

    public void setF9DBAccessConfig(F9DBAccessConfig f9DBAccessConfig) {
        this.f9DBAccessConfig = f9DBAccessConfig;
    }

    public F9CoreFarmManagerConfig getF9CoreFarmManagerConfig() {
        return f9CoreFarmManagerConfig;
    }

    public void setF9CoreFarmManagerConfig(F9CoreFarmManagerConfig f9CoreFarmManagerConfig) {
        this.f9CoreFarmManagerConfig = f9CoreFarmManagerConfig;
    }
}
