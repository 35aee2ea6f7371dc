package com.syratec.search.email.svc;

import com.syratec.search.mappers.InteractionDataProcessor;
import com.syratec.search.mappers.TenantToDomainMapper;
import com.syratec.search.model.db.InteractionReply2Email;
import com.syratec.service.clients.EmailApiClient;
import com.syratec.services.email.api.models.Attachment;
import com.syratec.services.email.api.models.AttachmentInfo;
import com.syratec.services.email.api.models.Contact;
import com.syratec.services.email.api.models.ContentUris;
import com.syratec.services.email.api.models.FullEmail;
import com.syratec.services.email.api.models.LegacyUserContact;
import com.syratec.services.email.api.models.ListEmailsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that reads a stored reply email through the email API client and flattens it
 * into an InteractionReply2Email.
 */
@Component
public class GenericEmailClient {

    @Autowired
    EmailApiClient emailApiClient;

    @Autowired
    TenantToDomainMapper tenantToDomainMapper;

    @Autowired
    private InteractionDataProcessor interactionDataProcessor;

    private static final Logger LOG = LoggerFactory.getLogger(GenericEmailClient.class);

    /**
     * Retrieves the reply email for a given email id
     * @return reply email with its attachment names, recipients, title and text
     */
    public InteractionReply2Email getInteractionReplyById(Long tenantId, String externalEmailId, String interactionId) {
        // Created before the try so that after a logged IOException or ExecutionException the
        // caller still gets an object, holding whatever fields were set before the failure.
        InteractionReply2Email interaction = new InteractionReply2Email();
        try {
            // The email API is keyed by domain id, so the tenant is mapped first and its id passed
            // on as a decimal string.
            String domainId = Long.toString(tenantToDomainMapper.getDomainFromTenantId(tenantId));
            final FullEmail email = emailApiClient.retrieveFullEmail(domainId, externalEmailId, false);
            interaction.setReplyAttachments(getAttachmentsNamesFromCloud(domainId, externalEmailId, email.getAttachments()).toString());
            interaction.setReplyTitle(email.getSubject());
            interaction.setReplyToEmails(getEmailAddresses(email.getTo()));
            interaction.setReplyCCEmails(getEmailAddresses(email.getCc()));
            interaction.setReplyTextId(externalEmailId);
            interaction.setParentId(interactionId);
            // Only the first listed content type is fetched as the reply body.
            interaction.setReplyText(getEmailFullDataFromCloud(domainId, externalEmailId, email.getContentTypes().get(0)));
            // Must run after setReplyText, because it sanitizes the value just stored.
            interaction.setSanitizedReplyText(interactionDataProcessor.sanitizeReplyText(interaction.getReplyText()));
        } catch (IOException | ExecutionException e) {
            LOG.error("Failed to retrieve email for emailId[{}]", externalEmailId, e);
        }
        // The parent id logged here is null if the failure came before setParentId.
        LOG.trace("Got reply 2 email[{}] from email-svc for parent:[{}]", externalEmailId, interaction.getParentId());
        return interaction;
    }

    /**
     * Joins recipient emails with ';', so two contacts give "first;second"; a null or empty list
     * gives an empty string.
     */
    private String getEmailAddresses(final List<Contact> contactList) {
        final List<String> emailAddresses = new ArrayList<>();
        if (contactList == null) {
            return "";
        }
        for (Contact contact : contactList) {
            // Casting through Object compiles whatever Contact's relation to LegacyUserContact; a
            // contact of any other runtime type throws ClassCastException here.
            LegacyUserContact legacyContact = ((LegacyUserContact) (Object) contact);
            emailAddresses.add(legacyContact.getEmail());
        }
        return String.join(";", emailAddresses);
    }

    /**
     * Returns the attachments name for the given email id
     * @param domainId Email domain ID
     * @param emailId Email ID
     * @param attachmentInfoList Attachment List
     * @return List with attachments name
     */
    public List<String> getAttachmentsNamesFromCloud(String domainId, String emailId, List<AttachmentInfo> attachmentInfoList) {
        List<String> attachmentsNames = new ArrayList<>();

        for (AttachmentInfo attachmentInfo : attachmentInfoList) {
            try {
                Attachment attachment = emailApiClient.retrieveEmailAttachment(domainId, emailId, attachmentInfo.getId());
                if (attachment == null) {
                    continue;
                }
                attachmentsNames.add(attachment.getFileName());
            } catch (IOException e) {
               LOG.error("Failed to retrieve email attachment info for emailId[{}] and attachmentId[{}]", emailId, attachmentInfo.getId(), e);
            }
        }

        return attachmentsNames;
    }

    /**
     * Retrieves the email data by content type for a given email id
     *
     * @param domainId         id for the email domain
     * @param emailId          id for the email on cloud
     * @param contentType      content type
     * @return email body in string format for the given content type
     */
    public String getEmailFullDataFromCloud(String domainId, String emailId, String contentType) {
        String emailContent = StringUtils.EMPTY;
        try {
            // First step searches for the email content URI based on the content type
            final ContentUris uri = emailApiClient.retrieveEmailContentUris(domainId, emailId, contentType);
            if (uri != null && StringUtils.isNotBlank(uri.getUri())) {
                // Second step downloads the email content based on the content URI
                emailContent = emailApiClient.downloadEmailContent(uri.getUri());
            }
        } catch (IOException e) {
            LOG.error("Failed to retrieve email content URI for emailId[{}]", emailId, e);
        }
        return emailContent;
    }

    /**
     * Returns null on IOException, so callers must check before use.
     */
    public ListEmailsResponse getEmailListFromCloud(final String domainId, final String interactionId) {
        try {
            return emailApiClient.listEmail(domainId, interactionId);
        } catch (IOException e) {
            LOG.error("Failed to retrieve email list for interactionId[{}]", interactionId, e);
            return null;
        }
    }
}
