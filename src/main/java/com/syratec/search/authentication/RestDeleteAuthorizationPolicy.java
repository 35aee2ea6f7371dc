/*
 * Camel authorization policy for delete routes. On startup it installs the delete token provider
 * as the only authentication provider, reuses the shared role-based decision manager, and requires
 * ROLE_USER. Because the provider grants that role to every user it accepts, passing
 * authentication is enough to be authorized.
 */
package com.syratec.search.authentication;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.camel.component.spring.security.SpringSecurityAccessPolicy;
import org.apache.camel.component.spring.security.SpringSecurityAuthorizationPolicy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.stereotype.Component;

/**
 * Link Search and Export via rest for authentication and authorization process
 *
 */
@Component
public class RestDeleteAuthorizationPolicy extends SpringSecurityAuthorizationPolicy {

    @Autowired
    RestDeleteAuthenticationProvider restDeleteAuthenticationProvider;

    @Autowired
    RestAccessDecisionManager restAccessDecisionManager;

    @PostConstruct
    void init() {

        // With only one provider in the ProviderManager, any rejection by that provider fails the
        // whole authentication.
        List<AuthenticationProvider> authenticationProviderList = new LinkedList<>();
        authenticationProviderList.add(restDeleteAuthenticationProvider);
        setAuthenticationManager(new ProviderManager(authenticationProviderList));

        // Takes the manager that RestAccessDecisionManager built in its own init, so this is null
        // if that init has not run yet.
        setAccessDecisionManager(restAccessDecisionManager.getAccessDecisionManager());
        // ROLE_USER is the authority the provider grants, so the RoleVoter votes to allow.
        setSpringSecurityAccessPolicy(new SpringSecurityAccessPolicy("ROLE_USER"));
    }

}
