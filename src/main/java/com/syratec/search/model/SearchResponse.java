/*
 * Wraps one page of search results for JSON output: the result items, paging numbers, a total, a
 * flag for exceeding a limit, and per-media-type totals appended through putTotalItemCount. Five
 * fields are written under JSON names that differ from the field names, and NON_NULL leaves out
 * items until a list is set.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchResponse {
	@JsonProperty("items")
    private List<RestSearchResponseBase> interactions = null;
    private String searchEngine;
    @JsonProperty("pageStart")
    private int offset;
    @JsonProperty("pageSize")
    private int limit;    
    @JsonProperty("total")
    private long totalItems;
    @JsonProperty("hasMoreThanLimit")
    private boolean moreThanMaxSearchResult;
    /**
     * Starts as an empty list, so it is always serialized; its entries can only be created by
     * putTotalItemCount because TotalItemCount is a private nested class.
     */
    private List<TotalItemCount> totalItemCounts = new LinkedList<>();
    private int mediaType;
    
    /**
     * Appends without looking for an existing entry, so calling it twice with mediaType 2000
     * yields two entries rather than one updated total.
     */
    public void putTotalItemCount(int mediaType, long total) {
    	TotalItemCount totalItemCount = new TotalItemCount();
    	totalItemCount.setMediaType(mediaType);
    	totalItemCount.setTotal(total);
    	totalItemCounts.add(totalItemCount);
    }

	public boolean isMoreThanMaxSearchResult() {
		return moreThanMaxSearchResult;
	}

	public void setMoreThanMaxSearchResult(boolean moreThanMaxSearchResult) {
		this.moreThanMaxSearchResult = moreThanMaxSearchResult;
	}

    public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public List<RestSearchResponseBase> getInteractions() {
		return interactions;
	}

	public void setInteractions(final List<RestSearchResponseBase> interactions) {
		this.interactions = interactions;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public long getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(long totalItems) {
		this.totalItems = totalItems;
	}

	/**
	 * Omits totalItemCounts, mediaType and moreThanMaxSearchResult, so those values never appear
	 * in this text.
	 */
	@Override
	public String toString() {
		return "SearchResponse [interactions=" + interactions + ", searchEngine=" + searchEngine + ", offset=" + offset
				+ ", limit=" + limit + ", totalItems=" + totalItems + "]";
	}
	
	public List<TotalItemCount> getTotalItemCounts() {
		return totalItemCounts;
	}

	private static class TotalItemCount {
		private int mediaType;
		private long total;
		
		public int getMediaType() {
			return mediaType;
		}
		public void setMediaType(int mediaType) {
			this.mediaType = mediaType;
		}
		public long getTotal() {
			return total;
		}
		public void setTotal(long total) {
			this.total = total;
		}
	}
}
