/*
 * Runs scheduled work on a ScheduledThreadPoolExecutor whose threads are named from a given
 * prefix, and reports task activity to a watchdog. Callable tasks register their worker thread
 * with the watchdog for the whole call, using the notification type and timeout from the
 * configuration, and unregister it afterwards. Runnable and periodic tasks only ping the watchdog
 * before each run. Both constructors need a non-null watchdog and configuration.
 */
package com.dynatrace.diagnostics.sdk.concurrent;

import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchdogConfiguration;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Self monitored version of a ScheduledThreadPoolExecutor
 * 
 *
 */
public class SelfMonitoredScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
	
	private final WatchDog watchdog;
	private final WatchdogConfiguration config;
	
	/**
	 * Wraps a Runnable so that each execution first pings the watchdog. For periodic tasks the
	 * same wrapper runs every period, so each repetition pings once, and the ping happens even if
	 * the command then throws.
	 */
	private final class PingingRunable implements Runnable {

		private final Runnable command;

		private PingingRunable(Runnable command) {
			this.command = command;
		}

		@Override
		public void run() {
			watchdog.ping();
			command.run();
		}
	}
	
	/**
	 * This is a thread factory producing threads named after the given thread name and a running number
	 * 
	 * 
	 *
	 */
	private static class MonitorableThreadFactory implements ThreadFactory {

		private final String threadName;
        /**
         * Running number appended to the thread name, guarded by the synchronized newThread; with
         * the prefix "pool" the threads are named pool-0, pool-1 and so on.
         */
        private int workers = 0;

		public MonitorableThreadFactory(String threadname) {
			this.threadName = threadname;
		}
		
		@Override
		public synchronized Thread newThread(final Runnable r) {
            // The anonymous subclass only runs the given worker, so priority and daemon state are
            // inherited from the thread that creates it, as Thread does by default.
            Thread thread = new Thread(threadName + "-" + (workers++)) {
                @Override
                public void run() {
                    r.run();
                };
            };
            return thread;
        }
	}
	
	public SelfMonitoredScheduledThreadPoolExecutor(int corePoolSize, RejectedExecutionHandler handler, WatchDog watchdog, WatchdogConfiguration config, String threadName) {
		super(corePoolSize, new MonitorableThreadFactory(threadName), handler);
		// The super constructor runs first, so the pool already exists when these checks run; a
		// null watchdog or configuration still makes construction throw NullPointerException.
		this.config = Objects.requireNonNull(config);
		this.watchdog = Objects.requireNonNull(watchdog);
	}

	public SelfMonitoredScheduledThreadPoolExecutor(int corePoolSize, WatchDog watchdog, WatchdogConfiguration config, String threadName) {
		super(corePoolSize, new MonitorableThreadFactory(threadName));
		this.config = Objects.requireNonNull(config);
		this.watchdog = Objects.requireNonNull(watchdog);
	}


	@Override
	public <V> ScheduledFuture<V> schedule(final Callable<V> callable, long delay, TimeUnit unit) {
		return super.schedule(new Callable<V>() {
			@Override
			public V call() throws Exception {
				// Registration happens inside the task, on the worker thread, so the watchdog
				// tracks the thread that actually runs the call and not the thread that scheduled
				// it.
				watchdog.register(Thread.currentThread(), config.getNotificationType(), config.getTimeout());
				try {
					return callable.call();
				} finally {
					watchdog.unregister(Thread.currentThread());
				}
			}
		}, delay, unit);
	}
	
	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return super.schedule(new PingingRunable(command), delay, unit);
	}

	@Override
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command,
			long initialDelay, long period, TimeUnit unit) {
		return super.scheduleAtFixedRate(new PingingRunable(command), initialDelay, period, unit);
	}

	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command,
			long initialDelay, long delay, TimeUnit unit) {
		return super.scheduleWithFixedDelay(new PingingRunable(command), initialDelay, delay, unit);
	}


}
