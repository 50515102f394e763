/*
 * Immutable pair of request start and end times in milliseconds, with a derived duration, a
 * validity check and a readable dump.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import java.text.SimpleDateFormat;

public class MobileRequestTimeInfo {

	/**
	 * SimpleDateFormat is not thread-safe, so toString locks this shared instance while
	 * formatting.
	 */
	public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");
	private final long startTime;
	private final long endTime;

	public MobileRequestTimeInfo(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getDuration() {
		return endTime - startTime;
	}

	/**
	 * Both ends must be positive and strictly ordered: start 1000 and end 1500 is valid with
	 * duration 500, while equal times are not.
	 */
	public boolean isValid() {
		return startTime > 0 && endTime > 0 && endTime > startTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		synchronized (DATEFORMAT) {
			sb.append("request start:    ").append(DATEFORMAT.format(startTime));
			sb.append("\nrequest end:      ").append(DATEFORMAT.format(endTime));
		}
		sb.append("\nrequest duration: ").append(endTime - startTime)
				.append(" ms");
		return sb.toString();
	}
}
