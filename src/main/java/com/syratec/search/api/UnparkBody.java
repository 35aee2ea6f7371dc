/*
 * Carries an unpark event's owner and park state, all boxed so an absent field is null. With no
 * disposition fields it leaves the indexed disposition as it was: the update test sends owner 505,
 * isParked 0, start 0 and end 1700001000 and expects unParkedByWorkedById 505 with those park
 * values.
 */
package com.syratec.search.api;

/**
 * Body of an unpark event.
 */
public class UnparkBody {
    private Long vccOwnerId;
    private Integer isParked;
    private Long parkStartTime;
    private Long parkEndTime;

    public Long getVccOwnerId() {
        return vccOwnerId;
    }

    public void setVccOwnerId(Long vccOwnerId) {
        this.vccOwnerId = vccOwnerId;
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
