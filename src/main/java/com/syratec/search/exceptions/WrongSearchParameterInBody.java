/*
 * Checked exception that carries only a message, raised when the body holds a wrong search
 * parameter.
 */
package com.syratec.search.exceptions;

public class WrongSearchParameterInBody extends Exception{
	
	private static final long serialVersionUID = 1L;
    
	public WrongSearchParameterInBody(String message) {
        super(message);
    }

}
