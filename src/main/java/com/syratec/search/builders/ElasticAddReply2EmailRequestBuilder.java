/*
 * Turns an InteractionReply2Email into a scripted partial update of its parent interaction
 * document. createRequest copies only the non-empty reply fields into the parameters of a stored
 * script, so the script never receives blank keys. The reply must be set before createRequest or
 * toString is called, because both read it.
 */
package com.syratec.search.builders;

import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.model.db.InteractionReply2Email;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;

public class ElasticAddReply2EmailRequestBuilder implements IElasticRequest{
    private InteractionReply2Email interactionReply2Email;
    /**
     * Passed to retryOnConflict, which sets how many times Elasticsearch retries the update when
     * the document changes between its read and its write.
     */
    private int retryOnConflict;

    public ElasticAddReply2EmailRequestBuilder(final int retryOnConflict) {
        this.retryOnConflict = retryOnConflict;
    }

    public InteractionReply2Email getInteractionReply2Email() {
        return interactionReply2Email;
    }

    public void setInteractionReply2Email(final InteractionReply2Email interactionReply2Email) {
        this.interactionReply2Email = interactionReply2Email;
    }

    @Override
    public DocWriteRequest<?> createRequest(final String indexName) {
        // Only filled fields become parameters. For example, a reply with only text and a title
        // yields a map with just the replyText and replyTitle keys.
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyTextId())) {
            params.put("replyTextId", interactionReply2Email.getReplyTextId());
        }
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyText())) {
            params.put("replyText", interactionReply2Email.getReplyText());
        }
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyTitle())) {
            params.put("replyTitle", interactionReply2Email.getReplyTitle());
        }
        if (!StringUtils.isEmpty(interactionReply2Email.getSanitizedReplyText())) {
            params.put("sanitizedReplyText", interactionReply2Email.getSanitizedReplyText());
        }
        // An attachments value of "[]" is treated like an empty one, so an empty JSON array is not
        // sent to the script.
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyAttachments()) && !"[]".equals(interactionReply2Email.getReplyAttachments())) {
            params.put("replyAttachments", interactionReply2Email.getReplyAttachments());
        }
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyToEmails())) {
            params.put("replyToEmails", interactionReply2Email.getReplyToEmails());
        }
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyCCEmails())) {
            params.put("replyCCEmails", interactionReply2Email.getReplyCCEmails());
        }
        if (!StringUtils.isEmpty(interactionReply2Email.getReplyBCCEmails())) {
            params.put("replyBCCEmails", interactionReply2Email.getReplyBCCEmails());
        }

        // Targets the document whose id is the reply's parentId in the given index, and passes a
        // null language because a stored script is looked up by id.
        return new UpdateRequest(indexName, interactionReply2Email.getParentId())
                .script(new Script(
                        ScriptType.STORED,
                        null,
                        "five9_save_reply_email",
                        params))
                .retryOnConflict(retryOnConflict);
    }

    @Override
    public String toString() {
        // Reads the reply, so it throws NullPointerException if none has been set.
        return "[parentId=" + interactionReply2Email.getParentId() + "]";
    }
}
