package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class LandingOrExitPage extends UserActionPageView {
	private String title;
	private long responseTime;
	private int failed;

	/** Return a title. */
	public final String getTitle() {
		return title;
	}

	/** Set a title. */
	public final void setTitle(String title) {
		this.title = title;
	}

	/** Return a response time. */
	public final long getResponseTime() {
		return responseTime;
	}

	/** Set a response time. */
	public final void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	/**
	 * Returns 1 for failed and 0 otherwise. It is also 0 before setIsFailed is called.
	 */
	public final int getIsFailed() {
		return failed;
	}

	public final void setIsFailed(boolean failed) {
		// Stored as an int flag: true becomes 1, false becomes 0.
		this.failed = failed ? 1 : 0;
	}
}
