package com.dynatrace.diagnostics.util.modern.timeline;

import com.dynatrace.diagnostics.util.collections.New;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulated timeline that can be stepped forward in tests.
 * 
 */
public class SimulatedTimeline implements TimelineProvider {

	/**
	 * A task fired by SimulatedTimeline when time reaches getNextExecutionTimestamp().
	 * Long.MAX_VALUE means it never fires.
	 */
	public static interface TimelineTask extends Runnable {

		public long getNextExecutionTimestamp();

		public void run();

	}

	/**
	 * Run some task periodically on a Timeline.
	 */
	public static abstract class PeriodicTimelineTask implements TimelineTask {

		protected TimelineProvider timeline;
		protected long baseTimestamp;
		protected long interval;
		protected long maxTimestamp;

		public PeriodicTimelineTask(TimelineProvider timeline,
				long baseTimestamp, long interval, long maxTimestamp) {
			this.timeline = timeline;
			this.baseTimestamp = baseTimestamp;
			this.interval = interval;
			this.maxTimestamp = maxTimestamp;
			// A future base is moved back by whole intervals to at or before now, keeping its
			// phase. For example, with now 100, base 250 and interval 60, the correction is
			// 2*60+60=180, giving base 70. An interval of 0 throws ArithmeticException.
			if (baseTimestamp > timeline.getCurrentTimestamp()) {
				long correction = (((baseTimestamp - timeline
						.getCurrentTimestamp()) / interval)
						* interval + interval);
				this.baseTimestamp = baseTimestamp - correction;
			}
		}

		public PeriodicTimelineTask(TimelineProvider timeline,
				long baseTimestamp, long interval) {
			this(timeline, baseTimestamp, interval, Long.MAX_VALUE);
		}

		@Override
		public long getNextExecutionTimestamp() {
			// This is the first grid point strictly after now. With base 70, interval 60 and now
			// 130, it gives 70+2*60=190. Past maxTimestamp it reports never.
			long offset = timeline.getCurrentTimestamp() - baseTimestamp;
			long nextTimestamp = baseTimestamp
					+ ((offset / interval) + 1) * interval;
			return nextTimestamp > maxTimestamp ? Long.MAX_VALUE
					: nextTimestamp;
		}

	}

	/**
	 * Run a task periodically on a Timeline, or on a Timer.
	 * <p>
	 * On a simulated timeline the task runs as an interceptor; on the real
	 * timeline it is scheduled on the given Timer.
	 */
	public static class TimerTaskWrapper extends PeriodicTimelineTask {

		private SimulatedTimeline simulatedTimeline;
		private Timer timer;
		private TimerTask timerTask;

		private Runnable task;
		private long nextExtraExecutionTimestamp = 0;

		/**
		 * @param task
		 *            the Runnable task to be run periodically
		 * @param timeline
		 *            the mock timeline to simulate to
		 * @param baseTimestamp
		 *            a timestamp used to calculate when is the next execution
		 * @param interval
		 *            the interval of execution (periodicity)
		 */
		public TimerTaskWrapper(Runnable task, SimulatedTimeline timeline,
				long baseTimestamp, long interval) {
			super(timeline, baseTimestamp, interval);
			this.simulatedTimeline = timeline;
			this.task = task;
			// Registers this wrapper as an interceptor on the simulated timeline.
			schedule(-1);
		}

		/**
		 * @param task
		 *            the task to schedule, it should be non blocking (no waits
		 *            or IO)
		 * @param timer
		 *            the real timer
		 * @param timeline
		 *            the real timeline
		 * @param baseTimestamp
		 *            the base timestamp, for calculating the first exec and the
		 *            periodicity, similar to Calendar
		 * @param interval
		 *            in millis, the peridiocity of execution
		 */
		public TimerTaskWrapper(Runnable task, RealTimeline timeline,
				Timer timer, long baseTimestamp, long interval) {
			super(timeline, baseTimestamp, interval);
			this.timer = timer;
			this.task = task;
			// Starts the repeating TimerTask on the real Timer.
			schedule(-1);
		}

		/**
		 * Adds an execution of the task to run as soon as most other tasks,
		 * next periodic execution will be at default time though.
		 * @param delay delay in millis to next exec (to allow other tasks to run)
		 */
		public void scheduleExtraExecution(long delay) {
			schedule(delay);
		}

		public synchronized void shutdown() {
			// After shutdown, schedule() registers nothing, because timer and
			// simulatedTimeline are both cleared.
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer = null;
			if (simulatedTimeline != null) {
				simulatedTimeline.removeInterceptor(this);
				simulatedTimeline = null;
			}
		}

		public void run() {
			try {
				task.run();
			} finally {
				// A value of 0 means no extra execution is pending. Once its time has passed, the
				// marker is cleared.
				if (nextExtraExecutionTimestamp <= timeline
						.getCurrentTimestamp()) {
					// extra execution was run
					nextExtraExecutionTimestamp = 0;
				}
				// only reschedule next run if more than 10% of interval off
				long executionDelay = (timeline.getCurrentTimestamp() - baseTimestamp)
						% interval;
				// With base 0 and interval 1000, a run at 2150 is 150 off, which is over 100, so
				// it reschedules. At 2050 the existing schedule is kept.
				if (executionDelay > (interval / 10)) {
					// schedule regularly again
					schedule(-1);
				}
			}
		}

		@Override
		public long getNextExecutionTimestamp() {
			// possibility of extra execution added into superclass next-exec
			// logic
			long nextTimestamp = super.getNextExecutionTimestamp();
			// A pending extra execution counts only while not in the past, and 0 means none is
			// pending. One due exactly now makes the next timestamp now.
			if (nextExtraExecutionTimestamp != 0
					&& nextExtraExecutionTimestamp >= timeline.getCurrentTimestamp()) {
				nextTimestamp = Math.min(nextTimestamp,
						nextExtraExecutionTimestamp);
			}
			return nextTimestamp;
		}

		/**
		 * overrideDelay <= 0 clears any pending extra execution.
		 */
		private final synchronized void schedule(long overrideDelay) {
			if (overrideDelay > 0) {
				// setup one-time execution
				nextExtraExecutionTimestamp = timeline.getCurrentTimestamp()
						+ overrideDelay;
			} else {
				// periodic regular execution
				nextExtraExecutionTimestamp = 0;
			}
			if (timer != null) {
				// use real timer, schedule periodically
				if (timerTask != null)
					timerTask.cancel();
				// will be same (unless extra-run scheduled), but easier to
				// reuse than to compute twice
				long nextExecutionTimestamp = getNextExecutionTimestamp();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						TimerTaskWrapper.this.run();
					}
				};
				// Timer.schedule rejects a negative delay or a non-positive interval. The cancel
				// above leaves only one TimerTask active per wrapper.
				long delay = nextExecutionTimestamp
						- timeline.getCurrentTimestamp();
				timer.schedule(timerTask, delay, interval);
			} else {
				// use fake timer (interceptor)
				if (simulatedTimeline != null) {
					simulatedTimeline.removeInterceptor(this);
					// Interceptors are kept in a set, so this leaves exactly one registration.
					simulatedTimeline.addInterceptor(this);
				}
			}
		}

	}

	private final boolean allowSteppingBack;
	private final long defaultStep;

	/**
	 * volatile so threads reading the time without the lock see each advance.
	 */
	protected volatile long currentTimestamp;

	/**
	 * Guards the three collections below. It is notified on every change that
	 * waitForAllMutexesIdle depends on.
	 */
	private final Object lock = new Object();

	/**
	 * Each waiting mutex maps to the timestamp it waits for. At most one waiter per mutex is
	 * allowed.
	 */
	private final Map<Object, Long> waitingMutexes = New.HashMap();
	private final Set<TimelineTask> interceptors = New.HashSet();

	/**
	 * Time only moves once every mutex here has a thread parked in waitUntil.
	 */
	private final Set<Object> mutexesToSynchronize = New.HashSet();

	public SimulatedTimeline() {
		this(0, 1, true);
	}

	public SimulatedTimeline(long startTimestamp, long defaultStep) {
		this(startTimestamp, defaultStep, true);
	}

	public SimulatedTimeline(long startTimestamp, long defaultStep,
			boolean allowSteppingBack) {
		this.currentTimestamp = startTimestamp;
		this.defaultStep = defaultStep;
		this.allowSteppingBack = allowSteppingBack;
	}

	public long getCurrentTimestamp() {
		return currentTimestamp;
	}

	/**
	 * Syncing threads must synchronize in a specific order: the mutex passed
	 * first, then an internal mutex owned by SimulatedTimeline.
	 */
	public final void waitUntil(Object mutex, long untilTimestamp)
			throws InterruptedException {
		// The mutex is taken before lock, the same order as in releaseWaitingMutexes. Because the
		// waiter registers while holding the mutex, the release notify cannot come before
		// mutex.wait() starts.
		synchronized (mutex) {
			// A target that is already reached returns without registering.
			if (untilTimestamp > currentTimestamp) {
				try {
					synchronized (lock) {
						Long alreadyWaiting = waitingMutexes.put(mutex,
								untilTimestamp);
						if (alreadyWaiting != null)
							throw new IllegalStateException(
									"Duplicate waitForMutex in MockTimeline"); //$NON-NLS-1$
						lock.notify();
					}
					// There is no timeout: this returns once releaseWaitingMutexes has released the
					// mutex, or on interrupt.
					boolean released = false;
					while (!released) {
						mutex.wait();
						synchronized (lock) {
							released = !waitingMutexes.containsKey(mutex);
						}
					}
				} finally {
					synchronized (lock) {
						waitingMutexes.remove(mutex);
						lock.notify();
					}
				}
			}
		}
	}

	public final void waitFor(Object mutex, long delay)
			throws InterruptedException {
		// The delay is relative to simulated time, not the clock.
		waitUntil(mutex, currentTimestamp + delay);
	}

	public final void addInterceptor(TimelineTask interceptor) {
		synchronized (lock) {
			interceptors.add(interceptor);
		}
	}

	public final void removeInterceptor(TimelineTask interceptor) {
		synchronized (lock) {
			interceptors.remove(interceptor);
		}
	}

	public final void addMutexToSynchronize(Object mutex) {
		synchronized (lock) {
			// Notifies only when the set actually changed.
			if (mutexesToSynchronize.add(mutex)) {
				lock.notify();
			}
		}
	}

	public final void removeMutexToSynchronize(Object mutex) {
		synchronized (lock) {
			if (mutexesToSynchronize.remove(mutex)) {
				lock.notify();
			}
		}
	}

	public final void advance() throws InterruptedException {
		advanceBy(defaultStep);
	}

	public final void advanceBy(long delta) throws InterruptedException {
		advanceTo(currentTimestamp + delta);
	}

	public final void advanceTo(long newCurrent) throws InterruptedException {
		// Each pass stops at the next waiter or interceptor timestamp, so they are handled in time
		// order until newCurrent.
		while (advanceToNextMutexOrInterceptor(newCurrent))
			;
		// Returns only after the released threads have parked again.
		waitForAllMutexesIdle();
	}

	public final void advanceTo(Calendar newCurrent)
			throws InterruptedException {
		advanceTo(newCurrent.getTimeInMillis());
	}

	public final Calendar asCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimestamp);
		return calendar;
	}

	/**
	 * @return <tt>true</tt> if the requested timestamp was not reached yet
	 *         (stopped earlier at a waiting mutex or interceptor)
	 */
	private final boolean advanceToNextMutexOrInterceptor(long maxTimestamp)
			throws InterruptedException {
		// Time must not move while a synchronized thread is still running.
		waitForAllMutexesIdle();
		// we actually advance to min(maxTimestamp, advancesToNextMutex
		// , advancesToNextInterceptor)
		// but we also want to remember which was the absolute minimum
		// to decide if we release some mutexes and/or run some interceptors
		long minAdvanceForWaiter = maxTimestamp;
		synchronized (lock) {
			for (Map.Entry<Object, Long> mutexEntry : waitingMutexes.entrySet()) {
				long advanceForWaiter = mutexEntry.getValue();
				minAdvanceForWaiter = Math.min(minAdvanceForWaiter,
						advanceForWaiter);
			}
		}
		long advanceTo = Math.min(maxTimestamp, minAdvanceForWaiter);
		// With stepping back disabled, a target before now is treated as now.
		if (!allowSteppingBack) {
			advanceTo = Math.max(currentTimestamp, advanceTo);
		}
		// if advanceTo two or more scheduler were ready to execute, they
		// all should execute at same timestamp, not one at advanced timestamp
		// and the rest at subsequent timestamps
		long minAdvanceForInterceptor = advanceTo + 1;
		// advanceTo+1 is a sentinel meaning no interceptor is due within the range.
		Set<TimelineTask> minInterceptors = null;
		synchronized (lock) {
			for (TimelineTask interceptor : interceptors) {
				long advanceForInterceptor = interceptor
						.getNextExecutionTimestamp();
				// An interceptor due exactly now has already run, so only timestamps after now
				// count.
				if (advanceForInterceptor <= advanceTo
						&& advanceForInterceptor > currentTimestamp) {
					// A strictly earlier timestamp discards the gathered set, while equal ones
					// join it. With tasks due 5, 5 and 7 and a target of 10, both 5s run at 5, and
					// 7 runs on the next pass.
					if (advanceForInterceptor < minAdvanceForInterceptor) {
						minInterceptors = null;
					}
					if (advanceForInterceptor <= minAdvanceForInterceptor) {
						minAdvanceForInterceptor = advanceForInterceptor;
						if (minInterceptors == null)
							minInterceptors = new HashSet<>();
						minInterceptors.add(interceptor);
					}
				}
			}
		}
		if (minAdvanceForInterceptor > advanceTo) {
			minInterceptors = null;
		} else {
			advanceTo = minAdvanceForInterceptor;
		}
		// With stepping back allowed, the time can move backwards here.
		long newCurrentTimestamp = allowSteppingBack ? advanceTo : Math.max(
				advanceTo, currentTimestamp);
		// The time is set first so interceptors see their own timestamp.
		currentTimestamp = newCurrentTimestamp;
		if (minInterceptors != null) {
			// This iterates a copy outside the lock, so a task may remove and re-add itself.
			for (TimelineTask interceptor : minInterceptors) {
				interceptor.run();
			}
		}
		// Waiters are released after interceptors at the same timestamp have run.
		releaseWaitingMutexes(advanceTo);
		return advanceTo < maxTimestamp;
	}

	private final void releaseWaitingMutexes(long newCurrent)
			throws InterruptedException {
		// the mutexes are notified only after the internal lock is released
		Set<Object> mutexesToRelease = null;
		// Mutexes are collected under lock but notified after it is released, keeping the
		// mutex-then-lock order.
		synchronized (lock) {
			for (Map.Entry<Object, Long> mutexEntry : waitingMutexes.entrySet()) {
				if (mutexEntry.getValue() <= newCurrent) {
					Object mutex = mutexEntry.getKey();
					if (mutexesToRelease == null) {
						mutexesToRelease = new HashSet<>();
					}
					mutexesToRelease.add(mutex);
				}
			}
			if (mutexesToRelease != null) {
				for (Object mutex : mutexesToRelease) {
					waitingMutexes.remove(mutex);
				}
				// Released mutexes are no longer waiting, so advancing pauses until their threads
				// wait again.
				lock.notify();
			}
		}
		if (mutexesToRelease != null) {
			for (Object mutex : mutexesToRelease) {
				// this synchronization order must be used also when
				// waiting for a mutex (locking the mutex first, then the
				// internal lock)
				synchronized (mutex) {
					mutex.notify();
				}
			}
		}
	}

	public final void waitForAllMutexesIdle() throws InterruptedException {
		// TODO consider other solution than lack of fairness and starvation
		synchronized (lock) {
			// A mutex added here but never used in waitUntil blocks every advance.
			while (!waitingMutexes.keySet().containsAll(mutexesToSynchronize)) {
				lock.wait();
			}
		}
	}
	

	/**
	 * A {@link TimelineProvider} which automatically advances with a step each
	 * time getCurrentTimestamp is called.
	 */
	public static class AutoIncrement extends SimulatedTimeline {

		private long autoIncrement;
		private final ThreadLocal<Boolean> advancing = new ThreadLocal<>();

		public AutoIncrement(long current, long autoIncrement) {
			this(current, autoIncrement, true);
		}

		public AutoIncrement(long current, long autoIncrement,
				boolean allowSteppingBack) {
			// Each read advances by autoIncrement, which fires due interceptors and releases
			// waiters on the reading thread.
			super(current, 1, allowSteppingBack);
			this.autoIncrement = autoIncrement;
		}

		@Override
		public long getCurrentTimestamp() {
			if (advancing.get() == null) {
				advancing.set(Boolean.TRUE);
				try {
					advanceBy(autoIncrement);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					advancing.remove();
				}
			}
			return currentTimestamp;
		}

	}

}
