/*
 * Mirrors the park event's three park fields as nullable wrappers and adds unParkedByWorkedById,
 * which, like parkedByWorkedById, has no field of that name in InteractionBase or
 * InteractionEmail. It leaves out the disposition fields that the park event carries.
 */
package com.syratec.search.model;

public class InteractionUpdateForUnparkEvent  implements IInteractionUpdate {
	private Integer isParked;
	private Long parkStartTime;
	private Long parkEndTime;
	private Long unParkedByWorkedById;

	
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
	public Long getUnParkedByWorkedById() {
		return this.unParkedByWorkedById;
	}
	public void setUnParkedByWorkedById(Long unParkedByWorkedById) {
		this.unParkedByWorkedById = unParkedByWorkedById;
	}
}
