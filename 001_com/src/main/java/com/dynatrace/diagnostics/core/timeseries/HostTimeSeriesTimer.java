/*
 * Tracks host time series until they expire and reports the removed ones. add() queues a series
 * and wakes the worker if that series expires sooner than the planned wake-up. A single daemon
 * worker, started by startWorker(), sweeps the queue in runWorker(). Each sweep drops expired
 * series through the remover, reports them to the timeout listener in one batch, requeues the rest
 * and waits until the earliest remaining expiry. All state is guarded by the timer's monitor,
 * which the worker holds except while waiting.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;

/**
 * Observe the life time of host time series and remove timed out host time series.
 */
class HostTimeSeriesTimer {
	private final HostTimeSeriesTimeoutListener listener;
	private final TimestampProvider timestampProvider;
	private final HostTimeSeriesRemover remover;
	private Queue<HostTimeSeries> queue;
	private Thread worker;
	/**
	 * Time of the worker's next planned wake-up. It stays Long.MAX_VALUE until the first sweep, so
	 * any series added before then counts as expiring sooner.
	 */
	private long nextSchedule = Long.MAX_VALUE;

	static final String DEBUG_LOGGER_NAME =
			"com.dynatrace.diagnostics.core.timeseries.DebugHostTimeSeriesTimer";

	private static final DebugLogger debugLogger =
			DebugLogger.useLoggerOfThisClass()
			.addDebugPrefixToAllLogOutput()
			.addThreadNamePrefix()
			.logIfAnyDebugFlagIsActive(DEBUG_LOGGER_NAME);

	HostTimeSeriesTimer(HostTimeSeriesTimeoutListener listener, TimestampProvider timestampProvider, HostTimeSeriesRemover remover) {
		assert listener != null : "listener must not be null.";
		assert timestampProvider != null : "timeStamprovider must not be null.";
		assert remover != null : "listener must not be null.";
		this.listener = listener;
		this.timestampProvider = timestampProvider;
		this.remover = remover;
		swapQueue();
		assert queue != null;
	}

	/**
	 * Adds specified timeSeries to queue
	 * @param timeSeries the time series.
	 */
	synchronized void add(HostTimeSeries timeSeries) {
		assert timeSeries != null : "timeSeries must not be null.";
		assert !queue.contains(timeSeries): "timeSeries must not be added more than one time.";

		debugLogger.info("add " + timeSeries.getKey());

		queue.add(timeSeries);
		boolean notifyWorker = false;

		// wake up worker if the time series expires before the next schedule
		long expiryTime = timeSeries.getExpiryTime();
		// Comparing against the planned wake-up lets a series that expires sooner cut the worker's
		// wait short; later expiries are picked up by the existing schedule.
		if(expiryTime < nextSchedule) {
			notifyWorker = true;
			debugLogger.debugLogFormat(Level.INFO, "(expiryTime (%s) < nextSchedule(%s), delta is %s", expiryTime, nextSchedule, expiryTime - nextSchedule);
		}

		// wakeup worker if timeSeries is expired
		if(timeSeries.isExpired(now())) {
			notifyWorker = true;
			debugLogger.debugLogFormat(Level.INFO, "(expiryTime (%s) < nextSchedule(%s), delta is %s", expiryTime, nextSchedule, expiryTime - nextSchedule);
		}

		if(notifyWorker) {
			// notify has effect only while the worker waits; the woken worker sweeps again and
			// recomputes nextSchedule.
			debugLogger.info("wake up worker");

			// if worker thread is waiting, serve worker immediately
			this.notify();
		}
	}

	synchronized void startWorker() {
		// Checked under the monitor, so repeated calls start at most one worker; the daemon flag
		// keeps it from holding the JVM open.
		if(this.worker == null) {
			this.worker = createWorkerThread();
			this.worker.start();
		}
	}

	synchronized void runWorker() {
		boolean done = false;
		while(! done) {
			long now = now();

			// process all host time series
			nextSchedule = handleExpired(now);
			// handleExpired returns a time after now, which keeps waitFor positive; Object.wait(0)
			// would wait until notified instead of timing out.
			assert now < nextSchedule;


			// wait until next schedule
			long waitFor = nextSchedule - now;
			debugLogger.info("worker sleeps for " + waitFor + " ms");

			// wait releases the monitor, letting add() run meanwhile; an interrupt ends the loop
			// and with it the worker thread.
			done = waitFor(waitFor);

			debugLogger.info("worker is awake, done is " + done);
		}
	}

	private boolean waitFor(long msec) {
		assert 0 <= msec;
		boolean done = false;
		try {
			this.wait(msec);
		} catch (InterruptedException ex) {
			done = true;
		}
		return done;
	}

	private long handleExpired(long now) {
		assert 0 <= now : "now must be greater equal 0";
		// Bounds now so that adding the lifetime below cannot overflow a long.
		assert now <= Long.MAX_VALUE - HostTimeSeries.INMEMORY_LIFETIME_MS : "now is greater than the allowed value";
		Queue<HostTimeSeries> oldQueue = swapQueue();
		List<HostTimeSeries> expired = new ArrayList<HostTimeSeries>();
		Queue<HostTimeSeries> notExpired = new LinkedList<HostTimeSeries>();

		debugLogger.info("number of timeSeries to handle" + oldQueue.size());


		// the default schedule is now plus the in-memory lifetime. It does not
		// matter if these time series are removed, this not interesting for sleep check.
		long newSchedule = now + HostTimeSeries.INMEMORY_LIFETIME_MS;


		HostTimeSeries pool;
		// Example: now = 1000, series expire at 900 and 1500, and the lifetime is over 500. The
		// first series is removed and reported. The second is requeued and the schedule becomes
		// 1500, so the worker sleeps 500 ms.
		while((pool = oldQueue.poll()) != null) {
			if(pool.isExpired(now)) {
				// A series the remover declines is neither reported nor requeued, so the timer no
				// longer tracks it.
				if(remover.remove(pool)) {
					debugLogger.debugLogFormat(Level.INFO, "is expired %s, expiryTime is %s, now is %s, delta is %s",
											   pool.getKey(),
											   pool.getExpiryTime(), now, pool.getExpiryTime() - now);

					expired.add(pool);
				}
			} else {
				assert now < pool.getExpiryTime();

				newSchedule = Math.min(newSchedule, pool.getExpiryTime());

				debugLogger.debugLogFormat(Level.INFO, "reAdd not expired %s, expiryTime is %s, now is %s, delta is %s, schedule is %s, delta is %s",
										   pool.getKey(),
										   pool.getExpiryTime(), now, pool.getExpiryTime() - now,
										   newSchedule, newSchedule - now);

				notExpired.add(pool);
			}
		}

		// re-add time series which are not expired
		requeue(notExpired);

		// notify about expired time series
		if(0 < expired.size()) {
			// This runs on the worker thread while it holds the timer's monitor, so a slow
			// listener delays both the next sweep and add().
			listener.expired(expired);
		}

		assert now < newSchedule : "the new schedule must be in the future";
		return newSchedule;
	}

	private Queue<HostTimeSeries> swapQueue() {
		LinkedList<HostTimeSeries> newQueue = new LinkedList<HostTimeSeries>();
		Queue<HostTimeSeries> oldQueue;
		synchronized (this) {
			oldQueue = this.queue;
			this.queue = newQueue;
		}
		assert this.queue != null;
		return oldQueue;
	}

	private void requeue(Queue<HostTimeSeries> timeSeries) {
		assert timeSeries != null;
		synchronized (this) {
			// Series added to the live queue since the swap are kept; the shorter queue is
			// appended to the longer one to copy fewer elements.
			if(this.queue.size() < timeSeries.size()) {
				// join the smaller queue into the larger one
				timeSeries.addAll(this.queue);
				this.queue = timeSeries;
			} else {
				this.queue.addAll(timeSeries);
			}
		}
	}

	private long now() {
		return timestampProvider.getCurrentTimestamp();
	}

	private Thread createWorkerThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HostTimeSeriesTimer.this.runWorker();
			}
		});
		thread.setName("Host-Performance-Measure-Timer");
		thread.setDaemon(true);
		return thread;
	}

}
