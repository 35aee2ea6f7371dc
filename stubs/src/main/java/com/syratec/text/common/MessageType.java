// Stand-in for the outside text library's message types.
package com.syratec.text.common;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Search event types by numeric id; an unknown id maps to UNKNOWN.
 */
public enum MessageType {
    UNKNOWN(0),
    MSG_SEARCH_NEW_INTERACTION(1),
    MSG_SEARCH_ASSIGNED_INTERACTION(2),
    MSG_SEARCH_TRANSFERRED_TO_AGENT_INTERACTION(3),
    MSG_SEARCH_TRANSFERRED_TO_GROUP_INTERACTION(4),
    MSG_SEARCH_DISPOSITIONED_INTERACTION(5),
    MSG_SEARCH_PARK_EMAIL_INTERACTION(6),
    MSG_SEARCH_UNPARK_EMAIL_INTERACTION(7),
    MSG_SEARCH_INTRX_AUTHOR_CHANGE(8),
    MSG_SEARCH_INTRX_TAGS_UPDATE(9),
    MSG_SEARCH_INTRX_WITH_AUTHOR_CHANGE(10),
    MSG_SEARCH_DELETE_INTERACTION(11),
    MSG_SEARCH_REPLY_2_EMAIL(12);

    private final int id;

    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @JsonCreator
    public static MessageType fromMsgId(int id) {
        for (MessageType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
