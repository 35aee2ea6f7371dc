/*
 * Builds a delete request for one interaction document, using the id set on the builder and the
 * index name given when the request is built.
 */
package com.syratec.search.builders;

import com.syratec.search.interfaces.IElasticRequest;

import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.delete.DeleteRequest;

public class ElasticDeleteRequestBuilder implements IElasticRequest{
    private String interactionId;

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(final String interactionId) {
        this.interactionId = interactionId;
    }

    @Override
    public DocWriteRequest<?> createRequest(final String indexName) {
        // The index is chosen by the caller, so one builder can target whichever index is current.
        return new DeleteRequest(indexName, interactionId);
    }

    @Override
    public String toString() {
        return "[interactionId=" + interactionId + "]";
    }
}
