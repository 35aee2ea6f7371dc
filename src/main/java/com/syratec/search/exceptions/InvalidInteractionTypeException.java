/*
 * Checked exception that carries only a message, raised for an invalid interaction type value.
 */
package com.syratec.search.exceptions;

public class InvalidInteractionTypeException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidInteractionTypeException(String message) {
        super(message);
    }
}
