/*
 * Checked exception that carries only a message, raised for an invalid Elasticsearch
 * configuration.
 */
package com.syratec.search.exceptions;

public class InvalidElasticConfigException extends Exception {
  
    private static final long serialVersionUID = 1L;
    
    public InvalidElasticConfigException(String message) {
        super(message);
    }
}
