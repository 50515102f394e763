package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that writes changes of a queue periodically
 *
 */
public abstract class QueueWriter {

	private final static Logger logger = LoggerFactory.make();

	/**
	 * QueueProvider used for writing 
	 */
	private QueueProvider queueProvider;

	/**
	 * Identifier of the queue 
	 */
	private QueueId queueId;

	/**
	 * Timer thread that executes {@link QueueWriterTask}
	 */
	private Timer timer;

	/**
	 * time between checks of queue changes in ms
	 */
	private long periodMillis;

	/**
	 * Constructor
	 * @param queueProvider
	 * @param periodMillis
	 */
	protected QueueWriter(QueueProvider queueProvider, long periodMillis) {
		this.queueProvider = queueProvider;
		// Providers that are also QueueRegistrator get this writer registered with them during
		// construction.
		if (queueProvider instanceof QueueRegistrator) {
			((QueueRegistrator)queueProvider).registerQueueWriter(this);
		}
		this.periodMillis = periodMillis;
	}

	public Timer getTimer() {
		return timer;
	}

	/**
	 * Starts queue writer with name of {@link QueueWriterTask}
	 */
	public void start() {
		start(QueueWriterTask.class.toString());
	}

	/**
	 * Starts component with specified name
	 * @param name
	 */
	public void start(String name) {
		// Repeated start calls reuse one timer, but each call still creates a queue if none
		// exists. A daemon timer does not keep the JVM alive. The first run waits one period.
		// Timer rejects a period of zero or less.
		if (timer == null) {
			timer = new Timer(name, true);
			timer.schedule(new QueueWriterTask(), periodMillis, periodMillis);
		}
		initializeQueue();
	}

	/**
	 * Destroy queue and stop timer
	 */
	public void stop() {
		// The queue is destroyed even when the timer was never started.
		destroyQueue();
		if (timer == null)
			return;
		timer.purge();
		timer.cancel();
		timer = null;
	}

	/**
	 * Calls stop() if necessary and clears {@link #queueProvider}
	 */
	public void shutdown() {
		if (timer != null) {
			stop();
		}
		// After this, initializeQueue and destroyQueue no longer reach a provider.
		queueProvider = null;
	}

	/**
	 * Initialize new queue if necessary
	 */
	protected void initializeQueue() {
		if (queueId == null && queueProvider != null)
			queueId = getQueueProvider().createQueue();
	}

	/**
	 * Destroys the queue
	 */
	protected void destroyQueue() {
		if (queueId != null) {
			if (queueProvider != null)
				getQueueProvider().destroyQueue(queueId);
			queueId = null;
		}
	}

	/**
	 * @return true if the writer is currently writing
	 */
	public abstract boolean isWritingEnabled();

	/**
	 * Write all results from the queue to wherever they're supposed to go
	 */
	public abstract void writeQueueChanges();

	/**
	 * @return {@link #queueProvider}
	 */
	protected QueueProvider getQueueProvider() {
		return queueProvider;
	}

	/**
	 * @return {@link #queueId}
	 */
	protected QueueId getQueueId() {
		return queueId;
	}

	/**
	 * Static, so the failure limit is shared by all writers in the process.
	 */
	private static AtomicInteger recentFailureCount = new AtomicInteger();
	private static volatile long failureWindowEndMillis = Long.MAX_VALUE;

	/**
	 * Class used for writing queue changes
	 *
	 */
	private class QueueWriterTask extends TimerTask {

		@Override
		public void run() {
			// Registers the timer thread each run, because runs may happen on any thread.
			CpuSelfMonitoring.registerThread("Repository");
			try {
				if (isWritingEnabled()) {
					initializeQueue();
					
					writeQueueChanges();
				}
			} catch (Exception e) {
				// Dropping the id makes the next run create a fresh queue.
				destroyQueue();

				// getAndIncrement returns the count before this failure. Failures 0 to 2 are
				// logged, the fourth gets one notice, and later ones stay silent until the
				// hour-long window passes.
				int failures = recentFailureCount.getAndIncrement();
				long currentTimeMillis = System.currentTimeMillis();
				if (failureWindowEndMillis < currentTimeMillis) {
					recentFailureCount.set(1);
					failures = 0;
				}
				if (failures == 0)
					failureWindowEndMillis = currentTimeMillis + 3600*1000;
				if (failures < 3) {
					logger.log(Level.SEVERE, "Failed to run QueueWriterTask", e);
				} else if (failures == 3) {
					logger.log(Level.SEVERE, "More than 3 exceptions per hour, stopping logging this hour");
				}
			}
		}
	}
}
