/*
 * Holds the receiving agent's id; the update test expects it as the new workedByid and appended to
 * workedByidHistory.
 */
package com.syratec.search.api;

/**
 * Body of a transferred-to-agent event.
 */
public class TransferedToAgentBody {
    private long toVccUserId;

    public long getToVccUserId() {
        return toVccUserId;
    }

    public void setToVccUserId(long toVccUserId) {
        this.toVccUserId = toVccUserId;
    }
}
