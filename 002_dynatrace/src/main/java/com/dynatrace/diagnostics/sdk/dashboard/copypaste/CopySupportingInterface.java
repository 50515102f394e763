package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import org.eclipse.swt.dnd.Transfer;

import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A view whose selection can be copied to the clipboard.
 */
public interface CopySupportingInterface {

	/** Whether there is something to copy now. */
	boolean isCopyOptionEnabled();

	/** The formats the view copies in. */
	Transfer[] getSupportedCopyTransfers();

	/** Hands the selected data to the feeder. */
	void provideCopyDataSet(ClipboardFeeder clipboardFeeder);

	/** Checks the user's rights on the profile data copied; null if none are needed. */
	PermissionChecker getPermissionChecker();

	/** Checks the user's rights on the server; null if none are needed. */
	SystemPermissionChecker getSystemPermissionChecker();

	/** The sessions the copied data comes from; null or empty for none. */
	SessionReference[] getSessionReferences();
}
