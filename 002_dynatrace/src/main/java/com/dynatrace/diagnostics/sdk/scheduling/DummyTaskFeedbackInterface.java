package com.dynatrace.diagnostics.sdk.scheduling;

/**
 * Feedback for work that runs outside a schedule: progress goes nowhere and the work is never
 * canceled.
 */
public class DummyTaskFeedbackInterface implements TaskFeedbackInterface {

	@Override
	public void startProgress(int total) {
	}

	@Override
	public void setProgress(int done) {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public String getScheduleId() {
		return null;
	}

	@Override
	public String getSystemProfileId() {
		return null;
	}
}
