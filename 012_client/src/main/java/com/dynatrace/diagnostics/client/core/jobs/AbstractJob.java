/*
 * Wraps an Eclipse job so that subclasses supply only runTask, while run records the progress
 * monitor, calls the pre- and post-hooks and turns exceptions into error dialogs. Unless another
 * listener is passed in, the job listens to its own state changes. When it starts, the feedback
 * listener is told; when it ends, done maps the final status to a single feedback callback for the
 * owner and then drops owner, results and listener. Whether the job is minimized comes from the
 * in-dialog progress property and is reported to JobManager.
 */
package com.dynatrace.diagnostics.client.core.jobs;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.ClientException;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Base class for all jobs in the client.
 * Extend this class instead of the original org.eclipse.core.runtime.jobs.Job
 */
public abstract class AbstractJob<T> extends Job implements JobTrackable, IJobChangeListener  {

	/**
	 * The logger is named after the runtime subclass, not AbstractJob.
	 */
	protected Logger log = Logger.getLogger(this.getClass().getName());
	
	private boolean showInDialogAllowed = true;
	private boolean showAsMinimizedAllowed = true;
	
	protected JobFeedbackListener<T> feedbackListener = null;
	protected Object owner = null;
	/**
	 * Subclasses fill this in; it is handed to the feedback listener on finish or cancel and then
	 * cleared by cleanUp.
	 */
	protected T results = null;
	/**
	 * Set only while run executes, so isCanceled answers false before the job starts and after it
	 * ends.
	 */
	protected IProgressMonitor currentMonitor;
	
	/*
	 * Methods to be overwritten in subclass. 
	 */
	protected abstract IStatus runTask(IProgressMonitor monitor);

	protected AbstractJob(String name) {		
		this(name, null, null);		
	}
	
	protected AbstractJob(String name, Object owner) {
		this(name, owner, null);		
	}

	protected AbstractJob(String name, JobFeedbackListener<T> feedbackListener) {
		this(name, null, feedbackListener);		
	}

	protected AbstractJob(String name, Object owner, JobFeedbackListener<T> feedbackListener) {
		this(name, owner, feedbackListener, null);		
	}

	protected AbstractJob(String name, Object owner, JobFeedbackListener<T> feedbackListener, IJobChangeListener jobChangeListener) {
		
		super(name);
		
		this.owner = owner;
		setJobFeedbackListener(feedbackListener);
		
		// With a custom listener, this job is not registered, so done and running never fire on
		// it: no feedback callbacks are sent and cleanUp is not called unless that listener does
		// it.
		IJobChangeListener listenerToUse = ((jobChangeListener == null) ? this : jobChangeListener);
		addJobChangeListener(listenerToUse);
	}
	
	public void setJobFeedbackListener(JobFeedbackListener<T> feedbackListener) {
		this.feedbackListener = feedbackListener;
	}
	
	public boolean isCanceled() {
		if (currentMonitor != null) {
			return currentMonitor.isCanceled();
		}
		
		return false;
	}
	
	protected void preRun(){ 
		
	}
	
	protected void postRun() {
		
	}
	
	protected final IStatus run(IProgressMonitor monitor) {

		try {

			currentMonitor = monitor;
			
			preRun();
			
			IStatus status = runTask(monitor);
			
			postRun();
			
			// A null status from runTask falls through to the monitor check at the end, giving
			// CANCEL or OK.
			if (status != null) {
				return status;
			}
			
		} catch (final ClientException e) {
			
			// The job runs off the UI thread, so the dialog and log call are handed to the display
			// thread.
			Client.runInDisplayThread(new Runnable() {
				public void run() {
					String msg = "An error occurred while running '"+getName()+"':\n\n"  + e.getMessage();
					DialogCenter.openError(msg);
					log.log(Level.SEVERE, msg, e);
				}
			}, false);
			
		} catch (final Throwable t) {
			
			Client.runInDisplayThread(new Runnable() {
				public void run() {
					String msg = "An internal error occurred while running '"+getName()+"'";
					DialogCenter.openException(msg, t);
					log.log(Level.SEVERE, msg, t);
				}
			}, false);
			
		} finally {
			
			// Cleared even after an exception, so isCanceled no longer asks a finished monitor.
			currentMonitor = null;
		}
		
		// Failures caught above still end here with OK or CANCEL, so jobDone reports them as
		// finished or canceled, never as errors.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		} else {			
			return Status.OK_STATUS;
		}
	}
	
	@Override
	public void setProperty(QualifiedName key, Object value) {
		super.setProperty(key, value);
				
		/*
		 * Note that we get the PROPERTY_IN_DIALOG boolean flag which is inverse to the isMinimized attribute.
		 */
		if (IProgressConstants.PROPERTY_IN_DIALOG.equals(key)) {
			// The value for this key is expected to be a non-null Boolean; true (show in dialog)
			// is reported as not minimized.
			Boolean propertyValue = (Boolean) value;
			boolean isMinimized = !propertyValue;
			JobManager.instance().jobMinimized(this, isMinimized);
		}
	}

	/*
	 * Returns true, when the job has been marked to be shown as minimized.
	 * 
	 * @return Returns true, when the job has been marked as minimized.
	 */
	public boolean isMinimized() {
		
		/*
		 * Note that we get the PROPERTY_IN_DIALOG boolean flag which is inverse to the isMinimized attribute.
		 */
		Boolean propertyValue = (Boolean) this.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
		
		// With no property set, the allowed flag decides; once set, the property wins, e.g. FALSE
		// gives minimized even if the flag is false.
		boolean isMinimized = isShowAsMinimizedAllowed();
		
		if (propertyValue != null)
			isMinimized = !propertyValue;
				
		return isMinimized;
	}

	
	/**
	 * Releases owner, results and feedback listener.
	 */
	protected void cleanUp() {		
		owner = null;
		results = null;
		feedbackListener = null;
	}
	
	protected T getResultObject() {
		return results;
	}

	public Object getOwner() {
		return owner;
	}
	
	public boolean isOwnerForJob(Object owner) {
		if (this.owner == null)
			return false;
		
		return this.owner.equals(owner);
	}

	public boolean isShowInDialogAllowed() {
		return showInDialogAllowed;
	}

	public void setShowInDialogAllowed(boolean showInDialogAllowed) {
		this.showInDialogAllowed = showInDialogAllowed;
	}
	
	public boolean isShowAsMinimizedAllowed() {
		return showAsMinimizedAllowed;
	}

	public void setShowAsMinimizedAllowed(boolean showAsMinimizedAllowed) {
		this.showAsMinimizedAllowed = showAsMinimizedAllowed;
	}
	
	/*
	 * Implementation of job change listener interface.
	 */

	public void done(IJobChangeEvent event) {
		jobDone(event.getResult());
	}
	
	public void jobDone(IStatus result) {

		Throwable throwable = result.getException();
		
		// CANCEL and ERROR carrying a throwable are treated specially. OK, WARNING and ERROR without
		// a throwable count as finished.
		if (result.getSeverity() == Status.CANCEL || (result.getSeverity() == Status.ERROR && throwable != null)) {
			// A canceled status that carries an exception is reported as an error rather than a
			// cancel.
			if (throwable != null) {
				notifyFeedbackFinishedWithErrors(throwable);
			} else {
				notifyFeedbackCanceled(results);
			}

		} else {
			notifyFeedbackFinished(results);
		}
		// Runs after notification so the listener sees the results first; later notify calls do
		// nothing because the listener is then null.
		cleanUp();
	}

	public void scheduled(IJobChangeEvent event) {

	}
	
	public void running(IJobChangeEvent event) {
		// Only the start is sent here; notifyFeedbackRunning is left for subclasses to call.
		notifyFeedbackStarted();
	}

	public void aboutToRun(IJobChangeEvent event) {
		
	}

	
	public void awake(IJobChangeEvent event) {
		
	}

	public void sleeping(IJobChangeEvent event) {
	
	}
	
	/*
	 * Convenience functions
	 */
	protected void notifyFeedbackStarted() {
		if (feedbackListener != null)
			feedbackListener.jobStarted(owner);
	}
	
	protected void notifyFeedbackRunning() {
		if (feedbackListener != null)
			feedbackListener.jobRunning(owner);
	}

	protected void notifyFeedbackCanceled(T result) {
		if (feedbackListener != null) 
			feedbackListener.jobCanceled(owner, result);
	}

	protected void notifyFeedbackFinished(T result) {
		if (feedbackListener != null) 
			feedbackListener.jobFinished(owner, result);
	}

	protected void notifyFeedbackFinishedWithErrors(Throwable throwable) {
		if (feedbackListener != null) 
			feedbackListener.jobFinishedWithErrors(owner, throwable);
	}

	public boolean isIdle() {
		// NONE means the job is neither scheduled, waiting, sleeping nor running.
		return (getState() == Job.NONE);
	}

	public boolean isRunning() {
		return (getState() == Job.RUNNING);
	}
	
	public String toString() {
		// The owner's text is preferred, so jobs with an owner show that instead of the job name.
		if (owner == null) {
			return super.getName();
		} else {
			return owner.toString();
		}
	}

	protected void finalize() throws Throwable {
		// Logs when the garbage collector reclaims the job.
		Client.logDebug("FINALIZED: AbstractJob: "+this.getName());
		super.finalize();
	}
	
}
