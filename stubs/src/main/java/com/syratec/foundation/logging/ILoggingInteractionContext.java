// Stand-in for the outside foundation library's interaction logging context.
package com.syratec.foundation.logging;

/**
 * The interaction a log line belongs to; a null value is left out of the log context.
 */
public interface ILoggingInteractionContext {
    Long getDomainId();

    Long getTenantId();

    String getInteractionId();

    Integer getMediaType();

    String getUserId();
}
