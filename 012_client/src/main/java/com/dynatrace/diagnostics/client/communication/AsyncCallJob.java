/*
 * Runs a server call as a job and routes the outcome to a CallListener. The constructor registers
 * the job as its own feedback listener, so jobFinished, jobCanceled and jobFinishedWithErrors
 * forward the result or error to that listener. runTask clears any earlier throwable, runs the
 * overridable execute hook inside a monitor task, stores its result, and turns a throwable
 * recorded through handleException into the returned status. Subclasses override one execute
 * variant and optionally getMaxWork, then call scheduleServerCallJob to hand the job to the
 * JobManager.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AsyncCallJob<T> extends AbstractJob<T>
  implements JobFeedbackListener<T>, StatefulExceptionHandlerInterface
{
  private CallListener<T> callListener;

  private Throwable throwable;

  private String callDescription;

  protected AsyncCallJob(String serverAlias, String callDescription, CallListener<T> listener)
  {
    this(serverAlias, callDescription, listener, true);
  }

  protected AsyncCallJob(String serverAlias, String callDescription, CallListener<T> listener, boolean runnableInBackground)
  {
    super(createJobName(serverAlias, callDescription));
    // A null description falls back to the same default text that createJobName uses.
    if (callDescription != null)
    this.callDescription = callDescription;
    else {
      this.callDescription = "Communication Progress";
    }
    this.callListener = listener;
    setJobFeedbackListener(this);
  }

  private static String createJobName(String serverAlias, String jobDescription) {
    String jobName = jobDescription != null ? jobDescription : "Communication Progress";
    // Example: description "Load" with alias "srv1" gives "Load on 'srv1'". A null alias leaves
    // just the description.
    if (serverAlias != null)
      jobName = jobName + " " + "on" + " '" + serverAlias + "'";
    return jobName;
  }

  CallListener<T> getAsyncCallListener()
  {
    return this.callListener;
  }

  protected IStatus runTask(IProgressMonitor monitor)
  {
    // Reset so a rerun of the same job does not report a throwable from an earlier run.
    this.throwable = null;
    monitor.beginTask(this.callDescription + "...", getMaxWork());
    this.results = execute(monitor);
    monitor.done();
    return getStatus();
  }

  protected IStatus getStatus() {
    if (this.throwable != null) {
      // Severity 8 is IStatus.CANCEL in the Eclipse runtime, and the recorded throwable is
      // attached to the status.
      return new Status(8, "org.eclipse.core.runtime", 0, "", this.throwable);
    }

    return Status.OK_STATUS;
  }

  public Throwable getThrowable()
  {
    return this.throwable;
  }

  protected int getMaxWork() {
    // -1 is IProgressMonitor.UNKNOWN, so the task starts without a known amount of work.
    return -1;
  }

  protected T execute(IProgressMonitor monitor)
  {
    return execute();
  }

  protected T execute()
  {
    // The default result is null, so a subclass must override one execute variant to make the
    // actual call.
    return null;
  }

  /**
   * Overridden as a no-op. internalCleanUp and jobFinishedWithErrors reach the inherited cleanup
   * directly instead.
   */
  protected void cleanUp()
  {
  }

  protected void internalCleanUp() {
    super.cleanUp();
  }

  public void jobCanceled(Object owner, T result)
  {
    this.callListener.handleCancel(result);
  }

  public void jobFinished(Object owner, T result)
  {
    this.callListener.handleReturnValue(result);
  }

  public void jobFinishedWithErrors(Object owner, Throwable throwable)
  {
    this.callListener.handleError(throwable);
    this.log.log(Level.SEVERE, 
      TextUtils.merge("communication error ''{0}'':", new Object[] { this.callDescription }), throwable);
    // Inherited cleanup runs here after an error. The finished and canceled paths only notify the
    // listener.
    super.cleanUp();
  }

  public void jobRunning(Object owner)
  {
  }

  public void jobStarted(Object owner)
  {
  }

  public final void handleException(Throwable throwable)
  {
    // Only records the throwable. getStatus turns it into the status that runTask returns.
    this.throwable = throwable;
  }

  public void scheduleServerCallJob()
  {
    // The listener's showInDialog answer is passed on to forceSchedule.
    JobManager.instance().forceSchedule(this, getAsyncCallListener().showInDialog());
  }
}
