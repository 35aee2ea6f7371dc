/*
 * Holds the item results of a bulk request as one list, reached only through the getter and
 * setter. The JSON property name follows those accessors, and Jackson leaves the list out when it
 * is null, which is its initial value.
 */
package com.syratec.search.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ElasticBulkResponse {
	
	private List<ElasticBulkItemResponse> bulkItemResponses = null;
	
	public List<ElasticBulkItemResponse> getBulkItemResponseList(){
		return this.bulkItemResponses;
	}
	
	public void setBulkItemResponseList(List<ElasticBulkItemResponse> bulkItemResponseList) {
		this.bulkItemResponses = bulkItemResponseList;
	}
	
	/**
	 * Prints the list through its own toString, so an unset list shows as bulkItemResponses=null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ElasticBulkResponse [bulkItemResponses=");
		builder.append(bulkItemResponses);
		builder.append("]");
		return builder.toString();
	}
	
}
