// Stand-in for the outside email service API's attachment reference model.
package com.syratec.services.email.api.models;

public class AttachmentInfo {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
