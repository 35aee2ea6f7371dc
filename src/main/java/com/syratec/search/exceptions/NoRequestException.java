/*
 * Checked exception that carries only a message, raised when no request is given.
 */
package com.syratec.search.exceptions;

public class NoRequestException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public NoRequestException(String message) {
        super(message);
    }
}
