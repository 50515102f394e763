package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * A pathsampler will collect paths and schedules them thread-safe for further processing.
 *
 */
class PathSampler {

	/**
	 * Thread-safe queue keeping collected entries of system id and path.
	 */
	private final Queue<PathEntry2> pendingEntries = new ConcurrentLinkedQueue<PathEntry2>();
	/**
	 * Counts every offered path since the last rate adjustment, not only the kept ones.
	 */
	private final AtomicLong pathCounter = new AtomicLong(0l);
	/**
	 * Starts at 1, so every path is kept until the first adjustment.
	 */
	private final AtomicLong sampleRate = new AtomicLong(1l);

	private final int pathsPerSecond;
	private long lastRateAdjustMs;

	private static final Logger LOGGER = Logger.getLogger(PathSampler.class.getName());

	/**
	 * Constructs a new PathSampler.
	 *
	 * @param pathsPerSecond
	 *            incoming paths will be sampled to produce as many paths per second corresponding to desired paths per
	 *            second.
	 */
	PathSampler(final int pathsPerSecond) {
		// With assertions disabled a 0 is accepted, and computeSampleRate later divides by zero.
		assert 0 < pathsPerSecond : "pathsPerSecond " + pathsPerSecond + " must be greater 0";

		this.pathsPerSecond = pathsPerSecond;
		this.lastRateAdjustMs = currentTimeMs();
	}

	/**
	 * Offers a new path for processing, will be added at most once depending on sample rate. thread-safe.
	 *
	 * @param systemId
	 * @param currentPath
	 */
	void offer(final String systemId, final ProcessibleRootExecPath currentPath) {
		assert systemId != null : "systemId must not be null";
		assert currentPath != null : "systemId must not be path";

		// Keeps every sampleRate-th path. With rate 25, paths 25, 50, 75 and so on of the current
		// window are queued.
		if (this.pathCounter.incrementAndGet() % this.sampleRate.get() == 0) {
			final PathEntry2 entry = new PathEntry2(systemId, currentPath);
			if (!this.pendingEntries.add(entry)) {
				LOGGER.severe("could not add entry to the queue " + entry);
			}
		}
	}

	/**
	 * Removes and resets all queued entries.
	 *
	 * @return returns a list of all entries that were contained in the queue.
	 */
	List<PathEntry2> drainEntries() {
		final ArrayList<PathEntry2> toBeProcessed = new ArrayList<PathEntry2>(this.pendingEntries.size());

		// Offers arriving during or after this loop stay in the queue for the next drain.
		while (this.pendingEntries.peek() != null) {
			final PathEntry2 entry = this.pendingEntries.poll();
			toBeProcessed.add(entry);
		}

		adjustSampleRate();
		return toBeProcessed;
	}

	/**
	 * Recomputes the sample rate from the paths counted since the last adjustment, at most once per second.
	 */
	private void adjustSampleRate() {
		final long now = currentTimeMs();

		// More than 1000 ms must have passed. Drains within the same second keep the current rate.
		if (1000 < now - this.lastRateAdjustMs) {
			// getAndSet starts the next window at zero. Paths offered at the same moment count
			// into one window or the other.
			final long paths = this.pathCounter.getAndSet(0);
			final long newSampleRate = computeSampleRate(paths * 1000 / (now - this.lastRateAdjustMs));

			this.sampleRate.set(newSampleRate);
			this.lastRateAdjustMs = now;
		}
	}

	long computeSampleRate(final long paths) {
		// Paths per second of the window are divided by the target. Example:
		// 2,500 paths with pathsPerSecond 100 gives rate 25. 99 paths gives 0, which is raised to
		// 1, so the modulo in offer never divides by zero.
		return Math.max(1, paths / this.pathsPerSecond);
	}

	private static long currentTimeMs() {
		return System.currentTimeMillis();
	}

	/**
	 * An entry is a pair of path and system name. Must not be null.
	 *
	 */
	static class PathEntry2 {

		private final String systemId;
		private final ProcessibleRootExecPath path;

		public PathEntry2(final String systemId, final ProcessibleRootExecPath path) {
			assert systemId != null : "systemId must not be null";
			assert path != null : "systemId must not be path";

			this.systemId = systemId;
			this.path = path;
		}

		public String getSystemId() {
			return this.systemId;
		}

		public ProcessibleRootExecPath getPath() {
			return this.path;
		}

		@Override
		public String toString() {
			return "Entry[systemId=" + this.systemId + ", path=" + this.path.toString() + "]";
		}
	}
}
