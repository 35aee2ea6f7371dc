/*
 * Drives a paged migration of existing interactions into the search index. After an initial delay,
 * a single-threaded scheduler calls loadData repeatedly. Each run builds batch parameters from the
 * configured size, the current offset, the time window, the domains and the interaction types, and
 * passes them to whichever migrator beans exist in the application context. The offset advances
 * one batch after each run that does not throw. When a run reports fewer interactions than a full
 * batch, migration is treated as complete: the scheduler is shut down and an application exit is
 * scheduled for 15 seconds later.
 */
package com.syratec.search.services.migration;

import com.syratec.search.ApplicationContextProvider;
import com.syratec.search.ShutdownEventListener;
import com.syratec.search.services.migration.impl.CurrentInstanceMigrator;
import com.syratec.search.services.migration.impl.IndexInteractionsParameters;
import com.syratec.search.services.migration.impl.SearchClusterMigrator;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;

/**
 * Search MigrationService
 */
public class SearchMigrationService {
    private static final Logger LOG = LoggerFactory.getLogger(SearchMigrationService.class);

    private static final String ENV_SEARCH_MIGRATION_DB_POLLING_INTERVAL = "app.services.search.migration.dbPollingInterval";
    private static final String ENV_SEARCH_MIGRATION_DB_BATCH_SIZE = "app.services.search.migration.dbBatchSize";
    private static final String ENV_SEARCH_MIGRATION_START_TIME = "app.services.search.migration.startTime";
    private static final String ENV_SEARCH_MIGRATION_STOP_TIME = "app.services.search.migration.stopTime";
    private static final String ENV_SEARCH_MIGRATION_DOMAINS = "app.services.search.migration.domains";
    private static final String ENV_SEARCH_MIGRATION_INTERACTIONS = "app.services.search.migration.interactions";

    /**
     * Used both as the page limit and as the completion threshold in loadData; defaults to 500.
     */
    @Value("${app.services.search.migration.dbBatchSize:500}")
    int dbBatchSize;

    /**
     * Passed unchanged into every batch; both bounds default to 0.
     */
    @Value("${app.services.search.migration.startTime:0}")
    long startTime;

    @Value("${app.services.search.migration.stopTime:0}")
    long stopTime;

    /**
     * Delay in milliseconds between the end of one run and the start of the next.
     */
    @Value("${app.services.search.migration.dbPollingInterval:60000}")
    long pollingInterval;

    /**
     * Added to pollingInterval to form the initial delay; with both defaults that is 60000 + 60000
     * = 120000 ms before the first run.
     */
    @Value("${app.services.search.vccdb.configuration.pollingIntervalMsec:60000}")
    long vccDbpollingInterval;

    /**
     * Spring binds this and interactionsToMigrate from comma-separated property values; the same
     * arrays are wrapped into every batch.
     */
    @Value("${app.services.search.migration.domains:}")
    Long[] domainsToMigrate;

    @Value("${app.services.search.migration.interactions:}")
    String[] interactionsToMigrate;

    /**
     * Read and written only inside loadData, which runs on the scheduler's single thread.
     */
    private int offset = 0;
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @PostConstruct
    void init() {
        start();
    }

    private void start() {
        LOG.debug("Start scheduler with initial timeout:{} and interval:{}", vccDbpollingInterval + pollingInterval, pollingInterval);
        // Fixed delay, not fixed rate, so a slow batch pushes the next run back and runs never
        // overlap.
        scheduler.scheduleWithFixedDelay(this::loadData, vccDbpollingInterval + pollingInterval, pollingInterval, TimeUnit.MILLISECONDS);
    }

    private void stop() {
        LOG.debug("Stop scheduler");
        // Called from loadData on the scheduler's own thread, so no further runs are started after
        // this point.
        scheduler.shutdownNow();
        LOG.info("Schedule service exit");
        // A new executor is needed because the scheduler has just been shut down; after 15 seconds
        // the Spring context is closed with exit code 0 and the JVM exits.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            LOG.info("Exit service");
            SpringApplication.exit(ApplicationContextProvider.getApplicationContext(), () -> 0);
            System.exit(0);
        }, 15, TimeUnit.SECONDS);
    }

    /**
     * Builds the parameters for the next migration batch.
     */
    private IndexInteractionsParameters getIndexInteractionsParameters() {
        // A fresh object per call, so each migrator gets the offset current at that moment.
        IndexInteractionsParameters indexInteractionsParameters = new IndexInteractionsParameters();
        indexInteractionsParameters.setLimit(dbBatchSize);
        indexInteractionsParameters.setOffset(offset);
        indexInteractionsParameters.setStartTime(startTime);
        indexInteractionsParameters.setStopTime(stopTime);
        indexInteractionsParameters.setDomains(Arrays.asList(domainsToMigrate));
        indexInteractionsParameters.setInteractions(Arrays.asList(interactionsToMigrate));
        return indexInteractionsParameters;
    }

    private void loadData() {
        // Returning here leaves the offset unchanged, so no page is skipped.
        if (ShutdownEventListener.isContextStopped()) {
            LOG.debug("Do not load data because shutdown has been initiated");
            return;
        }
        LOG.debug("Load data start. offset:{}, dbBatchSize:{}", offset, dbBatchSize);
        // Stays 0 if neither migrator bean exists; the offset then still advances, and 0 <
        // dbBatchSize ends the migration on the first run.
        int indexedInteractionsCount = 0;
        try {
            // A missing bean raises NoSuchBeanDefinitionException, which is treated as "not
            // configured" and falls through to the other migrator.
            SearchClusterMigrator searchClusterMigrator = ApplicationContextProvider.getApplicationContext().getBean(SearchClusterMigrator.class);
            indexedInteractionsCount = searchClusterMigrator.indexInteractions(getIndexInteractionsParameters());
        }
        catch (NoSuchBeanDefinitionException e) {
            LOG.debug("Bean SearchClusterMigrator not defined");
        }
        catch (Exception e) {
            // A failed page keeps the offset, so the next run tries the same page again.
            LOG.error("Exception", e);
            return;
        }
        try {
            // If both beans existed, this count would replace the one from the cluster migrator.
            CurrentInstanceMigrator currentInstanceMigrator = ApplicationContextProvider.getApplicationContext().getBean(CurrentInstanceMigrator.class);
            indexedInteractionsCount = currentInstanceMigrator.indexInteractions(getIndexInteractionsParameters());
        }
        catch (NoSuchBeanDefinitionException e) {
            LOG.debug("Bean CurrentInstanceMigrator not defined");
        }
        catch (Exception e) {
            // A failed page keeps the offset, so the next run tries the same page again.
            LOG.error("Exception", e);
            return;
        }
        // The offset advances by the batch size, not by the number returned.
        offset = offset + dbBatchSize;
        LOG.debug("Load data finished. Loaded: {}", indexedInteractionsCount);
        if (indexedInteractionsCount < dbBatchSize) {
            // For example, with batch size 500 and a third page returning 120, offset is now 1500
            // and the total logged is (1500 - 500) + 120 = 1120.
            LOG.debug("Migration completed. Migrated interactions: {}", (offset - dbBatchSize) + indexedInteractionsCount);
            stop();
        }
    }
}
