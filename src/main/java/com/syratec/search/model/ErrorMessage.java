package com.syratec.search.model;

/**
 * Error body of a REST reply, written as {"error":"..."}.
 */
public class ErrorMessage {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
