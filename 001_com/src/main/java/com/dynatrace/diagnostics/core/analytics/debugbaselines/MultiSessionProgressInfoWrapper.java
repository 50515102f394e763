/*
 * Wraps a progress info, clamping the reported step count to a maximum and passing the cancel
 * state through.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

public class MultiSessionProgressInfoWrapper implements CancelableState {

	private ProgressInfoInterface progressInfo;
	/**
	 * Set through setMax, which never drops it below progress; startProgress must follow setMax,
	 * or a max of 0 is used.
	 */
	private int max;
	private int progress;

	public MultiSessionProgressInfoWrapper(ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
		progress = 0;
	}

	public void setMax(int max) {
		this.max = Math.max(max, progress);
	}

	public void startProgress() {
		progressInfo.startProgress(max);
	}

	/**
	 * Progress stops at max: with max 3, four calls report 1, 2, 3, 3.
	 */
	public void incProgress() {
		progress = Math.min(progress + 1, max);
		progressInfo.setProgress(progress);
	}

	@Override
	public boolean isCanceled() {
		return progressInfo.isCanceled();
	}
}
