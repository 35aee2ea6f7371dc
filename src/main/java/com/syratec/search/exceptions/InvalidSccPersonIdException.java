/*
 * Checked exception that carries only a message, raised for an invalid SccPerson id.
 */
package com.syratec.search.exceptions;

public class InvalidSccPersonIdException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidSccPersonIdException(String message) {
        super(message);
    }
}
