/*
 * Checked exception that carries only a message, raised for an invalid group.
 */
package com.syratec.search.exceptions;

public class InvalidGroupException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidGroupException(String message) {
        super(message);
    }
}
