/*
 * Converts the incoming REST search request into the body sent to the search engine. Most fields
 * are copied as they are. The campaign, skill and disposition id lists are parsed from strings
 * into Long values, and a null list among them becomes an empty list.
 */
package com.syratec.search.converters;

import com.syratec.search.model.RestSearchRequestBody;
import com.syratec.search.model.SearchEngineRequestBody;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class RestToSearchRequestParametersConverter {

    /**
     * Builds a fresh engine body on each call and only reads from the REST body.
     */
    public SearchEngineRequestBody convert(RestSearchRequestBody restSearchRequestBody) {
        SearchEngineRequestBody searchEngineRequestBody = new SearchEngineRequestBody();

        searchEngineRequestBody.setAttachment(restSearchRequestBody.getAttachment());
        searchEngineRequestBody.setBody(restSearchRequestBody.getBody());
        searchEngineRequestBody.setCustomFrom(restSearchRequestBody.getCustomFrom());
        searchEngineRequestBody.setCustomTo(restSearchRequestBody.getCustomTo());
        searchEngineRequestBody.setDisposition(restSearchRequestBody.getDisposition());
        searchEngineRequestBody.setEmailAddress(restSearchRequestBody.getEmailAddress());
        searchEngineRequestBody.setFieldConditional(restSearchRequestBody.getFieldConditional());
        searchEngineRequestBody.setFilenamePattern(restSearchRequestBody.getFilenamePattern());
        searchEngineRequestBody.setFirstName(restSearchRequestBody.getFirstName());
        searchEngineRequestBody.setLastName(restSearchRequestBody.getLastName());
        searchEngineRequestBody.setMediaType(restSearchRequestBody.getMediaType());
        searchEngineRequestBody.setQueued(restSearchRequestBody.getQueued());
        searchEngineRequestBody.setReply(restSearchRequestBody.getReply());
        searchEngineRequestBody.setSubject(restSearchRequestBody.getSubject());
        searchEngineRequestBody.setTimeReceived(restSearchRequestBody.getTimeReceived());
        searchEngineRequestBody.setDispositionType(restSearchRequestBody.getDispositionType());
        searchEngineRequestBody.setMultiTextSearch(restSearchRequestBody.getMultiTextSearch());

        // string ids become Long ids
        searchEngineRequestBody.setCampaigns(convertList(restSearchRequestBody.getCampaigns()));
        searchEngineRequestBody.setSkills(convertList(restSearchRequestBody.getSkills()));
        searchEngineRequestBody.setDispositions(convertList(restSearchRequestBody.getDispositions()));

        searchEngineRequestBody.setAttributes(restSearchRequestBody.getAttributes());
        searchEngineRequestBody.setTimezone(restSearchRequestBody.getTimezone());
        searchEngineRequestBody.setSort(restSearchRequestBody.getSort());
        searchEngineRequestBody.setParkedEmails(restSearchRequestBody.getParkedEmails());

        return searchEngineRequestBody;
    }

    /**
     * Parses each id with Long.valueOf, e.g. ["12", "7"] becomes [12L, 7L]. A null or non-numeric
     * entry throws NumberFormatException, so one bad id fails the whole conversion.
     */
    private List<Long> convertList(List<String> ids) {
        if (ids != null) {
            return ids.stream().map(Long::valueOf).collect(Collectors.toList());
        } else {
            // A null input yields a new empty list, so the engine body always holds a non-null
            // list for these three fields.
            return new LinkedList<>();
        }
    }
}
