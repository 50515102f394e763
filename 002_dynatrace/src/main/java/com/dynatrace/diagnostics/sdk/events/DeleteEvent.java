package com.dynatrace.diagnostics.sdk.events;

/**
 * Asks a view to delete what is selected in it; {@link #data} tells the view which of its
 * delete actions sent the event (or carries what to delete).
 */
public class DeleteEvent {

	public Object data = null;

	public DeleteEvent() {
	}
}
