package com.dynatrace.diagnostics.client.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Listener interface for handling suppress message dialogs.
 */
public interface SuppressedDialogListener {
	/**
	 * Get notified whenever some action happens that leads to a suppressed
	 * message dialog. Trigger reset step if necessary.
	 */
	void dialogSuppressed(Shell parent, String dialogId, String title, String message, int messageLevel);
}
