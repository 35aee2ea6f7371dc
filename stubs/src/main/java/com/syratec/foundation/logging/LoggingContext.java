// Stand-in for the outside foundation library's logging context: writes to the SLF4J MDC.
package com.syratec.foundation.logging;

import org.slf4j.MDC;

/**
 * Puts per-thread values into the SLF4J MDC, under the keys named below.
 */
public final class LoggingContext {

    public enum Field {
        MSG_ID("msgId"),
        ACTION("action");

        private final String key;

        Field(String key) {
            this.key = key;
        }
    }

    private LoggingContext() {
    }

    public static void setLogContext(Field field, Object value) {
        put(field.key, value);
    }

    public static void injectInteractionContext(ILoggingInteractionContext context) {
        put("domainId", context.getDomainId());
        put("tenantId", context.getTenantId());
        put("interactionId", context.getInteractionId());
        put("mediaType", context.getMediaType());
        put("userId", context.getUserId());
    }

    public static void clearAllContext() {
        MDC.clear();
    }

    private static void put(String key, Object value) {
        if (value == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, value.toString());
        }
    }
}
