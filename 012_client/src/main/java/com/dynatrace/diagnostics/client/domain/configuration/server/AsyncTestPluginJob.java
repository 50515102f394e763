/*
 * Runs a plugin test on the server as a background job. It builds a test jar from the project and
 * uploads it as a bundle. It then schedules the given task as a hidden, non-persistent try run
 * with a manually triggered time table, waits until the server reports the job ready, starts it,
 * and polls for the resulting status. Each stage writes to the feedback writer, and progress goes
 * to the optional control. A cancel button on that control sets a volatile flag that the wait and
 * poll loops check. On any exit from the main try block, the finally step uninstalls the test
 * bundle and removes the schedule.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobMonitorInterface;
import com.dynatrace.diagnostics.sdk.InternalMonitorStatus;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Job which is used to upload a test jar to server and then run Plugin Test
 */
public class AsyncTestPluginJob extends AsyncCallJob<InternalStatus> {
	/**
	 * Target for sending the test bundle
	 */
	private ServerCommunicationManager serverCommunicationManager;

	/**
	 * The plugin project which contains the plugin to send
	 */
	private PluginProject project;

	/**
	 * Bundle jar of the plugin project
	 */
	private File jarFile;

	/**
	 * The exception handler used when removing the bundle from the server
	 */
	private ExceptionHandlerInterface removeBundleExceptionHandler;

	/**
	 * The exception handler used when sending the bundle to the server
	 */
	private ExceptionHandlerInterface sendBundleExceptionHandler;

	/**
	 * The feedbackWriter which is used to write output to the console
	 */
	private FeedbackWriter feedbackWriter;

	/**
	 * If provided used to show progress of the test run
	 */
	private EmbeddedProgressControl progressInfo;

	/**
	 * To determine the maximum progress
	 */
	private int maxProgress = 0;

	/**
	 * The schedule to run on server
	 */
	private TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task;

	/**
	 * Will be true as soon as test was cancelled by user
	 */
	private volatile boolean testCancelled = false;

	/**
	 * Creates a new job which is uploading a test bundle and performs a test run on server
	 *
	 * @param serverCommunicationManager
	 * @param callListener
	 * @param project
	 * @param jarFile
	 * @param removeBundleExceptionHandler
	 * @param sendBundleExceptionHandler
	 * @param feedbackWriter
	 * @param progressInfo
	 * @param task
	 */
	public AsyncTestPluginJob(ServerCommunicationManager serverCommunicationManager, CallListener<InternalStatus> callListener, PluginProject project, File jarFile, ExceptionHandlerInterface removeBundleExceptionHandler, ExceptionHandlerInterface sendBundleExceptionHandler,
			FeedbackWriter feedbackWriter, EmbeddedProgressControl progressInfo,
			TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task)
	{
		// The job description is built from the plugin config's role key, the project's source
		// bundle name and the task target, so the task's data object must already carry a param
		// with a plugin config when the job is constructed.
		super("Test Plugin",
				TextUtils.merge("Test {0} from {1} on {2}",
						task.getDataObjectReadOnly().getParam().getPluginConfig().getRoleKey(), 
						project.getSourceBundleName(),
						task.getDataObjectReadOnly().getTarget()),
						callListener);
		this.serverCommunicationManager = serverCommunicationManager;
		this.project = project;
		this.jarFile = jarFile;
		this.removeBundleExceptionHandler = removeBundleExceptionHandler;
		this.sendBundleExceptionHandler = sendBundleExceptionHandler;
		this.feedbackWriter = feedbackWriter;
		this.progressInfo = progressInfo;
		this.task = task;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.AsyncCallJob#cleanUp()
	 */
	@Override
	protected void cleanUp() {
		// Drops every reference used by execute before the superclass cleanup, so after this all
		// of the job's fields are null.
		serverCommunicationManager = null;
		project = null;
		jarFile = null;
		removeBundleExceptionHandler = null;
		sendBundleExceptionHandler = null;
		feedbackWriter = null;
		progressInfo = null;
		task = null;
		super.cleanUp();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.AsyncCallJob#execute()
	 */
	@Override
	protected InternalStatus execute() {
		// The progress scale is fixed at 100, with stages reporting 33 after the upload and 66
		// once the server job is ready.
		maxProgress = 100;

		if (progressInfo != null) 
		{
			progressInfo.startProgress(maxProgress);
		}

		/*
		 * Get proxy for job center
		 */
		RemoteJobCenterInterface jobCenter = serverCommunicationManager.getJobCenter(null);

		// The descriptor uses the manifest's symbolic name and version plus the current time. It
		// is created before the try block so that the finally step can uninstall exactly this
		// bundle.
		BundleDesc bundle = new BundleDesc(
				BundleDesc.getPluginsURL(), 
				project.getPluginManifest().getSymbolicName(), 
				project.getPluginManifest().getBundleVersion(), System.currentTimeMillis());

		try 
		{
			// Every status line is followed by CRLF and a flush so the console shows each stage as
			// soon as it starts.
			feedbackWriter.append("Preparing test project...");
			feedbackWriter.append("\r\n");
			feedbackWriter.flush();

			/*
			 * Create the test jar file
			 */
			File pluginTestDir = project.getBaseDir();
			// The test jar goes into the project's base directory under the same file name as the
			// project's jar, and createTestJarFile builds it from jarFile.
			File testJarFile = new File(pluginTestDir, project.getJarFile().getName());
			project.createTestJarFile(jarFile, testJarFile);				
			feedbackWriter.append("Done.");
			feedbackWriter.append("\r\n");
			feedbackWriter.flush();

			feedbackWriter.append("Sending project bundle to server...");
			feedbackWriter.append("\r\n");
			feedbackWriter.flush();

			// Try to uninstall existing bundle with same version first
			serverCommunicationManager.uninstallBundleArchive(bundle, false, removeBundleExceptionHandler);

			// The upload reports into the progress control. On false, execute returns null, and
			// the finally step still uninstalls the bundle and removes the schedule.
			boolean success = serverCommunicationManager.sendBundleArchive(bundle, testJarFile, sendBundleExceptionHandler, progressInfo);

			if(!success)
			{
				feedbackWriter.append("Sending project bundle to server failed.");
				feedbackWriter.append("\r\n");
				feedbackWriter.flush();
				return null;
			}
			feedbackWriter.append("Done.");
			feedbackWriter.append("\r\n");
			feedbackWriter.flush();

			if (progressInfo != null) 
			{
				progressInfo.setProgress(33);
			}

			/*
			 * Prepare the test run on server
			 */
			feedbackWriter.append(TextUtils.merge("Preparing test run on target {0}...", 
					task.getDataObjectReadOnly().getTarget()));
			feedbackWriter.append("\r\n");
			feedbackWriter.flush();

			// Marks the task as a try run that is hidden and not persisted. It then attaches a
			// manually triggered private time table keyed by the task key plus "_schedule", so a
			// key "abc" gives "abc_schedule", and the explicit runScheduleNow call below starts
			// the run.
			task.getDataObjectReadOnly().getParam().setTryRun(true);
			task.getDataObjectReadOnly().setHidden(true);
			task.getDataObjectReadOnly().setPersistant(false);
			TimeTable timeTable = new TimeTable();
			timeTable.setManualTriggered(true);
			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newTask = task.getNewDataObjectForModification(); 
			newTask.setPrivateSchedule(new ScheduleReference<TimeTable>(task.getKeyId()+"_schedule", timeTable));

			// The commit has to happen before scheduleAndMonitorJob so that the scheduled task
			// carries the private schedule set on newTask.
			task.commitNewDataObject(newTask);
			RemoteJobMonitorInterface<InternalStatus> jobMonitor = 
					jobCenter.scheduleAndMonitorJob(null, task);

			// A null monitor means scheduling failed. The bundle and schedule are removed here,
			// and the finally step repeats the same removal.
			if (jobMonitor == null) 
			{
				serverCommunicationManager.uninstallBundleArchive(bundle, false, removeBundleExceptionHandler);

				jobCenter.removeSchedule(null, task.getKeyId(), task.getSystemProfileId());
				feedbackWriter.append(TextUtils.merge("Preparing test run on target {0} failed.", 
						task.getDataObjectReadOnly().getTarget()));
				feedbackWriter.append("\r\n");
				feedbackWriter.flush();
				return null;
			}

			// enable the cancel button
			Client.runInDisplayThread(new Runnable()
			{
				// Runs on the display thread and does nothing without a progress control or when
				// its cancel button is disposed. Otherwise it enables the button and hooks a
				// listener that sets the cancel flag and disables the button again.
				public void run()
				{
					if(progressInfo!=null && !progressInfo.getCancelButton().isDisposed())
					{
						progressInfo.getCancelButton().setEnabled(true);
						progressInfo.getCancelButton().addSelectionListener( new SelectionListener()
						{

							public void widgetDefaultSelected(SelectionEvent arg0) { /* nothing to do here */ }

							public void widgetSelected(SelectionEvent arg0)
							{
								// The flag is volatile because it is written here on the UI thread
								// and read by the worker's wait and poll loops.
								testCancelled = true;
								// By the time the button is clicked, cleanUp may already have
								// nulled the progress control.
								if (progressInfo == null)
								{
									return;
								}
								if (!progressInfo.getCancelButton().isDisposed())
								{
									progressInfo.getCancelButton().setEnabled(false);
								}
							}
						});
					}
				}
			}, true);

			/*
			 * Wait until the remote job is ready to be executed
			 */
			boolean readyForExecution = false;
			// blockUntilReady is retried until it returns true or the user cancels. Progress
			// resets to 0 before each attempt because the monitor reports into the same control.
			while(!testCancelled && !readyForExecution)
			{
				if (progressInfo != null) 
				{
					progressInfo.setProgress(0);
				}

				readyForExecution = jobMonitor.blockUntilReady(null, progressInfo);
			}

			/*
			 * If preparing the test was cancelled, just output a message to user and return null
			 */
			if(!readyForExecution)
			{
				// The wait loop ends only when the job is ready or cancelled, so not ready here
				// means the user cancelled.
				feedbackWriter.append(TextUtils.merge("Preparing test run on target {0} cancelled.", 
						task.getDataObjectReadOnly().getTarget()));
				feedbackWriter.append("\r\n");
				feedbackWriter.flush();
				return null;
			}

			if (progressInfo != null) 
			{
				progressInfo.setProgress(66);
			}

			feedbackWriter.append("Done.");
			feedbackWriter.append("\r\n");
			feedbackWriter.flush();

			/*
			 * Test the external plugin by running the configured task on server
			 */
			feedbackWriter.append("Testing...");
			// No line break is written, so the dots from the poll loop follow "Testing..." on the
			// same line.
			feedbackWriter.flush();

			jobCenter.runScheduleNow(null, task);

			InternalStatus internalStatus = null;
			// Polls every 500 ms and appends a dot per round. The loop ends on a non-null result,
			// on the cancel button, or on this job's own cancellation.
			while(!testCancelled && !isCanceled() && (internalStatus = jobMonitor.getResult(null)) == null) {
				try { Thread.sleep(500); } catch (InterruptedException e) {}
				feedbackWriter.append('.');
				feedbackWriter.flush();
			}

			// A user cancel ends the run without a result, and the finally step still cleans up
			// the server side.
			if(testCancelled) {
				feedbackWriter.append("\r\n");			
				feedbackWriter.append("Test cancelled!");			
				feedbackWriter.flush();
				return null;
			}

			feedbackWriter.append("\r\n");			
			feedbackWriter.append("Test results:");
			// Since the poll loop only ends with a null result when isCanceled() is true, this
			// branch covers cancellation of the job itself rather than of the test.
			if (internalStatus == null) {
				feedbackWriter.append("\r\n");
				feedbackWriter.append("No status info available");
				feedbackWriter.flush();
				return null;
			}

			feedbackWriter.append("\r\n");
			feedbackWriter.append("Status code: ");
			feedbackWriter.append(String.valueOf(internalStatus.getStatus()));
			// Success means the base status equals the base code of Success or of PartialSuccess.
			// It only decides whether measurements are printed, and the status is returned either
			// way.
			success = internalStatus.getBaseStatus() == Status.StatusCode.Success.getBaseCode()
					|| internalStatus.getBaseStatus() == Status.StatusCode.PartialSuccess.getBaseCode();
			if (internalStatus.getShortMessage() != null) {
				feedbackWriter.append("\r\n");
				feedbackWriter.append("Short message: ");
				feedbackWriter.append(internalStatus.getShortMessage());
			}
			if (internalStatus.getMessage() != null) {
				feedbackWriter.append("\r\n");
				feedbackWriter.append("Message: ");
				feedbackWriter.append(internalStatus.getMessage());
			}

			// The class name and message are written directly after "Exception:" with no
			// separator, followed by the stack trace when one exists.
			if (internalStatus.getExceptionClassName() != null) {
				feedbackWriter.append("\r\n");
				feedbackWriter.append("Exception:");
				feedbackWriter.append(internalStatus.getExceptionClassName());
				feedbackWriter.append(": ");
				feedbackWriter.append(internalStatus.getExceptionMessage());
				if (internalStatus.getStackTrace() != null) {
					feedbackWriter.append(internalStatus.getStackTrace());
				}
			}

			// Measurements are printed only for a successful monitor status with a non-empty map,
			// one "key: value" per line, so an entry load mapped to 0.5 prints "load: 0.5".
			if (success && internalStatus instanceof InternalMonitorStatus) {
				InternalMonitorStatus internalMonitorStatus = (InternalMonitorStatus) internalStatus;
				Map<String, Number> measurements = internalMonitorStatus.getMeasurements();

				if (!measurements.isEmpty()) {
					feedbackWriter.append("\r\n");
					feedbackWriter.append("Measurements:");
					feedbackWriter.append("\r\n");

					for (Map.Entry<String, Number> entry : measurements.entrySet()) {
						feedbackWriter.append(entry.getKey()).append(": " + entry.getValue());
						feedbackWriter.append("\r\n");
					}
				}
			}
			feedbackWriter.flush();
			return internalStatus;
		} catch (IOException e) {
			// An IOException thrown inside the try block, such as while building the test jar,
			// goes to the send-bundle handler, and execute returns null.
			sendBundleExceptionHandler.handleException(e);
			return null;
		} finally {
			/*
			 * Cleanup
			 */
			serverCommunicationManager.uninstallBundleArchive(bundle, false, removeBundleExceptionHandler);

			// This runs on every exit from the try block, including returns and exceptions, so the
			// uploaded test bundle and the temporary schedule are removed after each test run.
			jobCenter.removeSchedule(null, task.getKeyId(), task.getSystemProfileId());
		}
	}
}
