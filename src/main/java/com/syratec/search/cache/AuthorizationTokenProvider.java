/*
 * Resolves a bearer token for a domain into a FreedomUser by calling the domain's auth metadata
 * service over HTTPS through Camel, and caches the result. Keys combine the domain id and the
 * token. getUserForTokenId goes through the cache, while reloadUserForTokenId fetches fresh data
 * and overwrites the entry. Entries expire three minutes after being written, up to 10,000 of
 * them, and the producer template created in init is used by every load.
 */
package com.syratec.search.cache;

import com.syratec.search.authentication.FreedomUser;
import com.syratec.search.services.DbConfigurationService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

@Component
public class AuthorizationTokenProvider {
    private static final int CACHE_TIMEOUT_MIN = 3;
    private static final int CACHE_SIZE = 10_000;
    private static final String KEY_TEMPLATE_D = "D_";
    private static final String KEY_TEMPLATE_T = "T_";
    /**
     * The domain part must be unsigned digits, while the token part may be any text, including
     * empty.
     */
    private static final String VALUE_FROM_TEMPLATE = "D_(\\d+):T_(.*)";
    private static final Pattern KEY_PATTERN = Pattern.compile(VALUE_FROM_TEMPLATE);

    final LoadingCache<String, FreedomUser> cache = CacheBuilder
            .newBuilder()
            .maximumSize(CACHE_SIZE)
            .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES)
            .build(new FreedomUserCacheLoader()
            );
    private static final String METADATA_PATH = "/appsvcs/rs/svc/auth/metadata";

    @Autowired
    DbConfigurationService dbConfigurationService;
    private ProducerTemplate camelProducer;

    @Autowired
    private CamelContext camelContext;

    @PostConstruct
    public void init() {
        // The template's endpoint cache is limited to one entry; the template must exist before
        // any load runs, which @PostConstruct ensures by running after injection.
        camelProducer = camelContext.createProducerTemplate(1);
    }

    /**
     * Loader failures are unchecked, so they reach the caller wrapped in the cache's
     * UncheckedExecutionException rather than in ExecutionException.
     */
    public FreedomUser getUserForTokenId(final String domainId, final String tokenId) throws ExecutionException {
        return cache.get(keyGenerator(domainId, tokenId));
    }

    /**
     * Skips any cached value and replaces it, so a changed user is seen at once; errors here
     * propagate directly, without cache wrapping.
     */
    public FreedomUser reloadUserForTokenId(final String domainId, final String tokenId) {
        FreedomUser freedomUser = loadFreedomUser(keyGenerator(domainId, tokenId));
        cache.put(keyGenerator(domainId, tokenId), freedomUser);
        return freedomUser;
    }

    /**
     * Domain "123" and token "abc" give "D_123:T_abc".
     */
    private String keyGenerator(String domainId, String tokenId) {
        return new StringBuilder()
                .append(KEY_TEMPLATE_D).append(domainId)
                .append(":")
                .append(KEY_TEMPLATE_T).append(tokenId)
                .toString();
    }

    private final class FreedomUserCacheLoader extends CacheLoader<String, FreedomUser> {
        @Override
        public FreedomUser load(final String key) {
            return loadFreedomUser(key);
        }
    }

    private FreedomUser loadFreedomUser(final String key) {
        Matcher matcher = KEY_PATTERN.matcher(key);
        // A domain id that is not all digits fails this match and ends in
        // UsernameNotFoundException.
        if (matcher.find()) {
            String domainId = matcher.group(1);
            String bearerTokenId = matcher.group(2);
            String domainApiHost = dbConfigurationService.getDomainApiHost(domainId);
            if (StringUtils.isBlank(domainApiHost)) {
                throw new UsernameNotFoundException("Cannot find freedom metadata url");
            }
            String freedomMetadataUrl = "https://" + domainApiHost + METADATA_PATH;
            Map<String, Object> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + bearerTokenId);
            headers.put("CamelHttpMethod", "GET");
            // Sends a GET with the token as a bearer credential; the body is null because the
            // request carries none.
            String response = camelProducer.requestBodyAndHeaders(freedomMetadataUrl, null, headers, String.class);
            // The response must be JSON with orgId and userId strings; JSONObject throws on
            // malformed text, and getString throws on missing keys.
            JSONObject json = new JSONObject(response);

            FreedomUser freedomUser = new FreedomUser(bearerTokenId, bearerTokenId);
            freedomUser.setOrgId(json.getString("orgId"));
            freedomUser.setUserId(json.getString("userId"));
            return freedomUser;
        }
        throw new UsernameNotFoundException("Key pattern was not found");
    }
}
