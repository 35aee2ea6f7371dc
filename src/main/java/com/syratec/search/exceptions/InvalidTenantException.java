/*
 * Checked exception that carries only a message, raised for an invalid tenant.
 */
package com.syratec.search.exceptions;

public class InvalidTenantException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidTenantException(String message) {
        super(message);
    }
}
