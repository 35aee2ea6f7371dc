/*
 * Lists the event sources counted per domain; each maps to the dot-separated label that
 * Utils.getEventsCounterNameForDomain puts in the type tag of the counter URI.
 */
package com.syratec.search.utils;

public enum MetricsCounterType {
    FROM_KAFKA_NEW("from.kafka.new"),
    FROM_KAFKA_UPDATE("from.kafka.update"),
    FROM_KAFKA_AUTHOR_UPDATE("from.kafka.author_update"),
    FROM_KAFKA_DELETE("from.kafka.delete"),
    FROM_KAFKA_REPLY2EMAIL("from.kafka.reply2email"),
    FROM_REST_SEARCH("from.rest.search"),
    FROM_REST_DELETE("from.rest.delete"),
    FROM_REST_DELETE_BULK("from.rest.delete_bulk");

    private String value;

    MetricsCounterType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
