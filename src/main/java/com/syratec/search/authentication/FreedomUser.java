package com.syratec.search.authentication;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

/**
 * A bearer token together with the organisation (domain) and user that the sign-in service
 * reports for it. Built unauthenticated, so the providers check it.
 */
public class FreedomUser extends UsernamePasswordAuthenticationToken {
    private String orgId;
    private String userId;

    public FreedomUser(String principal, String credentials) {
        super(principal, credentials);
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
