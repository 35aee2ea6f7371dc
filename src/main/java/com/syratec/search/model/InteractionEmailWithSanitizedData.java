/*
 * Adds sanitized copies of the email body and replies, plus a short summary. The summary is
 * derived only in setSanitizedFullData and has no setter of its own.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.syratec.search.annotations.ElasticSearchDisableIndexField;
import com.syratec.search.annotations.ElasticSearchEmailTokenizerField;
import com.syratec.search.annotations.ElasticSearchMultiMatchSearchField;
import com.syratec.search.annotations.ElasticSearchResultAlwaysExcluded;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties( ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class InteractionEmailWithSanitizedData extends InteractionEmail {
	private final static int SUMMARY_DATA_LENGTH = 80;
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchEmailTokenizerField
	private String sanitizedFullData;
	@ElasticSearchMultiMatchSearchField
	@ElasticSearchResultAlwaysExcluded
	@ElasticSearchEmailTokenizerField
	private List<String> sanitizedReplyTexts = new LinkedList<>();
	@ElasticSearchDisableIndexField
	private String summaryData;
	
	public String getSummaryData(){
		return summaryData;
	}
	
	public String getSanitizedFullData() {
		return sanitizedFullData;
	}
	/**
	 * StringUtils.substring keeps the first 80 characters: a 200-character value yields an
	 * 80-character summary, a 30-character value is kept whole, and null gives a null summary.
	 */
	public void setSanitizedFullData(String value) {
		this.sanitizedFullData = value;
		this.summaryData = StringUtils.substring(value, 0, SUMMARY_DATA_LENGTH);
	}
	
	public List<String> getSanitizedReplyTexts() {
		return this.sanitizedReplyTexts;
	}
	/**
	 * Replaces the list reference, so the passed list is shared with this object and null is
	 * stored as given.
	 */
	public void setSanitizedReplyTexts(List<String> data) {
		this.sanitizedReplyTexts = data;
	}
	
}
