/*
 * Turns a search event into a matching interaction-update object by testing the runtime type of
 * the event body against eight body classes in turn. For the first match it builds a new update
 * and copies that body's fields into it. Each update is filled only with the fields that kind of
 * event sets. The class keeps no state between calls, and a body of any other type is logged as an
 * error and yields null.
 */
package com.syratec.search.mappers;

import com.syratec.search.api.AssignedBody;
import com.syratec.search.api.DispositionedBody;
import com.syratec.search.api.IntrxAuthorChangeBody;
import com.syratec.search.api.ParkBody;
import com.syratec.search.api.SearchEvent;
import com.syratec.search.api.TagsUpdateBody;
import com.syratec.search.api.TransferedToAgentBody;
import com.syratec.search.api.TransferedToGroupBody;
import com.syratec.search.api.UnparkBody;
import com.syratec.search.model.IInteractionUpdate;
import com.syratec.search.model.InteractionUpdateForAssignedEvent;
import com.syratec.search.model.InteractionUpdateForDispositionedEvent;
import com.syratec.search.model.InteractionUpdateForIntrxAuthorChangeEvent;
import com.syratec.search.model.InteractionUpdateForParkEvent;
import com.syratec.search.model.InteractionUpdateForTransferedToAgentEvent;
import com.syratec.search.model.InteractionUpdateForTransferedToGroupEvent;
import com.syratec.search.model.InteractionUpdateForUnparkEvent;
import com.syratec.search.model.InteractionUpdateTagsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Mapper class. Builds IInteractionUpdate objects with data from SearchEvent object
 *
 */
@Component
public class SearchEventToUpdateFieldsListMapper {

    private static final Logger LOG = LoggerFactory.getLogger(SearchEventToUpdateFieldsListMapper.class);

    /**
     * Returns IInteractionUpdate object with fields which are changed by previous event.
     * 
     * @param searchEvent
     *            {@link SearchEvent}
     * @return {@link IInteractionUpdate}, or null for an unsupported body type.
     */
    public IInteractionUpdate map(SearchEvent<?> searchEvent) {

        // The checks run in sequence and the first matching type returns, so no event produces
        // more than one update.
        if (searchEvent.getBody() instanceof AssignedBody) {
            AssignedBody body = (AssignedBody) searchEvent.getBody();

            InteractionUpdateForAssignedEvent interactionUpdateForAssignedEvent = new InteractionUpdateForAssignedEvent();
            // An assignment records the assigned user's VCC id as the worked-by value.
            interactionUpdateForAssignedEvent.setWorkedByid(body.getVccUserId());
            return interactionUpdateForAssignedEvent;
        }

        if (searchEvent.getBody() instanceof DispositionedBody) {
            DispositionedBody body = (DispositionedBody) searchEvent.getBody();

            InteractionUpdateForDispositionedEvent interactionUpdateForDispositionedEvent = new InteractionUpdateForDispositionedEvent();
            // The disposition id, close flag and owner who dispositioned are copied together, so
            // all three are set on every dispositioned update.
            interactionUpdateForDispositionedEvent.setDispositionId(body.getDispositionId());
            interactionUpdateForDispositionedEvent.setIsCloseDisposition(body.getIsClose());
            interactionUpdateForDispositionedEvent.setLastDispositionByWorkedById(body.getVccOwnerId());
            return interactionUpdateForDispositionedEvent;
        }

        if (searchEvent.getBody() instanceof TransferedToAgentBody) {
            TransferedToAgentBody body = (TransferedToAgentBody) searchEvent.getBody();

            InteractionUpdateForTransferedToAgentEvent interactionUpdateForTransferedToAgentEvent = new InteractionUpdateForTransferedToAgentEvent();
            // The receiving agent's VCC user id becomes the new worked-by value; the sending agent
            // is not recorded.
            interactionUpdateForTransferedToAgentEvent.setWorkedByid(body.getToVccUserId());
           
            return interactionUpdateForTransferedToAgentEvent;
        }

        // In case if TRANSFERED_TO_GROUP event, we reset WORKED_BY field.
        if (searchEvent.getBody() instanceof TransferedToGroupBody) {
            TransferedToGroupBody body = (TransferedToGroupBody) searchEvent.getBody();

            InteractionUpdateForTransferedToGroupEvent interactionUpdateForTransferedToGroupEvent = new InteractionUpdateForTransferedToGroupEvent();
            // The interaction's skill becomes the destination skill of the transfer.
            interactionUpdateForTransferedToGroupEvent.setSkillId(body.getToSkillId());
            // Zero is the value written to clear the worked-by field.
            interactionUpdateForTransferedToGroupEvent.setWorkedByid(0L);
            return interactionUpdateForTransferedToGroupEvent;
        }

        if (searchEvent.getBody() instanceof IntrxAuthorChangeBody) {
            IntrxAuthorChangeBody body = (IntrxAuthorChangeBody) searchEvent.getBody();

            InteractionUpdateForIntrxAuthorChangeEvent interactionUpdateForIntrxAuthorChangeEvent = new InteractionUpdateForIntrxAuthorChangeEvent();
            // The contact's email, first name, last name and contact id are copied as a set from
            // the author-change body.
            interactionUpdateForIntrxAuthorChangeEvent.setEmail(body.getContactEmail());
            interactionUpdateForIntrxAuthorChangeEvent.setFirstName(body.getContactFirstName());
            interactionUpdateForIntrxAuthorChangeEvent.setLastName(body.getContactLastName());
            interactionUpdateForIntrxAuthorChangeEvent.setFive9ContactId(body.getContactId());
           
            return interactionUpdateForIntrxAuthorChangeEvent;
        }

        if (searchEvent.getBody() instanceof TagsUpdateBody) {
            TagsUpdateBody body = (TagsUpdateBody) searchEvent.getBody();

            InteractionUpdateTagsEvent interactionUpdateTagsEvent = new InteractionUpdateTagsEvent();
            // Sentiment, spam and topic name are copied as given, whatever their values.
            interactionUpdateTagsEvent.setSentiment(body.getSentiment());
            interactionUpdateTagsEvent.setSpam(body.getSpam());
            interactionUpdateTagsEvent.setTopicName(body.getTopicName());
            
            return interactionUpdateTagsEvent;
        }

        if (searchEvent.getBody() instanceof ParkBody) {
            ParkBody body = (ParkBody) searchEvent.getBody();

            InteractionUpdateForParkEvent interactionUpdateForParkEvent = new InteractionUpdateForParkEvent();
            // A park update carries the same disposition id and close flag as a dispositioned
            // event, plus who parked it, the parked flag and the park start and end times.
            interactionUpdateForParkEvent.setDispositionId(body.getDispositionId());
            interactionUpdateForParkEvent.setIsCloseDisposition(body.getIsClose());
            interactionUpdateForParkEvent.setParkedByWorkedById(body.getVccOwnerId());
            interactionUpdateForParkEvent.setIsParked(body.getIsParked());
            interactionUpdateForParkEvent.setParkStartTime(body.getParkStartTime());
            interactionUpdateForParkEvent.setParkEndTime(body.getParkEndTime());
            return interactionUpdateForParkEvent;
        }

        if (searchEvent.getBody() instanceof UnparkBody) {
            UnparkBody body = (UnparkBody) searchEvent.getBody();

            InteractionUpdateForUnparkEvent interactionUpdateForUnparkEvent = new InteractionUpdateForUnparkEvent();
            // An unpark update sets no disposition fields; it records who unparked it, the parked
            // flag and the park window times from the body.
            interactionUpdateForUnparkEvent.setUnParkedByWorkedById(body.getVccOwnerId());
            interactionUpdateForUnparkEvent.setIsParked(body.getIsParked());
            interactionUpdateForUnparkEvent.setParkStartTime(body.getParkStartTime());
            interactionUpdateForUnparkEvent.setParkEndTime(body.getParkEndTime());

            return interactionUpdateForUnparkEvent;
        }

        // A null body fails every instanceof test and reaches this call, where getClass() throws
        // NullPointerException instead of returning null.
        LOG.error("Wrong BodyType[{}] of InteractionId[{}]", searchEvent.getBody().getClass().getName(),
                searchEvent.getInteractionId());
        // Callers must handle null for any body type not matched above.
        return null;
    }
}
