/*
 * Timed event sources whose values fill the type tag of the timer URI built by
 * Utils.getEventsTimerNameForDomain.
 */
package com.syratec.search.utils;

public enum MetricsTimerType {
    FROM_KAFKA("from.kafka.new"),
    FROM_REST_SEARCH("from.rest.search"),
    FROM_REST_DELETE("from.rest.delete"),
    FROM_REST_DELETE_BULK("from.rest.delete_bulk");

    private String value;

    MetricsTimerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
