package com.dynatrace.diagnostics.sdk.ui.actions;

/**
 * The end of an action that worked in the background, with what it produced (null for nothing).
 */
public class ActionFinishEvent {

	private final Object result;

	public ActionFinishEvent(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}
}
