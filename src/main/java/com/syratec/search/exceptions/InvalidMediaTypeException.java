/*
 * Checked exception that carries only a message, raised for an invalid media type.
 */
package com.syratec.search.exceptions;

public class InvalidMediaTypeException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidMediaTypeException(String message) {
        super(message);
    }
}
