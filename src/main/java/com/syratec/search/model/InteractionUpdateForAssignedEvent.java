/*
 * Carries just the new workedByid, which as a primitive reads 0 when never set.
 */
package com.syratec.search.model;

public class InteractionUpdateForAssignedEvent  implements IInteractionUpdate {
	private long workedByid;

	public long getWorkedByid() {
		return workedByid;
	}

	public void setWorkedByid(long workedByid) {
		this.workedByid = workedByid;
	}
}
