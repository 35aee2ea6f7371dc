/*
 * Names of the Elasticsearch analyzers used by this code.
 */
package com.syratec.search.constants;

public class ElasticAnalyzerNames  {

    public static final String UAX_URL_EMAIL_ANALYZER = "uax_url_email_analyzer";
    public static final String EMAIL_ANALYZER = "email_analyzer";
    public static final String STANDARD_ANALYZER_WITH_DOT_SEPARATOR = "standard_analyzer_with_dot_separator";

    /**
     * The private constructor prevents instances of this constants holder.
     */
    private ElasticAnalyzerNames(){}
}
