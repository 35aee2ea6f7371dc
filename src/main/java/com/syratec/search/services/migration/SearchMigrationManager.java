package com.syratec.search.services.migration;

import com.syratec.search.services.migration.impl.CurrentInstanceMigrator;
import com.syratec.search.services.migration.impl.SearchClusterMigrator;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Search Migration Manager.
 * SearchMigrationService - start condition enable the service
 * SearchClusterMigrator - use condition to get migrated data from one cluster to another
 * CurrentInstanceMigrator - use condition to get data migrate from db to cluster
 */
@Configuration
@EnableScheduling
public class SearchMigrationManager {

    /**
     * This property decides which migrator bean exists: "true" gives SearchClusterMigrator and
     * "false" gives CurrentInstanceMigrator. With any other value or no value, neither exists, so
     * the first batch indexes nothing and migration ends.
     */
    private static final String ENV_SEARCH_MIGRATION_USE_SEARCH_CLUSTER = "app.services.search.migration.useSearchCluster";

    /**
     * Created only when startMigrationProcess is exactly "true"; otherwise nothing migrates.
     */
    @Bean
    @ConditionalOnProperty(value = "app.services.search.migration.startMigrationProcess", matchIfMissing = false, havingValue = "true")
    public SearchMigrationService searchMigrationService() {
        return new SearchMigrationService();
    }

    @Bean
    @ConditionalOnProperty(value = ENV_SEARCH_MIGRATION_USE_SEARCH_CLUSTER, matchIfMissing = false, havingValue = "true")
    public SearchClusterMigrator searchClusterMigrator() {
        return new SearchClusterMigrator();
    }

    @Bean
    @ConditionalOnProperty(value = ENV_SEARCH_MIGRATION_USE_SEARCH_CLUSTER, matchIfMissing = false, havingValue = "false")
    public CurrentInstanceMigrator currentInstanceMigrator() {
        return new CurrentInstanceMigrator();
    }

}
