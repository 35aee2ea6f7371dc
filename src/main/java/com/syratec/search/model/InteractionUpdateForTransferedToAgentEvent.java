/*
 * Same shape as InteractionUpdateForAssignedEvent: only workedByid, a primitive that reads 0 if
 * unset.
 */
package com.syratec.search.model;

public class InteractionUpdateForTransferedToAgentEvent implements IInteractionUpdate {
	private long workedByid;

	public long getWorkedByid() {
		return workedByid;
	}

	public void setWorkedByid(long workedByid) {
		this.workedByid = workedByid;
	}
}
