/*
 * Maps tenant ids to domain ids and domain ids to tenant ids through one Guava cache keyed by
 * prefixed strings. "T_<tenant>" maps to the tenant's domain, and "D_<domain>" maps to the
 * domain's tenant. Entries are capped at 10000 and expire 10 minutes after they are written. On a
 * miss, the loader detects which direction the key asks for and queries DatabaseProvider. It then
 * stores both directions, so the reverse lookup is usually served from the cache as well.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidDomainException;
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
/**
 * This class provides functions for getting domainId by tenantId and vice versa that was saved in LOADING CACHE.
 * It will automatically evict older entry (when time or size exceeds the max).
 * For getting tenantId by domainId the method {@link #getTenantByDomainId(long)} can be used.
 * For getting domainId by tenantId the method {@link #getDomainByTenantId(long)} can be used.
 */
public class DomainAndTenantIdProvider {
    private static final Logger LOG = LoggerFactory.getLogger(DomainAndTenantIdProvider.class);

    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10000;
    private static final String TENANT_KEY_TEMPLATE = "T_";
    private static final String DOMAIN_KEY_TEMPLATE = "D_";

    /**
     * Only unsigned digits are accepted, so a key built from a negative id, such as "T_-5",
     * matches neither pattern and the load fails.
     */
    private static final String TENANT_VALUE_FROM_TEMPLATE = "T_(\\d+)";
    private static final String DOMAIN_VALUE_FROM_TEMPLATE = "D_(\\d+)";
    private static final Pattern TENANT_PATTERN = Pattern.compile(TENANT_VALUE_FROM_TEMPLATE);
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(DOMAIN_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;

    /**
     * The value type is Long; the public getters unbox it to long.
     */
    final LoadingCache<String, Long> cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE)
        .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES).build(new DomainAndTenantCacheLoader());

    /**
     * Checked exceptions from the loader, InvalidDomainException or InvalidTenantException, arrive
     * wrapped in ExecutionException.
     */
    public long getTenantByDomainId(final long domainId) throws ExecutionException {
        return cache.get(keyDomainGenerator(domainId));
    }

    public long getDomainByTenantId(final long tenantId) throws ExecutionException {
        return cache.get(keyTenantGenerator(tenantId));
    }

    private String keyDomainGenerator(long domainId) {
        return DOMAIN_KEY_TEMPLATE + domainId;
    }


    private String keyTenantGenerator(long tenantId) {
        return TENANT_KEY_TEMPLATE + tenantId;
    }

    private final class DomainAndTenantCacheLoader extends CacheLoader<String, Long> {

        @Override
        public Long load(String key) throws InvalidDomainException, InvalidTenantException {
            Matcher tenantMatcher = TENANT_PATTERN.matcher(key);
            // The tenant pattern is tried first. Because find is unanchored, the prefix letter
            // decides the branch: "T_4" takes this branch and "D_9" falls through to the domain
            // pattern.
            if (tenantMatcher.find()) {
                long tenantId = Long.parseLong(tenantMatcher.group(1));
                long domainId = getDomainFromTenantId(tenantId);
                // Caching the reverse pair means a later getTenantByDomainId(domainId) finds
                // "D_<domainId>" without another database call.
                cache.put(keyTenantGenerator(tenantId), domainId);
                cache.put(keyDomainGenerator(domainId), tenantId);
                return domainId;
            } else {
                Matcher domainMatcher = DOMAIN_PATTERN.matcher(key);
                if (domainMatcher.find()) {
                    long domainId = Long.parseLong(domainMatcher.group(1));
                    long tenantId = getTenantFromDomainId(domainId);
                    cache.put(keyDomainGenerator(domainId), tenantId);
                    cache.put(keyTenantGenerator(tenantId), domainId);
                    return tenantId;
                } else {
                    // This is reached for a key with a negative id, for example "D_-3", since the
                    // digit-only patterns do not match it.
                    throw new InvalidTenantException("Could not find tenant and domain ids for key:" + key);
                }
            }
        }

        private long getTenantFromDomainId(final long domainId) throws InvalidDomainException {
            long tenantId = databaseProvider.getTenantFromDomainIdInDb(domainId);
            // Zero and negative results are both rejected. Because the load then throws, nothing
            // is cached and the next request queries the database again.
            if (tenantId <= 0) {
                String message =
                    String.format("Cannot get tenantId for domainId[%s] tenantId[%s]", domainId, tenantId);
                throw new InvalidDomainException(message);
            }

            LOG.debug("domainId[{}] was not cached. Cache it to tenantId[{}]", domainId, tenantId);

            return tenantId;
        }

        private long getDomainFromTenantId(final long tenantId) throws InvalidTenantException {
            LOG.debug("Get domainId for tenantId[{}]", tenantId);
            long domainId = databaseProvider.getDomainFromTenantIdInDb(tenantId);
            // Domain ids of 0 or below count as missing and are reported as an invalid tenant.
            if (domainId <= 0) {
                String message =
                    String.format("Cannot get domainId[%s] for tenantId[%s]", domainId, tenantId);
                throw new InvalidTenantException(message);
            }

            LOG.debug("tenantId[{}] was not cached. Cache it domainId[{}]", tenantId, domainId);

            return domainId;
        }
    }
}
