package com.dynatrace.diagnostics.sdk.concurrent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Schedules periodic executions.
 */
public interface PeriodicScheduledExecutorInterface {
	/**
	 * Creates a {@link ScheduledFuture} that runs periodically with a provided delay.
	 * 
	 * @see ScheduledExecutorService#scheduleWithFixedDelay(Runnable, long, long, TimeUnit)
	 * @return the scheduled Future
	 */
	ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);
}
