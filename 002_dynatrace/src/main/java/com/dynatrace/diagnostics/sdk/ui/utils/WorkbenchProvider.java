package com.dynatrace.diagnostics.sdk.ui.utils;

import org.eclipse.ui.IWorkbench;

/**
 * Gives the workbench the client runs in (the client's workbench advisor provides it).
 */
public interface WorkbenchProvider {

	/** The current workbench, <code>null</code> before it has started. */
	IWorkbench getActiveWorkbench();
}
