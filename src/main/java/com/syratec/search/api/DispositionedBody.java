/*
 * Carries the disposition an interaction was given, an int flag for whether that disposition
 * closes it, and the owner's id. All three are primitives, so any field left out of the JSON stays
 * 0.
 */
package com.syratec.search.api;

/**
 * Body of a dispositioned event.
 */
public class DispositionedBody {
    private long dispositionId;
    private int isClose;
    private long vccOwnerId;

    public long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public long getVccOwnerId() {
        return vccOwnerId;
    }

    public void setVccOwnerId(long vccOwnerId) {
        this.vccOwnerId = vccOwnerId;
    }
}
