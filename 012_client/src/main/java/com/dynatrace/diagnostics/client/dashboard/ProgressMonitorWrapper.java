package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelListener;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressMonitorWrapper implements ProgressInfoInterface
{

	protected int					lastWorked		= 0;

	protected int					overallWorked	= 0;

	protected int					maxWork			= 100;

	protected ProgressInfoInterface	parentMonitor	= null;

	protected IProgressMonitor				monitor;

	protected String				taskMessage;

	public ProgressMonitorWrapper()
	{
		this(null, null, 100);
	}

	public ProgressMonitorWrapper(IProgressMonitor monitor)
	{
		this(monitor, null, 100);
	}

	public ProgressMonitorWrapper(IProgressMonitor monitor, int maxWork)
	{
		this(monitor, null, maxWork);
	}

	public ProgressMonitorWrapper(IProgressMonitor monitor, ProgressInfoInterface parentMonitor, int maxWork)
	{
		this.monitor = monitor;
		this.parentMonitor = parentMonitor;
		this.maxWork = maxWork;
	}

	public void setTaskMessage(String taskMessage)
	{
		this.taskMessage = taskMessage;
	}

	/**
	 * Replaces this wrapper's own monitor. parentMonitor is left as it is.
	 */
	public void setParentMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void done()
	{

	}

	public void error(String message)
	{

	}

	public void setProgress(int progress)
	{
		setProgress(progress, null);
	}

	/**
	 * progress is cumulative; the monitor gets the delta, the parent the cumulative value. Example: lastWorked 30, progress 50
	 * sends worked(20). If overallWorked would pass maxWork, nothing is forwarded or counted and
	 * lastWorked stays. The message is sent either way.
	 */
	public void setProgress(int progress, String message)
	{
		int divWorked = progress - lastWorked;
		if (overallWorked + divWorked <= maxWork)
		{
			overallWorked += divWorked;
			if (monitor != null)
			{
				monitor.worked(divWorked);
			}
			if (parentMonitor != null)
			{
				// The parent gets the absolute progress, not the delta.
				parentMonitor.setProgress(progress);
			}
			lastWorked = progress;
		}
		setProgressMessage(message);
	}

	/**
	 * The monitor shows no timeframes, so only progress and message are passed on.
	 */
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd)
	{
		setProgress(progress, message);
	}

	public void setProgressMessage(String message)
	{
		if (message != null)
		{
			if (monitor != null)
			{
				monitor.subTask(message);
			}
			if (parentMonitor != null)
			{
				parentMonitor.setProgressMessage(message);
			}
		}
	}

	/**
	 * Resets only the maximum. lastWorked and overallWorked keep counting from before.
	 */
	public void startProgress(int max)
	{
		maxWork = max;
		if (monitor != null)
		{
			if (taskMessage == null)
				taskMessage = "";
			monitor.beginTask(taskMessage, maxWork);
		}
	}

	/**
	 * Only the parent tells of a cancel; the Eclipse monitor is asked through isCanceled.
	 */
	public void addCancelListener(CancelListener listener)
	{
		if (parentMonitor != null)
			parentMonitor.addCancelListener(listener);
	}

	public void removeCancelListener(CancelListener listener)
	{
		if (parentMonitor != null)
			parentMonitor.removeCancelListener(listener);
	}

	/**
	 * Canceled if either monitor is canceled. False if neither is set.
	 */
	public boolean isCanceled()
	{
		if (monitor != null && parentMonitor != null)
			return monitor.isCanceled() || parentMonitor.isCanceled();
		else if (monitor != null)
			return monitor.isCanceled();
		else if (parentMonitor != null)
			return parentMonitor.isCanceled();
		else
			return false;
	}

	public boolean isErroneous()
	{
		return false;
	}
}
