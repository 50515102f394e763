/*
 * Tracks when a connection was created, how often it was released and when, and derives its
 * current idle time from the last release.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.util.TimeProvider;

/**
 * Simple statistics about the life-time of a connection.
 */
public class ConnectionStatistics {

	private final long creationTime = TimeProvider.currentTimeMillis();
	private long releaseCount;
	/**
	 * Declared after creationTime so that it can copy that value; before the first release, idle
	 * time is measured from creation.
	 */
	private long lastReleaseTime = creationTime;

	public ConnectionStatistics() {
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getReleaseCount() {
		return releaseCount;
	}

	public void setReleaseCount(long releaseCount) {
		this.releaseCount = releaseCount;
	}

	public long getLastReleaseTime() {
		return lastReleaseTime;
	}

	public void setLastReleaseTime(long lastReleaseTime) {
		this.lastReleaseTime = lastReleaseTime;
	}

	public long getIdleTime() {
		// For example, a last release at 1000 read at 4000 gives an idle time of 3000.
		return TimeProvider.currentTimeMillis() - lastReleaseTime;
	}

	public void notifyRelease() {
		releaseCount += 1L;
		lastReleaseTime = TimeProvider.currentTimeMillis();
	}
}
