/*
 * Caches disposition details per tenant and disposition id in front of DatabaseProvider.
 * getDispositionInfo encodes both ids into a string key. On a miss the loader parses the key back,
 * reads the disposition from the database and rejects missing or invalid rows. Negative
 * disposition ids are keyed and looked up under tenant -1 whatever tenant asked, so one cached
 * entry serves all tenants. Entries expire ten minutes after being written, at most 10,000 of
 * them.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidDispositionIdException;
import com.syratec.search.exceptions.InvalidTenantException;
import com.syratec.search.model.db.DispositionInfo;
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
public class DispositionInfoProvider {
    private static final Logger LOG = LoggerFactory.getLogger(DispositionInfoProvider.class);
    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10_000;
    private static final String SCC_DISPOSITIONID_KEY_TEMPLATE_T = "T_";
    private static final String SCC_DISPOSITIONID_KEY_TEMPLATE_D = "D_";
    /**
     * Both numbers may carry a leading minus, because negative disposition ids and the -1 tenant
     * used for them must survive the trip through the key.
     */
    private static final String SCC_DISPOSITIONID_VALUE_FROM_TEMPLATE = "T_(\\-?\\d+):D_(\\-?\\d+)";
    private static final Pattern SCC_DISPOSITIONID_PATTERN = Pattern.compile(SCC_DISPOSITIONID_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;

    final LoadingCache<String, DispositionInfo> cache = CacheBuilder
            .newBuilder()
            .maximumSize(CACHE_SIZE)
            .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES)
            .build(new DispositionInfoCacheLoader()
            );

    /**
     * Tenant 7 with disposition 15 gives the key "T_7:D_15". Tenant 7 with disposition -3 gives
     * "T_-1:D_-3", the same key any other tenant gets for -3.
     */
    public DispositionInfo getDispositionInfo(final long tenantId, final long dispositionId) throws ExecutionException {
        if (dispositionId < 0L) {
            return cache.get(keyDispositionIdGenerator(-1L, dispositionId));
        } else {
            return cache.get(keyDispositionIdGenerator(tenantId, dispositionId));
        }
    }

    private String keyDispositionIdGenerator(final long tenantId, final long dispositionId) {
        return new StringBuilder()
                .append(SCC_DISPOSITIONID_KEY_TEMPLATE_T).append(tenantId)
                .append(":")
                .append(SCC_DISPOSITIONID_KEY_TEMPLATE_D).append(dispositionId)
                .toString();
    }

    private final class DispositionInfoCacheLoader extends CacheLoader<String, DispositionInfo> {
        @Override
        public DispositionInfo load(String key) throws InvalidDispositionIdException, InvalidTenantException {
            Matcher dispositionIdMatcher = SCC_DISPOSITIONID_PATTERN.matcher(key);
            if (dispositionIdMatcher.find()) {
                long tenantId = Long.parseLong(dispositionIdMatcher.group(1));
                long dispositionId = Long.parseLong(dispositionIdMatcher.group(2));
                // The tenant parsed here is already -1 for negative dispositions, so the database
                // query receives -1 as the tenant too.
                DispositionInfo dispositionInfo = getDispositionInfo(tenantId, dispositionId);
                cache.put(keyDispositionIdGenerator(tenantId, dispositionId), dispositionInfo);
                return dispositionInfo;
            } else {
                throw new InvalidTenantException("Could not find disposition info for key:" + key);
            }
        }

        private DispositionInfo getDispositionInfo(final long tenantId, final long dispositionId) throws InvalidDispositionIdException {
            DispositionInfo dispositionInfo = databaseProvider.getDispositionInfoInDb(tenantId, dispositionId);
            // A null row or an isClose value of -1 counts as invalid; the exception keeps the
            // value out of the cache, so the next request tries the database again.
            if (dispositionInfo == null || dispositionInfo.isClose() == -1) {
                final String message = String.format("Cannot get dispositionInfo for dispositionId[%s] tenantId[%s]", dispositionId, tenantId);
                throw new InvalidDispositionIdException(message);
            }
            LOG.debug("dispositionId[{}] was not cached. Cache it to dispositionInfo[{}]", dispositionId, dispositionInfo);
            return dispositionInfo;
        }
    }
}
