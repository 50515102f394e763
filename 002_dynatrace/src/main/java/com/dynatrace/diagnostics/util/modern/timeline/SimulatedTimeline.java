package com.dynatrace.diagnostics.util.modern.timeline;

import com.dynatrace.diagnostics.util.collections.New;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulated timeline provider - can be manually advanced. Please note the advance*() methods
 * will return only once all interceptors have run.
 * <p/>
 * 
 * Please note the advance*() methods will not allow the time to move backward unless the
 * <tt>allowSteppingBack</tt> constructor argument is set to <tt>true</tt> (the default). With
 * stepping back disabled, calling the advanceTo() method with newCurrent older than
 * currentTimestamp keeps the current timestamp.
 */
public class SimulatedTimeline implements TimelineProvider {

  /** Accepts arbitrary tasks and durations, triggers them accordingly while advancing the timeline */
  public static interface TimelineTask extends Runnable {
    /** Returns timestamp when next execution is to occur */
    public long getNextExecutionTimestamp();

    public void run();
  }

  /** Abstract TimelineTask that manages timings for periodic timers */
  public static abstract class PeriodicTimelineTask implements TimelineTask {

    protected TimelineProvider timeline;
    protected long baseTimestamp;
    protected long interval;
    protected long maxTimestamp;

    /** Initializes the base timestamp and interval. Must be called by concrete implementations!! */
    public PeriodicTimelineTask(final TimelineProvider timeline, long baseTimestamp,
        final long interval, final long maxTimestamp) {
      this.timeline = timeline;
      this.baseTimestamp = baseTimestamp;
      this.interval = interval;
      this.maxTimestamp = maxTimestamp;

      // When first base timestamp is in future, pretend it was in the past.
      if (baseTimestamp > timeline.getCurrentTimestamp()) {
        // Shifts the base back by whole intervals so it lies at or before now while keeping its
        // phase. Example: now=100, base=250, interval=60 gives correction 150/60*60+60=180, so
        // base=70 and runs fall at 130, 190, 250.
        final long correction = ((baseTimestamp - timeline.getCurrentTimestamp()) / interval * interval) + interval;
        this.baseTimestamp -= correction;
      }
    }

    /** Same as other constructor, but assumes maxTimestamp = infinity */
    public PeriodicTimelineTask(final TimelineProvider timeline, final long baseTimestamp,
        final long interval) {
      this(timeline, baseTimestamp, interval, Long.MAX_VALUE);
    }

    @Override
    public long getNextExecutionTimestamp() {
      final long offset = this.timeline.getCurrentTimestamp() - this.baseTimestamp;
      // Always strictly after the current timestamp, even when now is exactly on a tick. Example:
      // base=70, interval=60, now=130 gives offset 60 and next 190.
      final long nextTimestamp = this.baseTimestamp + ((offset / this.interval) + 1) * this.interval;
      // Long.MAX_VALUE marks a task past its end; advancing only runs interceptors due at or
      // before the target, so such a task stops being picked.
      return nextTimestamp > this.maxTimestamp ? Long.MAX_VALUE : nextTimestamp;
    }

  }

  public static class TimerTaskWrapper extends PeriodicTimelineTask {

    private SimulatedTimeline simulatedTimeline;
    private Timer timer;
    private TimerTask timerTask;
    private Runnable task;
    private long nextExtraExecutionTimestamp = 0;

    /**
     * Implicitly constructs an interceptor at next valid baseTimestamp's time, then adds it to the
     * given simulatedTimeline
     */
    public TimerTaskWrapper(final Runnable task, final SimulatedTimeline timeline,
        final long baseTimestamp, final long interval) {
      super(timeline, baseTimestamp, interval);
      this.simulatedTimeline = timeline;
      this.task = task;
      // A negative delay clears any extra execution and registers the first run with the timeline
      // or the Timer.
      schedule(-1L);
    }

    /** Implicitly runs it on specified Timer */
    public TimerTaskWrapper(final Runnable task, final RealTimeline timeline, final Timer timer,
        final long baseTimestamp, final long interval) {
      super(timeline, baseTimestamp, interval);
      this.timer = timer;
      this.task = task;
      schedule(-1L);
    }

    /**
     * Schedules an extra execution for now + delay, where delay>0; if delay<=0, then wrapper acts
     * like a normal TimerTaskWrapper; if you call this method while an extra execution is pending,
     * it cancels/overrides it and sets it to the new delay.
     */
    public void scheduleExtraExecution(final long delay) {
      schedule(delay);
    }

    /** Cancels timerTask, removes from simulatedTimeline */
    public void shutdown() {
      if (this.timerTask != null) {
        this.timerTask.cancel();
        this.timerTask = null;
      }
      if (this.simulatedTimeline != null) {
        this.simulatedTimeline.removeInterceptor(this);
        this.simulatedTimeline = null;
      }
    }

    /// Implements TimelineTask

    @Override
    public void run() {
      try {
        this.task.run();
      } finally {
        // An extra execution might not be for current or next, those remaining have been
        // canceled at the time it was scheduled
        if (this.nextExtraExecutionTimestamp <= this.timeline.getCurrentTimestamp()) {
          this.nextExtraExecutionTimestamp = 0;
        }

        // If behind interval/10, reschedule interceptor/timer
        final long executionDelay = (this.timeline.getCurrentTimestamp() - this.baseTimestamp)
            % this.interval;
        if (executionDelay > (this.interval / 10)) {
          schedule(-1L);
        }
      }
    }

    @Override
    public long getNextExecutionTimestamp() {
      long nextTimestamp = super.getNextExecutionTimestamp();
      // An unset or past extra execution is ignored; a pending one can pull the next run earlier.
      if (this.nextExtraExecutionTimestamp != 0
          && this.nextExtraExecutionTimestamp >= this.timeline.getCurrentTimestamp()) {
        nextTimestamp = Math.min(nextTimestamp, this.nextExtraExecutionTimestamp);
      }
      return nextTimestamp;
    }

    /** Schedules first/next native Timer according to next timestamp */
    private final void schedule(final long overrideDelay) {
      // A delay of zero or less clears any pending extra execution instead of scheduling one.
      if (overrideDelay > 0) {
        this.nextExtraExecutionTimestamp = this.timeline.getCurrentTimestamp() + overrideDelay;
      } else {
        this.nextExtraExecutionTimestamp = 0;
      }
      if (this.timer != null) {
        // Only one TimerTask per wrapper may be live, so the previous one is cancelled before
        // replacing it.
        if (this.timerTask != null) {
          this.timerTask.cancel();
        }
        final long nextExecutionTimestamp = getNextExecutionTimestamp();
        this.timerTask = new TimerTask() {
          @Override
          public void run() {
            TimerTaskWrapper.this.run();
          }
        };
        final long delay = nextExecutionTimestamp - this.timeline.getCurrentTimestamp();
        // The first run is delayed to the next tick or extra execution, and the Timer then repeats
        // every interval.
        this.timer.schedule(this.timerTask, delay, this.interval);
      } else if (this.simulatedTimeline != null) {
        this.simulatedTimeline.removeInterceptor(this);
        this.simulatedTimeline.addInterceptor(this);
      }
    }

  }

  /**
   * Volatile because it is read without the lock by waiting threads and by getCurrentTimestamp().
   */
  protected volatile long currentTimestamp;
  private final boolean allowSteppingBack;
  private final long defaultStep;
  /**
   * Guards waitingMutexes, interceptors and mutexesToSynchronize; every wait or notify on it is
   * paired with a change to one of those.
   */
  private final Object lock;
  private final Map<Object, Long> waitingMutexes; // maps mutex to timestamp when it released to

  private final Set<TimelineTask> interceptors;
  private final Set<Object> mutexesToSynchronize;

  /** Calls other constr. starting at 0 with a default step of 1 and allowSteppingBack */
  public SimulatedTimeline() {
    this(0, 1, true);
  }

  /** Calls other constr. with allowSteppingBack */
  public SimulatedTimeline(final long startTimestamp, final long defaultStep) {
    this(startTimestamp, defaultStep, true);
  }

  /**
   * Creates a new simulated timeline with the given initial timeline.
   * 
   * @param startTimestamp timestamp to initialize the timeline with
   * @param defaultStep amount the timeline moves on each advance() call
   * @param allowSteppingBack set to true to allow time "rollback" (going back in time) through the
   *          various advanceTo(), etc, false to keep the timestamp from moving backward.
   */
  public SimulatedTimeline(final long startTimestamp, final long defaultStep,
      final boolean allowSteppingBack) {
    this.lock = new Object();
    this.waitingMutexes = New.HashMap();
    this.interceptors = New.HashSet();
    this.mutexesToSynchronize = New.HashSet();
    this.currentTimestamp = startTimestamp;
    this.defaultStep = defaultStep;
    this.allowSteppingBack = allowSteppingBack;
  }

  /**
   * Returns the current timestamp.
   */
  @Override
  public long getCurrentTimestamp() {
    return this.currentTimestamp;
  }

  @Override
  public final void waitUntil(final Object mutex, final long untilTimestamp)
      throws InterruptedException {

    // The mutex monitor is held until mutex.wait() releases it, so the notify in
    // releaseWaitingMutexes cannot slip in between registering and waiting.
    synchronized (mutex) {
      // A timestamp that has already been reached returns at once without registering.
      if (untilTimestamp > this.currentTimestamp) {
        try {
          synchronized (this.lock) {
            // Each mutex can wait at most once at a time, since entries are keyed by the mutex.
            final Long alreadyWaiting = this.waitingMutexes.put(mutex, Long.valueOf(untilTimestamp));
            if (alreadyWaiting != null) {
              throw new IllegalStateException("Duplicate waitForMutex in MockTimeline");
            }
            this.lock.notify(); // if there is a thread in waitForAllMutexesIdle it must wake up
          }
          mutex.wait();
        } finally {
          // The entry is removed on every exit, including interruption, and the notify makes
          // waitForAllMutexesIdle re-check.
          synchronized (this.lock) {
            this.waitingMutexes.remove(mutex);
            this.lock.notify();
          }
        }
      }
    }
  }

  @Override
  public final void waitFor(final Object mutex, final long delay) throws InterruptedException {
    // The delay is measured from the timestamp at the moment of the call.
    waitUntil(mutex, this.currentTimestamp + delay);
  }

  /**
   * Adds a timer task to the interceptors set, which will wake up at the timestamp returned by task
   * interface. Will be called multiple times for recurring timerTasks.
   */
  public final void addInterceptor(final TimelineTask interceptor) {
    synchronized (this.lock) {
      this.interceptors.add(interceptor);
    }
  }

  /** Removes a timer task from the interceptors set */
  public final void removeInterceptor(final TimelineTask interceptor) {
    synchronized (this.lock) {
      this.interceptors.remove(interceptor);
    }
  }

  /**
   * Adds a mutex to be synchronized on. Advancing the timeline blocks until this mutex is waiting
   * on the timeline.
   */
  public final void addMutexToSynchronize(final Object mutex) {
    synchronized (this.lock) {
      if (this.mutexesToSynchronize.add(mutex)) {
        this.lock.notify(); // If there is a thread in waitForAllMutexesIdle it must wake up.
      }
    }
  }

  /**
   * Removes a mutex that was added using the addMutexToSynchronize() method.
   */
  public final void removeMutexToSynchronize(final Object mutex) {
    synchronized (this.lock) {
      if (this.mutexesToSynchronize.remove(mutex)) {
        this.lock.notify(); // If there is a thread in waitForAllMutexesIdle it must wake up.
      }
    }
  }

  /**
   * Advances the timeline by the default step, stopping at every time in between when
   * interceptor(s) are due or mutex(es) get released to.
   */
  public final void advance() throws InterruptedException {
    advanceBy(this.defaultStep);
  }

  /**
   * Advances the timeline by the given delta.
   */
  public final void advanceBy(final long delta) throws InterruptedException {
    advanceTo(this.currentTimestamp + delta);
  }

  /** See {@link SimulatedTimeline#advance()} for method-specific documentation */
  public final void advanceTo(final long newCurrent) throws InterruptedException {
    // Each pass stops at the next waiter release or interceptor time until newCurrent is reached.
    while (advanceToNextMutexOrInterceptor(newCurrent)) {
      // nop
    }
    // Returns only after every synchronized thread is waiting again, so callers observe a settled
    // state.
    waitForAllMutexesIdle();
  }

  /**
   * Calls advanceTo(long) with newCurrent.getTimeInMillis(). Same special consideration as for {@link SimulatedTimeline#advance()}
   * applies.
   * @param newCurrent
   * @throws InterruptedException
   */

  public final void advanceTo(final Calendar newCurrent) throws InterruptedException {
    advanceTo(newCurrent.getTimeInMillis());
  }

  /** Helper method making code more readable */
  public final Calendar asCalendar() {
    final Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(this.currentTimestamp);
    return calendar;
  }

  /**
   * Does the actual work, moves currentTimestamp to the smallest of: newCurrent, expected time of
   * next interceptor task or next mutex getting released. Executes the interceptor(s) due at that
   * time, then returns true to caller if maxTimestamp has not been reached yet.
   */
  private final boolean advanceToNextMutexOrInterceptor(final long maxTimestamp)
      throws InterruptedException {
    // Lets threads woken by the previous step register their next wait time before the target is
    // computed.
    waitForAllMutexesIdle();
    long minAdvanceForWaiter = maxTimestamp;
    synchronized (this.lock) {
      for (final Map.Entry<Object, Long> mutexEntry : this.waitingMutexes.entrySet()) {
        final long advanceForWaiter = mutexEntry.getValue();
        minAdvanceForWaiter = Math.min(minAdvanceForWaiter, advanceForWaiter);
      }
    }

    long advanceTo = Math.min(maxTimestamp, minAdvanceForWaiter);
    if (!this.allowSteppingBack) {
      // With stepping back disabled, a target older than now leaves the timestamp unchanged.
      advanceTo = Math.max(this.currentTimestamp, advanceTo);
    }

    // One past the target means no interceptor has been found yet.
    long minAdvanceForInterceptor = advanceTo + 1;
    Set<TimelineTask> minInterceptors = null;
    synchronized (this.lock) {
      for (final TimelineTask interceptor : this.interceptors) {
        final long advanceForInterceptor = interceptor.getNextExecutionTimestamp();
        // Only interceptors due in (now, target] count; the strict lower bound keeps an
        // interceptor from running twice at the same timestamp.
        if ((advanceForInterceptor <= advanceTo) && (advanceForInterceptor > this.currentTimestamp)) {
          // An earlier time discards earlier candidates, while equal times are collected so all
          // tied interceptors run together.
          if (advanceForInterceptor < minAdvanceForInterceptor) {
            minInterceptors = null;
          }
          if (advanceForInterceptor <= minAdvanceForInterceptor) {
            minAdvanceForInterceptor = advanceForInterceptor;
            if (minInterceptors == null) {
              minInterceptors = new HashSet<TimelineTask>();
            }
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

    final long newCurrentTimestamp = (this.allowSteppingBack ? advanceTo : Math.max(advanceTo, this.currentTimestamp));
    this.currentTimestamp = newCurrentTimestamp;

    // Interceptors run on the advancing thread without the lock and from a separate set, so they
    // may add or remove interceptors without disturbing this loop.
    if (minInterceptors != null) {
      for (final TimelineTask interceptor : minInterceptors) {
        interceptor.run();
      }
    }

    releaseWaitingMutexes(advanceTo);
    // False once maxTimestamp is reached. Example: max=100 with a waiter at 40 returns true at 40
    // and then false at 100.
    return advanceTo < maxTimestamp;
  }

  /**
   * Helper for advanceToNextMutexOrInterceptor
   */
  private final void releaseWaitingMutexes(final long newCurrent) throws InterruptedException {
    Set<Object> mutexesToRelease = null;
    // Entries are removed under the lock so a mutex is released only once.
    synchronized (this.lock) {
      for (final Map.Entry<Object, Long> mutexEntry : this.waitingMutexes.entrySet()) {
        if (mutexEntry.getValue() <= newCurrent) {
          final Object mutex = mutexEntry.getKey();
          if (mutexesToRelease == null) {
            mutexesToRelease = new HashSet<Object>();
          }
          mutexesToRelease.add(mutex);
        }
      }
      if (mutexesToRelease != null) {
        for (final Object mutex : mutexesToRelease) {
          this.waitingMutexes.remove(mutex);
        }
        this.lock.notify(); // in case there is thread in waitForAllMutexesIdle
      }
    }
    // Mutexes are notified after the lock is released; waitUntil takes the mutex before the lock,
    // so taking them in the other order here could deadlock.
    if (mutexesToRelease != null) {
      for (final Object mutex : mutexesToRelease) {
        synchronized (mutex) {
          mutex.notify();
        }
      }
    }
  }

  /**
   * Blocks until every mutex registered via addMutexToSynchronize() is waiting on this timeline.
   */
  public final void waitForAllMutexesIdle() throws InterruptedException {
    synchronized (this.lock) {
      // Re-checks in a loop; returns at once when nothing is registered for synchronization.
      while (!this.waitingMutexes.keySet().containsAll(this.mutexesToSynchronize)) {
        this.lock.wait();
      }
    }
  }

  /**
   * Default steppable, "auto-advancing" clock, that increments timestamp by a specified value on
   * each access
   */
  public static class AutoIncrement extends SimulatedTimeline {

    private long autoIncrement;

    /** Calls advanced constr */
    public AutoIncrement(final long current, final long autoIncrement) {
      this(current, autoIncrement, true);
    }

    /** Calls SimulatedTimeline constr with a default step of 1 */
    public AutoIncrement(final long current, final long autoIncrement,
        final boolean allowSteppingBack) {
      super(current, 1, allowSteppingBack);
      this.autoIncrement = autoIncrement;
    }

    /**
     * Every read advances the clock by autoIncrement, which can run interceptors and release
     * waiters.
     */
    @Override
    public long getCurrentTimestamp() {
      try {
        advanceBy(this.autoIncrement);
      } catch (final InterruptedException e) {
        // interrupt status is restored, the current timestamp is returned anyway
        Thread.currentThread().interrupt();
      }
      // Reads the field rather than the getter, so this read does not advance the clock a second
      // time.
      return this.currentTimestamp;
    }

  }

}
