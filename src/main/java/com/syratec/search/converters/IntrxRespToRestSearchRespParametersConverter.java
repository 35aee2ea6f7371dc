/*
 * Turns a stored interaction into a REST search response in two steps. The static converter first
 * creates the media-specific response object and sets its own fields. This bean then copies the
 * fields common to every interaction type onto that object. Along the way, numeric ids become
 * strings and the published date goes from text to a long.
 */
package com.syratec.search.converters;

import com.syratec.search.exceptions.InvalidInteractionTypeException;
import com.syratec.search.model.InteractionBase;
import com.syratec.search.model.RestSearchResponseBase;

import org.springframework.stereotype.Component;

@Component
public class IntrxRespToRestSearchRespParametersConverter {

    /**
     * Any InvalidInteractionTypeException from the static converter passes through unchanged,
     * before any shared field is set.
     */
    public RestSearchResponseBase convert(InteractionBase interactionBase) throws InvalidInteractionTypeException {
        RestSearchResponseBase restSearchResponseBase = InteractionBaseToRestResponseBaseConverter.convert(interactionBase);
        restSearchResponseBase.setSentiment(interactionBase.getSentiment());
        restSearchResponseBase.setSpam(interactionBase.getSpam());
        restSearchResponseBase.setTopicName(interactionBase.getTopicName());
        // The published date must be decimal text, e.g. "12345" becomes 12345L; a null or
        // non-numeric value throws NumberFormatException.
        restSearchResponseBase.setDatePublished(Long.parseLong(interactionBase.getDatePublished()));
        // String.valueOf turns each id into its decimal text, e.g. 42 becomes "42".
        restSearchResponseBase.setDispositionId(String.valueOf(interactionBase.getDispositionId()));
        restSearchResponseBase.setEmail(interactionBase.getEmail());
        restSearchResponseBase.setFirstName(interactionBase.getFirstName());
        restSearchResponseBase.setFullData(interactionBase.getFullData());
        restSearchResponseBase.setId(interactionBase.getId());
        restSearchResponseBase.setLastName(interactionBase.getLastName());
        restSearchResponseBase.setMediatype(interactionBase.getMediatype());
        restSearchResponseBase.setStartTime(interactionBase.getStartTime());
        restSearchResponseBase.setTenantId(String.valueOf(interactionBase.getTenantId()));
        restSearchResponseBase.setTitle(interactionBase.getTitle());
        restSearchResponseBase.setIsCloseDisposition(interactionBase.getIsCloseDisposition());
        // Some fields are renamed here: campaign id becomes profile id and skill id becomes group
        // id. Further down, the author id is taken from the contact id getter.
        restSearchResponseBase.setProfileId(String.valueOf(interactionBase.getCampaignId()));
        restSearchResponseBase.setGroupId(String.valueOf(interactionBase.getSkillId()));
        restSearchResponseBase.setWorkedById(String.valueOf(interactionBase.getWorkedByid()));
        restSearchResponseBase.setAuthorId(interactionBase.getFive9ContactId());
        return restSearchResponseBase;
    }
}
