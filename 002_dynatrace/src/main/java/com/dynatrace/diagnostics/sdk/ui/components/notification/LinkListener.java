package com.dynatrace.diagnostics.sdk.ui.components.notification;

/**
 * Told when the user selects a link, given by its target.
 */
public interface LinkListener {

	void notifySelected(String link);
}
