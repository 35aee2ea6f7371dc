/*
 * Looks up the VCC author id string for a person id within a domain by delegating to the injected
 * VccAuthorIdProvider.
 */
package com.syratec.search.mappers;

import com.syratec.search.cache.VccAuthorIdProvider;
import com.syratec.search.db.DatabaseProvider;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between PersonId/DomainId and VccAuthorId using cashed data.
 *
 */
@Component
public class PersonToVccAuthorIdMapper {

    @Autowired
    DatabaseProvider databaseProvider;

    @Autowired
    VccAuthorIdProvider vccAuthorIdProvider;

    /**
     * Unlike the other mappers, the result is a String; the person id is also a String and is
     * paired with the numeric domain id for the lookup.
     */
    public String getVccAuthorIdFromPersonId(final long domainId, final String personId) throws ExecutionException {
        return vccAuthorIdProvider.getVccAuthorIdByPersonId(domainId, personId);
    }
}
