package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;

/**
 * The progress of a long-term request: the worker thread that executes the request handler
 * writes it, and the thread that serves the connection polls it and reports max, progress, done
 * and errors to the other side.
 */
public class WorkerProgressInfo extends ProgressInfoAdapter {

	private volatile int max;
	private volatile int progress;
	private volatile String progressMessage;
	private volatile String errorMessage;
	private volatile boolean done;

	@Override
	public void startProgress(int max) {
		this.max = max;
		this.progress = 0;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public void setProgress(int progress, String message) {
		this.progressMessage = message;
		this.progress = progress;
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
		setProgress(progress, message);
	}

	@Override
	public void setProgressMessage(String message) {
		this.progressMessage = message;
	}

	/**
	 * The handler has finished its work: progress is at max.
	 */
	@Override
	public void done() {
		this.progress = max;
	}

	@Override
	public void error(String message) {
		setErrorMessage(message);
	}

	@Override
	public boolean isErroneous() {
		return errorMessage != null;
	}

	/**
	 * A null message still marks the request as erroneous.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage == null ? "" : errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public String getProgressMessage() {
		return progressMessage;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * Canceling tells the cancel listeners; the handler has to check {@link #isCanceled()}.
	 */
	public void setCanceled(boolean canceled) {
		if (canceled) {
			setCanceled();
		}
	}
}
