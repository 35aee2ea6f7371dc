// Stand-in for the outside email service API's contact model.
package com.syratec.services.email.api.models;

public class LegacyUserContact implements Contact {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
