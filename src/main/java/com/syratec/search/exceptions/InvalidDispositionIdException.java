/*
 * Checked exception that carries only a message, raised for an invalid disposition id.
 */
package com.syratec.search.exceptions;

public class InvalidDispositionIdException extends Exception{
	
	  private static final long serialVersionUID = 1L;

	    public InvalidDispositionIdException(String message) {
	        super(message);
	    }

}
