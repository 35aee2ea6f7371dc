/*
 * Checked exception that carries only a message, raised for an invalid SccUser id.
 */
package com.syratec.search.exceptions;

public class InvalidSccUserIdException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidSccUserIdException(String message) {
        super(message);
    }
}
