/*
 * Chooses the interaction model for a raw map by its "mediatype" entry. Only 2000 is converted, as
 * an email; any other value raises InvalidMediaTypeException.
 */
package com.syratec.search.converters;

import com.syratec.search.exceptions.InvalidMediaTypeException;
import com.syratec.search.model.InteractionBase;

import java.util.Map;

public class MapToInteractionBaseConverter {

    private MapToInteractionBaseConverter() {
        // not called
    }

    public static InteractionBase convert(Map<String, Object> map) throws InvalidMediaTypeException {
        // toString() lets both the number 2000 and the string "2000" match. A missing key defaults
        // to 0 and fails.
        if ("2000".equals(map.getOrDefault("mediatype", 0).toString())) {
            return MapToInteractionEmailConverter.convert(map);
        } else {
            throw new InvalidMediaTypeException("No converter for mediatype: " + map.getOrDefault("mediatype", "0"));
        }
    }
}
