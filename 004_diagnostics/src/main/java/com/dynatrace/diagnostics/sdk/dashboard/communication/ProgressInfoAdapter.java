/*
 * A base progress info that ignores every progress, done and error call, never reports an error,
 * and keeps only a cancel flag and a set of cancel listeners.
 */
package com.dynatrace.diagnostics.sdk.dashboard.communication;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements the default/standard behavior of {@link ProgressInfoInterface} interface:
 * Checking whether {@link #addCancelListener(CancelListener)}/{@link #removeCancelListener(CancelListener)} are provided is left to the calling/notifying
 * code.
 * 
 */
public class ProgressInfoAdapter implements ProgressInfoInterface {

	/**
	 * Volatile, so a cancel set on one thread is seen by worker threads that poll isCanceled.
	 */
	private volatile boolean isCanceled;
	/**
	 * Copy-on-write set: the loop in setCanceled iterates over a snapshot, so listeners may add or
	 * remove listeners while being notified, and adding the same listener twice keeps one entry.
	 */
	private CopyOnWriteArraySet<CancelListener> cancelListeners = new CopyOnWriteArraySet<CancelListener>();

	public void setCanceled() {
		// The flag is set before any listener runs, so a listener that queries isCanceled already
		// sees true. Each call notifies every listener again with (true, 0).
		this.isCanceled = true;
		for (CancelListener cancelListener : cancelListeners) {
			cancelListener.notifyCancel(true, 0);
		}
	}

	@Override
	public void done() {
	}

	@Override
	public void error(String message) {
	}

	@Override
	public boolean isErroneous() {
		// Returns false even after error was called, because error stores nothing.
		return false;
	}

	@Override
	public void setProgress(int progress) {
	}

	@Override
	public void setProgress(int progress, String message) {
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {

	}

	@Override
	public void setProgressMessage(String message) {
	}

	@Override
	public void startProgress(int max) {
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		this.cancelListeners.add(listener);
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
		this.cancelListeners.remove(listener);
	}

}
