/*
 * Checked exception that carries only a message, raised for an invalid domain.
 */
package com.syratec.search.exceptions;

public class InvalidDomainException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidDomainException(String message) {
        super(message);
    }
}
