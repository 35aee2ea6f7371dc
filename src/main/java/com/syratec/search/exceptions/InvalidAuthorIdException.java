/*
 * Checked exception that carries only a message, raised for an invalid author id.
 */
package com.syratec.search.exceptions;

public class InvalidAuthorIdException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidAuthorIdException(String message) {
        super(message);
    }
}
