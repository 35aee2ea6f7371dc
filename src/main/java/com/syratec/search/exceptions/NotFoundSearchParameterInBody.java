/*
 * Checked exception that carries only a message, raised when a search parameter is missing from
 * the body.
 */
package com.syratec.search.exceptions;

public class NotFoundSearchParameterInBody  extends Exception {
	
	private static final long serialVersionUID = 1L;
    
	public NotFoundSearchParameterInBody(String message) {
        super(message);
    }
}
