/*
 * Collects measure observations into per-measure baseline measurements and answers queries for
 * current violations, charting data and latest end timestamps. Single observations go straight
 * into the BaselineMeasurement array of their UMI, which is created lazily under the write lock.
 * Bulked StatCounters are first filtered and parked in per-thread queues, and processDelayedQueue
 * later drains those queues into the measurements. The optional ReadWriteLock guards
 * baselinesBuffer, each BaselineMeasurement is guarded by its own monitor, and each thread queue
 * is guarded by its own map monitor. Profile lifecycle callbacks keep an enabled state per
 * profile, which decides whether observations are recorded or the UMI's stored baselines are
 * dropped.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.StringDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.timeseries.LightweightTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.counter.AtomicStatCounter;
import com.dynatrace.diagnostics.global.counter.ConcurrentStatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.CopyOnWriteMap;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AbstractBaselinesCenter implements BaselinesCenterInterface {
	/**
	 * When set, bufferStatCounters accepts an element from the UMI's own isCalculateBaseline()
	 * alone, instead of resolving the metric's baseline test method and checking the profile
	 * state.
	 */
	private static DebugFlag optimizeShouldBaselinedFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.optimizeShouldBaselined", false);

	private static final Logger logger = Logger.getLogger(AbstractBaselinesCenter.class.getName());

	/**
	 * Overflow warnings go through this logger, configured with a 30-minute throttle interval for
	 * levels up to WARNING, so repeated overflow on every bulk call does not flood the log.
	 */
	private static final ThrottlingLogger throttlingLogger = ThrottlingLogger.useLoggerOfThisClass().throttleInterval(30, TimeUnit.MINUTES)
		.throttleUpToLevel(Level.WARNING).consideredMessages(10).create();
	
	/**
	 * Minutes between queue dumps by logQueueSplittings during overflow processing; the default -1
	 * turns dumping off.
	 */
	private static final LongDebugProperty dumpDelayedQueueIntervalProperty = 
			DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.dumpDelayedBaselineQueueInterval", -1L);
	
	/**
	 * Selects which UMIs get an info log for each added observation: "ALL" in any case logs every
	 * UMI, another non-empty value must occur in the display name, and the empty default logs
	 * none.
	 */
	private static final StringDebugProperty logAddObservationUmiProperty = 
			DebugFlagUtils.getStringProperty("com.dynatrace.diagnostics.logAddObservationForUMI", "");
	
	/**
	 * Enables processing of the queued {@link StatCounter}s by the aggregating thread when too many are pending.
	 */
	private static final DebugFlag baselineStatOverflowFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.enableBaselineStatOverflow", false);
	
	/**
	 * Upper bound, in seconds, for how long processDelayedQueue keeps re-draining the queues while
	 * pendingCounter stays above globalCounterLimit.
	 */
	private static final LongDebugProperty timeSlotSecondsProperty = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.baseliningTimeSlotInSeconds", 30);

	/**
	 * Number of pending (not yet processed) {@link StatCounter}s above which the aggregating thread processes
	 * the largest lists of its own queue immediately.
	 */
	private static final int perThreadCounterLimit = 1_000_000;
	
	/**
	 * Number of pending {@link StatCounter}s above which the delayed queues are processed repeatedly.
	 */
	private static final int globalCounterLimit = 100_000;
    
    /**
     * Counts the StatCounters that a buffering thread pulled out of its own queue and processed
     * itself during overflow; read and reset by getNrOfImmediateProcessedMsmnts.
     */
    private final AtomicStatCounter immediateProcessedCounter;
    /**
     * Collects the duration of each processDelayedQueue run in timeline units; read and reset by
     * getProcessDelayedTime.
     */
    private final AtomicStatCounter processDelayedTimeCounter;
	
	protected final TimelineProvider timeline;
	protected final LightweightTimeSeriesRecordProvider timeSeriesProvider;
	protected final PercentilesProvider percentilesProvider;
	/**
	 * Stays null until setHistoricalBaselineChartProvider is called.
	 */
	protected LightweightBaselinesChartProviderInterface baselinesProvider = null;
	/**
	 * May be null; then the parent-measure lookup is skipped and queued counters are added without
	 * forcing the calculate-baseline flag.
	 */
	private final MeasureCenterInterface measureCenter;

	/**
	 * May be null; then the four lock helpers do nothing and baselinesBuffer is a plain HashMap.
	 */
	protected final ReadWriteLock readWriteLock;
	/**
	 * Maps each UMI to its baseline measurements: either one BINOM measurement, or a KS
	 * measurement followed by a LOAD measurement.
	 */
	protected final Map<UniqueMeasureIdentifierInterface , BaselineMeasurement[]> baselinesBuffer;
	/**
	 * Profile name to enabled state; a profile with no entry counts as enabled in
	 * isProfileEnabled.
	 */
	private final Map<String, Boolean> activeProfileStates;
	/**
	 * Time of the last "maximum measures reached" log, -1 before the first, so that log is written
	 * at most once per 10 minutes.
	 */
	private long lastOverflowLogTimestamp = -1L;

	/**
	 * All internally queued {@link StatCounter}s are stored here, in a mapping of threads to a mapping of UMIs to
	 * their associated {@link StatCounter}s.
	 * Synchronization is accomplished via synchronizing on the nested Maps which map UMIs to StatCounters.
	 */
	private final ConcurrentMap<Thread, Map<UniqueMeasureIdentifierInterface, List<StatCounter>>> threadQueues = New.ConcurrentHashMap(8);
	
	/**
	 * Indicates the approximate number of pending elements in {@link #threadQueues}.  
	 */
	private final AtomicLong pendingCounter = new AtomicLong(0L);
	
	/**
	 * Lower bound used by getMinimumTimestamp, so no time before this center existed is reported
	 * as available.
	 */
	private final long creationTimestamp;
	private BaselineMeasurement.CsvFileLogger csvFileLogger = null;
	/**
	 * Time of the last logQueueSplittings dump; -1 lets the first overflow dump at once when
	 * dumping is enabled.
	 */
	private long lastDumpTimestamp = -1L;
	
	/**
	 * Per thread name, the net number of StatCounters queued since the last reset; processQueues
	 * resets it and getDelayedQueueStats reads and resets it.
	 */
	private final ConcurrentMap<String, ConcurrentStatCounter> delayedQueueStats = New.ConcurrentHashMap(8);
	
	/**
	 * timeline, timeSeriesProvider and percentilesProvider must be non-null; measureCenter and
	 * readWriteLock may be null.
	 */
	protected AbstractBaselinesCenter(ReadWriteLock readWriteLock, TimelineProvider timeline, LightweightTimeSeriesRecordProvider timeSeriesProvider,
									  PercentilesProvider percentilesProvider, MeasureCenterInterface measureCenter) {
		this.timeline = Objects.requireNonNull(timeline, "timeline");
		this.timeSeriesProvider = Objects.requireNonNull(timeSeriesProvider, "timeSeriesProvider");
		this.percentilesProvider = Objects.requireNonNull(percentilesProvider, "percentilesProvider");
		
		this.measureCenter = measureCenter;
		this.readWriteLock = readWriteLock;
		// With a lock, the map comes from ReHashableFactory and is tied to the write lock; without
		// one, a plain HashMap is used.
		this.baselinesBuffer = readWriteLock == null ? new HashMap<UniqueMeasureIdentifierInterface , BaselineMeasurement[]>() :
				ReHashableFactory.<UniqueMeasureIdentifierInterface , BaselineMeasurement[]>createReHashMap(readWriteLock.writeLock());
		this.activeProfileStates = new CopyOnWriteMap<>();
		// Read once, so getMinimumTimestamp can never go earlier than construction.
		this.creationTimestamp = timeline.getCurrentTimestamp();
		{
			// Both statistics counters are created here and only reset by their getters, never
			// replaced.
			this.immediateProcessedCounter = new AtomicStatCounter(4);
            this.processDelayedTimeCounter = new AtomicStatCounter(4);
		}
	}
	
	public void setHistoricalBaselineChartProvider(LightweightBaselinesChartProviderInterface chartProvider) {
		this.baselinesProvider = chartProvider;
	}
	
	@Override
	public long getMinimumTimestamp() {
		// The later of creation time and the retention window start; right after creation the
		// creation timestamp wins, and once now minus the retention time passes it, the moving
		// window start wins.
		return Math.max(this.creationTimestamp, timeline.getCurrentTimestamp() - BaselineMeasurement.DEFAULT_HISTORICAL_DATA_RETENTION_TIME);
	}
	
	@Override
	public BaselineViolation[] getBaselineViolation(UniqueMeasureIdentifierInterface umii) {
		// A null UMI, a UMI with no stored measurements, and a UMI with no current violations all
		// yield null rather than an empty array.
		if (umii == null) {
			return null;
		}
		BaselineMeasurement[] bmArray = lookupBaselineMeasurement(umii);
		if (bmArray == null) {
			return null;
		}
        ArrayList<BaselineViolation> violations = new ArrayList<BaselineViolation>(0);
		for (BaselineMeasurement bm : bmArray) {
			// Each measurement is read under its own monitor, the same one held while observations
			// are added to it.
			synchronized (bm) {
				bm.getCurrentViolations(violations);
            }
        }
		if (violations.isEmpty()) 
			return null;
		return violations.toArray(new BaselineViolation[violations.size()]);
	}

	@Override
	public Map<StatisticsUtils.TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>>
	getBaselineChartingMeasurementsByTestType(Collection<UniqueMeasureIdentifierInterface> requestedUmis, LocationIndependentTimeframe timeframe) {
		// The timeframe is resolved once against the current time, so every requested UMI uses the
		// same window.
		long now = timeline.getCurrentTimestamp();
		long fromTimestamp = timeframe.getStartTime(now);
		long toTimestamp = timeframe.getEndTime(now);

		Map<StatisticsUtils.TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> measurementResults = New.HashMap();
	    // This list is reused while nothing is written into it; once it is stored in the result, a
	    // fresh list takes its place so the stored one is not changed again.
	    List<BaselineChartingMeasurement> measurements = New.ArrayList();
		for (UniqueMeasureIdentifierInterface umii : requestedUmis) {
			BaselineMeasurement[] bmArray = lookupBaselineMeasurement(umii);
			if (bmArray != null) {
				for (BaselineMeasurement bm : bmArray) {
					for (StatisticsUtils.TestResultType type : StatisticsUtils.TestResultType.values()) {
						synchronized (bm) {
							bm.addChartingMeasurements(type, fromTimestamp, toTimestamp, measurements);

						}
						if (!measurements.isEmpty()) {
							// Results are grouped by test result type first and UMI second; a type
							// gets an entry only when at least one UMI has data for it.
							Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> typeMap = measurementResults.get(type);
							if (typeMap == null) {
								typeMap = New.HashMap();
								measurementResults.put(type, typeMap);
							}
							typeMap.put(umii, measurements);
							measurements = New.ArrayList();
						}
					}
				}
			}
        }
		return measurementResults;
	}

	@Override
    public void aggregate(UniqueMeasureIdentifierInterface umii, double observation, long timestamp) {
		// When the UMI is not a baselining UMI or its profile is disabled, its stored measurements
		// are dropped instead of just skipping the value.
		if (isBaseliningEnabled(umii)) {
        	// A single value is recorded as one sample whose min, max and sum all equal the value.
        	addObservations(umii, observation, observation, observation, 1, timestamp);
		} else {
			this.removeBaselineMeasurement(umii);
		}
    }

	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umii, double min, double max, int count, double sum, long timestamp) {
		if (isBaseliningEnabled(umii)) {
			// Aggregates with no samples are skipped, but only after the enabled check, so a
			// disabled UMI is still removed.
			if (count < 1)
				return;
			addObservations(umii, min, max, sum, count, timestamp);
		} else {
			this.removeBaselineMeasurement(umii);
		}
	}

    @Override
    public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface umii, Object statistic, long timestamp) {
	    if (!isBaseliningEnabled(umii)) {
		    removeBaselineMeasurement(umii);
		    return;
	    }

        if (statistic == null)
            return;

        // The classes are compared exactly, so subclasses of Double or StatCounter and any other
        // type record nothing.
        if (statistic.getClass() == Double.class)
            aggregate(umii, ((Double) statistic).doubleValue(), timestamp);
        else if (statistic.getClass() == StatCounter.class) {
            StatCounter statCnt = (StatCounter) statistic;
            aggregate(umii, statCnt.getMin(), statCnt.getMax(),
                    statCnt.getCount(), statCnt.getSum(), timestamp);
        }
    }

	@Override
	public void remove(UniqueMeasureIdentifierInterface umii) {
		// Drops all stored measurements of the UMI under the write lock; counters still queued for
		// it in the thread queues are left.
		writeLockBaselinesBuffer();
		try {
			this.baselinesBuffer.remove(umii);
		} finally {
			writeUnlockBaselinesbuffer();
		}
	}

	@Override
	public long getNrOfAggregatorMeasures() {
		readLockBaselinesBuffer();
		try {
			return this.baselinesBuffer.size();
		} finally {
			readUnlockBaselinesBuffer();
		}
	}

	@Override
	public void finishAggregation(String systemProfileName, String measureUuid, int measureId, long measureTimestamp, String measureName, String source) {
		// hook for subclasses
	}

	/**
	 * Counters are only queued here. When more than globalCounterLimit (100,000) are pending and
	 * the overflow flag is set, the calling thread drains every queue itself through
	 * triggerDelayedQueueProcessing; otherwise a throttled warning is the only effect.
	 */
	@Override
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> elements, long timestamp) {
		bufferStatCounters(elements, timestamp);
		if (AbstractBaselinesCenter.this.pendingCounter.get() > globalCounterLimit) {
			if (baselineStatOverflowFlag.getValue()) {
				throttlingLogger.logFormat(Level.WARNING, "[Baselining] The number of baseline measure statistic counters (%d) has exceeded the threshold of %d. The current thread '%s' adds the observations to the measures (instead of the baseline update thread?)",
						pendingCounter.get(), globalCounterLimit, Thread.currentThread().getName());
				triggerDelayedQueueProcessing();
			} else {
				throttlingLogger.logFormat(Level.WARNING, "[Baselining] The number of baseline measure statistic counters (%d) has exceeded the threshold of %d. as enableBaselineStatOverflow is false, I'm ignoring this fact. Current thread '%s'",
						pendingCounter.get(), globalCounterLimit, Thread.currentThread().getName());
			}
		}
	}

	/**
	 * Keeps only the elements that should be baselined and carry at least one sample, drops stored
	 * baselines of the other UMIs, and appends the kept counters to the calling thread's queue. If
	 * more than perThreadCounterLimit are then pending and the overflow flag is set, this thread
	 * takes its largest lists and processes them directly.
	 */
	private void bufferStatCounters(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> elements, long timestamp) {
		List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> filteredMeasurements = null;
		for (int i = 0, iMax = elements.size(); i < iMax; i++) {
			Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> element = elements.get(i);
			UniqueMeasureIdentifierInterface umi = element.getKey();

			// With the flag set, only the UMI's own flag counts; otherwise the resolved metric
			// test method must not be NONE and the UMI's profile must be enabled.
			if ((optimizeShouldBaselinedFlag.getValue() && umi.isCalculateBaseline())
					|| (!optimizeShouldBaselinedFlag.getValue() && isBaselineMetricEnabled(umi))) {
				StatCounter counter = element.getValue();
				// Null counters and counters with count 0 are skipped and do not cause the stored
				// baselines to be removed.
				if (counter != null && counter.getCount() > 0) {
					if (filteredMeasurements == null) {
						filteredMeasurements = New.ArrayList();
					}
					filteredMeasurements.add(element);
				}
			} else {
				removeBaselineMeasurement(umi);
			}
		}

		// The list stays null until the first accepted element, so when everything is filtered out
		// nothing is allocated or locked.
		if (filteredMeasurements == null)
			return;

		Thread ct = Thread.currentThread();
		// Each thread gets its own queue; putIfAbsent keeps a single queue per thread if another
		// entry was installed between the get and the put.
		Map<UniqueMeasureIdentifierInterface, List<StatCounter>> threadQueue = threadQueues.get(ct);
		if (threadQueue == null) {
			threadQueue = New.HashMap(128);
			Map<UniqueMeasureIdentifierInterface, List<StatCounter>> alternativeQueue = threadQueues.putIfAbsent(ct, threadQueue);
			if (alternativeQueue != null) {
				threadQueue = alternativeQueue;
			}
		}

		// The queue map's monitor guards it against processQueues and removeUmis, which run on
		// other threads.
		synchronized (threadQueue) {
			int fMax = filteredMeasurements.size();
			// The pending count and the thread's statistic both grow by the accepted count;
			// processQueues later sets pendingCounter back to 0, so it is only approximate.
			pendingCounter.addAndGet(fMax);
			addDelayedQueueStat(ct.getName(), fMax);
			for (int filter = 0; filter < fMax; filter++) {
				Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> element = filteredMeasurements.get(filter);
				UniqueMeasureIdentifierInterface umi = element.getKey();
				List<StatCounter> list = threadQueue.get(umi);
				if (list == null) {
					list = New.ArrayList(50);
					threadQueue.put(umi, list);
				}
				list.add(element.getValue());
			}
		}

		// Both sizes are read outside the lock and serve as divisors below; the guard keeps them
		// above zero.
		final int numOfActThreads = threadQueues.size();
		final int numOfActMeasures = threadQueue.size();
		
		if (numOfActMeasures < 1 || numOfActThreads < 1) {
			return;
		}
		
		if (pendingCounter.get() > perThreadCounterLimit) {
			if (baselineStatOverflowFlag.getValue()) {
				throttlingLogger.logFormat(Level.WARNING, "[Baselining] The number of baseline measure statistic counters (%d) has exceeded the threshold of %d. The current thread '%s' adds the observations to the measures (instead of the baseline update thread)",
						pendingCounter.get(), perThreadCounterLimit, ct.getName());
				
				/*
				 * Take only the lists exceeding the per-measure share out of the queue while holding its lock,
				 * then process them without the lock.
				 */
				final Map<UniqueMeasureIdentifierInterface, List<StatCounter>> measuresToProcess = New.HashMap(threadQueue.size());
				synchronized (threadQueue) {
					long statsProcessed = 0;
					
					/*
					 * Reduce size of threadQueues, add stats to measuresToProcess
					 */
					int processCount = (perThreadCounterLimit / numOfActMeasures / numOfActThreads);
					for (Map.Entry<UniqueMeasureIdentifierInterface, List<StatCounter>> entry : threadQueue.entrySet()) {
						List<StatCounter> measureStats = entry.getValue();
						final int statsPending = measureStats.size();
						if (statsPending > processCount) {
							statsProcessed += statsPending;
							measuresToProcess.put(entry.getKey(), measureStats);
							// The whole list moves to measuresToProcess, and the queue gets a new
							// empty list pre-sized to half the old length for later appends.
							entry.setValue(New.ArrayList(statsPending / 2));
						}
					}
					immediateProcessedCounter.add(statsProcessed);

					// The taken counters are subtracted from pendingCounter and from this thread's
					// statistic so both match what is still queued.
					pendingCounter.addAndGet(-statsProcessed);
					addDelayedQueueStat(ct.getName(), -statsProcessed);
				}
			
				/*
				 * Process stats
				 */
				for (Map.Entry<UniqueMeasureIdentifierInterface, List<StatCounter>> entry : measuresToProcess.entrySet()) {
					UniqueMeasureIdentifierInterface currentUMI = entry.getKey();

					// When the UMI's parent measure is baselined, the UMI is processed with its
					// calculate-baseline flag forced on.
					if (measureCenter != null) {
						UniqueMeasureIdentifierInterface parentUmi = measureCenter.getParentMeasure(currentUMI);
						if (parentUmi != null && parentUmi.isCalculateBaseline()) {
							addStatCounters(currentUMI, entry.getValue(), timestamp, true);
							continue;
						}
					}

					addStatCounters(entry.getKey(), entry.getValue(), timestamp, false);
				}
				
				// After easing its own queue, the thread also drains all queues through the hook.
				triggerDelayedQueueProcessing();
				
				if (dumpDelayedQueueIntervalProperty.getValue() > -1) {
					long now = timeline.getCurrentTimestamp();
					// The property is in minutes, so a value of 5 allows one dump every 300,000
					// ms.
					if (now - lastDumpTimestamp > dumpDelayedQueueIntervalProperty.getValue() * 60 * 1000L) {
						logQueueSplittings();
						lastDumpTimestamp = timeline.getCurrentTimestamp();
					}
				}
			} else {
				throttlingLogger.logFormat(Level.WARNING, "[Baselining] The number of baseline measure statistic counters (%d) has exceeded the threshold of %d. as enableBaselineStatOverflow is false, I'm ignoring this fact. Current thread '%s'.",
			               pendingCounter.get(), perThreadCounterLimit, Thread.currentThread().getName());
			}
		}
	}
	
	/**
	 * Logs, per thread queue, its thread name and UMI count, then logs how many queued UMIs share
	 * each parent. Dynamic UMIs are folded to createParent(), and parents are keyed by system id
	 * plus display name. Any exception while collecting or logging is caught and discarded.
	 */
	private void logQueueSplittings() {
		try {
			Map<String, Integer> umiSplitMap = New.HashMap(1000);
			for (Thread currentThread : threadQueues.keySet()) {
				logger.info("[Baselining]: Queue for Thread:" + currentThread.getName());
				logger
						.info("[Baselining] Nr of Umis:"
								+ threadQueues.get(currentThread).size());
				for (UniqueMeasureIdentifierInterface umii : threadQueues.get(currentThread).keySet()) {
					UniqueMeasureIdentifierInterface parentIdentifier;
					if (umii.getMeasureReference().isDynamic()) {
						parentIdentifier = umii.createParent();
					} else {
						parentIdentifier = umii;
					}
					Integer splittings = umiSplitMap.get(parentIdentifier.getSystemId() + " "
							+ parentIdentifier.getMeasureReference().getDisplayName());
					
					if (splittings == null) {
						umiSplitMap.put(parentIdentifier.getSystemId() + " "
										+ parentIdentifier.getMeasureReference().getDisplayName(), 1);
					} else {
						umiSplitMap.put(parentIdentifier.getSystemId() + " "
										+ parentIdentifier.getMeasureReference().getDisplayName(), splittings + 1);
					}
				}
			}
			for (String umiName : umiSplitMap.keySet()) {
				logger.info("[Baselining] UMIS: " + umiName + "     splittings: " + umiSplitMap.get(umiName));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Overridable hook; the default drains the queues synchronously on the calling thread.
	 */
	protected void triggerDelayedQueueProcessing() {
		processDelayedQueue();
	}
	
	/**
	 * Drains every queue once, then keeps draining while more than globalCounterLimit counters are
	 * pending, stopping at startTimestamp plus the time slot. Example: with the default 30 seconds
	 * and a start of 10,000, no new round starts at or after 40,000. The total duration is added
	 * to processDelayedTimeCounter.
	 */
	protected final void processDelayedQueue() {
		final long startTimestamp = timeline.getCurrentTimestamp();
		processQueues(startTimestamp);
		final long resetTimestamp = startTimestamp + 1_000 * timeSlotSecondsProperty.getValue();
		
		if (pendingCounter.get() > globalCounterLimit) {
			while (pendingCounter.get() > globalCounterLimit && timeline.getCurrentTimestamp() < resetTimestamp) {
				// Every round passes startTimestamp, so all counters drained in this run are
				// recorded with the same timestamp.
				processQueues(startTimestamp);
			}
		}
		
		final long endTimestamp = timeline.getCurrentTimestamp();
        final long diff = endTimestamp - startTimestamp;
        processDelayedTimeCounter.add(diff);
	}
	
	/**
	 * For each thread queue, copies and clears it under its lock, then adds the copied counters to
	 * their measurements without holding that lock. Queues of threads that are no longer alive are
	 * still drained in this pass and their entries are removed in the finally block.
	 * pendingCounter and the queue statistics are reset there too, even when adding fails.
	 */
	private void processQueues(long startTimestamp) {
		Set<Thread> deadThreads = null;
		try {
			for (Map.Entry<Thread, Map<UniqueMeasureIdentifierInterface, List<StatCounter>>> entry : threadQueues.entrySet()) {
				Thread thread = entry.getKey();
				if (!thread.isAlive()) {
					if (deadThreads == null) {
						deadThreads = New.HashSet();
					}
					deadThreads.add(thread);
				}
				Map<UniqueMeasureIdentifierInterface, List<StatCounter>> threadQueue = entry.getValue();
				
				/*
				 * Copy and clear the queue under its lock, then process the copy without holding the lock.
				 */
				final Map<UniqueMeasureIdentifierInterface, List<StatCounter>> queueCopy;
				synchronized (threadQueue) {
					// The copy takes the existing lists, and after clear() new appends from the
					// owning thread go into fresh lists.
					queueCopy = new HashMap<>(threadQueue);
					threadQueue.clear();
				}
				
				for (Map.Entry<UniqueMeasureIdentifierInterface, List<StatCounter>> queueEntry : queueCopy.entrySet()) {
					UniqueMeasureIdentifierInterface umii = queueEntry.getKey();

					if (measureCenter != null) {
						UniqueMeasureIdentifierInterface parentUmi = measureCenter.getParentMeasure(umii);
						if (parentUmi != null && parentUmi.isCalculateBaseline()) {
							addStatCounters(umii, queueEntry.getValue(), startTimestamp, true);
							continue;
						}
					}

					addStatCounters(umii, queueEntry.getValue(), startTimestamp, false);
				}
			}
		} finally {
			pendingCounter.set(0L);
			resetDelayedQueueStats();
			if (deadThreads != null) {
				for (Thread dt : deadThreads) {
					threadQueues.remove(dt);
				}
			}
		}
	}

    @Override
    public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
        // This implementation provides no bulked measurements queue and returns null.
        return null;
    }
	
	@Override
	public void shutdown() {
		// Only CSV logging is closed; stored measurements and queued counters are kept.
		shutdownCsvFileLogging();
	}

	@Override
	public void measureTimedOut(UniqueMeasureIdentifierInterface umi) {
		this.remove(umi);
	}
	
	@Override
	public void systemProfileRemoved(ApplicationConfig applicationConfig) {
		// Removed profiles are stored as false instead of deleted, because a missing entry would
		// count as enabled.
		activeProfileStates.put(applicationConfig.getName(), false);
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig applicationConfig) {
		boolean profileEnabled = !applicationConfig.isDisabled();
		activeProfileStates.put(applicationConfig.getName(), profileEnabled);
	}

	@Override
	public void systemProfileActivated(ApplicationConfig applicationConfig) {
		activeProfileStates.put(applicationConfig.getName(), true);
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig applicationConfig) {
		activeProfileStates.put(applicationConfig.getName(), false);
	}

	@Override
	public void systemProfileRenamed(String oldProfileName, ApplicationConfig applicationConfig) {
		// The old name is dropped, and the new name gets its state from isDisabled().
		activeProfileStates.remove(oldProfileName);

		boolean profileEnabled = !applicationConfig.isDisabled();
		activeProfileStates.put(applicationConfig.getName(), profileEnabled);
	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldConfig, ApplicationConfig newConfig) {
		activeProfileStates.remove(oldConfig.getName());

		boolean profileEnabled = !newConfig.isDisabled();
		activeProfileStates.put(newConfig.getName(), profileEnabled);
	}

	@Override
	public void clear() {
		writeLockBaselinesBuffer();
		try {
			baselinesBuffer.clear();
		} finally {
			writeUnlockBaselinesbuffer();
		}
	}

	@Override
	public void clear(String systemProfileName) {
		writeLockBaselinesBuffer();
		try {
			Iterator<Map.Entry<UniqueMeasureIdentifierInterface, BaselineMeasurement[]>> iterator = baselinesBuffer.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<UniqueMeasureIdentifierInterface, BaselineMeasurement[]> baselineEntry = iterator.next();
				UniqueMeasureIdentifierInterface umii = baselineEntry.getKey();
				if (systemProfileName.equals(umii.getSystemId())) {
					iterator.remove();
				}
			}
		} finally {
			writeUnlockBaselinesbuffer();
		}
	}

	@Override
	public List<BaselineViolation> getCurrentBaselineViolations(String systemProfile) {
		// A null profile returns an empty list, while a profile with no current violations returns
		// null.
		if (systemProfile == null) {
			return Collections.emptyList();
		}

		java.util.List<BaselineViolation> baseVios = New.ArrayList();
		readLockBaselinesBuffer();
		try {
			for (BaselineMeasurement[] baselineMeasurementArray : baselinesBuffer.values()) {
				for (BaselineMeasurement bm : baselineMeasurementArray) {
					if (systemProfile.equals(bm.getUmi().getSystemId())) {
						synchronized (bm) {
							bm.getCurrentViolations(baseVios);
						}
					}
				}
			}
		} finally {
			readUnlockBaselinesBuffer();
		}
		if (baseVios.isEmpty()) {
			return null;
		}

		return baseVios;
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> getFilteredBaselineMeasurements(Set<UniqueMeasureIdentifierInterface> umis, long startTimestamp, long endTimestamp) {

		readLockBaselinesBuffer();
		try {
			// A null umis set selects every stored UMI. Passing null as the test type gives all
			// charting data, and UMIs that produce none are left out of the result.
			if (baselinesBuffer.isEmpty()) {
				return Collections.emptyMap();
			}

			Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> measurements = New.HashMap();
			for (Map.Entry<UniqueMeasureIdentifierInterface, BaselineMeasurement[]> entry : baselinesBuffer.entrySet()) {
				if (umis != null && !umis.contains(entry.getKey())) {
					continue;
				}
				List<BaselineChartingMeasurement> values = null;
				for (BaselineMeasurement bm : entry.getValue()) {
					if (values == null) {
						values = New.ArrayList();
					}
					synchronized (bm) {
						bm.addChartingMeasurements(null, startTimestamp, endTimestamp, values);
					}
				}
				if (values != null && !values.isEmpty()) {
					measurements.put(entry.getKey(), values);
				}
			}
			return measurements;
		} finally {
			readUnlockBaselinesBuffer();
		}
	}
	
	@Override
	public Map<UniqueMeasureIdentifierInterface, Long> getLatestBaselineMeasurementEndTimestamps(Set<UniqueMeasureIdentifierInterface> umis) {
		readLockBaselinesBuffer();
		
		try {
			// umis must be non-null. For each UMI, the last end timestamp of its non-LOAD
			// measurements is kept; 0 means none and is skipped, and if several qualify the later
			// one in the array wins.
			if (umis.isEmpty() || baselinesBuffer.isEmpty()) {
				return Collections.emptyMap();
			}

			Map<UniqueMeasureIdentifierInterface, Long> measurements = New.HashMap();
			for (UniqueMeasureIdentifierInterface umi : umis) {
				BaselineMeasurement[] baselineMeasurementArray = baselinesBuffer.get(umi);
				
				if (baselineMeasurementArray != null) {
					for (BaselineMeasurement bm : baselineMeasurementArray) {
						if (bm.getBaselineTestType() != BaselineTestMethod.LOAD) {
							long timestamp = bm.getLastMeasureEndTimestamp();
							if (timestamp != 0) {
								measurements.put(umi, timestamp);
							}
						}
					}
				}
			}
			
			return measurements;
		} finally {
			readUnlockBaselinesBuffer();
		}
	}

	/**
	 * Used by the single-value aggregate paths and by getOrCreateMeasurements: the UMI must be a
	 * baselining UMI and its profile must be enabled.
	 */
	private boolean isBaseliningEnabled(UniqueMeasureIdentifierInterface umii) {
		return MeasureConfigurationUtils.isBaseliningUmi(umii) && isProfileEnabled(umii.getSystemId());
	}

	/**
	 * Used when filtering bulked counters: the resolved metric test method must not be NONE and
	 * the profile must be enabled.
	 */
	private boolean isBaselineMetricEnabled(UniqueMeasureIdentifierInterface umii) {
		return MeasureConfigurationUtils.resolveMetricBaselineTestMethod(umii) != BaselineTestMethod.NONE && isProfileEnabled(umii.getSystemId());
	}

	private boolean isProfileEnabled(String systemProfileName) {
		Boolean profileEnabled = activeProfileStates.get(systemProfileName);

		// Profiles without an entry default to enabled, so observations are recorded before any
		// lifecycle callback arrives.
		return profileEnabled == null ? true : profileEnabled;
	}

	/**
	 * Holds, per thread, the measurements removed by prepareRename until finalizeRename; both
	 * calls must run on the same thread or finalizeRename restores nothing.
	 */
	private static final ThreadLocal<Map<UniqueMeasureIdentifierInterface, BaselineMeasurement[]>> renameBackupHolder = new ThreadLocal<Map<UniqueMeasureIdentifierInterface, BaselineMeasurement[]>>();

	@Override
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> umis) {
		// Removes the listed UMIs' measurements under the write lock and keeps them for
		// finalizeRename; UMIs without measurements are skipped.
		final Map<UniqueMeasureIdentifierInterface, BaselineMeasurement[]> prevMap = new java.util.HashMap<UniqueMeasureIdentifierInterface, BaselineMeasurement[]>();
		writeLockBaselinesBuffer();
		try {
			for (UniqueMeasureIdentifierInterface u : umis) {
				BaselineMeasurement[] prev = baselinesBuffer.remove(u);
				if (prev != null)
					prevMap.put(u, prev);
			}
		} finally {
			writeUnlockBaselinesbuffer();
		}
		renameBackupHolder.set(prevMap);
	}

	@Override
	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> umis) {
		// Puts the arrays saved by prepareRename on this thread back under the same key objects,
		// then clears this thread's backup.
		final Map<UniqueMeasureIdentifierInterface, BaselineMeasurement[]> prevMap = renameBackupHolder.get();
		writeLockBaselinesBuffer();
		try {
			if (prevMap != null)
				baselinesBuffer.putAll(prevMap);
		} finally {
			writeUnlockBaselinesbuffer();
		}
		renameBackupHolder.remove();
	}

	/**
	 * Each lock helper does nothing when no ReadWriteLock was supplied.
	 */
	protected final void writeLockBaselinesBuffer() {
		if (this.readWriteLock != null) {
			this.readWriteLock.writeLock().lock();
		}
	}

	protected final void writeUnlockBaselinesbuffer() {
		if (this.readWriteLock != null) {
			this.readWriteLock.writeLock().unlock();
		}
	}

	protected final void readLockBaselinesBuffer() {
		if (this.readWriteLock != null) {
			this.readWriteLock.readLock().lock();
		}
	}

	protected final void readUnlockBaselinesBuffer() {
		if (this.readWriteLock != null) {
			this.readWriteLock.readLock().unlock();
		}
	}

	/**
	 * Gets or creates the UMI's measurements and feeds the aggregate to each of them under its
	 * monitor. A negative timestamp means the current time. Each measurement's return value is
	 * passed to onObservationAddedOrTestDone as the immediate-retest flag. Nothing is recorded
	 * when getOrCreateMeasurements returns null.
	 */
	private void addObservations(UniqueMeasureIdentifierInterface umii, double min, double max, double sum, int count, long timestamp) {
		BaselineMeasurement[] bmArray = getOrCreateMeasurements(umii);
		if (bmArray != null) {
			if (timestamp < 0) {
				timestamp = timeline.getCurrentTimestamp();
			}
			for (BaselineMeasurement bm : bmArray) {
				synchronized (bm) {
					onObservationAddedOrTestDone(bm, bm.addObservations(min, max, count, sum, timestamp));
				}
			}
			// && binds tighter than ||: "ALL" in any case logs every UMI, otherwise a non-empty
			// value must occur in the display name, compared case-sensitively.
			if(logAddObservationUmiProperty.getValue().equalsIgnoreCase("ALL") 
					|| !logAddObservationUmiProperty.getValue().isEmpty() 
					&& umii.getMeasureReference().getDisplayName().contains(logAddObservationUmiProperty.getValue())) {
				
				logger.info("[Baselining] Observation added: " + umii.getSystemId() + " " + umii.getMeasureReference().getDisplayName() + " count:" + count);
			}
		}
	}

	/**
	 * Feeds each queued StatCounter to every measurement of the UMI as a separate aggregate, all
	 * with the same timestamp. When shouldBaline is true, the UMI's flag is set before
	 * getOrCreateMeasurements so that its checks already see it.
	 */
	private void addStatCounters(UniqueMeasureIdentifierInterface umii, List<StatCounter> stats, long timestamp, boolean shouldBaline) {

		if (shouldBaline) {
			umii.setCalculateBaseline(true);
		}
		BaselineMeasurement[] bmArray = getOrCreateMeasurements(umii);
		if (bmArray != null) {
			if (timestamp < 0) {
				timestamp = timeline.getCurrentTimestamp();
			}
			for (BaselineMeasurement bm : bmArray) {
				synchronized (bm) {
					int numberOfStats = stats.size();
					for (int i = 0; i < numberOfStats; i++) {
						StatCounter statCounter = stats.get(i);
						onObservationAddedOrTestDone(bm, bm.addObservations(statCounter.getMin(), statCounter.getMax(), statCounter.getCount(), statCounter.getSum(), timestamp));
						if(logAddObservationUmiProperty.getValue().equalsIgnoreCase("ALL") 
								|| !logAddObservationUmiProperty.getValue().isEmpty() && umii.getMeasureReference().getDisplayName().contains(logAddObservationUmiProperty.getValue())) {
							logger.info("[Baselining] Observation added: " + umii.getSystemId() + " " + umii.getMeasureReference().getDisplayName() + " counter:" + statCounter);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The unlocked lookup skips taking the write lock when nothing is stored for the UMI.
	 */
	private void removeBaselineMeasurement(UniqueMeasureIdentifierInterface umii) {
		BaselineMeasurement[] bm = this.baselinesBuffer.get(umii);
		if (bm == null) {
			return;
		}
		writeLockBaselinesBuffer();
		try {
			this.baselinesBuffer.remove(umii);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("removed UMI from baselining: " + umii.getMeasureReference().stringify());
			}
		} finally {
			writeUnlockBaselinesbuffer();
		}
	}

	/**
	 * Returns null when the resolved test method is NONE, baselining is disabled, the measure
	 * exists but is not chartable, the buffer is full, or the method is neither BINOM nor KS. The
	 * unlocked read serves the common case, and the repeated read under the write lock stops two
	 * threads from creating measurements for the same UMI.
	 */
	private BaselineMeasurement[] getOrCreateMeasurements(UniqueMeasureIdentifierInterface umii) {
		BaselineTestMethod btm = MeasureConfigurationUtils.resolveBaselineTestMethod(umii);
		if (btm == BaselineTestMethod.NONE || !isBaseliningEnabled(umii)) {
			return null;
		}

		if (umii.getMeasure() != null && !umii.getMeasure().isChartable()) {
			return null;
		}

		BaselineMeasurement[] bmArray = this.baselinesBuffer.get(umii);
		if (bmArray != null) {
			return bmArray;
		}
        writeLockBaselinesBuffer();
        try {
        bmArray = this.baselinesBuffer.get(umii);
        if (bmArray != null) {
            return bmArray;
        }
        // first check if maximum measures will be exceeded when
        // a new measure is added the baseline center
        if (this.baselinesBuffer.size() >= DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES) {
            // only log this message at most once every 10 minutes
            if (logger.isLoggable(Level.FINE)) {
                long now = timeline.getCurrentTimestamp();
                if (lastOverflowLogTimestamp >= 0
                        && lastOverflowLogTimestamp + 10*60*1000 >= now) {
                    return null;
                }
                logger.fine("Maximum number ("+DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES+") of measures in BaselinesCenter reached");
                lastOverflowLogTimestamp = now;
            }
            return null;
        }
        // BINOM gets one measurement; KS gets a KS measurement plus a LOAD measurement, and the
        // LOAD one is what getLatestBaselineMeasurementEndTimestamps skips.
        switch (btm) {
        case BINOM:
            bmArray = new BaselineMeasurement[] { new BaselineMeasurementBinom(umii, csvFileLogger) };
            break;
		case KS:
			bmArray = new BaselineMeasurement[] {new BaselineMeasurementKs(umii, csvFileLogger), new BaselineMeasurementLoad(umii, csvFileLogger)};
			break;
		default:
			return null;
        }
        this.baselinesBuffer.put(umii, bmArray);
        // The hook runs while the write lock is still held.
        onMeasurementAdded(bmArray);

        return bmArray;
        } finally {
        	writeUnlockBaselinesbuffer();
        }
	}

	protected final BaselineMeasurement[] lookupBaselineMeasurement(UniqueMeasureIdentifierInterface umii) {
		readLockBaselinesBuffer();
		try {
			return this.baselinesBuffer.get(umii);
		} finally {
			readUnlockBaselinesBuffer();
		}
	}

	/**
	 * Returns the first stored measurement of the UMI whose test type matches, or null.
	 */
	protected BaselineMeasurement lookupBaselineMeasurement(UniqueMeasureIdentifierInterface umii, BaselineTestMethod testType) {
		BaselineMeasurement[] bmArray = lookupBaselineMeasurement(umii);
		if (bmArray == null) {
			return null;
		}
		for (BaselineMeasurement bm : bmArray) {
			if (bm.getBaselineTestType() == testType) {
				return bm;
			}
		}
		return null;
	}

	/**
	 * Rounds up to the next full minute strictly after the reference: 125,000 gives 180,000, and
	 * 120,000 also gives 180,000.
	 */
	protected final long getNextRetestTimestamp(long referenceTimestamp) {
		final long timePeriod = 60000L;
		return ((referenceTimestamp / timePeriod) + 1) * timePeriod;
	}
	
	/**
	 * Hook for subclasses, called under the measurement's monitor after each addObservations call.
	 */
	protected void onObservationAddedOrTestDone(BaselineMeasurement bm, boolean immediateRetestRequired) {
		// hook for subclasses
	}
	
	protected void onMeasurementAdded(BaselineMeasurement[] bms) {
		// hook for subclasses
	}
	
	/**
	 * Only measurements created after this call receive the CSV logger.
	 */
	public void initCsvFileLogging(String directory) {
		this.csvFileLogger = new BaselineMeasurement.CsvFileLogger(new File(directory));
	}
	
	protected void shutdownCsvFileLogging() {
		// The field is cleared before closing, so later measurement creation gets null instead of
		// the closed logger.
		BaselineMeasurement.CsvFileLogger fileLogger = this.csvFileLogger;
		if (fileLogger != null) {
			this.csvFileLogger = null;
			fileLogger.closeAll();
		}
	}

	@Override
	public void removeUmis(Set<UniqueMeasureIdentifierInterface> umis) {
		this.writeLockBaselinesBuffer();
		try {
			removeUmisFrom(umis, baselinesBuffer.keySet());
		} finally {
			this.writeUnlockBaselinesbuffer();
		}
		
		for (Map<UniqueMeasureIdentifierInterface, List<StatCounter>> queue : threadQueues.values()) {
			if (queue == null) {
				continue;
			}
			synchronized (queue) {
				removeUmisFrom(umis, queue.keySet());
			}
		}
	}
	
	/**
	 * Removes, through the iterator, every UMI contained in umisToRemove, and every dynamic UMI
	 * whose createParent() is contained in it; non-dynamic UMIs and those without a reference are
	 * only matched directly.
	 */
	private void removeUmisFrom(Set<UniqueMeasureIdentifierInterface> umisToRemove, Set<UniqueMeasureIdentifierInterface> existingUmis) {
		if (existingUmis != null && !existingUmis.isEmpty()) {
			Iterator<UniqueMeasureIdentifierInterface> it = existingUmis.iterator();
			while (it.hasNext()) {
				UniqueMeasureIdentifierInterface currUmi = it.next();
				if (umisToRemove.contains(currUmi)) {
					it.remove();
					continue;
				}
				
				MeasureReferenceInterface mRef = currUmi.getMeasureReference();
				if (mRef == null || !mRef.isDynamic()) {
					continue;
				}
				if (umisToRemove.contains(currUmi.createParent())) {
					it.remove();
				}
			}
		}
	}

    /**
     * Returns the collected processing durations and starts a new collection.
     */
    public StatCounterInterface getProcessDelayedTime() {
        return this.processDelayedTimeCounter.getAndReset();
    }

    /**
     * Returns the collected count of directly processed counters and starts a new collection.
     */
    public StatCounterInterface getNrOfImmediateProcessedMsmnts() {
        return this.immediateProcessedCounter.getAndReset();
    }

    /**
     * Per thread name, the sum of queue changes since the last read, rounded to int, with each
     * counter reset as it is read.
     */
    public Map<String, Integer> getDelayedQueueStats() {
        Map<String, Integer> toSubmit = Maps.newHashMapWithExpectedSize(delayedQueueStats.size());
        for (Map.Entry<String, ConcurrentStatCounter> entry : delayedQueueStats.entrySet()) {

            StatCounterInterface statCounter = entry.getValue().getAndReset();
            toSubmit.put(entry.getKey(), (int) Math.round(statCounter.getSum()));
        }
        return toSubmit;
    }

    /**
     * Uses get and then putIfAbsent, so concurrent first calls for the same thread name share one
     * counter and neither increase is lost.
     */
    void addDelayedQueueStat(final String key, long increase) {
        final ConcurrentStatCounter existing = delayedQueueStats.get(key);
        if (existing != null) {
            existing.add(increase);
            return;
        }

        final ConcurrentStatCounter fresh = new AtomicStatCounter(4);
        final ConcurrentStatCounter previous = delayedQueueStats.putIfAbsent(key, fresh);
        if (previous != null) {
            (previous).add(increase);
        } else {
            fresh.add(increase);
        }
    }

    /**
     * Called after each drain, so the statistics count only what was queued since.
     */
    void resetDelayedQueueStats() {
        for (ConcurrentStatCounter counter : delayedQueueStats.values()) {
            counter.getAndReset();
        }
    }
}
