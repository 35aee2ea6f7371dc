/*
 * Envelope of every interaction event: tenant, event type, interaction, media type, an optional
 * external email id and a body whose class depends on the event type, such as AssignedBody or
 * ParkBody.
 */
package com.syratec.search.api;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.syratec.text.common.MessageType;

/**
 * An interaction event read from Kafka. The body's concrete class is written into the JSON, so
 * the consumer gets the same body type the producer sent.
 */
public class SearchEvent<T> {
    private long tenantId;
    /**
     * Held as the MessageType id, while setEventType takes the enum, so the getter and the setter
     * do not use the same type.
     */
    private int eventType;
    private String interactionId;
    private long mediaType;
    private String externalEmailId;
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    private T body;

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(MessageType eventType) {
        // A null MessageType throws NullPointerException here.
        this.eventType = eventType.getId();
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public long getMediaType() {
        return mediaType;
    }

    public void setMediaType(long mediaType) {
        this.mediaType = mediaType;
    }

    public String getExternalEmailId() {
        return externalEmailId;
    }

    public void setExternalEmailId(String externalEmailId) {
        this.externalEmailId = externalEmailId;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "SearchEvent [tenantId=" + tenantId + ", eventType=" + eventType + ", interactionId=" + interactionId
                + ", mediaType=" + mediaType + ", externalEmailId=" + externalEmailId + ", body=" + body + "]";
    }
}
