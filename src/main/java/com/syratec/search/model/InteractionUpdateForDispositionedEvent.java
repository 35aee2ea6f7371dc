/*
 * Carries the three disposition fields with the same names and types as in InteractionBase:
 * dispositionId, isCloseDisposition and lastDispositionByWorkedById. All are primitives, so any
 * field left unset reads 0.
 */
package com.syratec.search.model;

public class InteractionUpdateForDispositionedEvent  implements IInteractionUpdate {
	private long dispositionId;
	private int isCloseDisposition;
	private long lastDispositionByWorkedById;

	public long getLastDispositionByWorkedById() {
		return lastDispositionByWorkedById;
	}
	public void setLastDispositionByWorkedById(long lastDispositionByWorkedById) {
		this.lastDispositionByWorkedById = lastDispositionByWorkedById;
	}	
	public long getDispositionId() {
		return dispositionId;
	}
	public void setDispositionId(long dispositionId) {
		this.dispositionId = dispositionId;
	}
	public int getIsCloseDisposition() {
		return isCloseDisposition;
	}
	public void setIsCloseDisposition(int isCloseDisposition) {
		this.isCloseDisposition = isCloseDisposition;
	}	
}
