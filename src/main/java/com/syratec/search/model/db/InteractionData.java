/*
 * Besides the plain column fields, isParked, getParkStartTime and getParkEndTime read
 * parkStatusInfo through parkStatusPart, which splits the text again on every call and keeps no
 * parsed state, so setting parkStatusInfo changes all three at once. The numeric ids are
 * primitives and so 0 until set.
 */
package com.syratec.search.model.db;

import com.syratec.text.common.DispositionType;

import org.apache.commons.lang3.StringUtils;

/**
 * One interaction row of the SCC database. The park state comes as one text column,
 * parkStatusInfo, written "isParked,parkStartTime,parkEndTime" (e.g. "1,1700000000000,1700000600000");
 * a blank value means not parked. Without the unified-disposition columns the external
 * disposition stays not defined.
 */
public class InteractionData {
    private String id;
    private long profileId;
    private long tenantId;
    private String personId;
    private long startTime;
    /**
     * Text, unlike the long startTime.
     */
    private String datePublished;
    private long mediatype;
    /**
     * Lower-case id in the name, matching the workedByid field of the indexed documents.
     */
    private long workedByid;
    private long groupId;
    private String topicName;
    private long dispositionId;
    private String parkStatusInfo;
    private long dispositionIdExt = DispositionType.DISPOSITION_NOT_DEFINED.getId();
    /**
     * The disposition test writes this as 1 or 0 through is_unified_disposition; with 1 it expects
     * the external id 52 instead of the own 41, and the open flag 0.
     */
    private byte isUnifiedDisposition;
    private String title;
    private String fullData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public long getMediatype() {
        return mediatype;
    }

    public void setMediatype(long mediatype) {
        this.mediatype = mediatype;
    }

    public long getWorkedByid() {
        return workedByid;
    }

    public void setWorkedByid(long workedByid) {
        this.workedByid = workedByid;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public String getParkStatusInfo() {
        return parkStatusInfo;
    }

    public void setParkStatusInfo(String parkStatusInfo) {
        this.parkStatusInfo = parkStatusInfo;
    }

    public long getDispositionIdExt() {
        return dispositionIdExt;
    }

    public void setDispositionIdExt(long dispositionIdExt) {
        this.dispositionIdExt = dispositionIdExt;
    }

    public byte getIsUnifiedDisposition() {
        return isUnifiedDisposition;
    }

    public void setIsUnifiedDisposition(byte isUnifiedDisposition) {
        this.isUnifiedDisposition = isUnifiedDisposition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFullData() {
        return fullData;
    }

    public void setFullData(String fullData) {
        this.fullData = fullData;
    }

    public boolean isParked() {
        // Only a first part equal to "1" after trimming counts: "1,5,9" and " 1 ,5" are parked,
        // while "0,5,9", "true,5,9" and a blank value are not.
        return "1".equals(parkStatusPart(0));
    }

    public long getParkStartTime() {
        String value = parkStatusPart(1);
        // A missing or blank part gives 0, so "1,1700000000000" has end time 0; a part that is not
        // a whole number, such as "1,abc", throws NumberFormatException, and getParkEndTime
        // behaves the same way.
        return value == null ? 0 : Long.parseLong(value);
    }

    public long getParkEndTime() {
        String value = parkStatusPart(2);
        return value == null ? 0 : Long.parseLong(value);
    }

    private String parkStatusPart(int index) {
        // Checked first, so a null or all-space parkStatusInfo never reaches split.
        if (StringUtils.isBlank(parkStatusInfo)) {
            return null;
        }
        // split drops trailing empty strings, so "1,," gives a single part and index 1 is then out
        // of range.
        String[] parts = parkStatusInfo.split(",");
        // Out-of-range and blank parts both give null, e.g. index 1 of "1, ,5" is blank; other
        // parts are trimmed, so " 5" reads as "5".
        return index < parts.length && !parts[index].isBlank() ? parts[index].trim() : null;
    }
}
