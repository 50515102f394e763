package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Timestamp;

/**
 * A point in time in ms since the epoch, or unset (-1).
 */
public class Timestamp30Impl implements Timestamp {

	private static final long UNSET = -1L;

	private final long timestampInMs;

	/** An unset timestamp. */
	public Timestamp30Impl() {
		this.timestampInMs = UNSET;
	}

	public Timestamp30Impl(long timestampInMs) {
		this.timestampInMs = timestampInMs;
	}

	@Override
	public long getTimestampInMs() {
		return timestampInMs;
	}

	public boolean isSet() {
		return timestampInMs != UNSET;
	}

	@Override
	public String toString() {
		return isSet() ? new java.util.Date(timestampInMs).toString() : "-";
	}
}
