/*
 * Looks up the domain id that belongs to a tenant id by delegating to the injected
 * DomainAndTenantIdProvider, the same provider used for the reverse lookup.
 */
package com.syratec.search.mappers;

import com.syratec.search.cache.DomainAndTenantIdProvider;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between TenantId with DomainId using cashed data. 
 *
 */
@Component
public class TenantToDomainMapper {

    @Autowired
    DomainAndTenantIdProvider domainAndTenantIdProvider;

    /**
     * Returns the provider's domain id directly; an ExecutionException from the lookup propagates
     * to the caller.
     */
    public long getDomainFromTenantId(final long tenantId) throws ExecutionException {
        return domainAndTenantIdProvider.getDomainByTenantId(tenantId);
    }
}
