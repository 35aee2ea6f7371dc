/*
 * Maps a raw key-value map onto the sanitized-email model with Jackson, matching map keys to that
 * class's properties.
 */
package com.syratec.search.converters;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.search.model.InteractionBase;
import com.syratec.search.model.InteractionEmailWithSanitizedData;

import java.util.Map;

public class MapToInteractionEmailConverter {

    /**
     * A single mapper shared by all calls; Jackson's ObjectMapper can be used across threads once
     * configured.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    private MapToInteractionEmailConverter() {
        // not called
    }

    public static InteractionBase convert(Map<String, Object> map) {
        // convertValue throws IllegalArgumentException when a value cannot be mapped onto the
        // target property.
        return objectMapper.convertValue(map, InteractionEmailWithSanitizedData.class);
    }
}
