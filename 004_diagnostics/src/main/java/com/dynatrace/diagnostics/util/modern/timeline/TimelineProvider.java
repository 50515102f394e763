package com.dynatrace.diagnostics.util.modern.timeline;

/**
 * Timestamp provider which also allows waiting on a mutex until a point in
 * time.
 * 
 */
public interface TimelineProvider extends TimestampProvider {

	/**
	 * Blocks on mutex until the timeline reaches untilTimestamp. Returns at once if it is already
	 * reached.
	 */
	public void waitUntil(Object mutex, long untilTimestamp)
			throws InterruptedException;

	/**
	 * delay is relative to getCurrentTimestamp().
	 */
	public void waitFor(Object mutex, long delay) throws InterruptedException;

}
