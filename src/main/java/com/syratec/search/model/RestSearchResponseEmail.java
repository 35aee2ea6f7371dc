/*
 * Email-specific result row of a search response, adding attachment and reply counts, a summary
 * string and parking state to the fields inherited from RestSearchResponseBase. Jackson binds it
 * through the getters and setters, ignoring unknown keys, and NON_NULL drops only emailSummary
 * when it is null, since the primitive fields always have a value and are always written.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RestSearchResponseEmail extends RestSearchResponseBase {
    private int attachmentCount;
    private int replyCount;
    private String emailSummary;
    /**
     * An int, not a boolean, so it is written as a number; with the getter named getIsParked the
     * JSON property is isParked.
     */
    private int isParked;
    private long parkStartTime;
    private long parkEndTime;

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getEmailSummary() {
        return emailSummary;
    }

    public void setEmailSummary(String emailSummary) {
        this.emailSummary = emailSummary;
    }
    
    public int getIsParked() {
        return isParked;
    }

    public void setIsParked(int isParked) {
        this.isParked = isParked;
    }

    public long getParkStartTime() {
        return parkStartTime;
    }

    public void setParkStartTime(long parkStartTime) {
        this.parkStartTime = parkStartTime;
    }

    public long getParkEndTime() {
        return parkEndTime;
    }

    public void setParkEndTime(long parkEndTime) {
        this.parkEndTime = parkEndTime;
    }

    /**
     * Lists only the fields declared in this class; the inherited fields are not printed.
     */
    @Override
    public String toString() {
        return "RestSearchResponseEmail [attachmentCount=" + attachmentCount + ", replyCount=" + replyCount
                + ", emailSummary=" + emailSummary + ", isParked=" + isParked + ", parkStartTime=" + parkStartTime 
                + ", parkEndTime=" + parkEndTime + "]";
    }
}
