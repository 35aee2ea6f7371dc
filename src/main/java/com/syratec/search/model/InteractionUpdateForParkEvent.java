/*
 * Carries park state plus disposition fields, all as boxed types so each can be null, which the
 * primitive fields of InteractionBase and InteractionEmail can't hold. Field names match those
 * classes except parkedByWorkedById, which has no counterpart there. The class only holds values
 * and copies nothing onto an interaction itself.
 */
package com.syratec.search.model;

public class InteractionUpdateForParkEvent  implements IInteractionUpdate {
	private Long dispositionId;
	private Integer isCloseDisposition;
	private Long parkedByWorkedById;
	private Integer isParked;
	private Long parkStartTime;
	private Long parkEndTime;

	public Long getDispositionId() {
		return dispositionId;
	}

	public void setDispositionId(Long dispositionId) {
		this.dispositionId = dispositionId;
	}

	public Integer getIsCloseDisposition() {
		return isCloseDisposition;
	}

	public void setIsCloseDisposition(Integer isCloseDisposition) {
		this.isCloseDisposition = isCloseDisposition;
	}

	public Long getParkedByWorkedById() {
		return this.parkedByWorkedById;
	}

	public void setParkedByWorkedById(Long parkedByWorkedById) {
		this.parkedByWorkedById = parkedByWorkedById;
	}

	public Integer getIsParked() {
		return isParked;
	}

	public void setIsParked(Integer isParked) {
		this.isParked = isParked;
	}

	public Long getParkStartTime() {
		return parkStartTime;
	}

	public void setParkStartTime(Long parkStartTime) {
		this.parkStartTime = parkStartTime;
	}

	public Long getParkEndTime() {
		return parkEndTime;
	}

	public void setParkEndTime(Long parkEndTime) {
		this.parkEndTime = parkEndTime;
	}

}
