// Stand-in for the outside email service API's content location model.
package com.syratec.services.email.api.models;

public class ContentUris {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
