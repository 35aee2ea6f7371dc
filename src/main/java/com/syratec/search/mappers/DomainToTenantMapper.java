/*
 * Looks up the tenant id that belongs to a domain id by handing the call to the injected
 * DomainAndTenantIdProvider, which is the class's only field.
 */
package com.syratec.search.mappers;

import com.syratec.search.cache.DomainAndTenantIdProvider;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between DomainId with TenantId using cashed data. 
 *
 */
@Component
public class DomainToTenantMapper {

    @Autowired
    DomainAndTenantIdProvider domainAndTenantIdProvider;

    /**
     * Returns the provider's tenant id as is, and any ExecutionException from the lookup passes
     * straight to the caller.
     */
    public long getTenantFromDomainId(final long domainId) throws ExecutionException {
        return domainAndTenantIdProvider.getTenantByDomainId(domainId);
    }
}
