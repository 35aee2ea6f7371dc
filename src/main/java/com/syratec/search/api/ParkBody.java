/*
 * Carries a park event's disposition, owner and park state. Unlike DispositionedBody every field
 * is boxed, so a field missing from the JSON is null rather than 0. The update test sends owner
 * 504 and expects it as parkedByWorkedById, and dispositionId 41 with isClose 1 as dispositionId
 * and isCloseDisposition.
 */
package com.syratec.search.api;

/**
 * Body of a park event.
 */
public class ParkBody {
    private Long dispositionId;
    private Integer isClose;
    private Long vccOwnerId;
    private Integer isParked;
    /**
     * Passed through unchanged: the test sends 1700000000 and reads the same number back from the
     * document.
     */
    private Long parkStartTime;
    private Long parkEndTime;

    public Long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(Long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public Integer getIsClose() {
        return isClose;
    }

    public void setIsClose(Integer isClose) {
        this.isClose = isClose;
    }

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
