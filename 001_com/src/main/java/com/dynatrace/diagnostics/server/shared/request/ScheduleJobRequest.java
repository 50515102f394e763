package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.util.UUID;

import org.eclipse.core.runtime.IStatus;

/**
 * Schedules the job
 *
 */
public class ScheduleJobRequest extends InternalPortletRequest {

	/**
	 * Both fields are set only by the constructor and have no setters. Null is not rejected for
	 * either.
	 */
	private String title;
	private JobInterface job;

	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            user's session ID
	 * @param title
	 *            job name
	 * @param job
	 *            job to execute
	 */
	public ScheduleJobRequest(UUID sessionId, String title, JobInterface job) {
		// The identifier is fixed to ScheduleJob, so this class cannot carry any other request
		// type.
		super(sessionId, InternalRequestResponseIdentifier.ScheduleJob);
		this.title = title;
		this.job = job;
	}

	/**
	 * Returns the job to be run
	 * 
	 * @return the job to be run
	 */
	public JobInterface getJob() {
		// This returns the job itself; nothing in this class calls run on it.
		return job;
	}

	/**
	 * Returns the job name.
	 * 
	 * @return job name
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Callback for jobs which may report progress and return an
	 * {@link IStatus} as their result
	 * 
	 */
	public static interface JobInterface {

		/**
		 * Performs this operation.
		 * 
		 * Progress is reported through the given
		 * {@link ProgressInfoInterface}.
		 * 
		 * @param progressInfo
		 *            the object to report progress on
		 * @return the result status of the operation
		 */
		public IStatus run(ProgressInfoInterface progressInfo);

	}
}
