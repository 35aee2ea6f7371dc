/*
 * Builds the email-specific part of a REST search response from an interaction. Only the
 * sanitized-email interaction type is handled; every other type raises
 * InvalidInteractionTypeException. The parameters converter then fills in the fields shared by all
 * types.
 */
package com.syratec.search.converters;

import com.syratec.search.exceptions.InvalidInteractionTypeException;
import com.syratec.search.model.InteractionBase;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.RestSearchResponseBase;
import com.syratec.search.model.RestSearchResponseEmail;

/**
 * Static-only utility; the private constructor keeps it from being instantiated.
 */
public class InteractionBaseToRestResponseBaseConverter {

    private InteractionBaseToRestResponseBaseConverter() {
        // not called
    }

    /**
     * Copies only the email fields: attachment count, reply count, summary, and parked flag and
     * times. A null argument fails the instanceof test and ends in a NullPointerException from
     * getClass() in the else branch.
     */
    public static RestSearchResponseBase convert(final InteractionBase interactionBase) throws InvalidInteractionTypeException {
        if (interactionBase instanceof InteractionEmailWithSanitizedData) {
            InteractionEmailWithSanitizedData interactionEmailWithSanitizedData = (InteractionEmailWithSanitizedData) interactionBase;
            RestSearchResponseEmail restSearchResponseEmail = new RestSearchResponseEmail();
            // The count sums both lists, e.g. 2 attachment names plus 1 reply attachment gives 3.
            // Either list being null throws on size().
            restSearchResponseEmail.setAttachmentCount(
                    interactionEmailWithSanitizedData.getAttachmentNames().size()
                            + interactionEmailWithSanitizedData.getReplyAttachments().size());
            restSearchResponseEmail.setReplyCount(interactionEmailWithSanitizedData.getReplyCount());
            restSearchResponseEmail.setEmailSummary(interactionEmailWithSanitizedData.getSummaryData());
            restSearchResponseEmail.setIsParked(interactionEmailWithSanitizedData.getIsParked());
            restSearchResponseEmail.setParkStartTime(interactionEmailWithSanitizedData.getParkStartTime());
            restSearchResponseEmail.setParkEndTime(interactionEmailWithSanitizedData.getParkEndTime());
            return restSearchResponseEmail;
        } else {
            throw new InvalidInteractionTypeException("Unknown interaction type: " + interactionBase.getClass().getName());
        }
    }
}
