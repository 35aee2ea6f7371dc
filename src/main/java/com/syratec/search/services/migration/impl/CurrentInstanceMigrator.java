/*
 * Migrates interactions stored in the current instance's database. For the email media type, it
 * reads one page of interactions through MigrationUtils. Each interaction whose domain is
 * Elastic-enabled is then sent on to InteractionIndexer. The method returns the number of rows
 * read rather than the number sent, so SearchMigrationService's paging counts a full page even
 * when some rows are skipped or fail.
 */
package com.syratec.search.services.migration.impl;

import com.syratec.foundation.db.F9DBAccess;
import com.syratec.search.cache.DomainAndTenantIdProvider;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.services.migration.interfaces.IInteractionIndexer;
import com.syratec.text.common.MediaType;

import java.util.List;

import org.apache.camel.CamelContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class CurrentInstanceMigrator implements IInteractionIndexer {

    private static final Logger LOG = LoggerFactory.getLogger(CurrentInstanceMigrator.class);

    @Autowired
    DbConfigurationService dbConfigurationService;
    @Autowired
    DomainAndTenantIdProvider domainAndTenantIdProvider;
    @Autowired
    CamelContext camelContext;
    @Autowired
    private F9DBAccess f9DBAccess;
    @Autowired
    InteractionIndexer interactionIndexer;
    /**
     * Media type id, defaulting to 2000; only the value equal to MediaType.EMAIL's id is handled.
     */
    @Value("${app.services.search.migration.mediatype:2000}")
    long mediaType;

    /**
     * Index interactions.
     * @param parameterObject the parameter object
     */
    @Override
    public int indexInteractions(IndexInteractionsParameters parameterObject) {
        // Any other media type returns 0, which SearchMigrationService treats as a short page, so
        // the migration stops.
        if (mediaType == MediaType.EMAIL.getId()) {
            return indexEmailInteractions(parameterObject);
        }
        return 0;
    }

    public int indexEmailInteractions(IndexInteractionsParameters parameterObject) {
        LOG.debug("indexInteractions parameterObject[{}]", parameterObject);

        // One page chosen by parameterObject, filtered by this media type.
        final List<MigrationUtils.InteractionObject> interactions = MigrationUtils.getInteractions(f9DBAccess, domainAndTenantIdProvider, parameterObject, mediaType);
        LOG.debug("indexExistingInteractions size:{}", interactions.size());

        for (MigrationUtils.InteractionObject interaction : interactions) {
            try {
                long domainId = domainAndTenantIdProvider.getDomainByTenantId(interaction.tenantId);
                // The Elastic-enabled domain list is fetched again for each interaction;
                // interactions from other domains are skipped but still counted.
                if (dbConfigurationService.getElasticEnabledDomains().stream().anyMatch(d -> d.getId() == domainId)) {
                    interactionIndexer.sendInteraction(interaction.tenantId, domainId, interaction.id, mediaType);
                }
            }
            catch (Exception ex) {
                // A failure on one interaction is logged and the loop continues, so the rest of
                // the page is still sent.
                LOG.error("Exception", ex);
            }
        }

        return interactions.size();
    }
}
