/*
 * Caches a closed/open verdict for each tenant and disposition pair under the string key
 * "T_<tenant>:D_<disposition>", keeping up to 10000 entries that expire 10 minutes after they are
 * written. On a miss, DispositionInfoCacheLoader parses the two ids back out of the key. It
 * resolves the tenant's domain through DomainAndTenantIdProvider, reads the disposition's flag
 * word from DatabaseProvider, and turns one bit of it into DispositionInfo.close. FlagUtils holds
 * the bit test.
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
/**
 * This class provides functions for getting dispositionInfo that was saved in LOADING CACHE.
 * It will automatically evict older entry (when time or size exceeds the max).
 * For getting dispositionInfo the method {@link #getUnifiedDispositionInfo(long, long)} can be used.
 */
public class DispositionUnifiedInfoProvider {
    private static final Logger LOG = LoggerFactory.getLogger(DispositionUnifiedInfoProvider.class);

    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10000;
    private static final String SCC_DISPOSITIONID_KEY_TEMPLATE_T = "T_";
    private static final String SCC_DISPOSITIONID_KEY_TEMPLATE_D = "D_";

    /**
     * Both ids may carry a leading minus sign, so every key that keyDispositionIdGenerator can
     * build parses back; for example, "T_7:D_-2" yields tenant 7 and disposition -2.
     */
    private static final String SCC_DISPOSITIONID_VALUE_FROM_TEMPLATE = "T_(\\-?\\d+):D_(\\-?\\d+)";
    private static final Pattern SCC_DISPOSITIONID_PATTERN =
        Pattern.compile(SCC_DISPOSITIONID_VALUE_FROM_TEMPLATE);


    /**
     * This is a bit index into the 64-bit flag word, not a flag value. A set bit means the
     * disposition is open.
     */
    private static int OPEN_DISPOSITION_TYPE = 38;

    @Autowired
    DatabaseProvider databaseProvider;
    @Autowired
    DomainAndTenantIdProvider domainAndTenantIdProvider;

    /**
     * Values are computed by DispositionInfoCacheLoader on the first get of a key. Guava does not
     * cache a load that throws, so a failed lookup is retried on the next call.
     */
    final LoadingCache<String, DispositionInfo> cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE)
        .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES).build(new DispositionInfoCacheLoader());

    public DispositionInfo getUnifiedDispositionInfo(final long tenantId, final long dispositionId)
        throws ExecutionException {
        // Checked exceptions thrown by the loader, such as InvalidDispositionIdException or the
        // domain lookup's failures, reach the caller wrapped in ExecutionException.
        return cache.get(keyDispositionIdGenerator(tenantId, dispositionId));
    }

    /**
     * Builds the key that the loader's pattern reverses; tenant 12 and disposition 345 give
     * "T_12:D_345".
     */
    private String keyDispositionIdGenerator(long tenantId, long dispositionId) {
        StringBuilder sb = new StringBuilder();
        sb.append(SCC_DISPOSITIONID_KEY_TEMPLATE_T).append(tenantId).append(":")
            .append(SCC_DISPOSITIONID_KEY_TEMPLATE_D).append(dispositionId);
        return sb.toString();

    }

    private final class DispositionInfoCacheLoader extends CacheLoader<String, DispositionInfo> {

        @Override
        public DispositionInfo load(String key) throws InvalidDispositionIdException, ExecutionException,
            InvalidTenantException {
            Matcher dispositionIdMatcher = SCC_DISPOSITIONID_PATTERN.matcher(key);
            // The ids are recovered from the key because Guava hands the loader only the key.
            if (dispositionIdMatcher.find()) {
                long tenantId = Long.parseLong(dispositionIdMatcher.group(1));
                long dispositionId = Long.parseLong(dispositionIdMatcher.group(2));
                DispositionInfo dispositionInfo = getDispositionInfo(tenantId, dispositionId);
                cache.put(keyDispositionIdGenerator(tenantId, dispositionId), dispositionInfo);
                return dispositionInfo;
            } else {
                // Keys built by keyDispositionIdGenerator always match the pattern, so
                // getUnifiedDispositionInfo never reaches this branch.
                throw new InvalidTenantException("Could not find disposition info for key:" + key);
            }
        }

        private DispositionInfo getDispositionInfo(final long tenantId, final long dispositionId)
            throws InvalidDispositionIdException, ExecutionException {
            // The domain comes from the other provider's cache, so a miss there may also hit the
            // database; its ExecutionException propagates unchanged.
            long dispositionFlags =
                databaseProvider
                    .getUnifiedDispositionFlagsInDb(domainAndTenantIdProvider.getDomainByTenantId(tenantId),
                        dispositionId);
            // Only -1 is treated as "not found". Other negative values are decoded as ordinary
            // flag words.
            if (dispositionFlags == -1) {
                String message =
                    String
                        .format("Cannot get dispositionInfo for dispositionId[%s] tenantId[%s]", dispositionId,
                            tenantId);
                throw new InvalidDispositionIdException(message);
            }

            DispositionInfo dispositionInfo = new DispositionInfo();
            // close becomes 1 when the open bit is clear and 0 when it is set.
            dispositionInfo.setClose(FlagUtils.getIsClosedDisposition(dispositionFlags));

            LOG.debug("dispositionId[{}] was not cached. Cache it to dispositionInfo[{}]", dispositionId,
                dispositionInfo);

            return dispositionInfo;
        }
    }

    private static class FlagUtils {

        /**
         * Worked example: flags = 1L << 38 = 274877906944 has bit 38 set, so this returns 0
         * (open); flags = 0 returns 1 (closed).
         */
        private static int getIsClosedDisposition(final long flags) {
            if (!isSet(flags, OPEN_DISPOSITION_TYPE)) {
                return 1;
            }
            return 0;
        }

        private static boolean isSet(long flags, int bit) {
            checkValue(bit);
            // The shift uses the long literal 1L. An int 1 shifted by 38 would have its distance
            // masked to 6 and test the wrong bit.
            return (flags & (1L << bit)) != 0;
        }

        private static void checkValue(int bit) {
            // The bit index must be between 0 and 63 inclusive, since a long has 64 bits.
            if (bit < 0 || bit >= Long.SIZE)
                throw new IllegalArgumentException("Flag bit cannot be more than " + (Long.SIZE - 1));
        }
    }
}
