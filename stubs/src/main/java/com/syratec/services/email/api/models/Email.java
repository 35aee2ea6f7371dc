// Stand-in for the outside email service API's email list item model.
package com.syratec.services.email.api.models;

public class Email {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
