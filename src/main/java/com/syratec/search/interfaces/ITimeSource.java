package com.syratec.search.interfaces;

/**
 * Abstract interface to get timestamp in milliseconds.
 */
public interface ITimeSource {
    /**
     * Get a timestamp in milliseconds. Has same semantics as System.currentTimeMillis().
     * @return amount of milliseconds has passed from Epoch.
     */
    long currentTimeMillis();
}
