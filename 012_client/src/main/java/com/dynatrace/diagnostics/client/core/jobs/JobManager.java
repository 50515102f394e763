package com.dynatrace.diagnostics.client.core.jobs;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.internal.ProgressControl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.progress.IProgressService;

/**
 * <p>
 * This class provides central control for Client jobs, dictating when they are
 * run, showing them in the background, etc.
 * 
 * </p>
 * 
 */
public class JobManager {
	// singleton class
	private static JobManager instance = null;

	private ShowInDialogListener showInDialogListener;
	private InternalJobTracker internalJobTracker = new InternalJobTracker();
	private IProgressService progressService;
	private ProgressControl progressControl;

	/**
	 * Created on the first call. The constructor is public, and every instance registers its own
	 * tracker with the platform job manager.
	 */
	public static JobManager instance() {
		if (instance == null)
			instance = new JobManager();
		return instance;
	}

	/**
	 * Registers the internal job tracker with the platform job manager.
	 */
	public JobManager() {
		// The tracker receives events for every platform job but records only jobs that implement
		// JobTrackable.
		Job.getJobManager().addJobChangeListener(internalJobTracker);
	}

	/**
	 * Intializes the job manager to show progress in given progress control.
	 * @param progressControl 
	 */
	public void init(ProgressControl progressControl) {
		// Must run before any path that shows a dialog, because showInDialogListener and
		// progressService stay null until then.
		showInDialogListener = new ShowInDialogListener();
		progressService = Client.getActiveWorkbench().getProgressService();
		this.progressControl = progressControl;
	}

	public void addJobChangeListener(IJobChangeListener listener) {
		Job.getJobManager().addJobChangeListener(listener);
	}
	
	public void removeJobChangeListener(IJobChangeListener listener) {
		Job.getJobManager().removeJobChangeListener(listener);
	}

	/**
	 * Finds a scheduled job being executed for the given owner and with the
	 * provided implementation. If no job matches the conditions, null is
	 * returned.
	 * </p>
	 * 
	 * @param owner
	 *            a valid reference (non-null), this parameter is used to
	 *            identify the correct job
	 * @param implementingClass
	 *            the implementing class of the job (needs to extends the
	 *            AbstractJob class)
	 * @return null if no job could be found matching the given owner and
	 *         implementation class
	 */
	public synchronized AbstractJob<?> findScheduledJob(Object owner,
			Class<?> implementingClass) {
		AbstractJob<?> registeredJob = findScheduledJob(owner);
		if (registeredJob == null) {
			return null;
		}

		// Requires an exact class match, so subclasses do not match. Only the first tracked job
		// for the owner is compared, so a later job for the same owner with the wanted class is
		// not found.
		if (registeredJob.getClass().equals(implementingClass)) {
			return registeredJob;
		}

		return null;
	}

	/**
	 * Finds the scheduled jobs for a given job class
	 * @param implementingClass the class for which the list of implementations must be returned
	 * @return
	 */
	public synchronized List<AbstractJob<?>> getScheduledJobs(
			Class<?> implementingClass) {
		return internalJobTracker.getScheduledJobs(implementingClass);
	}
		
	/**
	 * Finds the scheduled jobs for a given super job class
	 * @param implementingClass the superclass for which the list of job implementations must be returned
	 * @return
	 */
	public synchronized List<AbstractJob<?>> getScheduledJobsBySuperClass(Class<?> implementingClass) {
		return internalJobTracker.getScheduledJobsBySuperClass(implementingClass);
	}

	
	/**
	 * Returns the number of current jobs (that have not yet finished) for the given job class.
	 * @param implementingClass the implementing job class
	 * @return the number of current jobs
	 */
	public synchronized int getScheduledJobCount(Class<?> implementingClass) {
		List<AbstractJob<?>> scheduledJobs = internalJobTracker.getScheduledJobs(implementingClass);
		if (null == scheduledJobs) {
			return 0;
		}
		return scheduledJobs.size();
	}
		
	/**
	 * Finds a scheduled job being executed for the given owner. If no job is
	 * found, null is returned.
	 * </p>
	 * 
	 * @param owner
	 *            a valid reference (non-null), this parameter is used to
	 *            identify the correct job
	 * @return null if no job could be found matching the given owner
	 */
	public synchronized AbstractJob<?> findScheduledJob(Object owner) {
		return internalJobTracker.getScheduledJob(owner);
	}

	/**
	 * Test if there is one owner in list of scheduled jobs
	 * @param owner the corresponding job owner
	 * @return
	 */
	public synchronized boolean hasScheduledJob(Object owner) {
		return internalJobTracker.getScheduledJob(owner) != null;
	}

	/**
	 * Test if there are scheduled jobs
	 * @return
	 */
	public synchronized boolean hasScheduledJobs() {
		return internalJobTracker.hasScheduledJobs();
	}

	/**
	 * Return the number of scheduled jobs
	 * @return
	 */
	public synchronized int getScheduledJobsCount() {
		return internalJobTracker.getScheduledJobsCount();
	}

	/**
	 * Schedules the given job immediately if it is not being run for the given
	 * owner.
	 * </p>
	 * 
	 * @param abstractJob
	 *            for scheduling the job
	 */
	public synchronized void schedule(AbstractJob<?> abstractJob) {
		schedule(abstractJob, true);
 	}
	
	/**
	 * Forcibly schedules the given job immediately. The previous job
	 * instance must be already finished.
	 * @param abstractJob
	 * @param showInDialog 
	 */
	public synchronized void forceSchedule(AbstractJob<?> abstractJob, boolean showInDialog) {
		// Skips the owner and idle checks that schedule() performs. setUser(showInDialog) makes it
		// a user job exactly when a dialog is allowed.
		abstractJob.setShowInDialogAllowed(showInDialog);
		abstractJob.setUser(showInDialog);
		abstractJob.schedule();
	}

	/**
	 * Schedules the given job immediately if it is not being run for the given
	 * owner.
	 * </p>
	 * 
	 * @param abstractJob
	 *            for scheduling the job
	 * @param showInDialog
	 */
	public synchronized void schedule(AbstractJob<?> abstractJob,
			boolean showInDialog) {
		if (abstractJob == null) {
			return;
		}

		// Allows at most one tracked job per owner. If one exists, the new job is not scheduled
		// and the existing one is surfaced instead.
		Object owner = abstractJob.getOwner();
		AbstractJob<?> registeredJob = findScheduledJob(owner);
		if (registeredJob != null) {
			handleRunningJob(registeredJob);
			return;
		}

		// there is no way to tell for sure if a job has been 
		// scheduled as the scheduled() triggers prior steps
		if (abstractJob.isIdle()) {
			abstractJob.setShowInDialogAllowed(showInDialog);
			abstractJob.setUser(showInDialog);
			abstractJob.schedule();
		} else {
			handleRunningJob(abstractJob);
		}
	}

	/**
	 * When a job is already running for the given owner or the provided job
	 * instance has already been scheduled, then this method will be called. The
	 * user is notified about the running job and the running job's listener is
	 * called as well.
	 * </p>
	 * 
	 * @param job the corresponding job
	 */
	private void handleRunningJob(AbstractJob<?> job) {
		// The dialog opened here shows the most recent tracked job that allows dialogs, which need
		// not be this job.
		if (job.isShowInDialogAllowed()) {
			// display the job dialog for the running job
			showInDialogListener.showInDialog();
		}

		// notify the listener
		job.notifyFeedbackRunning();
	}

	/**
	 * Schedules the given job in blocking mode. UI gets blocked using an modal
	 * progress bar until the job has finished.
	 * 
	 * @param abstractJob the job side blocking for other UI
	 */
	public void scheduleAsBlocking(final AbstractJob<?> abstractJob) {
		// Calls the job's run method directly in the dialog's forked, cancelable context instead
		// of scheduling it, so the tracker never records it.
		InternalBlockingRunnable op = new InternalBlockingRunnable(abstractJob);
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					Client.getShell()) {
				@Override
				protected void configureShell(Shell newShell) {
					super.configureShell(newShell);
					newShell.setText(abstractJob.getName());
				}
			};
			dialog.run(true, true, op);
		} catch (InvocationTargetException e) {
			op.result = new Status(IStatus.ERROR, Status.CANCEL_STATUS.getPlugin(), IStatus.ERROR, "", e.getCause());
		} catch (InterruptedException e) {
		}
		// jobDone gets the result on normal return, on interruption and when the job throws.
		// A thrown exception arrives as InvocationTargetException and is passed on in an error
		// status.
		op.finished();

	}

	/**
	 * Shows a modeless dialog for the provided job. The dialog is the same used
	 * for the progress viewer.
	 * </p>
	 * 
	 * @param job 
	 */
	public void showInDialog(AbstractJob<?> job) {
		showInDialog(Client.getShell(), job);
	}
	
	/**
	 * Show the last scheduled job in dialog. This method is invoked from the progress control.
	 */
	public void showProgressDialog() {
		// Returns the most recently scheduled tracked job, even one that does not allow dialogs,
		// and passes it to the listener directly. This bypasses the isShowInDialogAllowed check in
		// showInDialog(Shell, AbstractJob).
		JobTrackable firstScheduledJob = internalJobTracker.getLastScheduledJob(true);
		if (null != firstScheduledJob && firstScheduledJob instanceof AbstractJob) {
			showInDialogListener.showInDialog(null, (AbstractJob<?>) firstScheduledJob);
		}
	}

	/**
	 * Shows a modeless dialog for the provided job. The dialog is the same used
	 * for the progress viewer.
	 * </p>
	 * 
	 * @param parentShell
	 *            the parent shell of the dialog, or null if none
	 * @param job
	 *            within the dialog
	 */
	public void showInDialog(Shell parentShell, AbstractJob<?> job) {
		if (job.isShowInDialogAllowed()) {
			showInDialogListener.showInDialog(parentShell, job);
		}
	}


	/**
	 * Signal from the minimize action
	 * @param job the associated job
	 * @param isMinimized true for an minimze action, false for an unmaximize action
	 */
	public void jobMinimized(AbstractJob<?> job, boolean isMinimized) {
		// Minimizing and restoring both recompute visibility from all tracked jobs.
		refreshProgressControl();
	}

	public void refreshProgressControl() {
		if (progressControl == null) {
			return;
		}
		// The progress control is visible while at least one tracked job is minimized.
		if (internalJobTracker.hasMinimizedScheduledJobs())
			progressControl.show();
		else
			progressControl.hide();
	}
	
	
	/**
	 * Shows the most recently scheduled job in a dialog on a double click
	 * or a selection.
	 * </p>
	 * 
	 * 
	 */
	private class ShowInDialogListener extends MouseAdapter implements
			SelectionListener {
		public void mouseDoubleClick(MouseEvent e) {
			showInDialog();
		}

		public void widgetSelected(SelectionEvent e) {
			showInDialog();
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		/**
		 * Shows the most recently added job in a modeless dialog. The dialog is
		 * the same used for the progress viewer.
		 * </p>
		 */
		protected void showInDialog() {
			if (!internalJobTracker.hasScheduledJobs()) {
				return;
			}

			// Tracked entries come from platform job events, so they are Jobs. The result may be
			// null when no job allows dialogs, and the overload below handles that.
			Job job = (Job) internalJobTracker.getLastScheduledJob();
			showInDialog(Client.getShell(), job);
		}

		/**
		 * Shows a modeless dialog for the provided job. The dialog is the same
		 * used for the progress viewer.
		 * </p>
		 * 
		 * @param parentShell
		 *            the parent shell of the dialog, or null if none
		 * @param job
		 *            within the dialog
		 */
		protected void showInDialog(Shell parentShell, Job job) {
			if (job == null) {
				return;
			}

			// ------------------------------------
			// disable progress dialog fading
			IPreferenceStore store = WorkbenchPlugin.getDefault()
					.getPreferenceStore();
			// This writes the workbench preference store, so the setting also applies to all later
			// progress dialogs.
			store.setValue("RUN_IN_BACKGROUND", false);
			// ------------------------------------

			progressService.showInDialog(parentShell, job);
		}
	}

	/**
	 * <p>
	 * Internal class that does the heavy lifting of job managing and state
	 * changes.
	 * </p>
	 * 
	 * 
	 */
	private class InternalJobTracker implements IJobChangeListener {
		/**
		 * Kept in the order of scheduled events, so the last element is the most recent. Entries
		 * are removed on done.
		 */
		private ArrayList<JobTrackable> scheduledJobs = null;

		public InternalJobTracker() {
			scheduledJobs = new ArrayList<JobTrackable>(0);
		}

		/**
		 * {@inheritDoc}
		 */
		public synchronized void scheduled(IJobChangeEvent event) {
			Job job = event.getJob();	
			if (job instanceof JobTrackable) {
				scheduledJobs.add((JobTrackable) job);
			}
			refreshProgressControl();
		}

		/**
		 * {@inheritDoc}
		 */
		public synchronized void done(IJobChangeEvent event) {
			Job job = event.getJob();
			if (job instanceof JobTrackable) {
				scheduledJobs.remove(job);
			}
			refreshProgressControl();
		}

		/**
		 * {@inheritDoc}
		 */
		public void aboutToRun(IJobChangeEvent event) {
		}

		/**
		 * {@inheritDoc}
		 */
		public void awake(IJobChangeEvent event) {
		}

		/**
		 * {@inheritDoc}
		 */
		public void running(IJobChangeEvent event) {
		}

		/**
		 * {@inheritDoc}
		 */
		public void sleeping(IJobChangeEvent event) {
		}

		/**
		 * Test if there are scheduled jobs
		 * @return
		 */
		protected synchronized boolean hasScheduledJobs() {
			return !scheduledJobs.isEmpty();
		}

		/**
		 * Get the number of scheduled jobs
		 * @return
		 */
		protected synchronized int getScheduledJobsCount() {
			return scheduledJobs.size();
		}

		
		/**
		 * Tests if a job has been minimized
		 * @return true if at least one job has been minimized, false otherwise
		 */
		protected synchronized boolean hasMinimizedScheduledJobs() {
			if (!hasScheduledJobs()) {
				return false;
			}
			
			for (JobTrackable jobTrackable : scheduledJobs) {
				if (jobTrackable instanceof AbstractJob) {
					AbstractJob<?> job = (AbstractJob<?>) jobTrackable;
					if (job.isMinimized())
						return true;
				}
			}
			
			return false;
		}

		
		/**
		 * Get the most recent scheduled job.
		 * @return The job or null if no scheduled job exist
		 */
		protected synchronized JobTrackable getLastScheduledJob() {
			return getLastScheduledJob(false);
		}

		
		/**
		 * Get the last scheduled job
		 * @param ignoreShowInDialogAllowed true if we should ignoreShowInDialogAllowed and return the last registered job, false otherwise
		 * @return the last valid job or null if no such job exists
		 */
		protected synchronized JobTrackable getLastScheduledJob(boolean ignoreShowInDialogAllowed) {
			// When true, returns the last entry. Otherwise it scans the whole list and returns the
			// last entry whose job allows dialogs.
			if (ignoreShowInDialogAllowed) {
				if (scheduledJobs.isEmpty()) {
					return null;
				}
				else {
					return scheduledJobs.get(scheduledJobs.size()-1);
				}
			}
			else {
				JobTrackable match = null;
				for (JobTrackable jobTrackable: scheduledJobs) {
					if (jobTrackable instanceof AbstractJob) {
						AbstractJob<?> job = (AbstractJob<?>) jobTrackable;
						if (job.isShowInDialogAllowed())
							match = job;
					}
				}
				return match;				
			}
		}
		
		/**
		 * Finds the first scheduled job matching the provided owner.
		 * </p>
		 * 
		 * @param owner
		 *            a valid reference (non-null)
		 * @return the job instance or null if no scheduled job matches the given
		 *         owner reference
		 */
		protected synchronized AbstractJob<?> getScheduledJob(Object owner) {
			// Returns the earliest scheduled match. isOwnerForJob decides what counts as the same
			// owner.
			for (JobTrackable jobTrackable : scheduledJobs) {
				if (jobTrackable instanceof AbstractJob) {
					AbstractJob<?> job = (AbstractJob<?>) jobTrackable;
					if (job.isOwnerForJob(owner)) {
						return job;
					}
				}
			}

			return null;
		}

		

		/**
		 * Finds all scheduled jobs whose class is exactly the provided job class.
		 * </p>
		 * 
		 * @param implementingClass
		 *            the implementing class to be matched
		 * @return a list of the matching jobs, empty if none match
		 */
		protected synchronized List<AbstractJob<?>> getScheduledJobs(
				Class<?> implementingClass) {
			ArrayList<AbstractJob<?>> jobs = new ArrayList<AbstractJob<?>>();

			for (JobTrackable jobTrackable : scheduledJobs) {
				// The cast assumes implementingClass is an AbstractJob subclass. Any other
				// JobTrackable class that matches here throws ClassCastException.
				if (jobTrackable.getClass() == implementingClass) {
					AbstractJob<?> job = (AbstractJob<?>) jobTrackable;
					jobs.add(job);
				}
			}

			return jobs;
		}
		
		
		/**
		 * Returns the scheduled jobs that are subclasses of the given super class
		 * @param implementingClass the super class to be matched
		 * @return a list of jobs which implement the given superclass
		 */
		protected synchronized List<AbstractJob<?>> getScheduledJobsBySuperClass(Class<?> implementingClass) {
			ArrayList<AbstractJob<?>> jobs = new ArrayList<AbstractJob<?>>();

			for (JobTrackable jobTrackable : scheduledJobs) {
				// isAssignableFrom also matches the class itself and implemented interfaces.
				if (implementingClass.isAssignableFrom(jobTrackable.getClass())) {
					AbstractJob<?> job = (AbstractJob<?>) jobTrackable;
					jobs.add(job);
				}
			}

			return jobs;
		}
	}

	/**
	 * <p>
	 * Executes the task in the background using a progress bar dialog. The user
	 * is not able access other UI elements while the job is running.
	 * </p>
	 * 
	 * 
	 */
	private class InternalBlockingRunnable implements IRunnableWithProgress {
		private IStatus result = null;
		private AbstractJob<?> abstractJob = null;

		private InternalBlockingRunnable(AbstractJob<?> abstractJob) {
			this.abstractJob = abstractJob;
		}

		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			result = abstractJob.run(monitor);
			monitor.done();
		}

		/**
		 * <p>
		 * Allows to pass on the IStatus object if the job has finished. Calls
		 * the jobDone() method of the job.
		 * </p>
		 */
		public void finished() {
			abstractJob.jobDone(result);
		}
	}
}
