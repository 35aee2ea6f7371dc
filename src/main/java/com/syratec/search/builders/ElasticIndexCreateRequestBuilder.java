package com.syratec.search.builders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.search.annotations.ElasticSearchDisableIndexField;
import com.syratec.search.annotations.ElasticSearchEmailTokenizerField;
import com.syratec.search.annotations.ElasticSearchStdTokenizerWithDotSeparatorField;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.utils.Utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.client.indices.CreateIndexRequest;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 *  Elasticsearch supports filters to analyze and normalize the tokens before they are indexed and a tokenizer
 *  to break a string into individual tokens or terms.
 *  This implementation creates analyzers, filters, mappings  for the particular fields of InteractionEmailWithSanitizedData object
 *  which will allow to search all interactions by particular email addresses
 *
 */
@SuppressWarnings("unchecked")
@Component
public class ElasticIndexCreateRequestBuilder {

    /**
     * Becomes index.max_result_window, so from plus size of any search on this index cannot exceed
     * this value, 200 by default.
     */
    @Value("${app.services.search.elastic.maxSearchResult:200}")
    private int maxSearchResult;

    /**
     * With preserve_original, pattern_capture keeps the whole token and adds each captured part:
     * "report.final" indexes as "report.final", "report" and "final". The email filter splits at
     * both dots and @, after uax_url_email has kept the address as one token.
     */
    private static final String ANALYSIS = ""
            + "{\n"
            + "    \"analyzer\":{\n"
            + "      \"email_analyzer\": {\n"
            + "        \"tokenizer\": \"uax_url_email\",\n"
            + "        \"filter\": [\n"
            + "          \"lowercase\",\n"
            + "          \"dot_and_dog_separator_filter\"\n"
            + "        ]\n"
            + "      },\n"
            + "      \"uax_url_email_analyzer\": {\n"
            + "        \"tokenizer\": \"uax_url_email\",\n"
            + "        \"filter\": [\n"
            + "          \"lowercase\"\n"
            + "        ]\n"
            + "      },\n"
            + "      \"standard_analyzer_with_dot_separator\":{\n"
            + "        \"tokenizer\": \"standard\",\n"
            + "        \"filter\": [\n"
            + "          \"lowercase\",\n"
            + "          \"dot_separator_filter\"\n"
            + "        ]\n"
            + "      }\n"
            + "    },\n"
            + "    \"filter\" : {\n"
            + "      \"dot_separator_filter\" : {\n"
            + "         \"type\": \"pattern_capture\",\n"
            + "        \"patterns\": [\n"
            + "          \"([^.]+)\"\n"
            + "        ],\n"
            + "        \"preserve_original\" : true\n"
            + "      },\n"
            + "      \"dot_and_dog_separator_filter\" : {\n"
            + "         \"type\": \"pattern_capture\",\n"
            + "        \"patterns\": [\n"
            + "          \"([^.@]+)\"\n"
            + "        ],\n"
            + "        \"preserve_original\" : true\n"
            + "      }\n"
            + "   }\n"
            + "  }";

    /**
     * Creates index with mappings and settings for elastic cloud service
     *
     * @param indexName index name
     * @return create Request
     */
    public CreateIndexRequest createIndex(final String indexName) throws IOException {
        // Every analyzer named in the mappings must be defined in these settings, or Elasticsearch
        // rejects the index creation.
        CreateIndexRequest createIndexRequest = new CreateIndexRequest(indexName);
        createIndexRequest.mapping(createMappings());
        createIndexRequest.settings(createSettings());

        return createIndexRequest;
    }

    /**
     * Create mapping for index
     * The search should be declared with some protected/disabled fields that won't take part in a search
     * The email tokenizer field and dot separator fields are declared for search functionality
     * @return mapping
     */
    private Map<String, Object> createMappings() {
        Map<String, Object> properties = new HashMap<>();

        // All three passes write into one map keyed by field name. A field carrying several of
        // these annotations keeps the entry written last, so disabled wins over both tokenizers
        // and dot separator wins over email.
        putTokenizer(properties, "email_analyzer", ElasticSearchEmailTokenizerField.class);

        putTokenizer(
                properties,
                "standard_analyzer_with_dot_separator",
                ElasticSearchStdTokenizerWithDotSeparatorField.class);

        //Protects(disables indexing for this fields to improve indexing performance) fields those ones shouldn't be indexed
        Map<String, Object> disableIndexFieldProperties = Collections.singletonMap("enabled", false);
        // With enabled false, the value stays in _source but is not parsed or indexed, so it
        // cannot be searched.
        List<Field> disableIndexFields = Utils.getAllFieldsWithAnnotation(InteractionEmailWithSanitizedData.class,
                                                                    ElasticSearchDisableIndexField.class);
        for (Field field : disableIndexFields) {
            properties.putAll(Collections.singletonMap(field.getName(), disableIndexFieldProperties));
        }
        return Collections.singletonMap("properties", properties);
    }

    /**
     * Single field tokenizer
     * @param properties already generated properties
     * @param analyzerName analyzer name
     * @param annotationClass annotation to lookup for
     * @return tokenizer Field properties
     */
    private Map<String, Object> putTokenizer(
            final Map<String, Object> properties,
            final String analyzerName,
            final Class<? extends Annotation> annotationClass) {

        // This one map is shared as the value of every matching field, e.g.
        // {"type":"text","analyzer":"email_analyzer"}.
        Map<String, Object> tokenizerFieldProperties = new HashMap<>();

        tokenizerFieldProperties.put("type", "text");
        tokenizerFieldProperties.put("analyzer", analyzerName);

        // Mapping keys are the Java field names read from InteractionEmailWithSanitizedData, so
        // renaming a field renames the index field.
        List<Field> tokenizerFields = Utils.getAllFieldsWithAnnotation(InteractionEmailWithSanitizedData.class,
                                                                 annotationClass);

        for (Field field : tokenizerFields) {
            properties.putAll(Collections.singletonMap(field.getName(), tokenizerFieldProperties));
        }
        return properties;
    }

    /**
     * Filter, tokenizer, analyzer
     * @return settings
     */
    private Map<String, Object> createSettings() throws IOException {
        Map<String, Object> settings = new HashMap<>();
        // A malformed ANALYSIS string surfaces here as an IOException from createIndex, not when
        // the class loads.
        settings.put("analysis",
                     new ObjectMapper().readValue(ANALYSIS, Map.class));
        settings.put("index.max_result_window", maxSearchResult);
        return settings;
    }
}
