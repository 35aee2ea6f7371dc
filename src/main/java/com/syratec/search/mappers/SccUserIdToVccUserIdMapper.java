/*
 * Translates an SCC user id within a tenant into a VCC user id by delegating to the injected
 * VccUserIdProvider.
 */
package com.syratec.search.mappers;

import com.syratec.search.cache.VccUserIdProvider;
import com.syratec.search.db.DatabaseProvider;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between SccUserId with VccUserId using cashed data. 
 *
 */
@Component
public class SccUserIdToVccUserIdMapper {

    @Autowired
    DatabaseProvider databaseProvider;

    @Autowired
    VccUserIdProvider vccUserIdProvider;

    /**
     * The tenant id and SCC user id are passed together as the lookup key; the provider's
     * ExecutionException is not caught.
     */
    public long getVccUserIdFromSccId(final long tenantId, final long sccUserId) throws ExecutionException {
        return vccUserIdProvider.getVccUserIdBySccUserId(tenantId, sccUserId);
    }
}
