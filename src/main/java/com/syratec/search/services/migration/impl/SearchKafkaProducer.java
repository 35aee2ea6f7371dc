/*
 * Turns a new-interaction or reply notice into a SearchEvent and hands it to
 * SearchKafkaDispatcher. Each send catches and logs any Exception, so a failed event does not stop
 * the caller's loop.
 */
package com.syratec.search.services.migration.impl;

import com.syratec.search.ApplicationContextProvider;
import com.syratec.search.api.NewBody;
import com.syratec.search.api.Reply2EmailBody;
import com.syratec.search.api.SearchEvent;
import com.syratec.text.common.MediaType;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchKafkaProducer {

    private static final Logger LOG = LoggerFactory.getLogger(SearchKafkaProducer.class);

    @Autowired
    SearchKafkaDispatcher kafkaDisp;

    /**
     * Looks the bean up from the application context, for callers that are not Spring-injected.
     */
    public static SearchKafkaProducer getInstance() {
        return ApplicationContextProvider.getApplicationContext().getBean(SearchKafkaProducer.class);
    }

    /**
     * The event carries the caller's media type and an empty NewBody; the dispatcher uses
     * interactionId as the Kafka key.
     */
    public void sendInteractionNewEvent(final Long tenantId, final String interactionId, final long mediaType) {
        try {
            SearchEvent<NewBody> event = new SearchEvent<>();
            event.setTenantId(tenantId);
            event.setEventType(MessageType.MSG_SEARCH_NEW_INTERACTION);
            event.setInteractionId(interactionId);
            event.setMediaType(mediaType);
            event.setBody(new NewBody());
            kafkaDisp.sendMessageToQueue(event);
        } catch (Exception ex) {
            LOG.error("SearchKafkaProducer::sendNewInteractionEvent", ex);
        }
    }

    /**
     * The reply id goes in the interactionId slot, and the media type is always email, whatever
     * the parent's type.
     */
    public void sendReply2EmailEvent(final Long tenantId, final String replyId) {
        try {
            SearchEvent<Reply2EmailBody> event = new SearchEvent<>();
            event.setTenantId(tenantId);
            event.setEventType(MessageType.MSG_SEARCH_REPLY_2_EMAIL);
            event.setInteractionId(replyId);
            event.setMediaType(MediaType.EMAIL.getId());
            event.setBody(new Reply2EmailBody());
            kafkaDisp.sendMessageToQueue(event);
        } catch (Exception ex) {
            LOG.error("SearchKafkaProducer::sendReply2EmailEvent", ex);
        }
    }
}
