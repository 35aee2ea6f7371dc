/*
 * Carries workedByid and skillId, both named as in InteractionBase and both primitive, so either
 * reads 0 if never set.
 */
package com.syratec.search.model;

public class InteractionUpdateForTransferedToGroupEvent implements IInteractionUpdate  {
	private long workedByid;
	private long skillId;
	

	public long getWorkedByid() {
		return workedByid;
	}

	public void setWorkedByid(long workedByid) {
		this.workedByid = workedByid;
	}

	public long getSkillId() {
		return skillId;
	}

	public void setSkillId(long skillId) {
		this.skillId = skillId;
	}
}
