package com.dynatrace.diagnostics.sdk.core;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The client's manager of background jobs, as the UI kit sees it.
 */
public interface JobManagerInterface {

	/** Whether the job's progress is shown minimized (in the status line) instead of in a dialog. */
	void jobMinimized(Job job, boolean minimized);
}
