/*
 * Plain mutable holder for the parts of an email reply: body text, a second sanitized body, title,
 * attachments, To, CC and BCC addresses, a parent id and a reply text id, each a String behind a
 * getter and setter.
 */
package com.syratec.search.model.db;

public class InteractionReply2Email {
	private String replyText;
	/**
	 * Kept apart from replyText, and nothing here derives one from the other, so callers must set
	 * both.
	 */
	private String sanitizedReplyText;
	private String replyTitle;
	
	/**
	 * Attachments and each address list are single Strings; no parsing or splitting happens in
	 * this class.
	 */
	private String replyAttachments;
	private String replyToEmails;
	private String replyCCEmails;
	private String replyBCCEmails;
	private String parentId;
	private String replyTextId;

	public String getReplyTextId() {
		return replyTextId;
	}

	public void setReplyTextId(String replyTextId) {
		this.replyTextId = replyTextId;
	}

	public String getSanitizedReplyText() {
		return sanitizedReplyText;
	}

	public void setSanitizedReplyText(String sanitizedReplyText) {
		this.sanitizedReplyText = sanitizedReplyText;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReplyText() {
		return replyText;
	}

	public void setReplyText(String replyText) {
		this.replyText = replyText;
	}

	public String getReplyTitle() {
		return replyTitle;
	}

	public void setReplyTitle(String replyTitle) {
		this.replyTitle = replyTitle;
	}

	public String getReplyAttachments() {
		return replyAttachments;
	}

	public void setReplyAttachments(String replyAttachments) {
		this.replyAttachments = replyAttachments;
	}

	public String getReplyToEmails() {
		return replyToEmails;
	}

	public void setReplyToEmails(String replyToEmails) {
		this.replyToEmails = replyToEmails;
	}

	public String getReplyCCEmails() {
		return replyCCEmails;
	}

	public void setReplyCCEmails(String replyCCEmails) {
		this.replyCCEmails = replyCCEmails;
	}

	public String getReplyBCCEmails() {
		return replyBCCEmails;
	}

	public void setReplyBCCEmails(String replyBCCEmails) {
		this.replyBCCEmails = replyBCCEmails;
	}

}
