/*
 * Maps a numeric SCC user id within a tenant to a VCC user id and caches the result. The public
 * getter encodes the tenant and user into a string key, and on a cache miss the inner loader
 * parses that key back into numbers and queries the database. Non-positive database results are
 * rejected, so only positive ids are cached.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidSccUserIdException;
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
public class VccUserIdProvider {
    private static final Logger LOG = LoggerFactory.getLogger(VccUserIdProvider.class);

    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10_000;
    private static final String SCC_TENANT_KEY_TEMPLATE = "T_";
    private static final String SCC_USERID_KEY_TEMPLATE = "SU_";
    /**
     * Allows an optional minus sign on the user id, so a tenant of 3 and user -5 give the key
     * "T_3:SU_-5", which parses back to 3 and -5.
     */
    private static final String SCC_USERID_VALUE_FROM_TEMPLATE = SCC_TENANT_KEY_TEMPLATE + "(\\d+):" + SCC_USERID_KEY_TEMPLATE + "(\\-?\\d+)";
    private static final Pattern SCC_USERID_PATTERN = Pattern.compile(SCC_USERID_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;

    /**
     * Holds up to 10,000 entries, each expiring ten minutes after it was written.
     */
    final LoadingCache<String, Long> cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE)
            .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES)
            .build(new VccUserIdCacheLoader());

    /**
     * Unboxes the cached Long. Loader failures reach the caller wrapped in an ExecutionException.
     */
    public long getVccUserIdBySccUserId(final long tenantId, final long sccUserId) throws ExecutionException {
        return cache.get(keySccUserIdGenerator(tenantId, sccUserId));
    }

    private String keySccUserIdGenerator(long tenantId, long sccUserId) {
        return SCC_TENANT_KEY_TEMPLATE + tenantId + ":" + SCC_USERID_KEY_TEMPLATE + sccUserId;
    }

    private final class VccUserIdCacheLoader extends CacheLoader<String, Long> {
        @Override
        public Long load(String key) throws InvalidSccUserIdException, InvalidTenantException {

            // Defining behavior based on input type
            Matcher sccUserIdMatcher = SCC_USERID_PATTERN.matcher(key);
            // Both groups are digit runs produced from long values by keySccUserIdGenerator, so
            // the parseLong calls below get numbers that fit in a long.
            if (sccUserIdMatcher.find()) {
                long tenantId = Long.parseLong(sccUserIdMatcher.group(1));
                long sccUserId = Long.parseLong(sccUserIdMatcher.group(2));

                // lookup value from db and return it
                long vccUserId = getVccUserIdFromSccUserId(tenantId, sccUserId);
                cache.put(keySccUserIdGenerator(tenantId, sccUserId), vccUserId); // cache any new combination of (tenantId, sccUserId, vccUserId)
                return vccUserId;
            }

            // Reached only when the key does not fit SCC_USERID_PATTERN.
            throw new InvalidTenantException("Could not find vcc user id for key:" + key);
        }

        private long getVccUserIdFromSccUserId(final long tenantId, final long sccUserId) throws InvalidSccUserIdException {
            final long vccUserId = databaseProvider.getVccUserIdFromSccUserIdInDb(tenantId, sccUserId);

            // A result of zero or less counts as not found and throws InvalidSccUserIdException,
            // so such a value is never cached.
            if (vccUserId <= 0) {
                final String message = String.format("Cannot get vccUserId for sccUserId[%s] tenantId[%s]", sccUserId, tenantId);
                throw new InvalidSccUserIdException(message);
            } else {
                LOG.debug("sccUserId[{}] was not cached. Cache it to vccUserId[{}]", sccUserId, vccUserId);
            }
            return vccUserId;
        }

    }
}
