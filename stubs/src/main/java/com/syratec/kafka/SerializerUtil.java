// Stand-in for the outside Kafka utility library's event serializer: JSON through Jackson.
package com.syratec.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

public final class SerializerUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SerializerUtil() {
    }

    /**
     * The event as JSON text; the event's own Jackson annotations decide its form.
     */
    public static String serialize(Object event) {
        try {
            return MAPPER.writeValueAsString(event);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
