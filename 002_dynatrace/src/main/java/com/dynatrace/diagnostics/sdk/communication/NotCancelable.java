package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;

/**
 * State of work that cannot be cancelled: it is never cancelled.
 */
public final class NotCancelable implements CancelableState {

	private static final NotCancelable INSTANCE = new NotCancelable();

	private NotCancelable() {
	}

	public static NotCancelable getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}
