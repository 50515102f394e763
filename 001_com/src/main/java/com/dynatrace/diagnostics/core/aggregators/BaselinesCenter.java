/*
 * Recomputes baselines for the measurements in the inherited baselines buffer on a background
 * daemon thread. Response-time (KS) baselines come from hourly percentiles, error-rate (BINOM)
 * baselines from hourly statistical records, and load baselines from per-15-minute linear
 * regressions over minute records. The thread sleeps on a shared mutex until the earliest of four
 * deadlines (config refresh, baseline update, retest, watchdog ping), then runs each due task in a
 * fixed order. Other threads move the update deadline earlier through preemptUpdateFor or wake it
 * for delayed-queue processing, and a repository state change resets every measurement and
 * reschedules. Timing counters gather durations that the getters hand out and reset.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.threshold.ConfidenceInterval;
import com.dynatrace.diagnostics.core.threshold.SimpleRegression;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.counter.AtomicStatCounter;
import com.dynatrace.diagnostics.global.counter.ConcurrentStatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounterInterface;
import com.dynatrace.diagnostics.sdk.time.TimestampTicker;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.server.interfaces.BaseliningConfigProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.RepositoryBaseInterface;
import com.dynatrace.diagnostics.server.interfaces.RepositoryReaderInterface;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningHiddenConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AggregationUtils;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.IntHashMap;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDogNotificationType;
import com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaselinesCenter extends AbstractBaselinesCenter {
	
	private static final Logger LOGGER = Logger.getLogger(BaselinesCenter.class.getName());

	/**
	 * Per-thread Calendar shared by getMidnightSevenDaysAgo and the load update. Every use starts
	 * with setTimeInMillis, so fields left over from an earlier call do not carry into the next
	 * result.
	 */
	private static final ThreadLocalCalendar CALENDAR = new ThreadLocalCalendar();
	
	/**
	 * Source of the hidden baselining settings that refreshDebugConfig reloads. When it is null,
	 * no reload happens and the refresh deadline is pushed a week ahead on each loop pass.
	 */
	private final File dumpFile;

	/**
	 * Created and started at the end of the constructor. It is also registered as repository state
	 * listener, so notifyRepositoryStateChanged runs on the repository's notifying thread, not on
	 * this one.
	 */
	private final BaseliningUpdatingThread updatingThread;
	/**
	 * May be null. In that case the thread neither registers nor pings, and it schedules its ping
	 * deadline a day apart so the deadline does not wake it needlessly.
	 */
	private final WatchDog watchDog;
	/**
	 * Passed to WatchDog.register and used for the ping spacing of max(10 s, timeout / 10).
	 */
	private final long watchDogTimeout;
	
	private final BaseliningConfigProvider configProvider;
	/**
	 * Null means baseline updates are always allowed (see canUpdate) and no state listener is
	 * attached.
	 */
	private final RepositoryReaderInterface repositoryReader;
	
	/**
	 * Each counter collects durations in timeline milliseconds. The matching public getter returns
	 * the collected values and resets the counter.
	 */
	private final ConcurrentStatCounter baselineUpdateTime;
	private final ConcurrentStatCounter loadBaselineUpdateTime;
	private final ConcurrentStatCounter errorBaselineUpdateTime;
	private final ConcurrentStatCounter responseBaselineUpdateTime;
	/**
	 * Incremented once for each measurement picked up as due in updateAllBaselines, including
	 * passes cut short by the batch limit.
	 */
	private final ConcurrentStatCounter updatedUmisPerInterval;
	private final ConcurrentStatCounter retestMeasurementTime;
	/**
	 * Snapshot of the buffer size taken at the start of each loop pass. -1 means no pass happened
	 * since getBaselinesBufferSize last read it.
	 */
	private volatile int baselinesBufferSize;
	/**
	 * Timeline time of the last full measurement dump in retestDueMeasurements. Starting at 0
	 * makes the first eligible pass dump.
	 */
	private volatile long lastDumpTimestamp = 0;

	/**
	 * Minutes between full dumps of all baseline measurements to the log. The default -1 turns
	 * dumping off; for example, 30 dumps when more than 1,800,000 ms have passed since the last
	 * dump.
	 */
	private static final LongDebugProperty DUMP_ALL_INTERVAL_MINUTES = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.dumpAllBaselinesIntervalMinutes", -1);	
	
	/**
	 * Builds a center without dump file, watchdog, repository reader or measure center, and with
	 * the test interface enabled. Updates are then always allowed and the config is never reloaded
	 * from a file.
	 */
	public BaselinesCenter(TimelineProvider timeline, TimeSeriesRecordProvider timeSeriesProvider,
			PercentilesProvider percentilesProvider, BaseliningConfigProvider configProvider) {
		this(true, null, timeline, timeSeriesProvider, percentilesProvider, null, 0L,
				configProvider, null, null);
	}
	
	/**
	 * Full production variant. The test interface stays null, so none of the sync-timestamp
	 * bookkeeping runs.
	 */
	public BaselinesCenter(File dumpFile, TimelineProvider timeline,
			TimeSeriesRecordProvider timeSeriesProvider, PercentilesProvider percentilesProvider,
			WatchDog watchDog, long watchDogTimeout,
			BaseliningConfigProvider configProvider, RepositoryReaderInterface repositoryReader,
			MeasureCenterInterface measureCenter) {
		this(false, dumpFile, timeline, timeSeriesProvider, percentilesProvider,
				watchDog, watchDogTimeout, configProvider, repositoryReader, measureCenter);
	}
	
	/**
	 * The flag only decides whether a TestInterfaceImpl is created; the update thread is started
	 * in every case.
	 */
	private BaselinesCenter(boolean startThreadPaused, File dumpFile, TimelineProvider timeline,
			TimeSeriesRecordProvider timeSeriesProvider, PercentilesProvider percentilesProvider,
			WatchDog watchDog, long watchDogTimeout,
			BaseliningConfigProvider configProvider, RepositoryReaderInterface repositoryReader,
			MeasureCenterInterface measureCenter) {
		// The read-write lock guards the inherited baselines buffer. This class only takes the
		// read side, through readLockBaselinesBuffer.
		super(new ReentrantReadWriteLock(), timeline, timeSeriesProvider, percentilesProvider,
				measureCenter);
		this.dumpFile = dumpFile;
		this.watchDog = watchDog;
		this.watchDogTimeout = watchDogTimeout;
		// Must be assigned before the update thread is created below. The thread's run and
		// waitForNextUpdate read testInterface as soon as it starts.
		this.testInterface = (startThreadPaused ? new TestInterfaceImpl() : null);
		this.configProvider = configProvider;
		this.repositoryReader = repositoryReader;

		// No loop pass has run yet.
		this.baselinesBufferSize = -1;
		
		this.baselineUpdateTime = new AtomicStatCounter(4);
		this.loadBaselineUpdateTime = new AtomicStatCounter(4);
		this.errorBaselineUpdateTime = new AtomicStatCounter(4);
		this.responseBaselineUpdateTime = new AtomicStatCounter(4);
		this.updatedUmisPerInterval = new AtomicStatCounter(4);
		this.retestMeasurementTime = new AtomicStatCounter(4);
		// The thread starts inside its own constructor, so it runs concurrently with the remaining
		// constructor step. The watchDog, watchDogTimeout and testInterface fields it reads are
		// already assigned at this point.
		this.updatingThread = new BaseliningUpdatingThread();
		
		// Without this registration canUpdateBaseline would never change after the thread's first
		// check, and measurements would not be reset when repository access changes.
		if (repositoryReader != null) {
			repositoryReader.addRepositoryStateListener(updatingThread);
		}
	}

	/**
	 * Hooks that force a baseline update and block until the update thread is idle again, plus
	 * read access to its scheduling state and to single measurements.
	 */
	interface TestInterface {

		public abstract void synchBaselineUpdate() throws InterruptedException;

		public abstract void syncIdle() throws InterruptedException;

		public abstract long getNextRetestTimestamp();

		public abstract boolean hasMeasurement(UniqueMeasureIdentifierInterface umi,
				BaselineTestMethod testType);

		public abstract BaselineMeasurement getMeasurement(UniqueMeasureIdentifierInterface umi,
				BaselineTestMethod testType);

		public abstract boolean hasBaseline(UniqueMeasureIdentifierInterface umi,
				BaselineTestMethod testType);

		public abstract Object getMutex();

		public abstract boolean isShutdown();

		public abstract boolean hadUnexpectedExceptions();

	}

	/**
	 * Non-null only for the three-argument constructor. Every use inside the update thread checks
	 * for null first.
	 */
	private final TestInterfaceImpl testInterface;

	/**
	 * lastSyncTimestamp holds the timeline time the update thread is sleeping until, or 0 while it
	 * is awake or has just been woken. Waiters block while that value is not in the future.
	 */
	private class TestInterfaceImpl implements TestInterface {
		private long lastSyncTimestamp = 0L;
		private final Object syncMonitor = new Object();

		/**
		 * Notifies under syncMonitor so a thread blocked in synchBaselineUpdate or syncIdle
		 * re-checks its condition.
		 */
		private void setSyncTimestamp(long baselineSyncTimestamp) {
			synchronized (syncMonitor) {
				this.lastSyncTimestamp = baselineSyncTimestamp;
				syncMonitor.notify();
			}
		}

		/**
		 * Drains the delayed queue on the calling thread first, so newly added measurements are in
		 * the buffer before the update is forced.
		 */
		public void synchBaselineUpdate() throws InterruptedException {
			processDelayedQueue();

			synchronized (updatingThread.mutex) {
				long now = timeline.getCurrentTimestamp();
				// The deadline is pulled to now only if it is already within one minimum update
				// interval, or parked at Long.MAX_VALUE because an update is running. In the
				// parked case, setting it to now makes updateBaselinesIfDue's final min() schedule
				// another pass right away.
				if (updatingThread.nextUpdateTimestamp <= now + BaseliningConfiguration.HIDDEN.getBaselineMinimumUpdateInterval()
						|| updatingThread.nextUpdateTimestamp == Long.MAX_VALUE) {
					updatingThread.nextUpdateTimestamp = now;
					updatingThread.wakeUpUpdateThread();
				}
			}

			synchronized (syncMonitor) {
				// Returns only after the thread has gone back to sleep with a deadline after the
				// current timeline time. The one-second timeout re-evaluates the condition even
				// without a notify, since timeline time may advance.
				while (lastSyncTimestamp <= timeline.getCurrentTimestamp()) {
					syncMonitor.wait(1000);
				}
			}
		}

		/**
		 * Same wait as synchBaselineUpdate but without forcing an update, so it blocks until the
		 * thread's current pass ends.
		 */
		public void syncIdle() throws InterruptedException {
			synchronized (syncMonitor) {
				while (lastSyncTimestamp <= timeline.getCurrentTimestamp()) {
					syncMonitor.wait(1000);
				}
			}
		}

		public long getNextRetestTimestamp() {
			synchronized (updatingThread.mutex) {
				// A deadline already in the past is reported as the current time.
				return Math.max(updatingThread.nextRetestTimestamp, timeline.getCurrentTimestamp());
			}
		}

		public boolean hasMeasurement(UniqueMeasureIdentifierInterface umi,
				BaselineTestMethod testType) {
			return lookupBaselineMeasurement(umi, testType) != null;
		}

		public BaselineMeasurement getMeasurement(UniqueMeasureIdentifierInterface umi,
				BaselineTestMethod testType) {
			return lookupBaselineMeasurement(umi, testType);
		}

		public boolean hasBaseline(UniqueMeasureIdentifierInterface umi,
				BaselineTestMethod testType) {
			BaselineMeasurement baselineMeasurement = lookupBaselineMeasurement(umi, testType);
			return (baselineMeasurement != null) && baselineMeasurement.hasBaseline();
		}

		public Object getMutex() {
			return updatingThread.mutex;
		}

		public boolean isShutdown() {
			return updatingThread.shutdownRequested;
		}

		public boolean hadUnexpectedExceptions() {
			// errorWindowStart is set on the first caught RuntimeException and never set back to
			// 0. This therefore stays true once any pass has failed.
			return updatingThread.errorWindowStart > 0;
		}
	}
	
	/**
	 * Returns null unless the center came from the three-argument constructor.
	 */
	TestInterface getTestInterface() {
		return testInterface;
	}


	@Override
	protected void onObservationAddedOrTestDone(BaselineMeasurement baselineMeasurement, boolean retested) {
		// Only a measurement that was actually retested can pull the next update forward. A plain
		// added observation leaves the schedule alone.
		if (retested) {
			updatingThread.preemptUpdateFor(baselineMeasurement);
		}
	}
	
	@Override
	protected void onMeasurementAdded(BaselineMeasurement[] baselines) {
		// Registration in the superclass happens first, so the new measurements are in the buffer
		// when the update thread wakes for them.
		super.onMeasurementAdded(baselines);
		for (BaselineMeasurement baseline : baselines) {
			updatingThread.preemptUpdateFor(baseline);
		}
	}
	
	@Override
	protected void triggerDelayedQueueProcessing() {
		// updatingThread is assigned only at the end of the constructor. A call before that falls
		// back to the inherited processing.
		if (updatingThread != null) {
			updatingThread.triggerDelayedQueueProcessing();
		} else {
			super.triggerDelayedQueueProcessing();
		}
	}

	@Override
	public void shutdown() {
		// The listener is removed before the thread is stopped, so a late state change does not
		// reset measurements on a thread that is about to exit.
		super.shutdown();
		if (repositoryReader != null) {
			repositoryReader.removeRepositoryStateListener(updatingThread);
		}
		if (updatingThread != null) {
			updatingThread.shutdown();
		}
	}

	
	/**
	 * Returns 00:00 of the date seven days ago relative to the given date.
	 * @param baseTime a timestamp
	 * @return UTC milliseconds of 00:00:00 seven days ago with regard to
	 *         baseTime and the TimeZone currently used by the JVM
	 */
	private static long getMidnightSevenDaysAgo(long baseTime) {
		Calendar calSevenDaysAgo = CALENDAR.get();
		calSevenDaysAgo.setTimeInMillis(baseTime);
		calSevenDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
		calSevenDaysAgo.set(Calendar.MINUTE, 0);
		calSevenDaysAgo.set(Calendar.MILLISECOND, 0);
		calSevenDaysAgo.set(Calendar.SECOND, 0);
		// Truncates to 00:00:00.000 first and then steps back seven calendar days. For example, a
		// base time on a Wednesday at 14:35 gives the previous Wednesday at 00:00 in the JVM time
		// zone. Year boundaries are handled by Calendar.add.
		calSevenDaysAgo.add(Calendar.DAY_OF_YEAR, -7);
		return calSevenDaysAgo.getTimeInMillis();
	}


	/**
	 * All long deadline fields are read and written only while holding mutex. The volatile flags
	 * are also read without the lock, by the test interface and by the fast path of
	 * triggerDelayedQueueProcessing.
	 */
	private class BaseliningUpdatingThread extends Thread
			implements RepositoryBaseInterface.RepositoryStateChangedListener {
		/**
		 * Guards the four deadlines and errorWindowStart-independent scheduling state. The wakeup
		 * methods notify it, and waitForNextUpdate hands it to timeline.waitUntil.
		 */
		private final Object mutex = new Object();
		private volatile boolean shutdownRequested = false;
		/**
		 * Last computed permission to update. notifyRepositoryStateChanged compares against it and
		 * does nothing when the new value is the same.
		 */
		private volatile boolean canUpdateBaseline = false;
		private long nextConfigRefreshTimestamp = 0L;
		private long nextUpdateTimestamp = 0L;
		private long nextRetestTimestamp = 0L;
		private long nextWatchDogPingTimestamp = 0L;
		/**
		 * Set by triggerDelayedQueueProcessing and cleared by the thread just before processing.
		 * Several triggers before the next pass collapse into one processing run.
		 */
		private volatile boolean delayedQueueTriggered = false;
		/**
		 * Wall-clock window used to limit error logging to three messages per hour. It is not
		 * timeline time.
		 */
		private long errorWindowStart = 0L;
		private int errorCount = 0;
		/**
		 * Ticks with the timeline, so a simulated timeline also drives the over-one-minute warning
		 * in run.
		 */
		private final Stopwatch stopwatch = Stopwatch.createUnstarted(new TimestampTicker(timeline));

		private BaseliningUpdatingThread() {
			super("Update Baseline Percentiles and Error Rates");
			setDaemon(true);
			// The first config refresh is due immediately and the first baseline update ten
			// seconds after creation. Without a watchdog the ping deadline is a day away.
			long now = timeline.getCurrentTimestamp();
			this.nextConfigRefreshTimestamp = now;
			this.nextUpdateTimestamp = now + 10000;
			this.nextRetestTimestamp = getNextRetestTimestamp(now);
			this.nextWatchDogPingTimestamp = now + (watchDog == null ? 24L * 60 * 60000 : 10000);
			start();
		}
		
		/**
		 * Moves the shared update deadline earlier, never later. The candidate is this
		 * measurement's own due time plus the minimum interval. For example, with now = 100,000, a
		 * measurement due at 100,000 and a minimum interval of 5,000 ms, the deadline becomes
		 * 105,000 if it was later. The interval is computed outside the lock, and it jumps to
		 * 60,000 ms while the repository cannot be read.
		 */
		private void preemptUpdateFor(BaselineMeasurement baselineMeasurement) {
			long now = timeline.getCurrentTimestamp();
			BaseliningHiddenConfiguration hiddenConfig = BaseliningConfiguration.HIDDEN;
			long minInterval = getMinimumUpdateInterval();
			long timestamp = baselineMeasurement.getNextBaselineUpdateTimestamp(now) + minInterval;
			
			synchronized (mutex) {
				if (timestamp < this.nextUpdateTimestamp) {
					this.nextUpdateTimestamp = timestamp;
					if (hiddenConfig.isLogBaselineUpdatePreempted(LOGGER)) {
						// Clamped to zero because the deadline may already lie in the past.
						long remainingSeconds = (this.nextUpdateTimestamp - now) / 1000;
						LOGGER.info("Measurement preempts next update. Next scheduled update in " + Math.max(0,remainingSeconds) + " seconds.");
					}
					wakeUpUpdateThread();
				}
			}
		}

		private boolean canUpdate() {
			return repositoryReader == null || repositoryReader.canRead();
		}
		
		/**
		 * While the repository is unreadable the interval is one minute. This spaces out both
		 * preempted updates and the reschedule in updateBaselinesIfDue.
		 */
		private long getMinimumUpdateInterval() {
			long minInterval = BaseliningConfiguration.HIDDEN.getBaselineMinimumUpdateInterval();
			if (!canUpdate()) {
				// repository not ready to read: delay updates slightly
				minInterval = 60000L;
			}
			return minInterval;
		}

		/**
		 * The sync timestamp is cleared before notifying. Otherwise a test waiter could see the
		 * old sleep deadline as proof of idleness before the thread has woken. Called from inside
		 * synchronized(mutex) as well, which works because the monitor is reentrant.
		 */
		private void wakeUpUpdateThread() {
			synchronized (mutex) {
				if (testInterface != null) {
					// gets reset when the update thread starts updating
					testInterface.setSyncTimestamp(0);
				}
				mutex.notify();
			}
		}

		protected void triggerDelayedQueueProcessing() {
			// Unlocked fast path on the volatile flag. A repeated trigger before the thread has
			// run adds no lock traffic.
			if (this.delayedQueueTriggered) {
				return;
			}
			synchronized (mutex) {
				delayedQueueTriggered = true;
				if (testInterface != null) {
					// gets reset when the update thread starts updating
					testInterface.setSyncTimestamp(0);
				}
				mutex.notify();	
			}
		}

		/**
		 * The flag is set and the thread woken under the same lock, so the thread cannot miss the
		 * request between its check and its wait. join then blocks until the loop exits; an
		 * interrupt of the caller ends the wait early with only a log message.
		 */
		public void shutdown() {
			synchronized (mutex) {
				shutdownRequested = true;
				wakeUpUpdateThread();
			}
			try {
				join();
			} catch (InterruptedException e) {
				LOGGER.info("interrupted while joining baselining update thread");
			}
		}

		@Override
		public void run() {
			// The watchdog is registered on the update thread itself, so later pings and the final
			// unregister refer to this thread.
			if (watchDog != null) {
				watchDog.register(this, WatchDogNotificationType.EXIT23, watchDogTimeout);
			}
			CpuSelfMonitoring.registerThread("Realtime Analysis");
			try {
				// Initial permission, used as the reference value in notifyRepositoryStateChanged.
				canUpdateBaseline = canUpdate();
				while (waitForNextUpdate()) {
					try {
						stopwatch.start();
						baselinesBufferSize = baselinesBuffer.size();
						// Each task below checks its own deadline, so a wakeup for one reason does
						// not run the others early. The order puts the delayed queue before the
						// update, so freshly added measurements can be included in the same pass.
						pingWatchDog();
						refreshDebugConfig();
						processDelayedQueueIfTriggered();
						updateBaselinesIfDue();
						retestMeasurementsIfDue();
						long elapsedTime = stopwatch.elapsed(TimeUnit.SECONDS);
						// Measured in timeline seconds. A pass of 61 s or more logs the warning.
						if (elapsedTime > 60) {
							LOGGER.warning(String.format("Updating the baselines took longer than one minute (%d seconds) - a long running update task may cause data gaps in baselining charts", elapsedTime));
						}
					} catch (RuntimeException e) {
						// Opens a new one-hour window when the current one has expired. For
						// example, errors at 0, 10 and 20 minutes are logged, the third also logs
						// the suppression notice, a fourth at 30 minutes is silent, and an error
						// at 61 minutes starts a fresh window.
						if (this.errorWindowStart + 3600000L < System.currentTimeMillis()) {
							this.errorWindowStart = System.currentTimeMillis();
							this.errorCount = 0;
						}
						this.errorCount++;
						if (this.errorCount <= 3) {
							LOGGER.log(Level.WARNING, "Unexpected Exception during Baseline Calculation", e);
						}
						if (this.errorCount == 3) {
							LOGGER.log(Level.WARNING, "Reached maximum number of errors per hour, skipping further log for this hour");
						}
					} finally {
						// Resetting is required because Guava's Stopwatch.start throws when the
						// watch is already running.
						stopwatch.reset();
					}
				}
			} finally {
				// Runs even when the loop ends through shutdown or interruption, so the watchdog
				// stops expecting pings from this thread.
				if (watchDog != null) {
					watchDog.unregister(Thread.currentThread());
				}
			}
		}

		/**
		 * Sleeps until the earliest of the four deadlines, but not before now, so a deadline in
		 * the past means no wait at all. Returns false when shutdown was requested or the wait was
		 * interrupted, which ends the run loop.
		 */
		private boolean waitForNextUpdate() {
			synchronized (mutex) {
				if (!shutdownRequested) {
					long now = timeline.getCurrentTimestamp();
					long sleepTill = Math.max(
							Math.min(Math.min(Math.min(nextConfigRefreshTimestamp, nextUpdateTimestamp),
									nextRetestTimestamp), nextWatchDogPingTimestamp),
							now);
					try {
						if (testInterface != null) {
							// Publishes the sleep deadline for test waiters and clears it in
							// finally once the thread resumes work.
							testInterface.setSyncTimestamp(sleepTill);
						}
						timeline.waitUntil(mutex, sleepTill);
					} catch (InterruptedException e) {
						return false;						
					} finally {
						if (testInterface != null) {
							testInterface.setSyncTimestamp(0);
						}
					}
				}
				return !shutdownRequested;
			}
		}

		/**
		 * Also called repeatedly inside the load, KS and binomial updates between repository
		 * reads, so a long pass keeps the watchdog fed. The deadline check and update hold the
		 * lock, but the ping itself runs outside it.
		 */
		private void pingWatchDog() {
			long now = timeline.getCurrentTimestamp();
			synchronized (mutex) {
				if (now < nextWatchDogPingTimestamp) {
					return;
				}
			}

			if (watchDog != null) {
				watchDog.ping();
			}

			synchronized (mutex) {
				// For example, a 300,000 ms watchdog timeout gives pings every 30,000 ms, and a
				// 60,000 ms timeout is raised to the 10,000 ms floor.
				nextWatchDogPingTimestamp = now + (watchDog == null ? 24L * 60 * 60000 : Math.max(10000, watchDogTimeout / 10));
			}
		}

		/**
		 * Reloads the hidden baselining settings from dumpFile when its deadline has passed. The
		 * next deadline is set in finally, so a failing reload is retried only after the
		 * configured refresh interval instead of on every pass.
		 */
		private void refreshDebugConfig() {
			long now = timeline.getCurrentTimestamp();
			synchronized (mutex) {
				if (dumpFile == null) {
					/* no debug config file: check again in a week */
					nextConfigRefreshTimestamp = now + 604800000L;
					return;
				}
				if (now < nextConfigRefreshTimestamp) {
					return;
				}
			}
			try {
				BaseliningConfiguration.HIDDEN.refreshSettingsFromFile(dumpFile);
			} finally {
				long timestamp = timeline.getCurrentTimestamp();
				synchronized (mutex) {
					nextConfigRefreshTimestamp = timestamp + BaseliningConfiguration.HIDDEN.getDebugConfigRefresh();
				}
			}
		}
		
		private void processDelayedQueueIfTriggered() {
			if (!delayedQueueTriggered) {
				return;
			}
			// Cleared before processing, so a trigger that arrives while the queue is being
			// processed leads to another run on a later pass.
			delayedQueueTriggered = false;
			processDelayedQueue();
		}

		private void retestMeasurementsIfDue() {
			long now = timeline.getCurrentTimestamp();
			synchronized (mutex) {
				if (now < nextRetestTimestamp) {
					return;
				}
			}
			// Floors the due time to a whole minute; for example, 125,400 becomes 120,000.
			long retestTimestamp = nextRetestTimestamp / 60000L * 60000L;
			long timeslotWidth = 60000L;
			try {
				retestDueMeasurements(retestTimestamp);
			} finally {
				synchronized (mutex) {
					// Advances at least one minute past the previous slot, or to whatever
					// getNextRetestTimestamp gives for the current time if that is later. Slots
					// missed during a long pass are therefore skipped rather than replayed.
					nextRetestTimestamp = Math.max(nextRetestTimestamp + timeslotWidth, getNextRetestTimestamp(timeline.getCurrentTimestamp()));
				}
			}
		}

		private void retestDueMeasurements(long startTime) {
			// Queued measurements are moved into the buffer first so they take part in this retest
			// round.
			processDelayedQueue();
			Set<BaselineMeasurement> measurementsToBeRetested = new HashSet<BaselineMeasurement>();

			// Due measurements are only collected under the buffer read lock and each
			// measurement's own lock. The retests themselves run after the lock is released, so
			// slow retests do not hold the buffer lock. The set keeps each measurement at most
			// once.
			readLockBaselinesBuffer();
			boolean dumpAll = DUMP_ALL_INTERVAL_MINUTES.getValue() > -1 && timeline.getCurrentTimestamp() - lastDumpTimestamp > DUMP_ALL_INTERVAL_MINUTES.getValue() * 60000;
			int dumped = 0;
			try {
				for (BaselineMeasurement[] baselines : baselinesBuffer.values()) {
					for (BaselineMeasurement baselineMeasurement : baselines) {
						synchronized (baselineMeasurement) {
							if (dumpAll) {
								LOGGER.info("[Baselining] dump baselinemeasure: " + baselineMeasurement.getUmi().getSystemId() + " - " + baselineMeasurement.getUmi().getMeasureReference().getDisplayName() + " "
										+ baselineMeasurement.getBaselineTestType() + " lastMeasureTimestamp:" + new Date(baselineMeasurement.getLastMeasureEndTimestamp()));
								dumped++;
							}
							if (baselineMeasurement.needsRetest()) {
								measurementsToBeRetested.add(baselineMeasurement);
							}
						}
					}
				}
			} finally {
				readUnlockBaselinesBuffer();
				if (dumpAll) {
					LOGGER.info("[Baselining] Log summary of baselinemeasure dump: number of UMIs:" + baselinesBuffer.size() + " number of baselinemeasurement:" + dumped);
					lastDumpTimestamp = timeline.getCurrentTimestamp();
				}
			}
			for (BaselineMeasurement measurement : measurementsToBeRetested) {
				long testTimestamp = timeline.getCurrentTimestamp();
				// Retests against the minute-aligned slot start with default retention and may
				// pick up new configuration. The callback runs under the measurement's lock,
				// matching the locking the other callers of onObservationAddedOrTestDone use.
				boolean retested = measurement.retestIfNecessaryAndUpdateConfiguration(startTime,
						BaselineMeasurement.RETENTION_DEFAULT, configProvider);
				synchronized (measurement) {
					onObservationAddedOrTestDone(measurement, retested);
				}
				long retestDuration = timeline.getCurrentTimestamp() - testTimestamp;
				retestMeasurementTime.add(retestDuration);
			}
		}

		/**
		 * Parks the deadline at Long.MAX_VALUE for the duration of the update. preemptUpdateFor
		 * only lowers the deadline, so any earlier request that arrives meanwhile is still visible
		 * when the finally block merges it with the result.
		 */
		private void updateBaselinesIfDue() {
			long now = timeline.getCurrentTimestamp();
			long nextUpdate;
			synchronized (mutex) {
				if (now < nextUpdateTimestamp) {
					return;
				}
				nextUpdateTimestamp = Long.MAX_VALUE;
				nextUpdate = 0;
			}
			try {
				nextUpdate = updateAllBaselines();
			} finally {
				now = timeline.getCurrentTimestamp();
				synchronized (mutex) {
					// nextUpdate is still 0 only if updateAllBaselines threw, and then the next
					// try comes one minimum interval from now.
					if (nextUpdate == 0) {
						// fallback in case of exception: wait for minimum interval
						nextUpdate = now;
					}
					// The computed time is kept no sooner than one minimum interval away, unless a
					// preemption during the update asked for something earlier. For example, with
					// a result of now + 3,600,000 and a 5,000 ms interval, the deadline is now +
					// 3,600,000 unless preemptUpdateFor lowered it.
					nextUpdateTimestamp = Math.min(Math.max(nextUpdate, now + getMinimumUpdateInterval()), nextUpdateTimestamp);
					if (BaseliningConfiguration.HIDDEN.isLogBaselineUpdatesSummary(LOGGER)) {
						long remainingSeconds = (nextUpdateTimestamp - now) / 1000;
						LOGGER.info("Updated baselines. Next scheduled update in " + Math.max(0,remainingSeconds) + " seconds.");
					}
				}
			}
		}

		/**
		 * Updates all baselines.
		 * 
		 * @return the earliest timestamp at which a baseline wants to be updated
		 *         again
		 */
		private long updateAllBaselines() {
			// Collects due measurements per test type, then runs the KS, binomial and load updates
			// in that order. Each update gets the running earliest next-update time and returns it
			// lowered by its own measurements.
			long startTime = timeline.getCurrentTimestamp();

			// Tries again in a minute while the repository cannot be read.
			if (!canUpdate()) {
				// if no baseline updates are possible then reschedule
				return timeline.getCurrentTimestamp() + 60000L;
			}

			// Earliest due time among measurements not yet due. Long.MAX_VALUE means none is
			// pending.
			long updateKSTimestamp = Long.MAX_VALUE;
			// Keyed by UMI, so each map holds at most one measurement per UMI for its test type.
			Map<UniqueMeasureIdentifierInterface, BaselineMeasurementKs> ksBaselineMeasurements = New.HashMap();
			Map<UniqueMeasureIdentifierInterface, BaselineMeasurementBinom> errorRateBaselineMeasurements = New.HashMap();
			Map<UniqueMeasureIdentifierInterface, BaselineMeasurementLoad> loadBaselineMeasurements = New.HashMap();

			int baselinesProcessed = 0;
			int batchSize = 1000;
			readLockBaselinesBuffer();
			try {
				long timestamp = timeline.getCurrentTimestamp();
				entryLoop:
				for (Map.Entry<UniqueMeasureIdentifierInterface, BaselineMeasurement[]> entry : baselinesBuffer
						.entrySet()) {
					for (BaselineMeasurement baselineMeasurement : entry.getValue()) {
						long baselineNextUpdateTimestamp = baselineMeasurement
								.getNextBaselineUpdateTimestamp(timestamp);
						// Measurements not yet due only contribute their due time. Measurements of
						// a test type other than KS, BINOM or LOAD are neither collected nor
						// counted.
						if (baselineNextUpdateTimestamp > timestamp) {
							updateKSTimestamp = Math.min(updateKSTimestamp, baselineNextUpdateTimestamp);
						} else {
							if (baselineMeasurement.getBaselineTestType().equals(BaselineTestMethod.KS)) {
								ksBaselineMeasurements.put(baselineMeasurement.getUmi(), (BaselineMeasurementKs)baselineMeasurement);
								++baselinesProcessed;
								updatedUmisPerInterval.add(1.0);
							} else if (baselineMeasurement.getBaselineTestType().equals(BaselineTestMethod.BINOM)) {
								errorRateBaselineMeasurements.put(baselineMeasurement.getUmi(), (BaselineMeasurementBinom)baselineMeasurement);
								++baselinesProcessed;
								updatedUmisPerInterval.add(1.0);
							} else if (baselineMeasurement.getBaselineTestType().equals(BaselineTestMethod.LOAD)) {
								loadBaselineMeasurements.put(baselineMeasurement.getUmi(), (BaselineMeasurementLoad)baselineMeasurement);
								++baselinesProcessed;
								updatedUmisPerInterval.add(1.0);
							}

							// With a batch size of 1000, collection stops at the 1001st due
							// measurement. Setting the earliest time to now brings the rest back
							// on the next pass, which updateBaselinesIfDue still keeps at least
							// one minimum interval away.
							if (baselinesProcessed > batchSize) {
								// batch limit hit: postpone the remaining measurements
								updateKSTimestamp = timestamp;
								break entryLoop;
							}
						}	
					}
				}
			} finally {
				readUnlockBaselinesBuffer();
			}

			long updateKsBaselinesTimestamp = updateKSBaselines(updateKSTimestamp, ksBaselineMeasurements);
			ksBaselineMeasurements.clear();

			long updateErrorRateBaselinesTimestamp = updateBinomBaselines(updateKsBaselinesTimestamp, errorRateBaselineMeasurements);
			errorRateBaselineMeasurements.clear();

			long updateLoadBaselinesTimestamp = updateLoadBaselines(updateErrorRateBaselinesTimestamp, loadBaselineMeasurements);
			// With nothing pending in any category, the next update is scheduled an hour out.
			if (updateLoadBaselinesTimestamp == Long.MAX_VALUE) {
				updateLoadBaselinesTimestamp = timeline.getCurrentTimestamp() + 3600000L;
			}

			long endTime = timeline.getCurrentTimestamp() - startTime;
			baselineUpdateTime.add(endTime);
			return updateLoadBaselinesTimestamp;
		}

		/**
		 * Prefers the same day one week ago as the load reference and falls back step by step for
		 * UMIs that lack data. First choice is the minute records of the day starting at midnight
		 * seven days ago, then yesterday's whole day, then the last hour, then the last 15
		 * minutes. A UMI passes a level only if its records cover the current 15-minute slot on
		 * the reference day, or the recent window at the two shorter levels. Each fallback level
		 * schedules a nearer re-update. Watchdog pings surround every repository read.
		 */
		private long updateLoadBaselines(long updateTimestamp,
				Map<UniqueMeasureIdentifierInterface, BaselineMeasurementLoad> loadBaselineMeasurements) {

			if (loadBaselineMeasurements.isEmpty() || shutdownRequested)
				return updateTimestamp;

			long startTime = timeline.getCurrentTimestamp();
			long currentTimestamp = timeline.getCurrentTimestamp();
			long thisMidnightSevenDaysAgo = getMidnightSevenDaysAgo(currentTimestamp);
			// End of the single reference day, one day after midnight seven days ago.
			long firstMidnightSevenDaysAgo = thisMidnightSevenDaysAgo + 86400000L;

			pingWatchDog();
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi = timeSeriesProvider
					.getTimeSeriesRecordSequences(New.ArrayList(loadBaselineMeasurements.keySet()),
							thisMidnightSevenDaysAgo, firstMidnightSevenDaysAgo, ChartResolutions.CHART_RESOLUTION_1MIN, null); 
			pingWatchDog();

			Calendar calendar = CALENDAR.get();
			calendar.setTimeInMillis(currentTimestamp);
			// For example, 14:37:22 becomes 14:30:00 seven days ago, with the slot ending at
			// 14:45:00.
			setToFull15Minutes(calendar);	// truncates minutes to multiple of 15 ...
			clearSecondsAndMillis(calendar);
			calendar.add(Calendar.DATE, -7);
			long previousTimeSlotWeekBefore = calendar.getTimeInMillis();
			calendar.add(Calendar.MINUTE, 15);
			long nextTimeSlotWeekBefore = calendar.getTimeInMillis();

			// UMIs without records in last week's current slot are taken out of recordsByUmi and
			// retried with yesterday's data. Those that stay get the week-ago regression at the
			// end of this method.
			List<UniqueMeasureIdentifierInterface> removed15min = removeSequencesWithoutRecords(recordsByUmi,
					previousTimeSlotWeekBefore, nextTimeSlotWeekBefore);
			if (!removed15min.isEmpty()) {
				calendar.setTimeInMillis(currentTimestamp);
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				clearSecondsAndMillis(calendar);
				// Yesterday 00:00, the start of the full day fetched for the first fallback.
				long dailyStartSevenDaysAgo = calendar.getTimeInMillis();

				// truncate to 15min
				calendar.setTimeInMillis(currentTimestamp);
				setToFull15Minutes(calendar);
				clearSecondsAndMillis(calendar);
				calendar.add(Calendar.DATE, -1);
				// The current 15-minute slot on yesterday's date, for example 14:30 to 14:45, is
				// the coverage test for the yesterday fallback.
				long previousTimeSlotDayBefore = calendar.getTimeInMillis();
				calendar.add(Calendar.MINUTE, 15);
				long nextTimeSlotDayBefore = calendar.getTimeInMillis();

				pingWatchDog();

				Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi2 = timeSeriesProvider
						.getTimeSeriesRecordSequences(removed15min,
								dailyStartSevenDaysAgo, dailyStartSevenDaysAgo + 86400000L,
								ChartResolutions.CHART_RESOLUTION_1MIN, null);
				List<UniqueMeasureIdentifierInterface> removed1h = removeSequencesWithoutRecords(recordsByUmi2,
						previousTimeSlotDayBefore, nextTimeSlotDayBefore);
				
				if (!removed1h.isEmpty()) {
					calendar.setTimeInMillis(currentTimestamp);
					calendar.add(Calendar.HOUR_OF_DAY, -1);
					clearSecondsAndMillis(calendar);
					// Now minus one hour with seconds cleared but minutes kept; for example,
					// 14:37:22 gives 13:37:00.
					long hourlyStartDayBefore = calendar.getTimeInMillis();

					pingWatchDog();

					Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi3 = timeSeriesProvider
							.getTimeSeriesRecordSequences(removed1h,
									hourlyStartDayBefore, hourlyStartDayBefore + 3600000L,
									ChartResolutions.CHART_RESOLUTION_1MIN, null);
					// UMIs with nothing between that hour start and now move on to the 15-minute
					// fallback.
					List<UniqueMeasureIdentifierInterface> removed1min = removeSequencesWithoutRecords(recordsByUmi3, hourlyStartDayBefore, currentTimestamp);

					if (!removed1min.isEmpty()) {
						calendar.setTimeInMillis(currentTimestamp);
						calendar.add(Calendar.MINUTE, -15);
						clearSecondsAndMillis(calendar);
						// Now minus 15 minutes, seconds cleared; for example, 14:22:00 for a
						// current time of 14:37:22.
						long minutelyStartDayBefore = calendar.getTimeInMillis();

						pingWatchDog();

						// input is the last 15 minutes
						Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi4 = timeSeriesProvider
								.getTimeSeriesRecordSequences(removed1min,
										minutelyStartDayBefore, minutelyStartDayBefore + 900000L,
										ChartResolutions.CHART_RESOLUTION_1MIN, null); 

						// UMIs with no records even in the last 15 minutes get a null update,
						// which still moves their next update time.
						List<UniqueMeasureIdentifierInterface> removedErrors = removeSequencesWithoutRecords(recordsByUmi4, minutelyStartDayBefore, currentTimestamp);
						
						// Sixteen minutes after the window start, roughly one minute from now
						// (14:38:00 in the example), so data-poor UMIs are rechecked soon.
						long newUpdateTimestamp = minutelyStartDayBefore + 960000L;
						updateTimestamp = Math.min(updateTimestamp, newUpdateTimestamp);
						for (UniqueMeasureIdentifierInterface umi : removedErrors) {
							BaselineMeasurementLoad baselineMeasurement = loadBaselineMeasurements.get(umi);
							synchronized (baselineMeasurement) {
								baselineMeasurement.updateBaseline(null, currentTimestamp, newUpdateTimestamp);
							}
						}
						// The 15-minute regression is applied to two consecutive slots starting at
						// the slot of the window start.
						updateLoadBaselinesFromRecords(loadBaselineMeasurements, currentTimestamp,
								recordsByUmi4, StatisticsUtils.get15MinTimeSegment(minutelyStartDayBefore), 2, newUpdateTimestamp);
					}

					// input is the last hour
					int startTimeSlot = StatisticsUtils.get15MinTimeSegment(hourlyStartDayBefore);
					int numberOfTimeSlots = 8;
					long newUpdateTimestamp = hourlyStartDayBefore + 7200000L;
					updateLoadBaselinesFromRecords(loadBaselineMeasurements, currentTimestamp,
							recordsByUmi3, startTimeSlot, numberOfTimeSlots, newUpdateTimestamp);

					updateTimestamp = Math.min(updateTimestamp, newUpdateTimestamp);
				}

				pingWatchDog();

				setToTomorrowMidnight(currentTimestamp, calendar);
				long updateTimestamp1h = calendar.getTimeInMillis();

				// UMIs whose yesterday data covered the current slot get per-slot regressions from
				// yesterday and are re-updated at the next midnight.
				updateLoadBaselineRegressions(loadBaselineMeasurements, recordsByUmi2,
						dailyStartSevenDaysAgo, updateTimestamp1h);

				updateTimestamp = Math.min(updateTimestamp, updateTimestamp1h);
			}
			pingWatchDog();

			setToTomorrowMidnight(currentTimestamp, calendar);
			long updateTimestamp1d = calendar.getTimeInMillis();

			// Runs for the UMIs left in recordsByUmi after the fallbacks were removed, that is
			// those with data in last week's current slot.
			updateLoadBaselineRegressions(loadBaselineMeasurements, recordsByUmi,
					thisMidnightSevenDaysAgo, updateTimestamp1d);

			updateTimestamp = Math.min(updateTimestamp, updateTimestamp1d);

			long endTime = timeline.getCurrentTimestamp() - startTime;
			loadBaselineUpdateTime.add(endTime);
			return updateTimestamp;
		}

		/**
		 * Truncates minutes to a multiple of 15, for example 37 to 30, and leaves seconds
		 * untouched; callers clear those separately.
		 */
		protected void setToFull15Minutes(Calendar calendar) {
			final int minute = calendar.get(Calendar.MINUTE);
			calendar.set(Calendar.MINUTE, minute / 15 * 15);
		}
		
		/**
		 * Sets the calendar to 00:00:00.000 of the following day; for example, 23:50 gives the
		 * next day's 00:00, rolling over month and year through Calendar.add.
		 */
		protected void setToTomorrowMidnight(long currentTimestamp, Calendar calendar) {
			calendar.setTimeInMillis(currentTimestamp);
			calendar.add(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			clearSecondsAndMillis(calendar);
		}

		private void clearSecondsAndMillis(Calendar calendar) {
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		/**
		 * Walks each UMI's records in sequence order and starts a new regression whenever the
		 * 15-minute segment changes. Each finished run of records fills one slot entry with mean,
		 * upper bound and lower bound. The x values are record timestamps and the y values are
		 * record counts. A UMI without a matching load measurement is logged and skipped.
		 */
		private void updateLoadBaselineRegressions(
				Map<UniqueMeasureIdentifierInterface, BaselineMeasurementLoad> loadBaselineMeasurements,
				Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi,
				long startTime, long updateTimestamp) {
			for (Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> entry : recordsByUmi.entrySet()) {
				if (shutdownRequested) break;
				final UniqueMeasureIdentifierInterface umi = entry.getKey();
				StatisticalRecordSequence recordSequence = recordsByUmi.get(umi);
				IntHashMap<double[]> timeSlots = new IntHashMap<double[]>();
				int segmentStart = -1;
				SimpleRegression errorBaseline = new SimpleRegression();
				if (recordSequence != null) {
					BaseliningHiddenConfiguration hiddenSettings = BaseliningConfiguration.HIDDEN;
					for (StatisticalRecord errorRecord : recordSequence.getRecordsAsShallowCopy()) {
						final int currentTimeSlot = StatisticsUtils.get15MinTimeSegment(errorRecord.getTimestamp());
						if (currentTimeSlot != segmentStart) {
							if (segmentStart != -1) {
								addPoissonBaselineSegment(timeSlots, errorBaseline, hiddenSettings, segmentStart);
							}
							segmentStart = currentTimeSlot;
							errorBaseline = new SimpleRegression();
						}
						errorBaseline.addData(errorRecord.getTimestamp(), errorRecord.getCount());
					}
					// Closes the last open segment, which the loop itself only finishes when a
					// later segment begins.
					if (segmentStart != -1) {
						addPoissonBaselineSegment(timeSlots, errorBaseline, hiddenSettings, segmentStart);
					}
				}
				BaselineMeasurementLoad baseline = loadBaselineMeasurements.get(umi);
				if (baseline == null) {
					LOGGER.log(Level.WARNING,
							"Could not find Baseline Throughput measure for " + umi);
					continue;
				}
				synchronized (baseline) {
					baseline.updateBaseline(timeSlots, startTime, updateTimestamp);
				}
			}
		}

		/**
		 * Builds one regression per UMI from per-minute count aggregates across the whole sequence
		 * range; for example, a 13:37 to 14:37 sequence gives 60 points. It then writes that same
		 * regression's bounds into numberOfTimeSlots consecutive slots, so all of those slots
		 * receive identical values.
		 */
		private void updateLoadBaselinesFromRecords(
				Map<UniqueMeasureIdentifierInterface, BaselineMeasurementLoad> loadBaselineMeasurements,
				long currentTimestamp,
				Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi,
				int currentTimeSlot, int numberOfTimeSlots, long updateTimestamp) {
			for (Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> entry : recordsByUmi.entrySet()) {
				BaselineMeasurementLoad baseline = loadBaselineMeasurements.get(entry.getKey());
				SimpleRegression errorBaseline = new SimpleRegression();
				for (long recordTimestamp = entry.getValue().getStartTime(); recordTimestamp < entry.getValue().getEndTime(); recordTimestamp += 60000L) {
					List<StatisticalRecord> recordsFromOneMinute = entry.getValue().getRecordsAsShallowCopy(recordTimestamp, recordTimestamp +  60000L);
					ChartRecord chartRecord = AggregationUtils.aggregate(recordsFromOneMinute, recordTimestamp, Aggregation.Count);
					errorBaseline.addData(chartRecord.getX(), ((Double)chartRecord.getY()).doubleValue());
				}
				IntHashMap<double[]> timeSlots = new IntHashMap<double[]>();
				for (int i = 0; i < numberOfTimeSlots; ++i) {
					addPoissonBaselineSegment(
							timeSlots,
							errorBaseline,
							BaseliningConfiguration.HIDDEN,
							currentTimeSlot + i);
				}
				synchronized (baseline) {
					baseline.updateBaseline(timeSlots, currentTimestamp, updateTimestamp);
				}
			}
		}

		/**
		 * Removes, in place, each entry whose sequence has a start time of -1 or no records in the
		 * given range, and returns the removed UMIs. Afterwards the map holds only UMIs with data
		 * there, and an empty input yields an empty list.
		 */
		private List<UniqueMeasureIdentifierInterface> removeSequencesWithoutRecords(
				Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> recordsByUmi,
				long timestampFrom, long timestampTo) {
			List<UniqueMeasureIdentifierInterface> removedUmis = New.ArrayList();
			for (Iterator<Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>> iterator = recordsByUmi
					.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> entry = iterator.next();
				if (entry.getValue().getStartTime() == -1 || entry.getValue().getRecordsAsShallowCopy(timestampFrom, timestampTo).isEmpty()) {
					// remove entries without any data points
					removedUmis.add(entry.getKey());
					iterator.remove();
				}
			}
			return removedUmis;
		}

		/**
		 * Stores {average, upper bound, lower bound} for one slot, with the lower bound clamped to
		 * zero. The regression's prediction interval is used when it has an upper bound. Otherwise
		 * the bounds are the average plus and minus the Poisson test difference; for example, an
		 * average of 2.0 with a difference of 3 gives {2.0, 5.0, 0.0}.
		 */
		private void addPoissonBaselineSegment(IntHashMap<double[]> timeSlots, SimpleRegression errorBaseline,
				BaseliningHiddenConfiguration hiddenSettings, final int currentTimeSlot) {
			ConfidenceInterval predictionInterval = errorBaseline.getConfidenceInterval(hiddenSettings.getPoissonTestConfidence());
			double average = errorBaseline.getSumY() / errorBaseline.getN();
			if (Double.isNaN(predictionInterval.getUpperBound())) {
				// no confidence interval available: derive the bounds from the Poisson distribution
				int minimumPoissonDiff = StatisticsUtils.maxDifferenceForPoissonTest(average,
						hiddenSettings.getPoissonTestConfidence());
				timeSlots.put(currentTimeSlot, new double[] { average, average + minimumPoissonDiff, Math.max(average - minimumPoissonDiff, 0.0) });
			} else {
				timeSlots.put(currentTimeSlot, new double[] { average, predictionInterval.getUpperBound(), Math.max(predictionInterval.getLowerBound(), 0.0) });
			}
		}
	

		/**
		 * Updates KS baselines of the specified UMIs
		 */
		protected long updateKSBaselines(long updateTimestamp,
				Map<UniqueMeasureIdentifierInterface, BaselineMeasurementKs> baselineMeasurements) {
			
			// Builds KS baselines from hourly percentiles. Window one runs from midnight seven
			// days ago (or the last baseline reset, if later) to today's midnight; window two runs
			// from today's midnight (or the reset) to tomorrow's midnight. Window two is merged in
			// when window one has too few observations or any kept record is older than a day.
			// Returns the earliest next-update time, lowered by each processed baseline.
			if (baselineMeasurements.isEmpty() || shutdownRequested) {
				return updateTimestamp;
			}

			long startTime = timeline.getCurrentTimestamp();
			pingWatchDog();

			// time calculations for missing percentiles
			long now = timeline.getCurrentTimestamp();
			// Midnight seven days ago; adding seven days gives today's midnight, and one more day
			// gives tomorrow's midnight.
			long firstMidnightSevenDaysAgo = getMidnightSevenDaysAgo(now);
			long isFirstDayStartTime = firstMidnightSevenDaysAgo + 604800000L;
			long oneDayAgo = now - 86400000L;
			long missingStartTime = isFirstDayStartTime + 86400000L;
			
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> sequences = percentilesProvider
					.getPercentilesSequences(New.ArrayList(baselineMeasurements.keySet()),
							firstMidnightSevenDaysAgo, missingStartTime,
							ChartResolutions.CHART_RESOLUTION_1H);

			pingWatchDog();

			for (BaselineMeasurementKs baseline : baselineMeasurements.values()) {
				if (shutdownRequested) {
					break;
				}
				final UniqueMeasureIdentifierInterface umi = baseline.getUmi();
				PercentilesSequence recordSequence = sequences.get(umi);
				List<Percentiles> dataSet = recordSequence == null ? Collections.<Percentiles> emptyList()
																   : recordSequence.getAsList();
				List<Percentiles> firstWeekDataSet = new ArrayList<Percentiles>();
				List<Percentiles> secondWeekDataSet = new ArrayList<Percentiles>();
				long lastBaselineReset = baseline.getLastBaselineResetTimestamp();
				long firstWeekStart = Math.max(lastBaselineReset, firstMidnightSevenDaysAgo);
				long secondWeekStart = Math.max(lastBaselineReset, isFirstDayStartTime);
				long firstWeekObservCount = 0L;
				long secondWeekObservCount = 0L;
				boolean lastDayFilled = true;
				// A record counts only if its whole span lies inside a window. For example, an
				// hourly record at 10:00 spans 09:30 to 10:30, and one straddling today's midnight
				// fits neither window and is skipped.
				for (Percentiles percentilesRecord : dataSet) {
					// filter out percentiles records which are not covered by this ks-test interval and not earlier than the last reset
					long percentilesStartTimestamp = getPercentilesStart(percentilesRecord);
					long percentilesEndTimestamp = getPercentilesEnd(percentilesRecord);
					if (isWithinRange(percentilesStartTimestamp, percentilesEndTimestamp, firstWeekStart, isFirstDayStartTime)) {
						firstWeekDataSet.add(percentilesRecord);
						firstWeekObservCount += percentilesRecord.getObservCount();
					} else
					if (isWithinRange(percentilesStartTimestamp, percentilesEndTimestamp, secondWeekStart, missingStartTime)) {
						secondWeekDataSet.add(percentilesRecord);
						secondWeekObservCount += percentilesRecord.getObservCount();
					} else {
						// do not interpret records outside of the individual sequence range
						continue;
					}
					// Becomes false as soon as any kept record starts more than one day before
					// now.
					if (percentilesStartTimestamp < oneDayAgo) {
						lastDayFilled = false;
					}
				}
				
				// check if first record set observations exceed measure baseline
				long observCount = firstWeekObservCount;
				if (firstWeekObservCount < BaseliningConfiguration.HIDDEN.getBaselineKsMinimumObservCount() || !lastDayFilled) {
					observCount += secondWeekObservCount;
					firstWeekDataSet.addAll(secondWeekDataSet);
				}
				
				// not synchronizing might lead to inconsistencies..
				synchronized (baseline) {
					// A positive difference is the number of observations still lacking. Such
					// baselines are updated with no percentiles and rescheduled one minute later
					// per missing observation (see alignToUpdateSlot).
					long missingPercentiles = BaseliningConfiguration.HIDDEN.getBaselineKsMinimumObservCount() - observCount;
					if (missingPercentiles > 0) {
						// not enough samples for KS test found, schedule for next execution
						long baselineUpdateInterval = alignToUpdateSlot(now, missingPercentiles);
						baseline.updateBaseline(null, now, baselineUpdateInterval, missingPercentiles);
					} else {
						// else use all data collected above
						final Percentiles percentiles = new Percentiles(firstWeekDataSet);
						logPercentileAggregationDetails(percentiles, firstWeekDataSet, dataSet, umi);
						// A complete set is refreshed after the configured POC interval, or else
						// at tomorrow's midnight when older records were involved.
						long nextUpdate = lastDayFilled ? now + BaseliningConfiguration.HIDDEN.getBaselineUpdateIntervalPoc() : missingStartTime;
						long baselineUpdateInterval = alignToUpdateSlot(nextUpdate, 0);
						baseline.updateBaseline(percentiles, now, baselineUpdateInterval, 0L);
					}
					updateTimestamp = Math.min(updateTimestamp, baseline.getNextBaselineUpdateTimestamp(now));
				}
			}

			long endTime = timeline.getCurrentTimestamp() - startTime;
			responseBaselineUpdateTime.add(endTime);
			return updateTimestamp;
		}

		/**
		 * Drops records per UMI while the repository reads them: records before the UMI's last
		 * baseline reset or before midnight seven days ago, and records ending after tomorrow's
		 * midnight. The last UMI and its measurement are cached, so consecutive records of the
		 * same UMI skip the map lookup; the cache compares UMIs by reference.
		 */
		private class BinomBaselineRecordFilter implements StatisticalRecordFilterInterface {
			private final Map<UniqueMeasureIdentifierInterface, BaselineMeasurementBinom> baselineMeasurements;
			private final long firstMidnightSevenDaysAgo;
			private final long isFirstDayStartTime;
			private final long oneDayAgo;
			private final long missingStartTime;
			private UniqueMeasureIdentifierInterface lastUmi = null;
			private BaselineMeasurementBinom lastMeasurement = null;
			private long lastBaselineReset = -1;
			private long filterStart;

			private BinomBaselineRecordFilter(long now,
					Map<UniqueMeasureIdentifierInterface, BaselineMeasurementBinom> baselineMeasurements) {
				this.baselineMeasurements = baselineMeasurements;
				this.firstMidnightSevenDaysAgo = getMidnightSevenDaysAgo(now);
				this.isFirstDayStartTime = firstMidnightSevenDaysAgo + 604800000L;
				this.oneDayAgo = now - 86400000L;
				this.missingStartTime = isFirstDayStartTime + 86400000L;
				filterStart = firstMidnightSevenDaysAgo;
			}

			public boolean accept(StatisticalRecord recordToFilter, UniqueMeasureIdentifierInterface umi,
					StatisticalRecord.Granularity granularity) {
				switchToMeasure(umi);
				long timestamp = recordToFilter.getTimestamp();
				long end = 0;
				long start = 0;
				// Each granularity turns the timestamp into a start and end; for example, an
				// hourly record at 10:00 covers 10:00 to 11:00. Ten-second records count as the
				// instant ten seconds before their timestamp. Any other granularity leaves start
				// at 0, which is rejected whenever filterStart is positive.
				switch (granularity) {
				case ONE_DAY:
					start =timestamp;
					end = start + 86400000L;
					break;
				case ONE_HOUR:
					start = timestamp;
					end = start + 3600000L;
					break;
				case ONE_MINUTE:
					start = timestamp;
					end = start + 60000L;
					break;
				case TEN_SECONDS:
					start = timestamp - 10000;
					end = start;
					break;
				default:
					break;
				}
				return start >= filterStart && end <= missingStartTime;
			}
			
			/**
			 * An unknown or null UMI falls back to the plain seven-day lower limit with no reset
			 * applied.
			 */
			private final void switchToMeasure(UniqueMeasureIdentifierInterface umi) {
				if (umi == lastUmi) {
					return;
				}
				this.lastUmi = umi;
				if (lastUmi != null) {
					this.lastMeasurement = baselineMeasurements.get(lastUmi);
					if (lastMeasurement != null) {
						lastBaselineReset = lastMeasurement.getLastBaselineResetTimestamp();
						filterStart = Math.max(lastBaselineReset, firstMidnightSevenDaysAgo);
						return;
					}
				}
				lastBaselineReset = -1;
				filterStart = firstMidnightSevenDaysAgo;
			}
		}
		
		/**
		 * Mirrors updateKSBaselines for error-rate records, fetched hourly through
		 * BinomBaselineRecordFilter. Records are split at today's midnight by timestamp alone. The
		 * second part is merged in when the first lacks observations or any record is older than
		 * one day. Returns the earliest next-update time.
		 */
		protected long updateBinomBaselines(long updateTimestamp,
				Map<UniqueMeasureIdentifierInterface, BaselineMeasurementBinom> baselineMeasurements) {

			if (baselineMeasurements.isEmpty() || shutdownRequested) {
				return updateTimestamp;
			}

			long startTime = timeline.getCurrentTimestamp();
			pingWatchDog();

			// time calculation
			long now = timeline.getCurrentTimestamp();

			BinomBaselineRecordFilter filter = new BinomBaselineRecordFilter(now, baselineMeasurements);
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequences = timeSeriesProvider
					.getTimeSeriesRecordSequences(New.ArrayList(baselineMeasurements.keySet()),
							filter.firstMidnightSevenDaysAgo, filter.missingStartTime,
							ChartResolutions.CHART_RESOLUTION_1H, filter);

			pingWatchDog();

			for (BaselineMeasurementBinom baseline : baselineMeasurements.values()) {
				if (shutdownRequested) {
					break;
				}
				final UniqueMeasureIdentifierInterface umi = baseline.getUmi();
				StatisticalRecordSequence recordSequence = sequences.get(umi);
				List<StatisticalRecord> dataSet = recordSequence == null ? Collections.<StatisticalRecord> emptyList()
																		 : recordSequence.getRecordsAsShallowCopy();
				List<StatisticalRecord> firstDataSet = new ArrayList<StatisticalRecord>();
				List<StatisticalRecord> secondDataSet = new ArrayList<StatisticalRecord>();
				long firstObservCount = 0L;
				long secondObservCount = 0L;
				boolean lastDayFilled = true;
				for (StatisticalRecord record : dataSet) {
					long timestamp = record.getTimestamp();
					if (timestamp < filter.isFirstDayStartTime) {
						firstDataSet.add(record);
						firstObservCount += record.getCount();
					} else {
						secondDataSet.add(record);
						secondObservCount += record.getCount();
					}
					if (timestamp < filter.oneDayAgo) {
						lastDayFilled = false;
					}
				}
				
				// check if first record set observations exceed measure baseline
				long observCount = firstObservCount;
				if (firstObservCount < BaseliningConfiguration.HIDDEN.getBaselineBinomMinimumObservCount() || !lastDayFilled) {
					observCount += secondObservCount;
					firstDataSet.addAll(secondDataSet);
				}
				
				// not synchronizing might lead to inconsistencies..
				synchronized (baseline) {
					long missingPercentiles = BaseliningConfiguration.HIDDEN.getBaselineBinomMinimumObservCount() - observCount;
					if (missingPercentiles > 0) {
						// not enough samples found, schedule for next execution
						long baselineUpdateInterval = alignToUpdateSlot(now, missingPercentiles);
						// Not enough observations: -1.0 as sum and 0 as count, and the next try is
						// spaced by the number of missing observations.
						baseline.updateBaseline(-1.0, 0, now, baselineUpdateInterval, missingPercentiles);
					} else {
						// else use all data collected above
						StatisticalRecord record = new DefaultTimeSeriesRecord(firstDataSet);
						logRecordAggregationDetails(record, firstDataSet, dataSet);
						long nextUpdate = lastDayFilled ? now + BaseliningConfiguration.HIDDEN.getBaselineUpdateIntervalPoc() : filter.missingStartTime;
						long baselineUpdateInterval = alignToUpdateSlot(nextUpdate, 0);
						baseline.updateBaseline(record.getSum(), record.getCount(), now, baselineUpdateInterval, 0L);
					}
					updateTimestamp = Math.min(updateTimestamp, baseline.getNextBaselineUpdateTimestamp(now));
				}
			}

			long endTime = timeline.getCurrentTimestamp() - startTime;
			errorBaselineUpdateTime.add(endTime);
			return updateTimestamp;
		}
		
		/**
		 * Percentile timestamps are span centres: LOW granularity spans plus and minus 12 hours
		 * and any other spans plus and minus 30 minutes. For example, a LOW record at 12:00 starts
		 * at 00:00.
		 */
		private long getPercentilesStart(Percentiles percentilesRecord) {
			return percentilesRecord.getTimestamp()
					- (percentilesRecord.getGranularity().equals(Percentiles.GRANULARITY.LOW) ? 43200000L : 1800000L);
		}

		private long getPercentilesEnd(Percentiles percentilesRecord) {
			return percentilesRecord.getTimestamp()
					+ (percentilesRecord.getGranularity().equals(Percentiles.GRANULARITY.LOW) ? 43200000L : 1800000L);
		}

		/**
		 * Inclusive at both ends, so a record ending exactly at the range end still counts.
		 */
		private boolean isWithinRange(long recordStart, long recordEnd, long rangeStart, long rangeEnd) {
			return recordStart >= rangeStart && recordStart <= rangeEnd && recordEnd >= rangeStart && recordEnd <= rangeEnd;
		}

		/*
		 * align to a schedule which is a one minute schedule shifted to 30 seconds modulo a minute
		 */
		private long alignToUpdateSlot(long timestamp, long missingWeeks) {
			// Zero missing observations keeps the timestamp unchanged. Otherwise it adds one
			// minute per missing observation plus one, and moves to the 30-second mark of the
			// following minute. For example, 100,000 with 2 missing gives 280,000, which becomes
			// 30,000 + 60,000 × 5 = 330,000.
			if (missingWeeks == 0 ) {
				return timestamp;
			}
			long toBeUpdated = timestamp + 60000L * (missingWeeks + 1);
			long scheduleSlotWidth = 60000L;
			long offset = 30000;
			return offset + scheduleSlotWidth * (1 + (toBeUpdated / scheduleSlotWidth));
		}
		
		public void notifyRepositoryWillDisconnect() {
			// nothing to do before disconnecting
		}

		/**
		 * Updates are allowed only when the repository is connected, the initial system profile is
		 * synchronized, and the reader can read. An unchanged permission just logs. A change
		 * resets every measurement under the buffer read lock and each measurement's lock, then
		 * schedules an update two seconds out and wakes the thread.
		 */
		public void notifyRepositoryStateChanged(RepositoryStateInfo state, boolean isInitialSystemProfile,
				RepositoryConfig repositoryConfig) {
			boolean newCanUpdateBaseline = (
					state == RepositoryStateInfo.CONNECTED &&
					isInitialSystemProfile &&
					canUpdate());
			if (newCanUpdateBaseline == canUpdateBaseline) {
				LOGGER.info("baselines center will not be cleaned"
						+ ": state=" + state
						+ ", systemProfileSynchronized=" + isInitialSystemProfile
						+ ", canUpdateBaseline=" + canUpdate());
				return;
			}
			LOGGER.info("Cleaning up baselines center after repository access changed to: state="
					+ state + ", systemProfilesSynchronized="
					+ isInitialSystemProfile);
			canUpdateBaseline = newCanUpdateBaseline;

			long now = timeline.getCurrentTimestamp();
			readLockBaselinesBuffer();
			try {
				for (BaselineMeasurement[] measurements : baselinesBuffer.values()) {
					for (BaselineMeasurement measurement : measurements) {
						synchronized (measurement) {
							measurement.onRepositoryStateChanged(now);
						}
					}
				}
			} finally {
				readUnlockBaselinesBuffer();
			}
			synchronized (mutex) {
				nextUpdateTimestamp = timeline.getCurrentTimestamp() + 2000;
				wakeUpUpdateThread();
			}
		}
	}

	/**
	 * Wall-clock time until which warnings about decreasing percentile heights are suppressed. It
	 * is static, so all centers share it.
	 */
	static long lastWarningTimestamp = 0L;
	final static long WARNING_SUPPRESS_MILLIS = 600000L;
	
	/**
	 * Walks the first n marker heights and overwrites NaN, infinite or decreasing values with the
	 * previous height, making them non-decreasing. For example, {1, 3, 2, NaN, 5} becomes {1, 3,
	 * 3, 3, 5}. A detailed dump follows when an inconsistency is found or detailed logging is on.
	 * Decreasing-only dumps are suppressed for ten minutes after the last one.
	 */
	private static void logPercentileAggregationDetails(Percentiles aggregated, List<Percentiles> records,
		List<Percentiles> records2, UniqueMeasureIdentifierInterface umi)
	{
		double[] data = aggregated.getMarkerHeights();
		int n = Math.min(aggregated.getObservCount(), data.length);
		double prev = data[0];
		boolean errorFound = false;
		boolean decreasingFound = false;
		for (int i = 1; i < n; ++i) {
			double next = data[i];
			if (Double.isNaN(next) || Double.isInfinite(next)) {
				LOGGER.warning("NaN or infinite height in percentiles after aggregation");
				data[i] = prev;
				errorFound = true;
			} else if (next < prev) {
				// Only a decrease larger than 1e-10 of the two magnitudes' sum counts as a
				// warning. Smaller rounding dips are corrected silently.
				if (Math.abs(next - prev) > (Math.abs(next) + Math.abs(prev)) / 1.0e10) {
				LOGGER.warning("decreasing height in percentiles after aggregation: heights["
						+ i + "] = " + next + " vs. heights[" + (i - 1) + "] = " + prev + " ----> umi: " + umi.getMeasureReference().stringify());
					decreasingFound = true;
				}
				data[i] = prev;
			}
			prev = data[i];
		}
		boolean debugEnabled = BaseliningConfiguration.HIDDEN.isLogDetailedPercentiles(LOGGER);
		if (!errorFound && !decreasingFound && !debugEnabled) {
			return;
		}
		// NaN and infinite heights are reported every time; decreasing heights only outside the
		// suppression window.
		if (!errorFound && System.currentTimeMillis() < lastWarningTimestamp && !debugEnabled) {
			return;
		}
		if (decreasingFound) {
			lastWarningTimestamp = System.currentTimeMillis() + WARNING_SUPPRESS_MILLIS;
		}
		boolean inconsistencyFound = errorFound || decreasingFound;
		String prefix = inconsistencyFound ? "inconsistent " : "";
		LOGGER.warning("----------- Logging details about " + prefix + "percentile aggregation -----------");
		logPercentiles("aggregated", aggregated);
		int i = 0;
		for (Percentiles percentile : records2) {
			// "+" marks fetched records that went into the aggregate, "-" marks records fetched
			// but not used. Membership is decided by equals.
			boolean retainedInAggregation = records.contains(percentile);
			final String retained = retainedInAggregation ? "+" : "-";
			logPercentiles(retained + "individual[" + (i++) + "]", percentile);
		}
	}


	private static void logPercentiles(String header, Percentiles percentiles) {
		String detailedString = "---> " + header + "\n" + percentiles.toDetailedString("  ");
		LOGGER.warning(detailedString);
	}
	private static void logRecordAggregationDetails(StatisticalRecord aggregated, List<StatisticalRecord> records,
			List<StatisticalRecord> records2) {
		// Unlike the percentile variant, statistical records are dumped only with detailed logging
		// on, because no consistency check runs here.
		boolean debugEnabled = BaseliningConfiguration.HIDDEN.isLogDetailedPercentiles(LOGGER);
		if (!debugEnabled) {
			return;
		}
		LOGGER.warning("----------- Logging details about statistical record aggregation -----------");
		logRecord("aggregated", aggregated);
		int i = 0;
		for (StatisticalRecord record : records2) {
			boolean retainedInAggregation = records.contains(record);
			final String retained = retainedInAggregation ? "+" : "-";
			logRecord(retained + "individual[" + (i++) + "]", record);
		}
	}

	private static void logRecord(String header, StatisticalRecord record) {
		// The formatter is created per call, so concurrent callers never share one.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z)").format(new Date(record.getTimestamp()));
		String detailedString = TextUtils.merge("---> {0} = min={1}, "
				+ "max={2}, sum={3}, count={4}, avg={5}, timestamp={6}",
				new Object[] { header, record.getMin(), record.getMax(), 
				record.getSum(), record.getCount(), record.getAvg(), timestamp});
		LOGGER.warning(detailedString);
	}
	
	public StatCounterInterface getBaselineUpdateTime() {
		return baselineUpdateTime.getAndReset();
	}
	
	public StatCounterInterface getLoadBaselineUpdateTime() {
		return loadBaselineUpdateTime.getAndReset();
	}
	
	public StatCounterInterface getErrorBaselineUpdateTime() {
		return errorBaselineUpdateTime.getAndReset();
	}
	
	public StatCounterInterface getResponseBaselineUpdateTime() {
		return responseBaselineUpdateTime.getAndReset();
	}
	
	public StatCounterInterface getNumberOfUpdatedUmisPerInterval() {
		return updatedUmisPerInterval.getAndReset();
	}
	
	/**
	 * Returns the last loop pass's snapshot and resets it to -1, so a second read before the next
	 * pass yields -1.
	 */
	public int getBaselinesBufferSize() {
		int ret = this.baselinesBufferSize;
		this.baselinesBufferSize = -1;
		return ret;
	}
	
	public StatCounterInterface getRetestMeasurementTime() {
		return retestMeasurementTime.getAndReset();
	}
}
