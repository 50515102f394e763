package com.dynatrace.diagnostics.sdk.ui.components;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelListener;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The class is used as a wrapper to faciliate the delegation of progress
 * information to a {@link IProgressMonitor}, as well as to another instance of
 * the same type.
 */
public class ProgressMonitorWrapper implements ProgressInfoInterface {

	/**
	 * setProgress receives absolute values; lastWorked turns them into the deltas that
	 * IProgressMonitor.worked expects.
	 */
	protected int lastWorked = 0;
	protected int overallWorked = 0;
	protected int maxWork = 100;

	protected String taskMessage;

	protected volatile IProgressMonitor monitor;
	protected ProgressInfoInterface parentMonitor;

	public ProgressMonitorWrapper() {
		this(null, null, 100);
	}

	public ProgressMonitorWrapper(final IProgressMonitor monitor) {
		this(monitor, null, 100);
	}

	public ProgressMonitorWrapper(final IProgressMonitor monitor, final int maxWork) {
		this(monitor, null, maxWork);
	}

	public ProgressMonitorWrapper(final IProgressMonitor monitor, final ProgressInfoInterface parentMonitor, final int maxWork) {
		this.parentMonitor = parentMonitor;

		synchronized (this) {
			this.monitor = monitor;
			this.maxWork = maxWork;
		}
	}

	public synchronized void setTaskMessage(String msg) {
		taskMessage = msg;
	}

	@SuppressWarnings("UnusedDeclaration")
	public synchronized void setParentMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public synchronized void done() {
		if (monitor != null) {
			monitor.done();
		}
		if (parentMonitor != null) {
			parentMonitor.done();
		}
		// After done, both monitors are dropped and later calls only update this object's fields.
		detachMonitors();
	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void error(final String errorText) {
		// this method does nothing here, but may be overridden in subclasses
	}

	@Override
	public void setProgress(final int temporaryReceivedValue) {
		setProgress(temporaryReceivedValue, null);
	}

	@Override
	public synchronized void setProgress(final int receivedValue, final String message) {

		// A negative maxWork means not started; values up to 100 then start a task of 100.
		if (maxWork < 0 && receivedValue <= 100) {
			startProgress(100); //we assume work is measured in percent up to now
		}
		// Example: 30 then 50 gives worked = 20 and overallWorked = 50. A falling value gives a
		// negative delta.
		final int worked = receivedValue - lastWorked;
		// if somebody wants to work more than was started, the progress update is skipped.
		// This may be the case if delegation of the setProgress to more than one instance of
		// ProgressMonitorWrapper is done.
		if (overallWorked + worked <= maxWork && worked != 0) {
			overallWorked += worked;
			if (monitor != null || parentMonitor != null) {
				if (monitor != null) {
					monitor.worked(worked);
				}

				if (parentMonitor != null) {
					// The parent gets the absolute value, not the delta.
					parentMonitor.setProgress(receivedValue);
				}
			}
			lastWorked = receivedValue;
		}

		setProgressMessage(message);
	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void setProgress(final int receivedValue, final String message, final double duration, final double durationLeft) {
		setProgress(receivedValue, message);
		if (parentMonitor != null) {
			parentMonitor.setProgress(receivedValue, message, duration, durationLeft);
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void addCancelListener(CancelListener listener) {
		// we are not interested in the cancellation here
	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void removeCancelListener(CancelListener listener) {
		// we are not interested in the cancellation here
	}

	@Override
	public synchronized void setProgressMessage(String message) {
		if (message == null) {
			return;
		}

		// Localized server strings are translated before being passed on.
		if (LocalizedServerStringsUtil.isLocalizedServerString(message)) {
			message = LocalizedServerStringsUtil.parseLocalizedServerString(message);
		}

		if (monitor != null) {
			monitor.setTaskName(message);
		}

		if (parentMonitor != null) {
			parentMonitor.setProgressMessage(message);
		}

		// Kept so a later startProgress uses it as the task name.
		setTaskMessage(message);
	}

	@Override
	public synchronized void startProgress(int maxWork) {
		this.maxWork = maxWork;
		if (monitor != null || parentMonitor != null) {
			// Empty task name when no message was set.
			if (taskMessage == null) {
				taskMessage = "";
			}
			if (monitor != null) {
				monitor.beginTask(taskMessage, this.maxWork);
			}
			if (parentMonitor != null) {
				parentMonitor.startProgress(this.maxWork);
				parentMonitor.setProgressMessage(taskMessage);
			}
		}
	}

	@Override
	public synchronized boolean isCanceled() {
		// hitting one of the monitors should stop us going on
		if (monitor != null && parentMonitor != null) {
			return monitor.isCanceled() || parentMonitor.isCanceled();
		} else if (monitor != null) {
			return monitor.isCanceled();
		} else if (parentMonitor != null) {
			return parentMonitor.isCanceled();
		} else {
			return false;
		}
	}

	@SuppressWarnings("SimplifiableIfStatement")
	public boolean getResultsAfterCancel() {

		// False unless the parent is an ExtendableProgressMonitor that does not suppress results.
		if (parentMonitor instanceof ExtendableProgressMonitor) {
			return !((ExtendableProgressMonitor) parentMonitor).isSuppressResults();
		}
		return false;
	}

	@Override
	public boolean isErroneous() {
		return false;
	}

	private void detachMonitors() {
		monitor = null;
		parentMonitor = null;
	}
}
