package com.dynatrace.diagnostics.sdk.dashboard;

import org.eclipse.swt.widgets.Shell;

/**
 * The client's ways of telling the user something and asking for a decision.
 */
public interface HumanInterface {

	/** What the user answered. */
	enum InteractionResult {
		Ok, Canceled,
		/** the user had asked not to be shown the message again */
		Supressed
	}

	void showInformation(String message);

	void showWarning(String message);

	void showWarning(String message, Shell shell);

	void showError(String message);

	/** Shows the manual page of the class. */
	void showManual(Class<?> helpId);

	void showStatus(String status);

	/** Asks the user to confirm; the message id names the question (e.g. for its title). */
	InteractionResult showConfirm(String message, String messageId);

	/**
	 * Shows a warning the user may ask never to see again.
	 *
	 * @param dialogId the id under which that wish is remembered
	 */
	InteractionResult showSuppressibleWarning(String message, String dialogId, boolean showCancel);
}
