/*
 * Holds an author's email, first name and last name as three independent strings with no checks;
 * each is null until set. InteractionUpdateForIntrxAuthorChangeEvent carries the same three values
 * under the same names for an author change.
 */
package com.syratec.search.model.db;

/**
 * Name and email of an interaction's author, read from the database.
 */
public class AuthorInfo {
    private String email;
    private String firstName;
    private String lastName;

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
}
