/*
 * Checked exception that carries only a message, raised for an invalid skill.
 */
package com.syratec.search.exceptions;

public class InvalidSkillException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidSkillException(String message) {
        super(message);
    }
}
