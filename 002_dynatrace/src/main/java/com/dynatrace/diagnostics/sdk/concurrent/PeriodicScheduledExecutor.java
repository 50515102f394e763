package com.dynatrace.diagnostics.sdk.concurrent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks periodically with a fixed delay on a single daemon thread and rejects delays below a lower bound.
 * If you want full control use {@link ScheduledExecutorService}
 */

public final class PeriodicScheduledExecutor implements PeriodicScheduledExecutorInterface {
	/**
	 * A single shared instance with one daemon thread, so all tasks run one after another and a
	 * long task delays the others.
	 */
	private static final PeriodicScheduledExecutor instance = new PeriodicScheduledExecutor();
	private static final int minimumDelaySeconds = 5;
	private final ScheduledExecutorService executor;
	
	private PeriodicScheduledExecutor() {
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread tmpThread = new Thread(r, "dt-Periodic-Statistics");
				tmpThread.setDaemon(true);
				return tmpThread;
			}
		});
	}
	
	public static PeriodicScheduledExecutor getInstance() {
		return instance;
	}
	
	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		checkLowerBound(delay, unit);
		// The initial delay equals the period.
		return executor.scheduleWithFixedDelay(command, delay, delay, unit);
	}
	
	private void checkLowerBound(long delay, TimeUnit unit) {
		// The system property is read on every call, and only the value "true" disables the check.
		boolean flag = Boolean.getBoolean("com.dynatrace.concurrent.periodic_executor.deactivate_lower_bounds_check");
		
		// minimumDelaySeconds is always in seconds.
		//if lower bound check is disabled, or delay is at least minimumDelaySeconds just schedule
		if (flag || unit.toSeconds(delay) >= minimumDelaySeconds) {
			return;
		}
		throw new IllegalArgumentException("Delay is too low. Must be at least" + minimumDelaySeconds + "seconds");
	}
	
	/**
	 * Schedules itself periodically at an executor.
	 *
	 */
	public abstract static class ExecutionClient implements Runnable {
		/**
		 * Keeps the future of its own schedule so it can be cancelled or replaced.
		 */
		private final PeriodicScheduledExecutorInterface executor;
		private ScheduledFuture<?> scheduledFuture;
		private long delay;
		private TimeUnit timeUnit;
		
		protected ExecutionClient(PeriodicScheduledExecutorInterface executor) {
			this.executor = executor;
		}
		
		public boolean isExecutionScheduled() {
			return scheduledFuture != null && !scheduledFuture.isCancelled() && !scheduledFuture.isDone();
		}
		
		/**
		 * A delay of 0 at this executor means in executor speak, fire every 0 seconds. Cannot be 0!
		 */
		public void schedule(long delay, TimeUnit timeUnit) {
			// Calling again with the same delay and unit keeps the running schedule. A different
			// delay or unit cancels it and schedules anew.
			if (scheduledFuture == null || scheduledFuture.isCancelled() || scheduledFuture.isDone() || this.delay != delay || this.timeUnit != timeUnit) {
				unschedule();
				this.delay = delay;
				this.timeUnit = timeUnit;
				scheduledFuture = executor.schedule(this, delay, timeUnit);
			}
		}
		
		public void unschedule() {
			if (scheduledFuture != null && !scheduledFuture.isDone()) {
				// With false, an execution already running is allowed to finish.
				scheduledFuture.cancel(false);
			}
		}
	}
	
	/**
	 * Invokes/deactivates the scheduling. Can respond to debug flag values.
	 *
	 */
	public abstract static class DebugFlagExecutorClient extends ExecutionClient implements PropertyChangeListener {
		
		public abstract boolean shouldSchedule();
		
		public abstract long getDelay();
		
		public abstract TimeUnit getTimeUnit();
		
		protected DebugFlagExecutorClient(PeriodicScheduledExecutorInterface executor) {
			super(executor);
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			doSchedulementAccordingDebugFlags();
		}
		
		/**
		 * Called on every property change. Scheduling with unchanged values does not restart the
		 * timer.
		 */
		public void doSchedulementAccordingDebugFlags() {
			if (shouldSchedule()) {
				schedule(getDelay(), getTimeUnit());
			} else {
				unschedule();
			}
		}
	}
}
