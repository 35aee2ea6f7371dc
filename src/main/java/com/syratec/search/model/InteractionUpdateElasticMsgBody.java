/*
 * Pairs a document id with one update object, typed only by the IInteractionUpdate marker so that
 * any of the event classes fits.
 */
package com.syratec.search.model;

public class InteractionUpdateElasticMsgBody {
	private String id;
	private IInteractionUpdate interactionUpdate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public IInteractionUpdate getInteractionUpdate() {
		return interactionUpdate;
	}
	public void setInteractionUpdate(IInteractionUpdate interactionUpdate) {
		this.interactionUpdate = interactionUpdate;
	}

}
