package com.syratec.search.api;

/**
 * Body of an author change event: the new contact.
 */
public class IntrxAuthorChangeBody {
    private String contactEmail;
    private String contactFirstName;
    private String contactLastName;
    /**
     * Kept as text, so an id such as "7002" reaches the document as the string "7002".
     */
    private String contactId;

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
