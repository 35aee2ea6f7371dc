/*
 * Authenticates delete calls by comparing the incoming token's username with a configured delete
 * token. Spring's template first calls retrieveUser, which wraps the token's principal and
 * credentials in a ROLE_USER user without any lookup. It then calls
 * additionalAuthenticationChecks, which accepts only when the configured token is non-empty and
 * equal to that username.
 */
package com.syratec.search.authentication;

import org.springframework.beans.factory.annotation.Value;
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
public class RestDeleteAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    /**
     * Defaults to an empty string when the property is missing, and an empty value makes every
     * delete authentication fail.
     */
    @Value("${app.services.search.rest.deleteToken:}")
    private String restApiDeleteToken;

    @Override
    protected void additionalAuthenticationChecks(final UserDetails userDetails,
                                                  final UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken) {
        // Rejecting an empty configured token first keeps an empty principal from matching an
        // empty setting.
        if (restApiDeleteToken.isEmpty()) {
            throw new UsernameNotFoundException("Cannot find authentication token");
        }
        // Compares the principal, not the credentials, so a request with principal "abc" passes
        // only when the property is also "abc".
        if (!restApiDeleteToken.equals(userDetails.getUsername())) {
            throw new UsernameNotFoundException("Authentication token is not correct");
        }
    }

    @Override
    protected UserDetails retrieveUser(final String userName,
                                       final UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken) {
        // The four true flags mark the account as enabled, unexpired, unlocked and with valid
        // credentials, so the template's status checks pass and the decision rests entirely on
        // additionalAuthenticationChecks.
        return new User(usernamePasswordAuthenticationToken.getPrincipal().toString(),
                        usernamePasswordAuthenticationToken.getCredentials().toString(),
                        true,
                        true,
                        true,
                        true,
                        AuthorityUtils.createAuthorityList("ROLE_USER"));
    }
}
