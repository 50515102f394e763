package com.dynatrace.diagnostics.client.core.jobs;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class provides a job working with a communication manager. It can be
 * called with an additional target.
 * 
 * 
 */
public abstract class SessionWorkerJob<T> extends AbstractJob<T> {

	protected String target;
	protected CommunicationManagerInterface communicationManager;
	protected ProgressInfoInterface progressInfo;

	public SessionWorkerJob(String name, Object owner,
			CommunicationManagerInterface communicationManager,
			JobFeedbackListener<T> feedbackListener) {
		// The given owner is passed on, so jobs constructed with the same owner share that value.
		super(name, owner, feedbackListener);
		this.communicationManager = communicationManager;
	}

	public SessionWorkerJob(String name,
			CommunicationManagerInterface communicationManager,
			JobFeedbackListener<T> feedbackListener) {
		this(name, new Object(), communicationManager,feedbackListener);
	}

	public void setProgressInfo(
			ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	protected IStatus runTask(IProgressMonitor monitor) {
		int max = getMaxWork();
		String taskName = getName();
		if (target != null) {
			// Name "Load" with target "srv" gives "Load for srv...". Without a target it gives
			// "Load...".
			taskName += " " + "for" + " " + target;
		}
		taskName += "...";

		// A progressInfo set before running is used as it is. The monitor wrapper is created only
		// when none is set, and it stays in the field afterwards.
		if (progressInfo == null) {
			progressInfo = new ProgressMonitorWrapper(monitor, max);
		}

		progressInfo.startProgress(max);
		monitor.beginTask(taskName, max);

		// If getResults throws, neither done call below runs.
		results = getResults(monitor);

		monitor.done();
		progressInfo.done();
		return Status.OK_STATUS;
	}

	/**
	 * getResults should return the results of a specific job.
	 * 
	 * @param monitor
	 *            for tracking the job
	 * @return the results or null if none are available
	 */
	protected T getResults(IProgressMonitor monitor) {
		return getResults();
	}

	/**
	 * getResults should return the results of a specific job.
	 * 
	 * @return the results or null if none are available
	 */
	protected T getResults() {
		return null;
	}

	/**
	 * The same unit count is passed to both progressInfo and the monitor.
	 */
	protected int getMaxWork() {
		return 100;
	}

	@Override
	protected void cleanUp() {
		communicationManager = null;

		super.cleanUp();
	}

}
