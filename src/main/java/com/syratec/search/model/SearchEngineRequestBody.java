/*
 * Holds every search criterion as a boxed or reference field, so each is null when not given. The
 * allowed values of the constrained fields are constants of RestSearchRequestBody, brought in by
 * the static import. Three fields carry both @NotEmptyParameter and a value list; the rest have a
 * value list only or no annotation at all. toString prints every field, including the free-text
 * ones.
 */
package com.syratec.search.model;

import com.syratec.search.annotations.NotEmptyParameter;
import com.syratec.search.annotations.OptionalParameterOfValues;

import java.util.List;

import static com.syratec.search.model.RestSearchRequestBody.*;

/**
 * The search request as the query builders read it: RestSearchRequestBody with its ids as
 * numbers. It carries the same validation rules, checked after conversion.
 */
public class SearchEngineRequestBody {
    /**
     * The only listed value is MEDIATYPE_EMAIL; being an Integer, the field is null rather than 0
     * when absent.
     */
    @NotEmptyParameter
    @OptionalParameterOfValues(values = {MEDIATYPE_EMAIL})
    private Integer mediaType;
    @OptionalParameterOfValues(values = {QUEUED_VALUE_YES, QUEUED_VALUE_NO})
    private String queued;
    /**
     * Nine listed values: the custom one and eight named periods, from today up to the last two
     * years.
     */
    @NotEmptyParameter
    @OptionalParameterOfValues(values = {FIELD_TIMERECEIVED_VALUE_CUSTOM, FIELD_TIMERECEIVED_VALUE_TODAY, FIELD_TIMERECEIVED_VALUE_YESTERDAY,
            FIELD_TIMERECEIVED_VALUE_LAST_7_DAYS, FIELD_TIMERECEIVED_VALUE_LAST_WEEK, FIELD_TIMERECEIVED_VALUE_LAST_14_DAYS,
            FIELD_TIMERECEIVED_VALUE_LAST_30_DAYS, FIELD_TIMERECEIVED_VALUE_LAST_60_DAYS, FIELD_TIMERECEIVED_VALUE_LAST_2_YEARS})
    private String timeReceived;
    /**
     * customFrom and customTo carry no annotation, so nothing on this class checks their format or
     * that they come with the custom value.
     */
    private String customFrom;
    private String customTo;
    @NotEmptyParameter
    @OptionalParameterOfValues(values = {FIELD_CONDITIONAL_VALUE_ALL, FIELD_CONDITIONAL_VALUE_ANY})
    private String fieldConditional;
    /**
     * firstName through body are free text with no annotation; an empty string is kept as given,
     * not turned into null.
     */
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String subject;
    private String body;
    /**
     * reply, disposition, dispositionType, attachment and parkedEmails are each limited to their
     * listed constants but optional; attachment lists only ATTACHMENT_VALUE_YES.
     */
    @OptionalParameterOfValues(values = {FIELD_REPLY_VALUE_YES, FIELD_REPLY_VALUE_MULTI})
    private String reply;
    @OptionalParameterOfValues(values = {FIELD_DISPOSITION_VALUE_NONE, FIELD_DISPOSITION_VALUE_YES, FIELD_DISPOSITION_VALUE_ME})
    private String disposition;
    @OptionalParameterOfValues(values = {FIELD_DISPOSITION_TYPE_VALUE_OPEN, FIELD_DISPOSITION_TYPE_VALUE_CLOSED, FIELD_DISPOSITION_TYPE_VALUE_OPEN_CLOSED})
    private String dispositionType;
    /**
     * dispositions, skills and campaigns have no annotation, so null, an empty list and duplicate
     * ids all pass through as given.
     */
    private List<Long> dispositions;
    @OptionalParameterOfValues(values = {ATTACHMENT_VALUE_YES})
    private String attachment;
    private String filenamePattern;
    private List<Long> skills;
    private List<Long> campaigns;
    private String multiTextSearch;
    /**
     * An Integer whose single listed value is FIELD_ATTRIBUTES_WORKED_BY_ID_HISTORY.
     */
    @OptionalParameterOfValues(values = {FIELD_ATTRIBUTES_WORKED_BY_ID_HISTORY})
    private Integer attributes;
    /**
     * Free text with no check here; nothing on this class parses it as a zone.
     */
    private String timezone;
    /**
     * Typed as Object, so any element shape is accepted and nothing here checks it.
     */
    private List<Object> sort;
    @OptionalParameterOfValues(values = {PARKED_EMAIL_VALUE_YES, PARKED_EMAIL_VALUE_NO})
    private String parkedEmails;

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getQueued() {
        return queued;
    }

    public void setQueued(String queued) {
        this.queued = queued;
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

    public String getDispositionType() {
        return dispositionType;
    }

    public void setDispositionType(String dispositionType) {
        this.dispositionType = dispositionType;
    }

    public List<Long> getDispositions() {
        return dispositions;
    }

    public void setDispositions(List<Long> dispositions) {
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

    public List<Long> getSkills() {
        return skills;
    }

    public void setSkills(List<Long> skills) {
        this.skills = skills;
    }

    public List<Long> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(List<Long> campaigns) {
        this.campaigns = campaigns;
    }

    public String getMultiTextSearch() {
        return multiTextSearch;
    }

    public void setMultiTextSearch(String multiTextSearch) {
        this.multiTextSearch = multiTextSearch;
    }

    public Integer getAttributes() {
        return attributes;
    }

    public void setAttributes(Integer attributes) {
        this.attributes = attributes;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public List<Object> getSort() {
        return sort;
    }

    public void setSort(List<Object> sort) {
        this.sort = sort;
    }

    public String getParkedEmails() {
        return parkedEmails;
    }

    public void setParkedEmails(String parkedEmails) {
        this.parkedEmails = parkedEmails;
    }

    @Override
    public String toString() {
        // Prints every field, including the name, email, subject and body criteria, so a logged
        // request shows what was searched for.
        return "SearchEngineRequestBody [mediaType=" + mediaType + ", queued=" + queued + ", timeReceived=" + timeReceived
                + ", customFrom=" + customFrom + ", customTo=" + customTo + ", fieldConditional=" + fieldConditional
                + ", firstName=" + firstName + ", lastName=" + lastName + ", emailAddress=" + emailAddress
                + ", subject=" + subject + ", body=" + body + ", reply=" + reply + ", disposition=" + disposition
                + ", dispositionType=" + dispositionType + ", dispositions=" + dispositions + ", attachment=" + attachment
                + ", filenamePattern=" + filenamePattern + ", skills=" + skills + ", campaigns=" + campaigns
                + ", multiTextSearch=" + multiTextSearch + ", attributes=" + attributes + ", timezone=" + timezone
                + ", sort=" + sort + ", parkedEmails=" + parkedEmails + "]";
    }
}
