/*
 * Plain holder for one search hit: ids and text, times, disposition, contact, assignment and the
 * sentiment, spam and score values. Several fields differ in type from InteractionData and
 * SearchEvent, so a value copied in from those classes needs a conversion.
 */
package com.syratec.search.model;

/**
 * Fields of a search hit common to every media type; subclasses add their own.
 */
public abstract class RestSearchResponseBase {
    private String id;
    /**
     * Text here, while SearchEvent and InteractionData keep the tenant as a long.
     */
    private String tenantId;
    /**
     * Spelled with a lower-case t, so its accessors are getMediatype and setMediatype, unlike
     * mediaType in SearchEngineRequestBody.
     */
    private long mediatype;
    private String title;
    private String fullData;
    private String topicName;
    /**
     * A long here, while InteractionData keeps datePublished as a string.
     */
    private long datePublished;
    private long startTime;
    /**
     * Text here, although the indexed document holds the id as a number, which the tests read with
     * getLong.
     */
    private String dispositionId;
    /**
     * The tests find 0 or 1 in the indexed field of the same name, for example 1 for the
     * interaction with no disposition.
     */
    private int isCloseDisposition;
    private String email;
    private String firstName;
    private String lastName;
    private String profileId;
    private String groupId;
    /**
     * Spelled workedById, while InteractionData and the indexed documents use workedByid.
     */
    private String workedById;
    private String authorId;
    /**
     * sentiment, spam and score are floats, narrower than the doubles of TagsUpdateBody; 2.5 and
     * 0.5 fit exactly, but 0.1 does not convert back to the same double.
     */
    private float sentiment;
    private float spam;
    private float score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getMediatype() {
        return mediatype;
    }

    public void setMediatype(long mediatype) {
        this.mediatype = mediatype;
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

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public long getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(long datePublished) {
        this.datePublished = datePublished;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(String dispositionId) {
        this.dispositionId = dispositionId;
    }

    public int getIsCloseDisposition() {
        return isCloseDisposition;
    }

    public void setIsCloseDisposition(int isCloseDisposition) {
        this.isCloseDisposition = isCloseDisposition;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getWorkedById() {
        return workedById;
    }

    public void setWorkedById(String workedById) {
        this.workedById = workedById;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public float getSentiment() {
        return sentiment;
    }

    public void setSentiment(float sentiment) {
        this.sentiment = sentiment;
    }

    public float getSpam() {
        return spam;
    }

    public void setSpam(float spam) {
        this.spam = spam;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
