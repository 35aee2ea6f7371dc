/*
 * Carries spam and sentiment as double and topicName as a string. InteractionBase stores spam and
 * sentiment as float, so moving values across narrows them.
 */
package com.syratec.search.model;

public class InteractionUpdateTagsEvent implements IInteractionUpdate {
	private double spam;
	private double sentiment;
	private String topicName;

	public double getSpam() {
		return spam;
	}

	public void setSpam(double spam) {
		this.spam = spam;
	}

	public double getSentiment() {
		return sentiment;
	}

	public void setSentiment(double sentiment) {
		this.sentiment = sentiment;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
