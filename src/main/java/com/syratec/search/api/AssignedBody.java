package com.syratec.search.api;

/**
 * Body of an assigned event: the agent the interaction went to.
 */
public class AssignedBody {
    private long vccUserId;

    public long getVccUserId() {
        return vccUserId;
    }

    public void setVccUserId(long vccUserId) {
        this.vccUserId = vccUserId;
    }
}
