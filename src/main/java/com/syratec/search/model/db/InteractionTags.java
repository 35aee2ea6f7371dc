/*
 * Mutable holder pairing a float score with a Byte manual value, once for spam and once for
 * sentiment.
 */
package com.syratec.search.model.db;

public class InteractionTags {
	/**
	 * The primitive scores default to 0.0, while the Byte manual fields stay null until set, so
	 * null on them means no manual value was given, which 0 cannot mean.
	 */
	private float spamScore;
	private Byte manualSpam;

	private float sentimentScore;
	private Byte manualSentiment;

	public float getSpamScore() {
		return spamScore;
	}

	public void setSpamScore(float spamScore) {
		this.spamScore = spamScore;
	}

	public Byte getManualSpam() {
		return manualSpam;
	}

	public void setManualSpam(Byte manualSpam) {
		this.manualSpam = manualSpam;
	}

	public float getSentimentScore() {
		return sentimentScore;
	}

	public void setSentimentScore(float sentimentScore) {
		this.sentimentScore = sentimentScore;
	}

	public Byte getManualSentiment() {
		return manualSentiment;
	}

	public void setManualSentiment(Byte manualSentiment) {
		this.manualSentiment = manualSentiment;
	}



	@Override
	public String toString() {
		return "InteractionTags [spamScore=" + spamScore + ", manualSpam=" + manualSpam + ", sentimentScore="
				+ sentimentScore + ", manualSentiment=" + manualSentiment + "]";
	}

}
