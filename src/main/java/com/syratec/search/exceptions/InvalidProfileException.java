/*
 * Checked exception that carries only a message, raised for an invalid profile.
 */
package com.syratec.search.exceptions;

public class InvalidProfileException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidProfileException(String message) {
        super(message);
    }
}
