/*
 * Walks one page of interactions from MigrationUtils.getInteractions and publishes a
 * new-interaction event through SearchKafkaProducer for each one whose tenant belongs to an
 * elastic-enabled domain. For the email media type, the replies of each published interaction are
 * also read and sent as reply events. The returned count is the number of rows read, including
 * rows that were skipped.
 */
package com.syratec.search.services.migration.impl;

import com.syratec.foundation.db.F9DBAccess;
import com.syratec.search.cache.DomainAndTenantIdProvider;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.services.migration.interfaces.IInteractionIndexer;
import com.syratec.text.common.MediaType;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SearchClusterMigrator implements IInteractionIndexer {

    private static final Logger LOG = LoggerFactory.getLogger(SearchClusterMigrator.class);

    @Autowired
    private F9DBAccess f9DBAccess;

    /**
     * Media type used both to filter rows and as the event media type; it is 2000 when the
     * property is unset.
     */
    @Value("${" + MigrationUtils.ENV_SEARCH_MIGRATION_MEDIATYPE + ":2000}")
    long mediaType;

    @Autowired
    SearchKafkaProducer searchKafkaProducer;

    @Autowired
    DbConfigurationService dbConfigurationService;

    @Autowired
    DomainAndTenantIdProvider domainAndTenantIdProvider;

    @Override
    public int indexInteractions(final IndexInteractionsParameters parameterObject) {
        LOG.debug("indexInteractions parameterObject[{}]", parameterObject);
        List<MigrationUtils.InteractionObject> interactions = MigrationUtils.getInteractions(f9DBAccess, domainAndTenantIdProvider, parameterObject, mediaType);
        LOG.debug("indexExistingInteractions size:{}", interactions.size());
        for (MigrationUtils.InteractionObject interaction : interactions) {

            // The enabled-domain list is fetched again for each interaction. The tenant is mapped
            // to its domain inside the match, so an ExecutionException is logged, counts as no
            // match, and the interaction is skipped.
            if (dbConfigurationService.getElasticEnabledDomains()
                    .stream()
                    .anyMatch(d -> {
                        try {
                            return d.getId() == domainAndTenantIdProvider.getDomainByTenantId(interaction.tenantId);
                        } catch (ExecutionException e) {
                            LOG.error("Exception", e);
                        }
                        return false;
                    })) {
                searchKafkaProducer.sendInteractionNewEvent(interaction.tenantId, interaction.id, mediaType);
                // Replies are sent only after their parent's event, and only when the configured
                // type equals the email media type id.
                if (mediaType == MediaType.EMAIL.getId()) {
                    List<MigrationUtils.InteractionObject> replies = MigrationUtils.getReplies(f9DBAccess, interaction.id, interaction.tenantId);
                    indexReplies(replies);
                }
            }
        }
        return interactions.size();
    }

    /**
     * Sends one reply event per row in query order; an empty list sends nothing.
     */
    private void indexReplies(final List<MigrationUtils.InteractionObject> replies) {
        LOG.debug("indexReplies size:{}", replies.size());
        for (MigrationUtils.InteractionObject reply : replies) {
            searchKafkaProducer.sendReply2EmailEvent(reply.tenantId, reply.id);
        }
    }
}
