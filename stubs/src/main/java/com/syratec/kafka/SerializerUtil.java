// Stand-in for the outside Kafka utility library's event serializer: JSON through Jackson.
package com.syratec.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.UncheckedIOException;

public final class SerializerUtil {
    // bodies without fields (NewBody, Reply2EmailBody) are written as {} with their class
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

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
