/*
 * Builds a full index request that writes the set interaction as a JSON document under its own id,
 * replacing any document that already has that id. The interaction must be set before
 * createRequest or toString is called.
 */
package com.syratec.search.builders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.model.InteractionBase;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.json.JSONObject;

public class ElasticAddToIndexRequestBuilder implements IElasticRequest{
    /**
     * Shared by all instances. Default typing makes Jackson add type information for values
     * declared as Object or as abstract types.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().enableDefaultTyping();
    private InteractionBase interaction;

    public InteractionBase getInteraction() {
        return interaction;
    }

    public void setInteraction(final InteractionBase interaction) {
        this.interaction = interaction;
    }

    @Override
    public DocWriteRequest<?> createRequest(final String indexName) {
        return new IndexRequest(indexName)
                .id(interaction.getId())
                .source(serializeToJson(interaction), XContentType.JSON);
    }

    private static String serializeToJson(final Object object) {
        // Jackson first turns the object into a plain map following its property rules, and
        // org.json then renders that map as the JSON source string.
        @SuppressWarnings("unchecked")final Map<String, Object> map = MAPPER.convertValue(object, HashMap.class);
        return new JSONObject(map).toString();
    }

    @Override
    public String toString() {
        return "[interaction id=" + interaction.getId() + "]";
    }

}
