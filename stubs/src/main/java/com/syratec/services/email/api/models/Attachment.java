// Stand-in for the outside email service API's attachment model.
package com.syratec.services.email.api.models;

public class Attachment {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
