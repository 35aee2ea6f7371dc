/*
 * Caches author details per tenant and author id in front of DatabaseProvider. getAuthorInfo
 * encodes both ids into one string key. On a cache miss the loader parses the key back, reads the
 * author from the database and rejects the placeholder unknown author. Entries live for at most
 * ten minutes after being written, and the cache holds at most 10,000 of them.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidAuthorIdException;
import com.syratec.search.exceptions.InvalidTenantException;
import com.syratec.search.model.db.AuthorInfo;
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
public class AuthorInfoProvider {
    private static final Logger LOG = LoggerFactory.getLogger(AuthorInfoProvider.class);
    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10_000;
    private static final String SCC_AUTHORID_KEY_TEMPLATE_T = "T_";
    private static final String SCC_AUTHORID_KEY_TEMPLATE_A = "A_";
    /**
     * Matches keys built by keyAuthorIdGenerator: the tenant part must be unsigned digits, and the
     * author part may be any non-empty text, colons included.
     */
    private static final String SCC_AUTHORID_VALUE_FROM_TEMPLATE = "T_(\\d+):A_(.+)";
    private static final Pattern SCC_AUTHORID_PATTERN = Pattern.compile(SCC_AUTHORID_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;

    final LoadingCache<String, AuthorInfo> cache = CacheBuilder
            .newBuilder()
            .maximumSize(CACHE_SIZE)
            .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES)
            .build(new AuthorInfoCacheLoader()
            );

    /**
     * A failed load is not cached, so the next call for the same key goes to the database again;
     * checked loader exceptions reach the caller wrapped in ExecutionException.
     */
    public AuthorInfo getAuthorInfo(final long tenantId, final String authorId) throws ExecutionException {
        return cache.get(keyAuthorIdGenerator(tenantId, authorId));
    }

    /**
     * Tenant 42 and author "abc" give the key "T_42:A_abc".
     */
    private String keyAuthorIdGenerator(long tenantId, String authorId) {
        return new StringBuilder()
                .append(SCC_AUTHORID_KEY_TEMPLATE_T).append(tenantId)
                .append(":")
                .append(SCC_AUTHORID_KEY_TEMPLATE_A).append(authorId)
                .toString();
    }

    private final class AuthorInfoCacheLoader extends CacheLoader<String, AuthorInfo> {
        @Override
        public AuthorInfo load(String key) throws InvalidAuthorIdException, InvalidTenantException {
            Matcher authorIdMatcher = SCC_AUTHORID_PATTERN.matcher(key);
            // A negative tenant id or an empty author id produces a key the pattern rejects, which
            // ends in InvalidTenantException.
            if (authorIdMatcher.find()) {
                long tenantId = Long.parseLong(authorIdMatcher.group(1));
                String authorId = authorIdMatcher.group(2);
                AuthorInfo authorInfo = getAuthorInfo(tenantId, authorId);
                cache.put(keyAuthorIdGenerator(tenantId, authorId), authorInfo);
                return authorInfo;
            } else {
                throw new InvalidTenantException("Could not find author info for key:" + key);
            }
        }

        private AuthorInfo getAuthorInfo(final long tenantId, final String authorId) throws InvalidAuthorIdException {
            AuthorInfo authorInfo = databaseProvider.getAuthorInfoInDb(tenantId, authorId);
            // An author whose email equals "Unknown@email" in any letter case is treated as not
            // found and throws, so it never enters the cache.
            if ("Unknown@email".equalsIgnoreCase(authorInfo.getEmail())) {
                final String message = String.format("Cannot get authorInfo for authorId[%s] tenantId[%s]", authorId, tenantId);
                throw new InvalidAuthorIdException(message);
            }
            LOG.debug("authorId[{}] was not cached. Cache it.", authorId);
            return authorInfo;
        }
    }
}
