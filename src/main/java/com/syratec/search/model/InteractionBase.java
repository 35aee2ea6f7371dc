/*
 * Holds the fields shared by every interaction document as a plain bean that Jackson reads and
 * writes through its getters and setters, skipping unknown JSON properties on read. Search-related
 * markers sit on several fields. The only logic is in setWorkedByid, which overwrites the current
 * worker and also appends it to workedByidHistory, so the history depends on how many times, and
 * in what order, that setter runs. InteractionEmail builds on this class with email and park
 * fields.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syratec.search.annotations.ElasticSearchDisableIndexField;
import com.syratec.search.annotations.ElasticSearchEmailTokenizerField;
import com.syratec.search.annotations.ElasticSearchMultiMatchSearchField;
import com.syratec.search.annotations.ElasticSearchResultAlwaysExcluded;
import com.syratec.search.annotations.ElasticSearchResultMayBeExcluded;
import com.syratec.search.annotations.ElasticSearchSortByField;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown=true)
public class InteractionBase {
	private String id;
	private long tenantId;
	private long campaignId;
	private long dispositionId;      //current disposition
	/**
	 * Held as an int rather than a boolean, and the update events carry it the same way, as int or
	 * Integer.
	 */
	private int isCloseDisposition;
	@ElasticSearchSortByField
	private long startTime;
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchEmailTokenizerField
	private String title;
	private String datePublished;
	private long mediatype;
	private long workedByid;
	@ElasticSearchResultAlwaysExcluded
	private List<Long> workedByidHistory = new LinkedList<>();
	private long skillId;

	@ElasticSearchResultMayBeExcluded
	@ElasticSearchDisableIndexField
	private String fullData;
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchEmailTokenizerField
	private String firstName; //Digital: FirstName of the Customer Contact record
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchEmailTokenizerField
	private String lastName; //Digital: LastName of the Customer Contact record
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchEmailTokenizerField
	private String email; // Digital: EmailAddress of the Customer contact record 
	/**
	 * Held as float, while InteractionUpdateTagsEvent carries spam and sentiment as double, so
	 * copying from that event needs a narrowing cast and can lose precision.
	 */
	private float spam;
	private float sentiment;
	private String topicName;
	private String five9ContactId;
	/**
	 * Shares its name and type with a field of InteractionUpdateForDispositionedEvent, as do
	 * dispositionId and isCloseDisposition.
	 */
	@ElasticSearchResultAlwaysExcluded
	private long lastDispositionByWorkedById;
	
	
	public long getLastDispositionByWorkedById() {
		return lastDispositionByWorkedById;
	}

	public void setLastDispositionByWorkedById(long lastDispositionByWorkedById) {
		this.lastDispositionByWorkedById = lastDispositionByWorkedById;
	}

	public String getFive9ContactId() {
		return five9ContactId;
	}

	public void setFive9ContactId(String five9ContactId) {
		this.five9ContactId = five9ContactId;
	}

	public int getIsCloseDisposition() {
		return isCloseDisposition;
	}

	public void setIsCloseDisposition(int isCloseDisposition) {
		this.isCloseDisposition = isCloseDisposition;
	}

	public float getSpam() {
		return spam;
	}

	public void setSpam(float spam) {
		this.spam = spam;
	}

	public float getSentiment() {
		return sentiment;
	}

	public void setSentiment(float sentiment) {
		this.sentiment = sentiment;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFullData() {
		return fullData;
	}

	public void setFullData(String fullData) {
		this.fullData = fullData;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getTenantId() {
		return tenantId;
	}
	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}
	public long getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}
	public long getDispositionId() {
		return dispositionId;
	}
	public void setDispositionId(long dispositionId) {
		this.dispositionId = dispositionId;
	}

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	/**
	 * Appends each value, duplicates included: calling with 5, then 7, then 7 leaves workedByid at
	 * 7 and the history as [5, 7, 7]. Jackson also calls this setter when it reads a document that
	 * has workedByid, so that read adds one entry to the history.
	 */
	public void setWorkedByid(long workedByid) {
		this.workedByid = workedByid;
		this.workedByidHistory.add(workedByid);
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes alter this object's history
	 * directly.
	 */
	public List<Long> getWorkedByidHistory() {
		return workedByidHistory;
	}

	public long getSkillId() {
		return skillId;
	}

	public void setSkillId(long skillId) {
		this.skillId = skillId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	/**
	 * Covers ids, times, flags, scores and the worker history, but leaves out title, fullData,
	 * firstName, lastName, email and topicName.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InteractionBase [id=");
		builder.append(id);
		builder.append(", tenantId=");
		builder.append(tenantId);
		builder.append(", campaignId=");
		builder.append(campaignId);
		builder.append(", dispositionId=");
		builder.append(dispositionId);
		builder.append(", isCloseDisposition=");
		builder.append(isCloseDisposition);
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", datePublished=");
		builder.append(datePublished);
		builder.append(", mediatype=");
		builder.append(mediatype);
		builder.append(", workedByid=");
		builder.append(workedByid);
		builder.append(", workedByidHistory=");
		builder.append(workedByidHistory);
		builder.append(", skillId=");
		builder.append(skillId);
		builder.append(", spam=");
		builder.append(spam);
		builder.append(", sentiment=");
		builder.append(sentiment);
		builder.append(", five9ContactId=");
		builder.append(five9ContactId);
		builder.append(", lastDispositionByWorkedById=");
		builder.append(lastDispositionByWorkedById);
		builder.append("]");
		return builder.toString();
	}
}
