package com.dynatrace.diagnostics.global;

/**
 * Shows messages to the user: errors, warnings and information.
 */
public interface MessageHandlerInterface {

	void handleErrorMessage(String message);

	void handleWarningMessage(String message);

	void handleInfoMessage(String message);
}
