/*
 * Start and stop actions whose values fill the action parameter of the timer URI built by
 * Utils.getEventsTimerNameForDomain.
 */
package com.syratec.search.utils;

public enum MetricsTimerAction {
    ACTION_START("start"),
    ACTION_STOP("stop");

    private String value;

    MetricsTimerAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
