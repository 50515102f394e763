/*
 * Thread pool that carries a name and, when a system property sets an interval of at least 30
 * seconds, logs its active count, pool size and queue size at INFO no more than once per interval.
 * The check runs on each submit and before and after each task, so status lines appear only while
 * the pool is in use. The name is returned by toString, so it shows up in the factory's log
 * messages and in the names of its terminator threads.
 */
package com.dynatrace.diagnostics.util.threads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extended {@link ThreadPoolExecutor} for special/debugging purposes.
 *
 */
public class ExtendedThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {

	/**
	 * Value of this system property gives the interval [msec] after which threadpool status should be logged at INFO level.
	 *
	 */
	private static final String SYSTEM_PROPERTY_DEBUG_POOLS = "com.dynatrace.diagnostics.threadpools.debuginterval";

	/**
	 * Logging status of thread pool every DEBUG_POOLS_INTERVAL ms
	 */
	private static long DEBUG_POOLS_INTERVAL = 0L;

	/**
	 * Minimum of DEBUG_POOLS_INTERVAL
	 */
	private static final long MIN_DEBUG_POOLS_INTERVAL = 30 * 1000;

	private static final Logger logger = Logger.getLogger(ExtendedThreadPoolExecutor.class.getName());

	/**
	 * Starts at 0, so the first check after logging is enabled logs at once.
	 */
	private long timeStampLastStatusLog = 0L;

	private String name = "<unknown>";

	static {
		// Read once at class load, so the interval is shared by every pool and a later change to
		// the property has no effect.
		String sDebugPools = System.getProperty(SYSTEM_PROPERTY_DEBUG_POOLS);

		if (sDebugPools != null) {
			try {
				// On a non-numeric value the interval stays 0, so the range check below also fires
				// and a second warning is logged.
				DEBUG_POOLS_INTERVAL = Long.valueOf(sDebugPools);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Value '" + sDebugPools + "' for system property " + SYSTEM_PROPERTY_DEBUG_POOLS + " is invalid.");
			}

			// Values under 30000, such as "10000", turn logging off rather than being raised to
			// the minimum; 30000 itself is accepted.
			if (DEBUG_POOLS_INTERVAL < MIN_DEBUG_POOLS_INTERVAL) {
				logger.log(Level.WARNING, "Value '" + sDebugPools + "' for system property " + SYSTEM_PROPERTY_DEBUG_POOLS + " is invalid (should be > " + MIN_DEBUG_POOLS_INTERVAL + ")");
				DEBUG_POOLS_INTERVAL = 0; // disabled
			}
		}
	}

	public ExtendedThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		this.name = name;
	}

	public ExtendedThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		this.name = name;
	}

	public ExtendedThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
		this.name = name;
	}

	public ExtendedThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
		this.name = name;
	}

	@Override
	public void execute(Runnable command) {
		logStatus();
		super.execute(command);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		logStatus();
	}

	private void logStatus() {

		// An interval of 0 means logging is off, so the clock is not read at all.
		if (DEBUG_POOLS_INTERVAL == 0) {
			return;
		}

		long currentTimeStamp = System.currentTimeMillis();
		// With an interval of 30000 and the last log at time T, a call at T+29999 is skipped and
		// one at T+30000 logs and resets the stamp.
		if (currentTimeStamp - timeStampLastStatusLog >= DEBUG_POOLS_INTERVAL) {
			timeStampLastStatusLog = currentTimeStamp;

			StringBuilder sb = new StringBuilder();
			// The identity hash tells apart pools that share a name.
			sb.append("Status of ThreadPool-").append(name).append("[").append(System.identityHashCode(this)).append("]").append(": ");
			sb.append("active: ").append(getActiveCount()).append(", ");
			sb.append("poolSize: ").append(getPoolSize()).append(", ");
			sb.append("queueSize: ").append(getQueue().size());
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, sb.toString());
			}
		}
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		logStatus();
	}

	@Override
	public String toString() {
		// The factory uses this in its rejection and shutdown log messages and in the name of the
		// terminator thread.
		return name;
	}
}
