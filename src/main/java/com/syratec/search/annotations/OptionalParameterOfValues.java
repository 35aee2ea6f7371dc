package com.syratec.search.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark custom parameter number("param0", "param1" etc.) those ones are optional to fill
 * and restricted to a particular set of values
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface OptionalParameterOfValues {
    /**
     * Restricted set of values
     * @return Optional values
     */
    String[] values();
}
