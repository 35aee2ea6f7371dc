/*
 * Plain holder for one migration page; it does no paging itself and never checks that startTime is
 * before stopTime or that limit is positive. The int fields start at 0 and both lists stay null
 * until set, so null and an empty list are different values here.
 */
package com.syratec.search.services.migration.impl;

import java.util.List;

/**
 * One page of a migration: the time window, the optional domain and interaction filters, and
 * the offset and size of the page.
 */
public class IndexInteractionsParameters {
    private int limit;
    private int offset;
    private long startTime;
    private long stopTime;
    private List<Long> domains;
    private List<String> interactions;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public List<Long> getDomains() {
        return domains;
    }

    public void setDomains(List<Long> domains) {
        this.domains = domains;
    }

    public List<String> getInteractions() {
        return interactions;
    }

    public void setInteractions(List<String> interactions) {
        this.interactions = interactions;
    }

    @Override
    public String toString() {
        // Prints both lists in full, so a page with thousands of interaction ids gives one very
        // long line.
        return "IndexInteractionsParameters [limit=" + limit + ", offset=" + offset + ", startTime=" + startTime
                + ", stopTime=" + stopTime + ", domains=" + domains + ", interactions=" + interactions + "]";
    }
}
