/*
 * Builds an Elasticsearch update that runs a stored script to record which agent worked an
 * interaction. Only assigned and transferred-to-agent updates produce a request. The worked-by id
 * from either one is passed to the script as the workedByidHistory parameter, and the document is
 * addressed by the message id. The message must be set through the setter before createRequest or
 * toString is called.
 */
package com.syratec.search.builders;

import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.model.IInteractionUpdate;
import com.syratec.search.model.InteractionUpdateElasticMsgBody;
import com.syratec.search.model.InteractionUpdateForAssignedEvent;
import com.syratec.search.model.InteractionUpdateForTransferedToAgentEvent;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;

public class ElasticUpdateWorkedByidHistoryRequestBuilder implements IElasticRequest {

    private InteractionUpdateElasticMsgBody interactionUpdateElasticMsgBody;
    /**
     * Number of times Elasticsearch retries the scripted update after a version conflict, so
     * concurrent history updates to one interaction are reapplied rather than failing at once.
     */
    private int retryOnConflict;

    public ElasticUpdateWorkedByidHistoryRequestBuilder(int retryOnConflict) {
        this.retryOnConflict = retryOnConflict;
    }

    public InteractionUpdateElasticMsgBody getInteractionUpdateElasticMsgBody() {
        return interactionUpdateElasticMsgBody;
    }

    public void setInteractionUpdateElasticMsgBody(InteractionUpdateElasticMsgBody interactionUpdateElasticMsgBody) {
        this.interactionUpdateElasticMsgBody = interactionUpdateElasticMsgBody;
    }

    @Override
    public DocWriteRequest<?> createRequest(String indexName) {
        Map<String, Object> params = new HashMap<>();


        final IInteractionUpdate interactionUpdate = interactionUpdateElasticMsgBody.getInteractionUpdate();
        // Both supported event types feed the same script parameter, so the script sees one shape
        // whichever event arrived.
        if (interactionUpdate instanceof InteractionUpdateForAssignedEvent) {
            params.put("workedByidHistory", ((InteractionUpdateForAssignedEvent) interactionUpdate).getWorkedByid());
        } else if (interactionUpdate instanceof InteractionUpdateForTransferedToAgentEvent) {
            params.put("workedByidHistory", ((InteractionUpdateForTransferedToAgentEvent) interactionUpdate).getWorkedByid());
        } else {
            // Any other update type yields null instead of a request, so callers must check the
            // result before sending it.
            return null;
        }

        // ScriptType.STORED refers to a script saved in the cluster under this id; the language is
        // null because a stored script already carries its own.
        return new UpdateRequest(indexName, this.interactionUpdateElasticMsgBody.getId())
                .script(new Script(ScriptType.STORED, null, "five9_update_workedbyid_history", params))
                .retryOnConflict(retryOnConflict);
    }

    @Override
    public String toString() {
        return "[id=" + interactionUpdateElasticMsgBody.getId() + "]";
    }
}
