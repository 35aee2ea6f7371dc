/*
 * Static helpers used around Camel routes: checking request values (sort field names, time zone
 * IDs, email-like tokens), marking an Exchange as a 400 error, joining collections, reflecting
 * over annotated fields, escaping query text and building Micrometer metric URIs per domain. The
 * two reflection caches are keyed by class name plus annotation name, are filled on first lookup
 * and are never cleared. The set of sortable field names is built from the field cache when the
 * class loads.
 */
package com.syratec.search.utils;

import com.syratec.search.annotations.ElasticSearchSortByField;
import com.syratec.search.model.ErrorMessage;
import com.syratec.search.model.InteractionBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.camel.Exchange;
import org.apache.commons.lang3.StringUtils;

public class Utils {

    /**
     * Cache for getAllFieldsWithAnnotation; later calls return the same cached list instance.
     */
    private final static Map<String, List<Field>> annotatedFieldsMap = new ConcurrentHashMap<>();
    private final static Map<String, List<String>> fieldNamesMap = new ConcurrentHashMap<>();

    private final static String EMAIL_PATTERN_TEMPLATE = "^[a-zA-Z0-9_+&*-]+(?:\\."+ "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
    private final static Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_PATTERN_TEMPLATE);

    /**
     * Built once from the JDK's known IDs; lookups are exact and case-sensitive, so "UTC" passes
     * but "utc" does not.
     */
    private final static Set<String> TIMEZONES = new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs()));

    // All interaction fields with annotation "ElasticSearchSortByField"; must be initialized after annotatedFieldsMap
    private final static Set<String> interactionBaseFieldNames = Utils.getAllFieldsWithAnnotation(InteractionBase.class, ElasticSearchSortByField.class)
            .stream()
            .map(Field::getName)
            .collect(Collectors.toSet());

    private Utils() {
    }

    public static boolean isInteractionBaseFieldName(String fieldName) {
        return interactionBaseFieldNames.contains(fieldName);
    }

    public static boolean isValidTimezone(String timezone) {
        return TIMEZONES.contains(timezone);
    }

    public static boolean isErrorResponse(final Exchange exchange) {
        Object header = exchange.getIn().getHeader(Exchange.HTTP_RESPONSE_CODE);
        // Only an Integer header equal to 400 counts; a header holding the String "400", or any
        // other code, returns false.
        return header != null && header.equals(HttpURLConnection.HTTP_BAD_REQUEST);
    }

    public static void setErrorResponse(final Exchange exchange, final String errorMsg) {
        exchange.getIn().setHeader(Exchange.HTTP_RESPONSE_TEXT, errorMsg);
        exchange.getIn().setHeader(Exchange.HTTP_RESPONSE_CODE, HttpURLConnection.HTTP_BAD_REQUEST);
    }

    public static void setErrorResponseInBody(final Exchange exchange, final String error) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setError(error);

        // Replaces the body with the ErrorMessage serialized as JSON, whereas setErrorResponse
        // leaves the body alone and puts the text in a header.
        exchange.getIn().setBody(UriUtils.serializeToJson(errorMessage));
        exchange.getIn().setHeader(Exchange.HTTP_RESPONSE_CODE, HttpURLConnection.HTTP_BAD_REQUEST);
    }

    public static <T,R> String getStringForSet(final Collection<T> collection, Function<? super T, ? extends R> mapper) {
        // Null and empty input both yield an empty string.
        if (collection == null || collection.isEmpty()) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();
        collection.stream().map(mapper).forEach(item -> {
            // A comma is added only once the builder holds text, so an item that renders as empty
            // adds no separator; for items "" and "b" the result is "b". Null items render as
            // "null".
            if (strBuilder.length() > 0) {
                strBuilder.append(',');
            }
            strBuilder.append(item);
        });

        return strBuilder.toString();
    }

    public static List<Field> getAllFieldsWithAnnotation(final Class<?> clazz, final Class<? extends Annotation> annotationClass) {
        String key = clazz.getName()+annotationClass.getName();
        // The check and the later put are separate steps, so concurrent first calls may each scan
        // the class and store equal lists.
        if (annotatedFieldsMap.containsKey(key)) {
            return annotatedFieldsMap.get(key);
        }

        List<Field> fields = getAllClassFields(clazz);
        List<Field> fieldsWithAnnotation = new ArrayList<>();

        for (Field field : fields) {
            if (field.isAnnotationPresent(annotationClass)) {
                fieldsWithAnnotation.add(field);
            }
        }

        annotatedFieldsMap.put(key, fieldsWithAnnotation);

        return fieldsWithAnnotation;
    }

    public static List<String> getFieldNames(final Class<?> clazz, final Class<? extends Annotation> annotationClass) {
        String key = clazz.getName()+annotationClass.getName();
        if (fieldNamesMap.containsKey(key)) {
            return fieldNamesMap.get(key);
        }

        List<String> fieldNames = getAllFieldsWithAnnotation(clazz, annotationClass)
                .stream().map(Field::getName).collect(Collectors.toList());

        fieldNamesMap.put(key, fieldNames);

        return fieldNames;
    }

    public static List<Field> getAllClassFields(final Class<?> clazz) {
        List<Field> fields = new ArrayList<>();

        // Walks from the given class up through its superclasses, stopping before Object, so the
        // fields of the class itself come first and private fields of parents are included.
        for (Class<?> clazzLocal = clazz; clazzLocal != Object.class; clazzLocal = clazzLocal.getSuperclass()) {
            fields.addAll(Arrays.asList(clazzLocal.getDeclaredFields()));
        }

        return fields;
    }

    public static String escape(final String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Puts a backslash before each of these ten characters; for example "a:b/c" becomes
            // "a\:b\/c". A null input throws NullPointerException.
            if (c == '?' || c == '!' || c == ':' || c == '^' || c == '[' || c == ']' || c == '{' || c == '}' || c == '&' || c == '/') {
                sb.append('\\');
            }
            sb.append(c);
        }

        return sb.toString();
    }

    public static boolean containsEmail(final String value) {
        // Splits on single spaces only, and each token must match the pattern as a whole, so a
        // token with a trailing comma or wrapped in brackets does not count.
        String[] parts = value.split(" ");
        for (String part : parts) {
            if (EMAIL_PATTERN.matcher(part).matches()) {
                return true;
            }
        }

        return false;
    }

    public static String getEventsCounterNameForDomain(String domainValue, final MetricsCounterType metricsCounterType) {
        if (StringUtils.isBlank(domainValue)) {
            // A blank domain is reported as "-1", so such events all fall under one tag value.
            domainValue = "-1";
        }

        // For domain "42" and FROM_REST_SEARCH this gives
        // "micrometer:counter:events.counter?tags=type=from.rest.search,domain=42".
        return String.format("%s?tags=type=%s,domain=%s",
                Constants.MICROMETER_COUNTER_TYPE,
                metricsCounterType.getValue(),
                domainValue
        );
    }

    public static String getEventsTimerNameForDomain(String domainValue,
                                                     final MetricsTimerType metricsTimerType,
                                                     final MetricsTimerAction metricsTimerAction) {
        if (StringUtils.isBlank(domainValue)) {
            domainValue = "-1";
        }

        // For a blank domain, FROM_KAFKA and ACTION_START this gives
        // "micrometer:timer:events.timer?action=start&tags=type=from.kafka.new,domain=-1".
        return String.format("%s?action=%s&tags=type=%s,domain=%s",
                Constants.MICROMETER_TIMER_TYPE,
                metricsTimerAction.getValue(),
                metricsTimerType.getValue(),
                domainValue
        );
    }
}
