package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import org.eclipse.swt.dnd.Transfer;

import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A view that takes data pasted from the clipboard.
 */
public interface PasteSupportingInterface {

	/** Whether the view takes pasted data now. */
	boolean isPasteOptionEnabled();

	/** The formats the view takes. */
	Transfer[] getSupportedPasteTransfers();

	/** Takes the data from the clipboard through the accessor. */
	void paste(ClipboardAccessor clipboardAccessor);

	/** Checks the user's rights on the profile data changed; null if none are needed. */
	PermissionChecker getPermissionChecker();

	/** Checks the user's rights on the server; null if none are needed. */
	SystemPermissionChecker getSystemPermissionChecker();

	/** The sessions the pasted data goes to; null or empty for none. */
	SessionReference[] getSessionReferences();
}
