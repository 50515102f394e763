package com.dynatrace.diagnostics.sdk.ui.actions;

/**
 * Told when an action that works in the background has finished.
 */
public interface AsyncActionFinishedListener {

	void actionFinished(ActionFinishEvent event);
}
