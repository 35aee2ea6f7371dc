/*
 * Maps a campaign id to its profile id and a profile id to its campaign id within one tenant,
 * through a single Guava cache capped at 10000 entries that expire 10 minutes after they are
 * written. Keys take the form "T_<tenant>:C_<campaign>", whose value is the profile, or
 * "T_<tenant>:P_<profile>", whose value is the campaign. On a miss, ProfileAndCampaignCacheLoader
 * parses the key and fetches the missing id from DatabaseProvider. It then caches both directions,
 * so either getter can later be answered without a database call.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidCampaignException;
import com.syratec.search.exceptions.InvalidProfileException;
import com.syratec.search.exceptions.InvalidTenantException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProfileAndCampaignIdProvider {
    private static final Logger LOG = LoggerFactory.getLogger(ProfileAndCampaignIdProvider.class);

    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10000;
    private static final String TENANT_KEY_TEMPLATE = "T_";
    private static final String CAMPAIGN_KEY_TEMPLATE = "C_";
    private static final String PROFILE_KEY_TEMPLATE = "P_";

    /**
     * Tenant digits must be unsigned, while campaign and profile ids may be negative; "T_8:P_-4"
     * parses, but "T_-8:P_4" does not.
     */
    private static final String CAMPAIGN_VALUE_FROM_TEMPLATE = "T_(\\d+):C_(\\-?\\d+)";
    private static final String PROFILE_VALUE_FROM_TEMPLATE = "T_(\\d+):P_(\\-?\\d+)";
    private static final Pattern CAMPAIGN_PATTERN = Pattern.compile(CAMPAIGN_VALUE_FROM_TEMPLATE);
    private static final Pattern PROFILE_PATTERN = Pattern.compile(PROFILE_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;

    /**
     * The cache's values are Long and are unboxed by the public getters.
     */
    final LoadingCache<String, Long> cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE)
        .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES).build(new ProfileAndCampaignCacheLoader());

    /**
     * Returns the profile for a campaign. Loader exceptions, such as an invalid campaign, profile
     * or tenant, reach the caller wrapped in ExecutionException.
     */
    public long getProfileByCampaignId(final long tenantId, final long campaignId) throws ExecutionException {
        return cache.get(keyCampaignGenerator(tenantId, campaignId));
    }

    public long getCampaignByProfileId(final long tenantId, final long profileId) throws ExecutionException {
        return cache.get(keyProfileGenerator(tenantId, profileId));
    }

    /**
     * Tenant 5 and campaign 77 give "T_5:C_77".
     */
    private String keyCampaignGenerator(final long tenantId, final long campaignId) {
        StringBuilder sb = new StringBuilder();
        sb.append(TENANT_KEY_TEMPLATE).append(tenantId).append(":").append(CAMPAIGN_KEY_TEMPLATE).append(campaignId);
        return sb.toString();
    }

    private String keyProfileGenerator(final long tenantId, final long profileId) {
        StringBuilder sb = new StringBuilder();
        sb.append(TENANT_KEY_TEMPLATE).append(tenantId).append(":").append(PROFILE_KEY_TEMPLATE).append(profileId);
        return sb.toString();

    }

    private final class ProfileAndCampaignCacheLoader extends CacheLoader<String, Long> {

        @Override
        public Long load(String key) throws InvalidProfileException, InvalidCampaignException,
            InvalidTenantException {
            // The profile form is checked before the campaign form. Since the letter after the
            // colon differs, a key matches at most one of the two patterns.
            Matcher profileMatcher = PROFILE_PATTERN.matcher(key);
            if (profileMatcher.find()) {
                long tenantId = Long.parseLong(profileMatcher.group(1));
                long profileId = Long.parseLong(profileMatcher.group(2));
                long campaignId = getCampaignFromProfileId(tenantId, profileId);
                // Both orientations are written. For example, loading "T_5:P_9" and finding
                // campaign 77 also stores "T_5:C_77" → 9 for a later getProfileByCampaignId(5,
                // 77).
                cache.put(keyProfileGenerator(tenantId, profileId), campaignId);
                cache.put(keyCampaignGenerator(tenantId, campaignId), profileId);
                return campaignId;
            } else {
                Matcher campaignMatcher = CAMPAIGN_PATTERN.matcher(key);
                if (campaignMatcher.find()) {
                    long tenantId = Long.parseLong(campaignMatcher.group(1));
                    long campaignId = Long.parseLong(campaignMatcher.group(2));
                    long profileId = getProfileFromCampaignId(tenantId, campaignId);
                    cache.put(keyCampaignGenerator(tenantId, campaignId), profileId);
                    cache.put(keyProfileGenerator(tenantId, profileId), campaignId);
                    return profileId;
                } else {
                    // This branch is reached for a key whose tenant id is negative, since neither
                    // pattern accepts a minus sign there.
                    throw new InvalidTenantException("Could not find profile and campaign ids for key:" + key);
                }
            }
        }

        private long getProfileFromCampaignId(final long tenantId, final long campaignId)
            throws InvalidCampaignException {
            long profileId = databaseProvider.getProfileFromCampaignIdInDb(tenantId, campaignId);
            // Profile ids of 0 or below are treated as not found. The exception prevents caching,
            // so the database is asked again on the next call.
            if (profileId <= 0) {
                String message =
                    String.format("Cannot get profileId for campaignId[%s] tenantId[%s]", campaignId, tenantId);
                throw new InvalidCampaignException(message);
            }

            LOG.debug("campaignId[{}] was not cached. Cache it to profileId[{}]", campaignId, profileId);

            return profileId;
        }

        private long getCampaignFromProfileId(final long tenantId, final long profileId)
            throws InvalidProfileException {
            LOG.debug("Get campaignId for profileId[{}] tenantId[{}]", profileId, tenantId);
            long campaignId = databaseProvider.getCampaignFromProfileIdInDb(tenantId, profileId);
            // A campaign id of 0 or below is treated as not found in the same way, and is reported
            // as an invalid profile.
            if (campaignId <= 0) {
                String message =
                    String.format("Cannot get campaignId[%s] for profileIdId[%s]", campaignId, profileId);
                throw new InvalidProfileException(message);
            }

            LOG.debug("profileId[{}] was not cached. Cache it campaignId[{}]", profileId, campaignId);

            return campaignId;
        }
    }
}
