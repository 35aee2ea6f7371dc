package com.syratec.search.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark fields that will be tokenized by the following way: standard tokenizer and
 * dot separator using pattern capture token filter
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ElasticSearchStdTokenizerWithDotSeparatorField {

}
