/*
 * Checked exception that carries only a message, raised for an invalid campaign.
 */
package com.syratec.search.exceptions;

public class InvalidCampaignException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidCampaignException(String message) {
        super(message);
    }
}
