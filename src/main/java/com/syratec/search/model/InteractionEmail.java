/*
 * Extends the base interaction with email reply history and park state. The reply lists start
 * empty and, apart from attachmentNames, have only getters, so callers fill them by adding to the
 * list each getter returns. replyCount is a separate counter that those adds don't change. With
 * NON_EMPTY inclusion, Jackson leaves empty lists and null values out when writing JSON.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.syratec.search.annotations.ElasticSearchDisableIndexField;
import com.syratec.search.annotations.ElasticSearchEmailTokenizerField;
import com.syratec.search.annotations.ElasticSearchMultiMatchSearchField;
import com.syratec.search.annotations.ElasticSearchResultAlwaysExcluded;
import com.syratec.search.annotations.ElasticSearchStdTokenizerWithDotSeparatorField;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class InteractionEmail extends InteractionBase {
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchDisableIndexField
	private List<String> replyTexts = new LinkedList<>();
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchEmailTokenizerField
	private List<String> replyTitles = new LinkedList<>();
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchStdTokenizerWithDotSeparatorField
	private List<String> replyAttachments = new LinkedList<>();
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchStdTokenizerWithDotSeparatorField
	private List<String> attachmentNames = new LinkedList<>();
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchEmailTokenizerField
	private List<String> replyToEmails = new LinkedList<>();
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchEmailTokenizerField
	private List<String> replyCCEmails = new LinkedList<>();
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchEmailTokenizerField
	private List<String> replyBCCEmails = new LinkedList<>();
	/**
	 * Starts at 0 and changes only through setReplyCount, never from list sizes. For example,
	 * three adds to replyTexts still leave it at 0 until it is set.
	 */
	private int replyCount = 0;
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchDisableIndexField
	private List<String> replyTextIds = new LinkedList<>();
	/**
	 * Park state is kept as primitives, so unset values read 0. InteractionUpdateForParkEvent and
	 * InteractionUpdateForUnparkEvent carry the same three names as nullable wrappers.
	 */
	private int isParked;
	private long parkStartTime;
	private long parkEndTime;
	
	public List<String> getReplyTextIds() {
		return replyTextIds;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public List<String> getAttachmentNames() {
		return attachmentNames;
	}

	/**
	 * The only reply-style list with a setter: it replaces the list reference, so the caller's
	 * list becomes shared with this object, and null is stored as given.
	 */
	public void setAttachmentNames(List<String> attachmentNames) {
		this.attachmentNames = attachmentNames;
	}

	public List<String> getReplyTexts() {
		return this.replyTexts;
	}
	
	public List<String> getReplyTitles() {
		return this.replyTitles;
	}
	
	public List<String> getReplyAttachments() {
		return this.replyAttachments;
	}
	
	public List<String> getReplyToEmails(){
		return this.replyToEmails;
	}
	
	public List<String> getReplyCCEmails(){
		return this.replyCCEmails;
	}
	
	public List<String> getReplyBCCEmails(){
		return this.replyBCCEmails;
	}
	
	/**
	 * Prints only replyCount. No base-class field or list appears, since it does not call
	 * super.toString().
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InteractionEmail [replyCount=");
		builder.append(replyCount);
		builder.append("]");
		return builder.toString();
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

}
