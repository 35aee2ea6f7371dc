/*
 * Holds the receiving skill's id; the update test expects it as skillId, with workedByid reset to
 * 0.
 */
package com.syratec.search.api;

/**
 * Body of a transferred-to-group event.
 */
public class TransferedToGroupBody {
    private long toSkillId;

    public long getToSkillId() {
        return toSkillId;
    }

    public void setToSkillId(long toSkillId) {
        this.toSkillId = toSkillId;
    }
}
