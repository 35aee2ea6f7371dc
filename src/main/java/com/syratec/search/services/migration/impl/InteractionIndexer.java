/*
 * Builds an add-to-index request for one email interaction. The request is sent as a one-element
 * list to the "searchengine_new_interaction" direct endpoint, with a domainId header;
 * SearchService routes that endpoint on to "elastic_new_interaction". Interaction data comes from
 * one of two sources, chosen per domain by compatibility mode. In compatibility mode the database
 * record is read and its replies come from the database too. Otherwise the email list is fetched
 * from the cloud, where the first email becomes the interaction and each later one is merged in as
 * a reply.
 */
package com.syratec.search.services.migration.impl;

import com.syratec.email.util.Utilities;
import com.syratec.foundation.db.F9DBAccess;
import com.syratec.search.builders.ElasticAddToIndexRequestBuilder;
import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.db.InteractionDatabaseReader;
import com.syratec.search.email.svc.GenericEmailClient;
import com.syratec.search.exceptions.InvalidInteractionException;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.db.InteractionReply2Email;
import com.syratec.search.utils.UriUtils;
import com.syratec.services.email.api.models.Email;
import com.syratec.services.email.api.models.ListEmailsResponse;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.camel.ProducerTemplate;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InteractionIndexer {

    private static final Logger LOG = LoggerFactory.getLogger(InteractionIndexer.class);

    @Autowired
    ProducerTemplate producerTemplate;
    @Autowired
    InteractionDatabaseReader interactionDatabaseReader;
    @Autowired
    private F9DBAccess f9DBAccess;
    @Autowired
    DatabaseProvider databaseProvider;
    @Autowired
    GenericEmailClient genericEmailClient;

    public void sendInteraction(final long tenantId, final long domainId, final String interactionId, final long mediaType) throws ExecutionException, InvalidInteractionException {
        // The body is a list of requests, but this method adds only one.
        List<IElasticRequest> requestList = new LinkedList<>();

        // Create Add - update interaction
        requestList.add(createAddToIndexBuilder(tenantId, domainId, interactionId, mediaType));

        Map<String, Object> headers = new HashMap<>();
        // The domain id travels as a String header alongside the request list.
        headers.put("domainId", String.valueOf(domainId));
        producerTemplate.sendBodyAndHeaders(
                UriUtils.composeDirectComponentName("searchengine_new_interaction"), requestList, headers);
    }

    private ElasticAddToIndexRequestBuilder createAddToIndexBuilder(final long tenantId, final long domainId, final String interactionId, final long mediaType)
            throws ExecutionException, InvalidInteractionException {
        // The domain's compatibility mode decides whether data comes from the local database or
        // from the cloud email service.
        boolean compatibilityModeEnabled = Utilities.isCompatibilityModeEnabled(domainId);
        if (compatibilityModeEnabled) {
            return createAddToIndexBuilderFromDB(tenantId, interactionId, mediaType);
        } else {
            return createAddToIndexBuilderFromCloud(tenantId, domainId, interactionId, mediaType);
        }
    }

    private ElasticAddToIndexRequestBuilder createAddToIndexBuilderFromDB(final long tenantId, final String interactionId, final long mediaType)
            throws ExecutionException, InvalidInteractionException {
        // No email id is passed here, unlike the cloud path, which passes the first email's id.
        InteractionEmailWithSanitizedData interactionEmailWithSanitizedData = interactionDatabaseReader
                .getInteractionEmailWithSanitizedDataById(tenantId, interactionId, mediaType, null);

        // Replies are merged into the interaction before it is placed in the builder.
        addReplies(interactionEmailWithSanitizedData);

        ElasticAddToIndexRequestBuilder elasticAddToIndexRequestBuilder = new ElasticAddToIndexRequestBuilder();
        elasticAddToIndexRequestBuilder.setInteraction(interactionEmailWithSanitizedData);

        return elasticAddToIndexRequestBuilder;
    }

    private ElasticAddToIndexRequestBuilder createAddToIndexBuilderFromCloud(final long tenantId, final long domainId, final String interactionId, final long mediaType)
            throws ExecutionException, InvalidInteractionException {
        // The cloud client takes the domain id as a String.
        ListEmailsResponse emailList = genericEmailClient.getEmailListFromCloud(Long.toString(domainId), interactionId);

        // This empty object is what gets indexed when the list is null or has no items.
        InteractionEmailWithSanitizedData interactionEmailWithSanitizedData = new InteractionEmailWithSanitizedData();

        if (emailList != null) {
            List<Email> emails = emailList.getItems();

            // Worked example: for three emails, email 0 is read through the database reader as the
            // interaction, and emails 1 and 2 are merged as replies, raising replyCount by 2.
            for (int i = 0; i < emails.size(); i++) {
                if (i == 0) {
                    // This runs first because of the index order, so every later addReply merges
                    // into the loaded object and not into the empty placeholder.
                    interactionEmailWithSanitizedData = interactionDatabaseReader.getInteractionEmailWithSanitizedDataById(tenantId, interactionId, mediaType, emails.get(i).getId());
                } else {
                    InteractionReply2Email interactionReply2Email = genericEmailClient.getInteractionReplyById(tenantId, emails.get(i).getId(), interactionId);
                    addReply(interactionEmailWithSanitizedData, interactionReply2Email);
                }
            }
        }

        ElasticAddToIndexRequestBuilder elasticAddToIndexRequestBuilder = new ElasticAddToIndexRequestBuilder();
        elasticAddToIndexRequestBuilder.setInteraction(interactionEmailWithSanitizedData);

        return elasticAddToIndexRequestBuilder;
    }

    private void addReplies(final InteractionEmailWithSanitizedData interactionEmailWithSanitizedData) {

        // Replies are looked up by the interaction's id and tenant, and each is then loaded in
        // full through DatabaseProvider.
        List<MigrationUtils.InteractionObject> replies = MigrationUtils.getReplies(f9DBAccess, interactionEmailWithSanitizedData.getId(),
                interactionEmailWithSanitizedData.getTenantId());

        LOG.debug("found:{} replies for interaction :{}", replies.size(), interactionEmailWithSanitizedData.getId());

        for (MigrationUtils.InteractionObject reply : replies) {
            InteractionReply2Email interactionReply2Email = databaseProvider.getInteractionReplyById(reply.tenantId, reply.id);

            addReply(interactionEmailWithSanitizedData, interactionReply2Email);
        }
    }

    private void addReply(final InteractionEmailWithSanitizedData interactionEmailWithSanitizedData, final InteractionReply2Email interactionReply2Email) {
        // Reply text ids, texts and sanitized texts are appended for every non-blank value,
        // duplicates included; titles, attachments and address fields are added only when not
        // already present.
        addParameter(interactionEmailWithSanitizedData.getReplyTextIds(), interactionReply2Email.getReplyTextId());
        addParameter(interactionEmailWithSanitizedData.getReplyTexts(), interactionReply2Email.getReplyText());
        addParameter(interactionEmailWithSanitizedData.getSanitizedReplyTexts(), interactionReply2Email.getSanitizedReplyText());
        addParameterWithContainsCheck(interactionEmailWithSanitizedData.getReplyTitles(), interactionReply2Email.getReplyTitle());
        addParameterWithContainsCheck(interactionEmailWithSanitizedData.getReplyAttachments(), interactionReply2Email.getReplyAttachments());
        addParameterWithContainsCheck(interactionEmailWithSanitizedData.getReplyToEmails(), interactionReply2Email.getReplyToEmails());
        addParameterWithContainsCheck(interactionEmailWithSanitizedData.getReplyCCEmails(), interactionReply2Email.getReplyCCEmails());
        addParameterWithContainsCheck(interactionEmailWithSanitizedData.getReplyBCCEmails(), interactionReply2Email.getReplyBCCEmails());
        // The count goes up once per merged reply, even when every field of that reply was blank.
        interactionEmailWithSanitizedData.setReplyCount(interactionEmailWithSanitizedData.getReplyCount() + 1);
    }

    private void addParameterWithContainsCheck(final List<String> list, final String parameter) {
        // Skips null, empty and whitespace-only values and the literal "[]"; for example, an
        // address shared by two replies is stored once.
        if (!StringUtils.isAllBlank(parameter) && !"[]".equals(parameter)) {
            if (!list.contains(parameter)) {
                list.add(parameter);
            }
        }
    }

    private void addParameter(final List<String> list, final String parameter) {
        // Only null, empty and whitespace-only values are skipped; repeated values are all kept.
        if (!StringUtils.isAllBlank(parameter)) {
            list.add(parameter);
        }
    }
}
