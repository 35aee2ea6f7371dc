package com.syratec.search.model;

/**
 * Outcome of one item of a bulk request: the interaction, the operation and its result or failure.
 */
public class ElasticBulkItemResponse {
    private String interactionId;
    private String opType;
    private String result;

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ElasticBulkItemResponse [interactionId=" + interactionId + ", opType=" + opType + ", result=" + result + "]";
    }
}
