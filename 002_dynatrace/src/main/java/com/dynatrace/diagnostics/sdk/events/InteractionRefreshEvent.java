package com.dynatrace.diagnostics.sdk.events;

/**
 * A refresh caused by a user's action elsewhere in the client (e.g. a session import); each
 * view decides by the kind of action whether it needs new data.
 */
public class InteractionRefreshEvent extends RefreshEvent {

	/** The actions that cause such refreshes. */
	public enum InteractionEventType {
		SessionImport
	}

	private final InteractionEventType interactionEventType;

	public InteractionRefreshEvent(InteractionEventType interactionEventType) {
		super(RefreshEventTrigger.User);
		this.interactionEventType = interactionEventType;
	}

	public InteractionEventType getInteractionEventType() {
		return interactionEventType;
	}
}
