/*
 * Parses an interaction's fullData JSON array to pull out readable body text or attachment file
 * names, and strips HTML from text fields before they are indexed for search. sanitizeFullData and
 * getAttachmentNamesFromFullData both read the same shared static ObjectMapper and pick array
 * elements by their numeric bodyType. HTML text from either sanitizeFullData or sanitizeReplyText
 * ends up in sanitizeText, which uses jsoup. Every path that cannot parse or recognise the input
 * falls back to the input itself or an empty list instead of throwing.
 */
package com.syratec.search.mappers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Operations with fullData field of interaction
 *
 */
@Component
public class InteractionDataProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(InteractionDataProcessor.class);

    /**
     * JSON field names looked up on each element of the fullData array.
     */
    private static final String TEXTBODYTYPE = "bodyType";
    private static final String TEXTBODYPART = "textBodyPart";
    private static final String FILENAME = "filename";

    /**
     * bodyType codes this class recognises; any other value is left alone.
     */
    private static final int BODY_TYPE_PLAIN_TEXT = 1;
    private static final int BODY_TYPE_HTML = 2;
    private static final int BODY_TYPE_ATTACHMENT = 4;

    /**
     * Shared by every instance, so the configuration made in init applies to all parsing done
     * here.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    @PostConstruct
    private void init() {
        // Lets raw control characters such as unescaped newlines inside JSON strings parse instead
        // of raising an IOException that would send the input back unsanitized.
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
    }

    /**
     * Return fullData without metadata.
     * return unchanged fullData in the case of unsupported bodyType.
     * 
     * @param data
     *            - fullData of interaction.
     * @return sanitized text
     */
    public String sanitizeFullData(final String data) {
        try {

            // A null, empty or whitespace-only input comes back as it was, so null is returned for
            // null.
            if (StringUtils.isBlank(data)) {
                return data;
            }

            JsonNode rootNode = objectMapper.readTree(data);

            // Only the first array element is examined; for example
            // [{"bodyType":2,"textBodyPart":"<p>Hi</p>"}] yields "Hi".
            if (rootNode.isArray()) {
                JsonNode node = rootNode.get(0);
                if (null != node && node.has(TEXTBODYTYPE)) {
                    // asInt gives 0 for a non-numeric value, which matches no branch, so the data
                    // is returned unchanged.
                    int bodyType = node.findValue(TEXTBODYTYPE).asInt();
                    
                    if (node.has(TEXTBODYPART)) {
                        if (bodyType == BODY_TYPE_HTML) {
                            // Remove HTML metadata
                            LOG.debug("Remove HTML metadata from body");
                            return sanitizeText(node.findValue(TEXTBODYPART).asText());
                        } else if (bodyType == BODY_TYPE_PLAIN_TEXT) {
                            // Plain text is returned without any HTML stripping.
                            return node.findValue(TEXTBODYPART).asText();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // A parse failure is only logged; control falls through to return the original data.
            LOG.error("Exception:", ex);
        }
        LOG.debug("fullData is not sanitized. Return fullData as is");
        return data;
    }
    
    /**
     * Extracts attachment names from fullData.
     * 
     * @param fullData
     *            - fullData of interaction.
     * @return list of attachment names
     */
    public List<String> getAttachmentNamesFromFullData(final String interactionId, final String fullData) {
        
        // The list is returned even on blank input or a parse failure, so callers never receive
        // null.
        List<String> attachmentList = new LinkedList<String>();
        try {

            if (StringUtils.isBlank(fullData)) {
                return attachmentList;
            }
            JsonNode rootNode = objectMapper.readTree(fullData);

            if (rootNode.isArray()) {

                // Unlike sanitizeFullData, every element is scanned, so each attachment element
                // adds one name, in array order.
                for (int i = 0; i < rootNode.size(); i++) {
                    JsonNode node = rootNode.get(i);
                    if (null != node && node.has(TEXTBODYTYPE)) {
                        int bodyType = node.findValue(TEXTBODYTYPE).asInt();
                        // An element must both have a filename field and carry bodyType 4; a
                        // filename on a text element is ignored.
                        if (node.has(FILENAME) && bodyType == BODY_TYPE_ATTACHMENT) {
                            LOG.debug("Found attachment name for interaction:{}", interactionId);
                            attachmentList.add(node.findValue(FILENAME).asText());
                        }
                    }
                }
            }

        } catch (IOException ex) {
            LOG.error("Exception:", ex);
        }
        return attachmentList;
    }

     /**
     * Return sanitized replyText field for Search index.
     * 
     * @param replyText
     *            - replyText
     * @return sanitized replyText
     */
    public String sanitizeReplyText(String replyText) {
        // Reply text goes through the same HTML stripping as HTML bodies.
        return sanitizeText(replyText);

    }

   /**
     * Return text without HTML tags. Zero-width non-joiners and leading and
     * trailing whitespace are also removed.
     * 
     * @param text
     *            - text
     * @return text without HTML tags
     */
    public String sanitizeText(final String text) {
        Document doc = Jsoup.parse(text);
        // body().text() joins the visible text and collapses whitespace, so "<b>Hello</b>
        // <i>world</i>" becomes "Hello world".
        String sanitizedString = doc.body().text();
        // Zero-width non-joiners survive jsoup's text extraction, so they are removed here before
        // the final strip.
        sanitizedString = sanitizedString.replaceAll("[\\u200C]", "");
        return StringUtils.strip(sanitizedString);
    }

}
