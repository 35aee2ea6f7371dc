/*
 * Holds the JSON body of a REST search request, bound by Jackson through the public getters and
 * setters, with each filter kept as a nullable field. The string constants name the accepted
 * values for the constrained fields and are passed into the annotations on those fields, so the
 * same literals serve both as annotation data and as values callers can compare against. Unknown
 * JSON keys are dropped rather than failing the bind, and toString prints every field.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syratec.search.annotations.NotEmptyParameter;
import com.syratec.search.annotations.OptionalParameterOfValues;

import java.util.List;

/**
 * ignoreUnknown makes Jackson skip JSON properties that have no matching property here, so a
 * client sending extra keys still binds instead of getting an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestSearchRequestBody {
    /**
     * Kept as a String even though mediaType is an Integer, because every value given to the
     * annotation in this class is a string constant; "2000" is the only value listed for
     * mediaType.
     */
    public static final String MEDIATYPE_EMAIL = "2000";

    /**
     * Several constants below carry the same text "YES"; they are distinct names per field, and
     * changing one affects only the annotation that references it.
     */
    public static final String ATTACHMENT_VALUE_YES = "YES";

    public static final String QUEUED_VALUE_YES = "YES";
    public static final String QUEUED_VALUE_NO = "NO";
    public static final String FIELD_CONDITIONAL_VALUE_ALL = "ALL";
    public static final String FIELD_CONDITIONAL_VALUE_ANY = "ANY";

    public static final String FIELD_DISPOSITION_VALUE_NONE = "NONE";
    public static final String FIELD_DISPOSITION_VALUE_YES = "YES";
    public static final String FIELD_DISPOSITION_VALUE_ME = "ME";

    public static final String FIELD_DISPOSITION_TYPE_VALUE_OPEN = "OPEN";
    public static final String FIELD_DISPOSITION_TYPE_VALUE_CLOSED = "CLOSED";
    public static final String FIELD_DISPOSITION_TYPE_VALUE_OPEN_CLOSED = "OPEN_CLOSED";

    public static final String FIELD_REPLY_VALUE_YES = "YES";
    public static final String FIELD_REPLY_VALUE_MULTI = "MULTI";

    public static final String FIELD_TIMERECEIVED_VALUE_CUSTOM = "CUSTOM";
    public static final String FIELD_TIMERECEIVED_VALUE_TODAY = "TODAY";
    public static final String FIELD_TIMERECEIVED_VALUE_YESTERDAY = "YESTERDAY";
    public static final String FIELD_TIMERECEIVED_VALUE_LAST_7_DAYS = "LAST_7_DAYS";
    public static final String FIELD_TIMERECEIVED_VALUE_LAST_WEEK = "LAST_WEEK";
    public static final String FIELD_TIMERECEIVED_VALUE_LAST_14_DAYS = "LAST_14_DAYS";
    public static final String FIELD_TIMERECEIVED_VALUE_LAST_30_DAYS = "LAST_30_DAYS";
    public static final String FIELD_TIMERECEIVED_VALUE_LAST_60_DAYS = "LAST_60_DAYS";
    public static final String FIELD_TIMERECEIVED_VALUE_LAST_2_YEARS = "LAST_2_YEARS";

    /**
     * Another String constant used for an Integer field, attributes; "1" is the only value its
     * annotation lists.
     */
    public static final String FIELD_ATTRIBUTES_WORKED_BY_ID_HISTORY = "1";

    /**
     * Sort name and order strings; the sort field below has no annotation, so no annotation in
     * this class references these constants.
     */
    public static final String FIELD_SORT_NAME_SCORE = "_SCORE";
    public static final String FIELD_SORT_ORDER_ASC = "ASC";
    public static final String FIELD_SORT_ORDER_DESC = "DESC";

    public static final String PARKED_EMAIL_VALUE_YES = "YES";
    public static final String PARKED_EMAIL_VALUE_NO = "NO";

    /**
     * Integer rather than int, so a request without this key leaves the field null rather than 0.
     */
    @NotEmptyParameter
    @OptionalParameterOfValues(values = {MEDIATYPE_EMAIL})
    private Integer mediaType;

    @OptionalParameterOfValues(values = {QUEUED_VALUE_YES, QUEUED_VALUE_NO})
    private String queued;

    /**
     * The annotation lists nine period values; customFrom and customTo below have no annotation,
     * so nothing in this class checks their format or that they are set when CUSTOM is chosen.
     */
    @NotEmptyParameter
    @OptionalParameterOfValues(values = {
            FIELD_TIMERECEIVED_VALUE_CUSTOM, FIELD_TIMERECEIVED_VALUE_TODAY, FIELD_TIMERECEIVED_VALUE_YESTERDAY,
            FIELD_TIMERECEIVED_VALUE_LAST_7_DAYS, FIELD_TIMERECEIVED_VALUE_LAST_WEEK, FIELD_TIMERECEIVED_VALUE_LAST_14_DAYS,
            FIELD_TIMERECEIVED_VALUE_LAST_30_DAYS, FIELD_TIMERECEIVED_VALUE_LAST_60_DAYS, FIELD_TIMERECEIVED_VALUE_LAST_2_YEARS})
    private String timeReceived;

    private String customFrom;
    private String customTo;

    /**
     * fieldConditional's annotation lists only ALL and ANY; the five free-text fields after it
     * have no annotation and accept any string, including null.
     */
    @NotEmptyParameter
    @OptionalParameterOfValues(values = {FIELD_CONDITIONAL_VALUE_ALL, FIELD_CONDITIONAL_VALUE_ANY})
    private String fieldConditional;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String subject;
    private String body;

    @OptionalParameterOfValues(values = {FIELD_REPLY_VALUE_YES, FIELD_REPLY_VALUE_MULTI})
    private String reply;

    @OptionalParameterOfValues(values = {FIELD_DISPOSITION_VALUE_NONE, FIELD_DISPOSITION_VALUE_YES, FIELD_DISPOSITION_VALUE_ME})
    private String disposition;

    @OptionalParameterOfValues(values = {FIELD_DISPOSITION_TYPE_VALUE_OPEN, FIELD_DISPOSITION_TYPE_VALUE_CLOSED, FIELD_DISPOSITION_TYPE_VALUE_OPEN_CLOSED})
    private String dispositionType;

    /**
     * A list of strings kept separate from the single-valued disposition and dispositionType
     * fields, with no annotation on its elements.
     */
    private List<String> dispositions;

    @OptionalParameterOfValues(values = {ATTACHMENT_VALUE_YES})
    private String attachment;

    private String filenamePattern;
    private List<String> skills;
    private List<String> campaigns;
    private String multiTextSearch;

    /**
     * Integer for the same null-when-absent reason as mediaType; its only listed value is the
     * constant "1".
     */
    @OptionalParameterOfValues(values = {FIELD_ATTRIBUTES_WORKED_BY_ID_HISTORY})
    private Integer attributes;

    private String timezone;
    /**
     * Declared as List<Object> so each element keeps whatever JSON shape the client sent: Jackson
     * binds untyped objects to maps, arrays to lists and scalars to String, number or Boolean
     * values, leaving interpretation to the caller.
     */
    private List<Object> sort;

    /**
     * The JSON key is parked_emails; Jackson applies this field annotation to the getter and
     * setter pair too, so both reading and writing use that name rather than parkedEmails.
     */
    @OptionalParameterOfValues(values = {PARKED_EMAIL_VALUE_YES, PARKED_EMAIL_VALUE_NO})
    @JsonProperty("parked_emails")
    private String parkedEmails;

    public List<Object> getSort() {
        return sort;
    }

    public void setSort(List<Object> sort) {
        this.sort = sort;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getAttributes() {
        return attributes;
    }

    public void setAttributes(Integer attributes) {
        this.attributes = attributes;
    }

    public String getMultiTextSearch() {
        return multiTextSearch;
    }

    public void setMultiTextSearch(String multiTextSearch) {
        this.multiTextSearch = multiTextSearch;
    }

    public String getDispositionType() {
        return dispositionType;
    }

    public void setDispositionType(String dispositionType) {
        this.dispositionType = dispositionType;
    }

    public String getQueued() {
        return queued;
    }

    public void setQueued(String queued) {
        this.queued = queued;
    }

    /**
     * Returns null when the request omitted mediaType; a caller unboxing it to int must check for
     * null first or get a NullPointerException.
     */
    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(String timeReceived) {
        this.timeReceived = timeReceived;
    }

    public String getCustomFrom() {
        return customFrom;
    }

    public void setCustomFrom(String customFrom) {
        this.customFrom = customFrom;
    }

    public String getCustomTo() {
        return customTo;
    }

    public void setCustomTo(String customTo) {
        this.customTo = customTo;
    }

    public String getFieldConditional() {
        return fieldConditional;
    }

    public void setFieldConditional(String fieldConditional) {
        this.fieldConditional = fieldConditional;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    /**
     * Returns the list instance that was set, not a copy, so changes a caller makes to it are
     * visible through this object.
     */
    public List<String> getDispositions() {
        return dispositions;
    }

    public void setDispositions(List<String> dispositions) {
        this.dispositions = dispositions;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getFilenamePattern() {
        return filenamePattern;
    }

    public void setFilenamePattern(String filenamePattern) {
        this.filenamePattern = filenamePattern;
    }

    public List<String> getSkills() {
        return skills;
    }

    public void setSkills(List<String> skills) {
        this.skills = skills;
    }

    public List<String> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(List<String> campaigns) {
        this.campaigns = campaigns;
    }

    public String getParkedEmails() {
        return parkedEmails;
    }

    public void setParkedEmails(String parkedEmails) {
        this.parkedEmails = parkedEmails;
    }

    @Override
    public String toString() {
        // Includes every field, including the full body text and email address, and prints lists
        // through their own toString; null fields appear as the text "null".
        return "RestSearchRequestBody [mediaType=" + mediaType + ", queued=" + queued + ", timeReceived=" + timeReceived
                + ", customFrom=" + customFrom + ", customTo=" + customTo + ", fieldConditional=" + fieldConditional
                + ", firstName=" + firstName + ", lastName=" + lastName + ", emailAddress=" + emailAddress + ", subject=" + subject
                + ", body=" + body + ", reply=" + reply + ", disposition=" + disposition + ", dispositionType=" + dispositionType
                + ", dispositions=" + dispositions + ", attachment=" + attachment + ", filenamePattern=" + filenamePattern + ", skills=" + skills
                + ", campaigns=" + campaigns + ", multiTextSearch=" + multiTextSearch + ", attributes=" + attributes + ", timezone=" + timezone + ", sort="
                + sort+", parkedEmails=" + parkedEmails + "]";
    }
}
