/*
 * Holds the new author's email, names and contact id, all strings and null until set. The
 * author-change tests expect these values in the document's email, firstName, lastName and
 * five9ContactId fields, which IntrxAuthorChangeBody sends as contactEmail, contactFirstName,
 * contactLastName and contactId.
 */
package com.syratec.search.model;

/**
 * Carries the new author's contact fields under the names of the indexed InteractionBase fields.
 */
public class InteractionUpdateForIntrxAuthorChangeEvent implements IInteractionUpdate {
    private String email;
    private String firstName;
    private String lastName;
    private String five9ContactId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFive9ContactId() {
        return five9ContactId;
    }

    public void setFive9ContactId(String five9ContactId) {
        this.five9ContactId = five9ContactId;
    }
}
