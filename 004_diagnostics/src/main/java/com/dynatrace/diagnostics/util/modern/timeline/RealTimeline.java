/*
 * Serves wall-clock milliseconds and waits on a caller's mutex for a delay or until a timestamp;
 * the private constructor leaves the shared instance as the way to get one.
 */
package com.dynatrace.diagnostics.util.modern.timeline;

/**
 * TimelineProvider for real-world usage, based on the system clock.
 */
public class RealTimeline implements TimelineProvider {

	public static final RealTimeline instance = new RealTimeline();

	private RealTimeline() {
	}

	public final long getCurrentTimestamp() {
		return System.currentTimeMillis();
	}

	public final void waitUntil(Object mutex, long untilTimestamp)
			throws InterruptedException {
		// For example, untilTimestamp 1500 at time 1000 waits up to 500 ms, and a notify on the
		// mutex ends it sooner.
		long delay = untilTimestamp - getCurrentTimestamp();
		if (delay > 0) {
			synchronized (mutex) {
				mutex.wait(delay);
			}
		}
	}

	public final void waitFor(Object mutex, long delay)
			throws InterruptedException {
		// A delay of zero or less returns at once, since wait(0) would block until notified.
		if (delay > 0) {
			synchronized (mutex) {
				mutex.wait(delay);
			}
		}
	}

}
