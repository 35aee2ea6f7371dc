/*
 * Carries new sentiment and spam scores as doubles and a topic name; the update test sends 2.5,
 * 0.5 and "refund" and expects the document's sentiment, spam and topicName to become exactly
 * these.
 */
package com.syratec.search.api;

/**
 * Body of a tags update event.
 */
public class TagsUpdateBody {
    private double sentiment;
    private double spam;
    private String topicName;

    public double getSentiment() {
        return sentiment;
    }

    public void setSentiment(double sentiment) {
        this.sentiment = sentiment;
    }

    public double getSpam() {
        return spam;
    }

    public void setSpam(double spam) {
        this.spam = spam;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
