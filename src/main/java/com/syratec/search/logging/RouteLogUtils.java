/*
 * Offers two ways to log from Camel routes. One builds "log:" endpoint URIs at a chosen level,
 * which can be returned for use in routes or sent the whole exchange through the ProducerTemplate.
 * The other writes single lines through a caller's SLF4J logger, prefixed with
 * LogExchangeFormatter's context info. Each level-named method is a thin wrapper over
 * formatLogEndpoint, logExchange or the matching logger level.
 */
package com.syratec.search.logging;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.slf4j.Logger;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RouteLogUtils {

    /**
     * Supplies the domain, interaction, request, operation and action prefix used by the direct
     * logger methods below.
     */
    @Autowired
    private LogExchangeFormatter logFormatter;

    @Autowired
    ProducerTemplate producerTemplate;

    private static final String LOG_TEMPLATE = "log:";
    private static final String LOG_TEMPLATE_PARAMS1 = "?level=";
    /**
     * Every endpoint built here logs both the body and the headers of the exchange.
     */
    private static final String LOG_TEMPLATE_PARAMS2 = "&showBody=true&showHeaders=true";

    public String getErrorLogEndpoint(String loggingCategory) {
        return formatLogEndpoint(loggingCategory, Level.ERROR);
    }

    public String getWarnLogEndpoint(String loggingCategory) {
        return formatLogEndpoint(loggingCategory, Level.WARN);
    }

    public String getInfoLogEndpoint(String loggingCategory) {
        return formatLogEndpoint(loggingCategory, Level.INFO);
    }

    public String getDebugLogEndpoint(String loggingCategory) {
        return formatLogEndpoint(loggingCategory, Level.DEBUG);
    }

    public String getTraceLogEndpoint(String loggingCategory) {
        return formatLogEndpoint(loggingCategory, Level.TRACE);
    }

    public void logExchangeError(CamelContext context, Exchange exchange, String loggingCategory) {
        logExchange(context, exchange, loggingCategory, Level.ERROR);
    }

    public void logExchangeWarn(CamelContext context, Exchange exchange, String loggingCategory) {
        logExchange(context, exchange, loggingCategory, Level.WARN);
    }

    public void logExchangeInfo(CamelContext context, Exchange exchange, String loggingCategory) {
        logExchange(context, exchange, loggingCategory, Level.INFO);
    }

    public void logExchangeDebug(CamelContext context, Exchange exchange, String loggingCategory) {
        logExchange(context, exchange, loggingCategory, Level.DEBUG);
    }

    public void logExchangeTrace(CamelContext context, Exchange exchange, String loggingCategory) {
        logExchange(context, exchange, loggingCategory, Level.TRACE);
    }

    public void error(Logger logger, Exchange exchange, String message, Object... arguments) {
        // The context prefix is joined in front of the message format string, and SLF4J then fills
        // the placeholders from the arguments.
        logger.error(logFormatter.getContextInfo(exchange) + message, arguments);
    }

    public void warn(Logger logger, Exchange exchange, String message, Object... arguments) {
        logger.warn(logFormatter.getContextInfo(exchange) + message, arguments);
    }

    public void info(Logger logger, Exchange exchange, String message, Object... arguments) {
        logger.info(logFormatter.getContextInfo(exchange) + message, arguments);
    }

    public void debug(Logger logger, Exchange exchange, String message, Object... arguments) {
        logger.debug(logFormatter.getContextInfo(exchange) + message, arguments);
    }

    public void trace(Logger logger, Exchange exchange, String message, Object... arguments) {
        logger.trace(logFormatter.getContextInfo(exchange) + message, arguments);
    }

    private void logExchange(CamelContext context, Exchange exchange, String loggingCategory, Level level) {
        // The same exchange object is sent synchronously to the log endpoint, so that endpoint
        // sees its current body and headers.
        producerTemplate.send(formatLogEndpoint(loggingCategory, level), exchange);
    }

    /**
     * Example: category "search.audit" at WARN gives
     * "log:search.audit?level=WARN&showBody=true&showHeaders=true"; SLF4J's Level prints its
     * upper-case name.
     */
    private String formatLogEndpoint(String loggingCategory, Level level) {
        return LOG_TEMPLATE + loggingCategory + LOG_TEMPLATE_PARAMS1 + level.toString() + LOG_TEMPLATE_PARAMS2;
    }

}
