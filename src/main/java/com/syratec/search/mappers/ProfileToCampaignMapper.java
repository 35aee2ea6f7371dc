/*
 * Resolves a campaign id from a tenant id and profile id by delegating to the injected
 * ProfileAndCampaignIdProvider.
 */
package com.syratec.search.mappers;

import com.syratec.search.cache.ProfileAndCampaignIdProvider;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between ProfileId with CampaignId using cashed data. 
 *
 */
@Component
public class ProfileToCampaignMapper {

    @Autowired
    ProfileAndCampaignIdProvider profileAndCampaignIdProvider;

    /**
     * Both ids form the lookup key; the provider's value and any ExecutionException reach the
     * caller unchanged.
     */
    public long getCampaignFromProfileId(final long tenantId, final long profileId) throws ExecutionException {
        return profileAndCampaignIdProvider.getCampaignByProfileId(tenantId, profileId);
    }
}
