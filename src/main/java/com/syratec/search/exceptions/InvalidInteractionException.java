/*
 * Checked exception that carries only a message, raised for an invalid interaction.
 */
package com.syratec.search.exceptions;

public class InvalidInteractionException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidInteractionException(String message) {
        super(message);
    }
}
