/*
 * Builds one affirmative-based access decision manager backed by a single role voter once Spring
 * has injected the bean, and hands it to the REST authorization policies that share this
 * component. With affirmative voting, a single granting voter is enough, so access depends only on
 * whether the user holds the role that is asked for.
 */
package com.syratec.search.authentication;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.stereotype.Component;

/**
 * Access decision manager for cross-application identities
 *
 */
@Component
public class RestAccessDecisionManager {

    final List<AccessDecisionVoter<? extends Object>> decisionVoters = new ArrayList<>();

    AccessDecisionManager accessDecisionManager;

    @PostConstruct
    void init(){
        // The voter must be added before AffirmativeBased is built, because its constructor
        // rejects an empty voter list.
        decisionVoters.add(new RoleVoter());
        accessDecisionManager = new AffirmativeBased(decisionVoters);
    }

    /**
     * Returns null until init has run after construction.
     */
    public AccessDecisionManager getAccessDecisionManager() {
        return accessDecisionManager;
    }
}
