/*
 * Translates between an SCC person id and a VCC author id within a domain, in both directions, and
 * caches the results. Both public getters build a string key that encodes the domain and which
 * direction is wanted, then ask one Guava LoadingCache for it. On a miss, the inner loader parses
 * the key back into its parts, resolves the domain's tenant, queries the database and stores the
 * pair under both keys. After that, a lookup in the other direction is answered from the cache
 * without touching the database.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidAuthorIdException;
import com.syratec.search.exceptions.InvalidSccPersonIdException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VccAuthorIdProvider {
    private static final Logger LOG = LoggerFactory.getLogger(VccAuthorIdProvider.class);

    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10_000;
    private static final String SCC_KEY_TEMPLATE_D = "D_";
    private static final String SCC_PERSONID_KEY_TEMPLATE = "SP_";
    private static final String SCC_AUTHORID_KEY_TEMPLATE = "A_";
    /**
     * A key such as "D_7:SP_abc" gives group 1 "7" (the domain) and group 2 "abc" (the person id);
     * the author pattern reads "D_7:A_xyz" the same way.
     */
    private static final String SCC_PERSONID_VALUE_FROM_TEMPLATE = SCC_KEY_TEMPLATE_D + "(\\d+):" + SCC_PERSONID_KEY_TEMPLATE + "(.+)";
    private static final String AUTHORID_VALUE_FROM_TEMPLATE = SCC_KEY_TEMPLATE_D + "(\\d+):" + SCC_AUTHORID_KEY_TEMPLATE + "(.+)";
    private static final Pattern SCC_PERSONID_PATTERN = Pattern.compile(SCC_PERSONID_VALUE_FROM_TEMPLATE);
    private static final Pattern AUTHORID_PATTERN = Pattern.compile(AUTHORID_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;
    @Autowired
    DomainAndTenantIdProvider domainAndTenantIdProvider;

    /**
     * Holds entries for both directions in one cache, so each resolved pair takes two of the
     * 10,000 slots. Entries expire ten minutes after they were written, which forces a fresh
     * database read.
     */
    final LoadingCache<String, String> cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE)
            .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES)
            .build(new VccAuthorIdCacheLoader());

    /**
     * Serves the id from the cache or runs the loader. A checked exception thrown by the loader
     * reaches the caller wrapped in an ExecutionException.
     */
    public String getVccAuthorIdByPersonId(final long domainId, final String sccPersonId) throws ExecutionException {
        return cache.get(keySccPersonIdGenerator(domainId, sccPersonId));
    }

    public String getPersonIdByVccAuthorId(final long domainId, final String authorId) throws ExecutionException {
        return cache.get(keyAuthorIdGenerator(domainId, authorId));
    }

    /**
     * The shape built here must keep matching SCC_PERSONID_PATTERN, or the loader cannot decode
     * the key and throws.
     */
    private String keySccPersonIdGenerator(final long domainId, final String sccPersonId) {
        return SCC_KEY_TEMPLATE_D + domainId + ":" + SCC_PERSONID_KEY_TEMPLATE + sccPersonId;
    }

    /**
     * Must stay in step with AUTHORID_PATTERN in the same way as the person-id key above.
     */
    private String keyAuthorIdGenerator(final long domainId, final String authorId) {
        return SCC_KEY_TEMPLATE_D + domainId + ":" + SCC_AUTHORID_KEY_TEMPLATE + authorId;
    }

    private final class VccAuthorIdCacheLoader extends CacheLoader<String, String> {
        @Override
        public String load(String key) throws InvalidSccPersonIdException, InvalidAuthorIdException {

            // Defining behavior based on input type
            Matcher sccPersonIdMatcher = SCC_PERSONID_PATTERN.matcher(key);
            // The person-id pattern is tried first, and find() looks for a match anywhere in the
            // key rather than requiring the whole key to match.
            if (sccPersonIdMatcher.find()) {
                long domainId = Long.parseLong(sccPersonIdMatcher.group(1));
                String sccPersonId = sccPersonIdMatcher.group(2);

                // get vccAuthorId from db by sccPersonId, domainId
                String vccAuthorId = getVccAuthorIdFromSccPersonId(domainId, sccPersonId);
                // Stores the forward entry and the reverse entry, so a later
                // getPersonIdByVccAuthorId for the returned author id hits the cache.
                cache.put(keySccPersonIdGenerator(domainId, sccPersonId), vccAuthorId);
                cache.put(keyAuthorIdGenerator(domainId, vccAuthorId), sccPersonId);
                return vccAuthorId;
            }
            Matcher authorIdMatcher = AUTHORID_PATTERN.matcher(key);
            if (authorIdMatcher.find()) {
                long domainId = Long.parseLong(authorIdMatcher.group(1));
                String authorId = authorIdMatcher.group(2);

                // get person id from db by authorId, domainId
                String personId = getSccPersonIdFromVccAuthorId(domainId, authorId);
                cache.put(keyAuthorIdGenerator(domainId, authorId), personId);
                cache.put(keySccPersonIdGenerator(domainId, personId), authorId);
                return personId;
            }
            // Any key that fits neither pattern ends here, and the same exception type is used for
            // both directions.
            throw new InvalidSccPersonIdException("Could not find vcc author id for key:" + key);
        }

        /**
         * The tenant comes from domainAndTenantIdProvider before the database is queried. A
         * failure there is logged and rethrown as InvalidSccPersonIdException, so the cache
         * reports it through ExecutionException.
         */
        private String getVccAuthorIdFromSccPersonId(final long domainId, final String sccPersonId) throws InvalidSccPersonIdException {
            long tenantId;
            try {
                tenantId = domainAndTenantIdProvider.getTenantByDomainId(domainId);
            } catch (ExecutionException e) {
                LOG.error(e.getMessage(), e);
                throw new InvalidSccPersonIdException(e.getMessage());
            }
            final String vccAuthorId = databaseProvider.getVccAuthorIdFromSccPersonIdInDb(tenantId, domainId, sccPersonId);
            // A null, empty or whitespace-only result is treated as not found and throws, so no
            // blank id is ever cached.
            if (StringUtils.isBlank(vccAuthorId)) {
                final String message = String.format("Cannot get vccAuthorId for sccPersonId[%s] domainId[%s]", sccPersonId, domainId);
                throw new InvalidSccPersonIdException(message);
            } else {
                LOG.debug("sccPersonId[{}] was not cached. Cache it to vccAuthorId[{}]", sccPersonId, vccAuthorId);
            }
            return vccAuthorId;
        }

        /**
         * Mirrors getVccAuthorIdFromSccPersonId for the reverse lookup and reports its failures as
         * InvalidAuthorIdException.
         */
        private String getSccPersonIdFromVccAuthorId(final long domainId, final String authorId) throws InvalidAuthorIdException {
            long tenantId;
            try {
                tenantId = domainAndTenantIdProvider.getTenantByDomainId(domainId);
            } catch (ExecutionException e) {
                LOG.error(e.getMessage(), e);
                throw new InvalidAuthorIdException(e.getMessage());
            }
            final String personId = databaseProvider.getPersonIdFromVccAuthorIdInDb(tenantId, domainId, authorId);
            if (StringUtils.isBlank(personId)) {
                final String message = String.format("Cannot get personId for authorId[%s] domainId[%s]", authorId, domainId);
                throw new InvalidAuthorIdException(message);
            } else {
                LOG.debug("authorId[{}] was not cached. Cache it to personId[{}]", authorId, personId);
            }
            return personId;
        }

    }
}
