/*
 * Resolves a skill id from a tenant id and group id pair by passing both to the injected
 * GroupAndSKillIdProvider, the only collaborator the method uses.
 */
package com.syratec.search.mappers;

import com.syratec.search.cache.GroupAndSKillIdProvider;
import com.syratec.search.db.DatabaseProvider;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between TenantId/GroupId and SkillId using cashed data.
 *
 */
@Component
public class GroupToSkillMapper {

    @Autowired
    DatabaseProvider databaseProvider;

    @Autowired
    GroupAndSKillIdProvider groupAndSKillIdProvider;

    /**
     * The lookup is keyed on both ids together; the provider's result and any ExecutionException
     * pass through unchanged.
     */
    public long getSkillFromGroupId(final long tenantId, final long groupId) throws ExecutionException {
        return groupAndSKillIdProvider.getSkillByGroupId(tenantId, groupId);
    }
}
