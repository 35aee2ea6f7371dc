/*
 * Turns one interaction update message into an Elasticsearch partial-document update for a given
 * index. The message must be set through the setter before createRequest or toString is called.
 * createRequest converts the update payload to a map with Jackson and applies it as the doc for
 * the message id, letting Elasticsearch retry on version conflicts.
 */
package com.syratec.search.builders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.model.InteractionUpdateElasticMsgBody;

import java.util.Map;

import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.update.UpdateRequest;

public class ElasticUpdateRequestBuilder implements IElasticRequest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private InteractionUpdateElasticMsgBody interactionUpdateElasticMsgBody;
    /**
     * Number of times Elasticsearch re-reads and reapplies the update when another write changed
     * the document in between.
     */
    private int retryOnConflict;

    public ElasticUpdateRequestBuilder(int retryOnConflict) {
        this.retryOnConflict = retryOnConflict;
    }

    public InteractionUpdateElasticMsgBody getInteractionUpdateElasticMsgBody() {
        return interactionUpdateElasticMsgBody;
    }

    public void setInteractionUpdateElasticMsgBody(InteractionUpdateElasticMsgBody interactionUpdateElasticMsgBody) {
        this.interactionUpdateElasticMsgBody = interactionUpdateElasticMsgBody;
    }

    @Override
    public DocWriteRequest<?> createRequest(String indexName) {
        // Jackson turns the payload's properties into a name-to-value map, which Elasticsearch
        // merges into the stored document; fields absent from the map are left unchanged.
        Map<String, Object> fields = MAPPER.convertValue(this.interactionUpdateElasticMsgBody.getInteractionUpdate(), Map.class);
        return new UpdateRequest(indexName, this.interactionUpdateElasticMsgBody.getId())
                .doc(fields)
                .retryOnConflict(retryOnConflict);
    }

    @Override
    public String toString() {
        return "[id=" + interactionUpdateElasticMsgBody.getId() + "]";
    }
}
