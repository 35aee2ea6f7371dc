/*
 * Authenticates search calls whose token is a FreedomUser carrying an org id and a user id, with a
 * bearer token id as credentials. retrieveUser wraps principal and credentials in a ROLE_USER
 * user. additionalAuthenticationChecks then asks AuthorizationTokenProvider which user the bearer
 * token belongs to and checks that the org id and user id match. On a mismatch it reloads once and
 * checks again, and every failure surfaces as UsernameNotFoundException.
 */
package com.syratec.search.authentication;

import com.syratec.search.cache.AuthorizationTokenProvider;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * Link Search and Export via rest for authentication and authorization process
 *
 */

@Component
public class RestSearchAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    private static final Logger LOG = LoggerFactory.getLogger(RestSearchAuthenticationProvider.class);

    @Autowired
    AuthorizationTokenProvider authorizationTokenProvider;

    @Override
    protected void additionalAuthenticationChecks(final UserDetails userDetails,
                                                  final UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken) {
        // The credentials carry the bearer token id, and an empty id is rejected before any lookup
        // is made.
        String bearerTokenId = usernamePasswordAuthenticationToken.getCredentials().toString();
        if (bearerTokenId.isEmpty()) {
            throw new UsernameNotFoundException("Cannot find user authentication token");
        }

        // The cast throws ClassCastException unless the route built the token as a FreedomUser.
        FreedomUser authenticatingFreedomUser = (FreedomUser)usernamePasswordAuthenticationToken;
        FreedomUser actualFreedomUser;
        try {
            // The lookup is keyed by the claimed org id together with the token id.
            actualFreedomUser = authorizationTokenProvider.getUserForTokenId(authenticatingFreedomUser.getOrgId(), bearerTokenId);
            // Both ids must match. For example, if the token claims org 7 and user 12 but the
            // lookup returns org 7 and user 13, the code fetches again through
            // reloadUserForTokenId, and rejects only if the reloaded user also differs.
            if (!authenticatingFreedomUser.getOrgId().equals(actualFreedomUser.getOrgId())
                || !authenticatingFreedomUser.getUserId().equals(actualFreedomUser.getUserId())) {
                actualFreedomUser = authorizationTokenProvider.reloadUserForTokenId(authenticatingFreedomUser.getOrgId(), bearerTokenId);
                if (!authenticatingFreedomUser.getOrgId().equals(actualFreedomUser.getOrgId())
                    || !authenticatingFreedomUser.getUserId().equals(actualFreedomUser.getUserId())) {
                    throw new UsernameNotFoundException("User authentication information is not correct");
                }
            }

        } catch (ExecutionException e) {
            // A lookup failure is logged with its stack trace and reported as an authentication
            // failure rather than passed on as a checked exception.
            LOG.error("Exception", e);
            throw new UsernameNotFoundException("Cannot get metadata from Freedom");
        }
    }

    @Override
    protected UserDetails retrieveUser(final String userName,
                                       final UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken) {
        // Builds an enabled ROLE_USER user straight from the request token, so acceptance is
        // decided only by the token checks in additionalAuthenticationChecks.
        return new User(usernamePasswordAuthenticationToken.getPrincipal().toString(),
                        usernamePasswordAuthenticationToken.getCredentials().toString(),
                        true,
                        true,
                        true,
                        true,
                        AuthorityUtils.createAuthorityList("ROLE_USER"));
    }
}
