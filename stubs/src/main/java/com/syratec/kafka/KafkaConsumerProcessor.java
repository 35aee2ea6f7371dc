// Stand-in for the outside Kafka utility library's consumer processor: reads a JSON message into its class.
package com.syratec.kafka;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * Replaces the in-body (JSON text or bytes) with the object of the given class it describes.
 */
public class KafkaConsumerProcessor implements Processor {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<?> type;

    public KafkaConsumerProcessor(Class<?> type) {
        this.type = type;
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        String json = exchange.getIn().getBody(String.class);
        exchange.getIn().setBody(MAPPER.readValue(json, type));
    }
}
