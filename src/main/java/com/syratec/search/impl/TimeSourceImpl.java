/*
 * Hands ITimeSource callers the JVM's current wall-clock milliseconds, with no offset or caching.
 */
package com.syratec.search.impl;

import com.syratec.search.interfaces.ITimeSource;

import org.springframework.stereotype.Component;

/**
 * Default implementation which uses system clock.
 */
@Component
public class TimeSourceImpl implements ITimeSource {

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
