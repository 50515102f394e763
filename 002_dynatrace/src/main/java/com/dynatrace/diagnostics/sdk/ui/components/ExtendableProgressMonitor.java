package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor whose user may cancel a long request but still want what arrived until
 * then: unless it suppresses results, the partial results of a cancelled request are shown.
 */
public interface ExtendableProgressMonitor extends IProgressMonitor {

	/** Whether the results that arrived before a cancel are thrown away. */
	boolean isSuppressResults();

	void setSuppressResults(boolean suppressResults);
}
