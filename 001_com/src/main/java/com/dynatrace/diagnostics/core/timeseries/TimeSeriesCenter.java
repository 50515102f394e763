/*
 * Holds one in-memory time series per measure identifier, in a map guarded by a read/write lock.
 * The aggregate methods align each timestamp and drop values older than the validity window. On
 * first use they create the measure's series, provided the size limit allows it, and queries read
 * the series under the read lock. In the timer constructor (unless a system property turns them
 * off), one daemon timer flushes every series on 10-second boundaries and queues those whose flush
 * reports a timeout; a second timer drains that queue each minute, dropping empty series and
 * notifying time-out listeners. The other constructors start no timers, so flushing goes through
 * offlineFlush and time-out handling through offlineTimedOutNotify.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.aggregators.BulkedMeasurementsWrapper;
import com.dynatrace.diagnostics.core.aggregators.DefaultAggregatorManager;
import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureSubscriberInterface;
import com.dynatrace.diagnostics.core.timeseries.inmem.BasicTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.LightweightTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactory;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the live time series per measure. Timer tasks flush the series and
 * remove timed-out measures asynchronously on other threads, so data read
 * across several calls may expire in between.
 */
@Deprecated
public class TimeSeriesCenter extends AbstractTimeSeriesCenter implements TimeSeriesCenterInterface {
	/**
	 * Read once at class load; when true, both timer tasks log each run at info level.
	 */
	private final static boolean debugLogging = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.tsc.debug", "false"));
	/**
	 * Capacity of timedOutQueue; flushAt uses offer, so once 10000 identifiers are pending,
	 * further time-outs are not queued until the queue is drained.
	 */
	private final static int queueCapacity = 10000;
	/**
	 * Both the initial delay and the period of TimedOutMeasuresTask, in milliseconds.
	 */
	private final static long timeoutMillis = 60000;

	/**
	 * Filled by flushAt with identifiers whose series reported a timeout and drained by
	 * processTimedOutMeasures; the same identifier can be queued again by later flushes before a
	 * drain.
	 */
	private final LinkedBlockingQueue<UniqueMeasureIdentifierInterface> timedOutQueue = new LinkedBlockingQueue<UniqueMeasureIdentifierInterface>(queueCapacity);
	private final static Logger log = Logger.getLogger(TimeSeriesCenter.class.getName());

	/**
	 * Guards timeSeriesByMeasure: structural changes take the write lock, and most multi-entry
	 * reads and flushes take the read lock.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Sized for MAX_NR_OF_ALLOWED_MEASURES and given the write lock of the same lock used
	 * throughout this class.
	 */
	private final Map<UniqueMeasureIdentifierInterface, TimeSeries> timeSeriesByMeasure = ReHashableFactory.<UniqueMeasureIdentifierInterface, TimeSeries>createReHashMap((int) DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES, lock.writeLock());


	/**
	 * Set to null by shutdown; never assigned in the constructors that take an explicit last flush
	 * timestamp.
	 */
	private Timer aggregationTimer;
	private final TimeSeriesCenterLimit limit;
	private final Supplier<ServerIncidentFactory> incidentFactorySupplier;
	private final TimestampProvider timestampProvider;
	private final TimeSeriesFactory seriesFactory;
	/**
	 * Wall-clock time of the last max-measures warning, -1 until the first one; only that first
	 * warning also raises an incident.
	 */
	private long lastMaxMeasuresWarning = -1;
	private Timer timeoutTimer;
	/**
	 * Counts values aggregated since the last getAndResetNrOfMeasurements call.
	 */
	private final AtomicInteger measurementCount = new AtomicInteger(0);
	/**
	 * Counts values rejected by isTimestampValid since the last reset; a rejected bulk batch adds
	 * only one.
	 */
	private final AtomicInteger skippedCount = new AtomicInteger(0);
	/**
	 * Counts values stored with the -1 timestamp that alignTimestamp returns when the extended
	 * center is not active.
	 */
	private final AtomicInteger unsetTimestampCount = new AtomicInteger(0);
	/**
	 * Number of stored series whose measure isPathBased2 reports as path based.
	 */
	private final AtomicInteger pathBasedCount = new AtomicInteger(0);
	/**
	 * Counts series inserted by getOrCreateSeries, not values; written only under the write lock,
	 * and volatile so readers see it without locking.
	 */
	private volatile long totalAggregations;
	/**
	 * When false, alignTimestamp rounds up to 10-second boundaries, isTimestampValid accepts
	 * everything and new series are created with the factory flag set to true.
	 */
	private boolean checkValidTimeStamps = true;
	/**
	 * Copy-on-write, so notifyTimedOut can iterate on the timer thread while listeners are added
	 * or removed.
	 */
	private final List<MeasureTimeOutListener> timeOutListeners = new CopyOnWriteArrayList<MeasureTimeOutListener>();

	public TimeSeriesCenter(final TimeSeriesCenterLimit limit, final TimestampProvider timestampProvider, final TimeSeriesFactory seriesFactory,
	 final MeasureSubscriberInterface subscriber, final ServerIncidentFactory incidentFactory) {
		this(limit, timestampProvider, seriesFactory, subscriber, Suppliers.ofInstance(incidentFactory));
	}

	public TimeSeriesCenter(final TimeSeriesCenterLimit limit, final TimestampProvider timestampProvider, final TimeSeriesFactory seriesFactory,
	 final MeasureSubscriberInterface subscriber, final Supplier<ServerIncidentFactory> incidentFactorySupplier) {
		super(subscriber);
		// Both timers run on daemon threads, so they do not keep the JVM alive; they are created
		// even when the tasks are disabled below.
		aggregationTimer = new Timer(TimeSeriesCenterAggregationTask.class.getSimpleName(), true);
		timeoutTimer = new Timer(TimedOutMeasuresTask.class.getSimpleName(), true);
		// The first aggregation run is aligned to the next 10-second wall-clock boundary: at now =
		// 1,000,023,456 ms, diff is 3,456 and the delay 6,544, so runs fall on 1,000,030,000,
		// 1,000,040,000 and so on.
		long aggregationInterval = 10 * 1000;
		long now = TimeProvider.currentTimeMillis();
		long diff = now % aggregationInterval;
		long initialDelay = 10 * 1000 - diff;
		this.incidentFactorySupplier = Objects.requireNonNull(incidentFactorySupplier);
		this.limit = limit;
		this.timestampProvider = timestampProvider;
		this.seriesFactory = seriesFactory;
		// lastFlushTimestamp starts at construction time; each flushAt run moves it forward.
		this.lastFlushTimestamp = now;
		// sizeProvider is already set here: instance field initializers run after super() and
		// before the constructor body, despite its later position in the source.
		this.limit.addSize(sizeProvider);
		boolean addTask = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterAggregationTask", "true"));
		if (addTask) {
			aggregationTimer.scheduleAtFixedRate(new TimeSeriesCenterAggregationTask(), initialDelay, aggregationInterval);
			timeoutTimer.schedule(new TimedOutMeasuresTask(), timeoutMillis, timeoutMillis);
		} else {
			log.info("TimeSeriesCenterTasks are deactivated");
		}
	}

	/**
	 * Lets the shared limit read this center's current series count; registered in every
	 * constructor and unregistered in shutdown.
	 */
	private final TimeSeriesCenterSize sizeProvider = new TimeSeriesCenterSize() {
		@Override
		public long size() {
			return timeSeriesByMeasure.size();
		}
	};

	@Override
	public Map<UniqueMeasureIdentifierInterface, TimeSeries> getTimeSeriesBuffer() {
		return timeSeriesByMeasure;
	}

	/**
	 * Last timestamp passed to flushAt or offlineFlush; volatile because timer threads write it
	 * while callers read it. The -1 initializer runs before each constructor body, which then
	 * overwrites it.
	 */
	volatile long lastFlushTimestamp = -1;

	/**
	 * Creates a center without timer tasks.
	 *
	 * @param lastFlushTimestamp initial last flush timestamp
	 */
	public TimeSeriesCenter(final TimeSeriesCenterLimit limit, final long lastFlushTimestamp, final TimeSeriesFactory seriesFactory, final MeasureSubscriberInterface subscriber, final ServerIncidentFactory incidentFactory) {
		super(subscriber);
		// Timestamp checks are off in both of these constructors, so alignTimestamp rounds up to
		// the next 10-second boundary and no value is rejected as too old; no timers are created,
		// so both timer fields stay null.
		this.checkValidTimeStamps = false;
		this.lastFlushTimestamp = lastFlushTimestamp;
		timestampProvider = new DefaultTimestampProvider();
		this.seriesFactory = seriesFactory;
		this.limit = limit;
		this.incidentFactorySupplier = Suppliers.ofInstance(incidentFactory);
		this.limit.addSize(sizeProvider);
	}

	/**
	 * Same as the previous constructor, but with a caller-supplied timestamp provider for
	 * alignment and latest-record queries.
	 */
	public TimeSeriesCenter(final TimeSeriesCenterLimit limit, final long lastFlushTimestamp, final TimestampProvider timestampProvider, final TimeSeriesFactory seriesFactory, final MeasureSubscriberInterface subscriber, final ServerIncidentFactory incidentFactory) {
		super(subscriber);
		this.checkValidTimeStamps = false;
		this.lastFlushTimestamp = lastFlushTimestamp;
		this.timestampProvider = timestampProvider;
		this.seriesFactory = seriesFactory;
		this.limit = limit;
		this.incidentFactorySupplier = Suppliers.ofInstance(incidentFactory);
		this.limit.addSize(sizeProvider);
	}

	@Override
	public void offlineFlush(final long snapshotTs, final boolean rebuild) {
		// Rounds up to the next 10-second boundary, and an exact boundary moves a full step:
		// 23,456 becomes 30,000 and 20,000 also becomes 30,000.
		long flushTs = snapshotTs + (10 * 1000 - (snapshotTs % (10 * 1000)));
		// A snapshot whose boundary is not past the last flush is ignored unless rebuild forces
		// another flush.
		if (flushTs > lastFlushTimestamp || rebuild) {
			if (log.isLoggable(Level.FINEST)) log.finest("offline flushing at " + new Date(flushTs));
			flushAt(flushTs);
			lastFlushTimestamp = flushTs;
		}
	}

	/**
	 * Returns true when a new series may be stored: either the limit reports not reached, or the
	 * measure is self-monitoring, which keeps self-monitoring series coming in past the limit.
	 * getOrCreateSeries stores the series only on true.
	 */
	private boolean isSeriesSkipped(UniqueMeasureIdentifierInterface qmii) {
		//control number and do not add more than specified
		if (!limit.isReached()) return true;

		// skip special TSC measures
		if (qmii.isSelfMonitoring()) return true;

		return false;
	}

	/**
	 * Non-chartable measures are ignored; otherwise the timestamp is aligned and checked for age,
	 * and the value goes into the measure's series, created if needed. With checks on and a 10,000
	 * ms flush interval, timestamp 23,456 lands in the 20,000 sample.
	 */
	@Override
	public void aggregate(UniqueMeasureIdentifierInterface measure, double value, long timestamp) {
		if (!measure.isTimeSeriesOrChartable()) {
			if (log.isLoggable(Level.FINEST)) log.finest("skipping time series for " + measure.getMeasure());
			return;
		}
		final long ts = alignTimestamp(timestamp);
		if (!isTimestampValid(ts)) {
			// timestamp is outside the validity window
			skippedCount.incrementAndGet();
			return;
		}
		// no timestamp could be assigned
		if (ts == -1) {
			unsetTimestampCount.incrementAndGet();
		}
		TimeSeries ts0 = getOrCreateSeries(measure);
		if (ts0 != null) {
			ts0.aggregate((float) value, ts);
			measurementCount.incrementAndGet();
		}
	}

	/**
	 * Same path as the single-value overload, for a pre-aggregated min/max/count/sum; a count of
	 * zero or less is logged as a warning and dropped without touching skippedCount.
	 */
	@Override
	public void aggregate(UniqueMeasureIdentifierInterface measure, double min, double max, int cnt, double sum, long timestamp) {
		if (!measure.isTimeSeriesOrChartable()) {
			if (log.isLoggable(Level.FINEST)) log.finest("skipping time timestampseries for " + measure.getMeasure());
			return;
		}
		if (cnt > 0) {
			final long ts = alignTimestamp(timestamp);
			if (!isTimestampValid(ts)) {
				// timestamp is outside the validity window
				skippedCount.incrementAndGet();
				return;
			}
			// no timestamp could be assigned
			if (ts == -1) {
				unsetTimestampCount.incrementAndGet();
			}
			TimeSeries ts0 = getOrCreateSeries(measure);
			if (ts0 != null) {
				ts0.aggregate((float) min, (float) max, cnt, (float) sum, ts);
				measurementCount.incrementAndGet();
			}
		} else {
			log.log(Level.WARNING, "aggregation of measurement with count=0 not allowed (systemId='" + measure.getSystemId() + "', measure='" + measure.getMeasureReference().getKeyId() + "')");
		}
	}

	/**
	 * Decrements the path-based counter only when a series was actually removed, so removing an
	 * unknown measure leaves it unchanged.
	 */
	@Override
	public void remove(UniqueMeasureIdentifierInterface measure) {
		lock.writeLock().lock();
		try {
			if (timeSeriesByMeasure.remove(measure) != null) {
				if (isPathBased2(measure)) pathBasedCount.getAndDecrement();
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface measure) {
		return getLatestStatisticalRecord(measure, timestampProvider.getCurrentTimestamp());
	}


	/**
	 * Only the map lookup holds the read lock; the interval value is read from the series after
	 * unlocking. Returns null when the measure has no series.
	 */
	@Override
	public StatisticalRecord getLatestStatisticalRecord(final UniqueMeasureIdentifierInterface measure, long timestamp) {
		TimeSeries ts = null;
		lock.readLock().lock();
		try {
			ts = timeSeriesByMeasure.get(measure);
		} finally {
			lock.readLock().unlock();
		}
		if (ts == null) return null;
		return ts.getLatestIntervalValue(timestamp);
	}

	/**
	 * Appends one entry per measure in list order, null where no series exists, so target lines up
	 * with measures when passed in empty; the current timestamp is read again for each measure.
	 */
	@Override
	public void getAllLatestStatisticalRecords(final List<UniqueMeasureIdentifierInterface> measures, List<StatisticalRecord> target) {
		lock.readLock().lock();
		try {
			final int n = measures.size();
			for (int i = 0; i < n; i++) {
				final UniqueMeasureIdentifierInterface umii = measures.get(i);
				TimeSeries ts = timeSeriesByMeasure.get(umii);
				if (ts == null)
					target.add(null);
				else
					target.add(ts.getLatestIntervalValue(timestampProvider.getCurrentTimestamp()));
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Unlike getLatestStatisticalRecord, takes no time and asks the series for its latest non-null
	 * value.
	 */
	@Override
	public StatisticalRecord getLatestStatisticalRecordNew(final UniqueMeasureIdentifierInterface measure) {
		TimeSeries ts = null;
		lock.readLock().lock();
		try {
			ts = timeSeriesByMeasure.get(measure);
		} finally {
			lock.readLock().unlock();
		}
		if (ts == null) return null;
		return ts.getLatestNotNullValue();
	}

	/**
	 * Measures without a series are left out of the map rather than mapped to empty sequences;
	 * filtering runs while the read lock is held.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(final List<UniqueMeasureIdentifierInterface> measures, final long startTime, final long endTime,
	 final StatisticalRecordFilterInterface f) {
		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> map = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>(measures.size());
		lock.readLock().lock();
		try {
			final int l = measures.size();
			for (int i = 0; i < l; i++) {
				final UniqueMeasureIdentifierInterface measure = measures.get(i);
				final TimeSeries ts = timeSeriesByMeasure.get(measure);
				if (ts != null) {
					final List<StatisticalRecord> filtered = StatisticalRecordFilterUtil.getFilteredFromTimeSeries(ts, startTime, endTime, f, measure);
					StatisticalRecordSequence srs = new DefaultStatisticalRecordSequence(filtered);
					map.put(measure, srs);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return map;

	}

	/**
	 * Flattens the in-range records of the given measures into one list, each tagged with its
	 * measure, keeping measure order.
	 */
	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(final List<UniqueMeasureIdentifierInterface> measures, final long startts, final long endts) {
		List<AssignedStatisticalRecord> result = new ArrayList<AssignedStatisticalRecord>();
		lock.readLock().lock();
		try {
			final int l = measures.size();
			for (int i = 0; i < l; i++) {
				final UniqueMeasureIdentifierInterface measure = measures.get(i);
				final LightweightTimeSeries ts = timeSeriesByMeasure.get(measure);
				if (ts != null) {
					Iterable<StatisticalRecord> iterbale = ts.get(startts, endts);
					for (StatisticalRecord rec : iterbale) {
						AssignedStatisticalRecord as = new AssignedStatisticalRecord(measure, rec);
						result.add(as);
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return result;
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(long startts, long endts) {
		List<AssignedStatisticalRecord> result = new ArrayList<AssignedStatisticalRecord>();
		List<UniqueMeasureIdentifierInterface> measures = new ArrayList<UniqueMeasureIdentifierInterface>();
		lock.readLock().lock();
		try {
			if (timeSeriesByMeasure.keySet() == null || timeSeriesByMeasure.isEmpty()) return result;
			measures.addAll(timeSeriesByMeasure.keySet());
			final int l = measures.size();
			for (int i = 0; i < l; i++) {
				final UniqueMeasureIdentifierInterface measure = measures.get(i);
				final LightweightTimeSeries ts = timeSeriesByMeasure.get(measure);
				if (ts != null) {
					List<StatisticalRecord> iterbale = ts.get(startts, endts);
					int s = iterbale.size();
					for (int j = 0; j < s; j++) {
						StatisticalRecord rec = iterbale.get(j);
						AssignedStatisticalRecord as = new AssignedStatisticalRecord(measure, rec);
						result.add(as);
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return result;
	}

	/**
	 * Hands this center, the measures and the range to AssignedStatisticalRecordIterable.
	 */
	@Override
	public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(final List<UniqueMeasureIdentifierInterface> measures, final long startts, final long endts) {
		return new AssignedStatisticalRecordIterable(this, measures, startts, endts);
	}

	/**
	 * Timers are cancelled and nulled so a second call skips them, and purge drops cancelled
	 * tasks; a task already running may finish after this returns. The limit then stops counting
	 * this center and the map is emptied.
	 */
	@Override
	public void shutdown() {
		if (aggregationTimer != null) {
			aggregationTimer.cancel();
			aggregationTimer.purge();
			aggregationTimer = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
		if (limit != null) {
			limit.removeSize(sizeProvider);
		}
		clear();
	}

	/**
	 * Empties the map and resets the path-based counter under one write-lock hold, so the two stay
	 * consistent.
	 */
	@Override
	public void clear() {
		lock.writeLock().lock();
		try {
			timeSeriesByMeasure.clear();
			pathBasedCount.set(0);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public long getLastFlushTimestamp() {
		return lastFlushTimestamp;
	}

	/**
	 * Flushes each series under the read lock, so series creation waits while this runs. Series
	 * whose flush returns false are only queued here: removing them needs the write lock, which
	 * cannot be taken while this thread holds the read lock. afterFlush runs after the lock is
	 * released.
	 */
	private void flushAt(final long timestamp) {
		lastFlushTimestamp = timestamp;

		lock.readLock().lock();
		try {
			for (Map.Entry<UniqueMeasureIdentifierInterface, TimeSeries> entry : timeSeriesByMeasure.entrySet()) {
				if (entry == null) continue;
				UniqueMeasureIdentifierInterface tsKey = entry.getKey();
				if (tsKey != null && entry.getValue() != null) {
					if (!entry.getValue().flush(timestamp)) {
						// offer does not block; when the queue is full the identifier is simply
						// not queued on this flush.
						timedOutQueue.offer(tsKey);
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		afterFlush();
	}

	/**
	 * Drains the queue one identifier at a time, taking the write lock per entry so aggregation
	 * can interleave. The returned total counts only series that had no values and were dropped.
	 * Each polled identifier whose reference is not dynamic goes to the listeners, outside the
	 * lock, whether or not its series was dropped.
	 */
	private int processTimedOutMeasures() {
		int removed = 0;
		// Another thread may drain between isEmpty and poll; the null checks below cover an empty
		// poll.
		while (!timedOutQueue.isEmpty()) {
			UniqueMeasureIdentifierInterface umii = timedOutQueue.poll();
			lock.writeLock().lock();
			try {
				if (umii != null) {
					TimeSeries ts = timeSeriesByMeasure.remove(umii);
					if (ts != null) {
						// series that still hold values are put back
						if (ts.hasValues()) {
							// Removal and re-insert happen in one write-lock hold; a series that
							// still has values stays mapped and touches neither the total nor the
							// path-based counter.
							timeSeriesByMeasure.put(umii, ts);
						} else {
							removed++;
							if (isPathBased2(umii)) pathBasedCount.getAndDecrement();
						}
					}
				}
			} finally {
				lock.writeLock().unlock();
			}
			if (umii != null) {
				MeasureReferenceInterface mri = umii.getMeasureReference();
				// Dynamic-config measures skip listener notification, though their empty series
				// are dropped like any other.
				if (mri != null && (mri.isDynamicConfig() || mri.isDynamicMonitorConfig())) {
					continue; // dynamic measures are not reported as timed out
				}
				notifyTimedOut(umii);
			}
		}
		return removed;
	}

	/**
	 * Each listener runs in its own try block, so an exception from one is logged and the rest are
	 * still notified.
	 */
	private void notifyTimedOut(UniqueMeasureIdentifierInterface umii) {
		for (MeasureTimeOutListener mtol : timeOutListeners) {
			try {
				mtol.measureTimedOut(umii);
			} catch (Exception exc) {
				if (log.isLoggable(Level.WARNING))
					log.log(Level.WARNING, "error while notifying about timed-out measures on listener " + mtol, exc);
			}
		}
	}

	/**
	 * flush listener
	 */
	protected void afterFlush() {
	}

	/**
	 * Checks for several cases if measure is path bases.
	 *
	 * @param measure the measure to check
	 * @return true if path based is selected
	 */
	private boolean isPathBased2(UniqueMeasureIdentifierInterface measure) {
		if (measure == null || measure.getMeasure() == null) return false;
		// For an error detection measure, path-based status comes from the metric group of its
		// source measure; a null anywhere along either chain yields false.
		if (measure.getMeasure().getMeasureType().equals(MeasureType.ErrorDetectionMeasure)) {
			ErrorDetectionMeasure edm = (ErrorDetectionMeasure) measure.getMeasure();
			MeasureReferenceInterface sourcereference = edm.getSourceMeasureReference();
			if (sourcereference != null && sourcereference.getMeasure() != null && sourcereference.getMeasure().getMetricReference() != null && sourcereference.getMeasure().getMetricReference().getMetricGroupReference() != null) {
				return sourcereference.getMeasure().getMetricReference().getMetricGroupReference().isPathBased();
			} else {
				return false; //unknown
			}
		} else if (measure.getMeasure() != null && measure.getMeasure().getMetricReference() != null && measure.getMeasure().getMetricReference().getMetricGroupReference() != null) {
			return measure.getMeasure().getMetricReference().getMetricGroupReference().isPathBased();
		} else {
			return false; //unknown
		}
	}

	/**
	 * Checks the map without the lock first, then re-checks under the write lock before creating,
	 * so two threads racing on a new measure do not both insert. The max-measures warning is
	 * logged at most once per ten minutes, and the incident is raised only for the very first
	 * warning.
	 */
	private TimeSeries getOrCreateSeries(final UniqueMeasureIdentifierInterface measure) {
		boolean alarmSent = false;
		TimeSeries ts = timeSeriesByMeasure.get(measure);
		if (ts == null) {
			lock.writeLock().lock();
			try {
				ts = timeSeriesByMeasure.get(measure);
				if (ts == null) {
					// The new series starts at the current flush boundary; the flag passed is true
					// when timestamp checks are off.
					ts = seriesFactory.createTimeSeries(currentFlushTimestamp(), !checkValidTimeStamps);
					//control number, but always add the selfmeasures
					if (isSeriesSkipped(measure)) {
						if (handleAutoSubscription(measure)) {
							LightweightTimeSeries last = timeSeriesByMeasure.put(measure, ts);
							// Counts the series as path based only when nothing was mapped before,
							// so a replacement is not counted twice.
							if (last == null && isPathBased2(measure)) pathBasedCount.getAndIncrement();
							totalAggregations++;
						}
					} else {
						if (log.isLoggable(Level.WARNING)) {
							long now = System.currentTimeMillis();
							// The first warning logs at once; later ones need ten minutes since
							// the last: warned at t, an overflow at t plus 9 minutes stays silent
							// and one at t plus 11 minutes logs.
							if (lastMaxMeasuresWarning < 0 || lastMaxMeasuresWarning + TimeUnit.MINUTES.toMillis(10) < now) {
								log.warning("Maximum number (" + DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES + ") of measures in TimeSeriesCenter reached");
								if (lastMaxMeasuresWarning < 0) {
									alarmSent = true;
								}
								lastMaxMeasuresWarning = now;
							}
						}
					}
				}
			} finally {
				lock.writeLock().unlock();
				// Runs in finally after unlocking, so incident creation never holds the write
				// lock.
				if (alarmSent && incidentFactorySupplier.get() != null) {
					incidentFactorySupplier.get().createTSCMaxNumberOfMeasuresReachedIncident();
				}
			}
		}
		return ts;
	}

	/**
	 * Runs every 10 seconds on the aggregation timer and flushes at the current flush boundary.
	 * Exceptions are caught because one escaping run would end the Timer's thread and cancel all
	 * later runs.
	 */
	private class TimeSeriesCenterAggregationTask extends TimerTask {
		@Override
		public void run() {
			CpuSelfMonitoring.registerThread("Repository");
			try {
				if (debugLogging) log.info("run TimeSeriesCenterAggregationTask");
				flushAt(currentFlushTimestamp());
			} catch (Exception exc) {
				log.log(Level.WARNING, "Failed to run TimeSeriesCenterAggregationTask", exc);
			}
		}
	}

	/**
	 * Runs every minute on the timeout timer to drain the timed-out queue, catching exceptions for
	 * the same reason and timing the pass when debug logging is on.
	 */
	private class TimedOutMeasuresTask extends TimerTask {
		@Override
		public void run() {
			CpuSelfMonitoring.registerThread("Repository");
			try {
				if (debugLogging) log.info("run TimedOutMeasuresTask");
				long now = TimeProvider.currentTimeMillis();
				int removed = processTimedOutMeasures();
				if (debugLogging)
					log.info("processed " + removed + " timed out measures ... " + (TimeProvider.currentTimeMillis() - now) + " ms.");
			} catch (Exception exc) {
				log.log(Level.WARNING, "Failed to run TimedOutMeasuresTask", exc);
			}
		}
	}

	/**
	 * Removes every series whose system id equals systemId, through the key-set iterator, and
	 * adjusts the path-based counter per removed entry; identifiers with a null system id are
	 * kept.
	 */
	@Override
	public void clear(String systemId) {
		lock.writeLock().lock();
		try {
			if (timeSeriesByMeasure.keySet() == null || timeSeriesByMeasure.isEmpty()) return;
			Iterator<UniqueMeasureIdentifierInterface> it = timeSeriesByMeasure.keySet().iterator();
			if (it == null) return;
			while (it.hasNext()) {
				UniqueMeasureIdentifierInterface umii = it.next();
				if (umii.getSystemId() != null && umii.getSystemId().equals(systemId)) {
					it.remove();
					if (isPathBased2(umii)) pathBasedCount.getAndDecrement();
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Resolves the relative timeframe against one current timestamp, then narrows the reported
	 * start to the earliest start among non-empty sequences. Example: endTime 100,000 with
	 * sequences starting at 60,000 and 80,000 gives 60,000 to 100,000; with no non-empty sequence
	 * it is 100,000 to 100,000.
	 */
	@Override
	public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(final List<UniqueMeasureIdentifierInterface> measures, final LocationIndependentTimeframe ltf,
	 final ChartResolution resolution, final StatisticalRecordFilterInterface f) {
		final long now = timestampProvider.getCurrentTimestamp();
		final long startTime = ltf.getStartTime(now);
		final long endTime = ltf.getEndTime(now);

		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequences = getTimeSeriesRecordSequences(measures, startTime, endTime, f);
		long sequenceStartTime = endTime;
		Set<Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>> setoEntryEntry = sequences.entrySet();
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequenceEntry : setoEntryEntry) {
			if (sequenceEntry.getValue().size() > 0) {
				// there's one measurement for this measure -> need to round the start time
				sequenceStartTime = Math.min(sequenceStartTime, sequenceEntry.getValue().getStartTime());
			}
		}
		// if no sequenceStartDate could be determined, assume startDate to be equal to endDate ...
		if (sequenceStartTime < 0) {
			sequenceStartTime = endTime;
		}

		final Timeframe tf = new Timeframe(sequenceStartTime, endTime);

		return new TimeSeriesRecordProviderQueryResult(tf, now, sequences);
	}

	/**
	 * The resolution is ignored; this delegates to the filter-based overload.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(final List<UniqueMeasureIdentifierInterface> measures, final long startTime,
	 final long endTime, final ChartResolution resolution, final StatisticalRecordFilterInterface f) {
		return getTimeSeriesRecordSequences(measures, startTime, endTime, f);
	}

	/**
	 * Reads the clock once so every measure is evaluated at the same time; measures without a
	 * current record are left out, and the others map to a one-element sequence.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(final List<UniqueMeasureIdentifierInterface> measures) {
		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> map = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>();
		final long timestamp = timestampProvider.getCurrentTimestamp();
		final int l = measures.size();
		for (int i = 0; i < l; i++) {
			final UniqueMeasureIdentifierInterface measure = measures.get(i);
			final StatisticalRecord v = getLatestStatisticalRecord(measure, timestamp);
			if (v != null) {
				DefaultStatisticalRecordSequence seq = new DefaultStatisticalRecordSequence(1);
				seq.add(v, false);
				map.put(measure, seq);
			}
		}
		return map;
	}

	@Override
	public long getTotalAggregationsCount() {
		return totalAggregations;
	}

	@Override
	public int getAndResetNrOfMeasurements() {
		return measurementCount.getAndSet(0);
	}

	@Override
	public int getAndResetNrOfSkippedMeasurements() {
		return skippedCount.getAndSet(0);
	}

	@Override
	public long getNrOfAggregatorMeasures() {
		return timeSeriesByMeasure.size();
	}

	@Override
	public long getNrOfPathBasedMeasures() {
		return pathBasedCount.get();
	}

	/**
	 * Size and counter are read separately without the lock, so the difference can be briefly off
	 * while series are added or removed.
	 */
	@Override
	public long getNrOfNotPathBasedMeasures() {
		return timeSeriesByMeasure.size() - pathBasedCount.get();
	}

	@Override
	public void addMeasureTimeOutListener(MeasureTimeOutListener mtol) {
		timeOutListeners.add(mtol);
	}

	@Override
	public boolean removeMeasureTimeOutListener(MeasureTimeOutListener mtol) {
		return timeOutListeners.remove(mtol);
	}

	/**
	 * Dispatches on the exact runtime class, so a value whose class is not exactly Double,
	 * StatCounter or ExtendedStatCounter2 is ignored, subclasses included. ExtendedStatCounter2
	 * values are dropped when their transaction config reports the split limit exceeded.
	 */
	@Override
	public void aggregateStatisticalObject(final UniqueMeasureIdentifierInterface measure, final Object value, final long timestamp) {
		if (value == null) return;
		if (value.getClass() == Double.class) {
			Double d = (Double) value;
			aggregate(measure, d.doubleValue(), timestamp);
		} else if (value.getClass() == StatCounter.class) {
			StatCounter sc = (StatCounter) value;
			aggregate(measure, sc.getMin(), sc.getMax(), sc.getCount(), sc.getSum(), timestamp);
		} else if (value.getClass() == ExtendedStatCounter2.class) {
			ExtendedStatCounter2 extended = (ExtendedStatCounter2) value;
			if (extended.getConfigReference() != null && extended.getConfigReference().getDataObjectReadOnly() != null) {
				TransactionConfigInterface tc = extended.getConfigReference().getDataObjectReadOnly();
				if (tc.isSplitLimitExeeded()) {
					//do not aggregate if the split limit is exceeded
					return;
				}
			}

			aggregate(measure, extended.getMin(), extended.getMax(), extended.getCount(), extended.getSum(), timestamp);
		}
	}

	/**
	 * The profile lifecycle callbacks here and below, and finishAggregation, do nothing in this
	 * center.
	 */
	@Override
	public void systemProfileRemoved(ApplicationConfig sp) {
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig sp) {
	}

	@Override
	public void systemProfileActivated(ApplicationConfig sp) {
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig sp) {
	}

	@Override
	public void systemProfileRenamed(String arg0, ApplicationConfig arg1) {
	}

	@Override
	public void systemProfileChanged(ApplicationConfig arg0, ApplicationConfig arg1) {
	}

	@Override
	public void finishAggregation(String triggerName, String targetTriggerName, int triggerCount, long aggregationTime, String systemProfileId, String singleMeasureName) {
	}

	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTime, long entTime) {
		return getTimeSeriesRecordSequences(startTime, entTime, null);
	}

	/**
	 * A null predicate accepts every measure; each accepted series contributes its records
	 * aggregated over start to end, tagged with its key, all under the read lock.
	 */
	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long start, long end, Predicate<UniqueMeasureIdentifierInterface> p) {
		List<UMIStatisticalRecord> result = new ArrayList<UMIStatisticalRecord>();
		lock.readLock().lock();
		try {
			Set<Map.Entry<UniqueMeasureIdentifierInterface, TimeSeries>> setoEntryEntry = timeSeriesByMeasure.entrySet();
			for(Map.Entry<UniqueMeasureIdentifierInterface, TimeSeries> entry : setoEntryEntry) {
				if (p != null && !p.eval(entry.getKey())) continue;
				TimeSeries series = entry.getValue();
				if (series != null) {
					Collection<UMIStatisticalRecord> collection = series.getAggregated(start, end,entry.getKey());
					if (collection != null && !collection.isEmpty()) {
						result.addAll(collection);
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return result;
	}

	/**
	 * Unlike the latest-record lookups, the aggregation itself also runs under the read lock.
	 * Returns null for an unknown measure.
	 */
	@Override
	public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface umii, long start, long end) {
		lock.readLock().lock();
		try {
			TimeSeries series = timeSeriesByMeasure.get(umii);
			if (series == null) {
				return null;
			}
			return series.getSingleAggregated(start, end);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Affects later alignment, validation and series creation only; series already stored are not
	 * recreated.
	 */
	public void setCheckValidTimeStamps(boolean check) {
		this.checkValidTimeStamps = check;
	}

	/**
	 * Two modes. With checks off, negative timestamps take the current time floored to the flush
	 * interval, and others round up to the next 10-second boundary (23,456 to 30,000). With checks
	 * on, -1 comes back unless the extended center is active; otherwise non-positive timestamps
	 * take the current floored time, and others are floored (23,456 to 20,000 with a 10,000
	 * interval).
	 */
	private long alignTimestamp(long ts) {
		long timeSeriesSampleInterval = seriesFactory.getFlushInterval();
		if (!checkValidTimeStamps) {
			if (ts < 0) {
				return ((timestampProvider.getCurrentTimestamp() / timeSeriesSampleInterval) * timeSeriesSampleInterval);
			}
			final long off = (10 * 1000 - (ts % (10 * 1000)));
			return ts + off;
		}
		if (!TimeSeriesCenterFactory.isTimeSeriesCenterExt()) {
			return -1;
		}
		if (ts <= 0) {
			return ((timestampProvider.getCurrentTimestamp() / timeSeriesSampleInterval) * timeSeriesSampleInterval);
		}
		return ((ts / timeSeriesSampleInterval) * timeSeriesSampleInterval);
	}

	/**
	 * Current provider time floored to the factory's flush interval; used both as the start of new
	 * series and as the flush target of the timer task.
	 */
	private long currentFlushTimestamp() {
		long timeSeriesSampleInterval = seriesFactory.getFlushInterval();
		return ((timestampProvider.getCurrentTimestamp() / timeSeriesSampleInterval) * timeSeriesSampleInterval);
	}

	/**
	 * Rejects only timestamps older than now minus the validity window; future timestamps and the
	 * -1 marker pass, and with checks off everything passes.
	 */
	private boolean isTimestampValid(long ts) {
		if (!checkValidTimeStamps) {
			return true;
		}
		if (ts == -1) {
			return true;
		}
		long now = timestampProvider.getCurrentTimestamp();
		if (ts < (now - getValidityMillis(now))) {
			return false;
		}
		return true;
	}

	/**
	 * Cumulative count; unlike the measurement and skipped counters, no method here resets it.
	 */
	public int getUnsetTimestamps() {
		return unsetTimestampCount.get();
	}

	//only for offlining module
	public void offlineTimedOutNotify() {
		processTimedOutMeasures();
	}

	/**
	 * Ignores its argument and returns the fixed validity constant.
	 */
	private long getValidityMillis(long ts) {
		return BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;
	}

	/**
	 * Aligns the timestamp once for the whole batch. An entry is skipped when it is null, has no
	 * count, is not chartable, is a GroupingUniqueMeasureIdentifier, or gets a negative
	 * statCounter2Measurement result. If the shared timestamp is too old, the method returns at
	 * the first entry that qualifies, so the rest of the batch is dropped and skippedCount rises
	 * by one.
	 */
	@Override
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> list, long timestamp) {
		float sum, min, max;
		long ts = alignTimestamp(timestamp);
		int cnt;
		final int n = list.size();
		for (int i = 0; i < n; i++) {
			final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = list.get(i);
			final UniqueMeasureIdentifierInterface measure = entry.getKey();
			final StatCounter value = entry.getValue();
			if (value == null) {
				continue;
			}
			if (value.getCount() <= 0) {
				continue;
			}
			if (!measure.isTimeSeriesOrChartable()) {
				continue;
			}
			if (measure.getClass() == GroupingUniqueMeasureIdentifier.class) {
				continue;
			}
			double avg = RealtimeUtils.statCounter2Measurement(measure, value);
			if (avg < 0) {
				continue;
			}
			min = (float) value.getMin();
			max = (float) value.getMax();
			sum = (float) value.getSum();
			cnt = value.getCount();
			if (cnt > 0) {
				if (!isTimestampValid(ts)) {
					// timestamp is outside the validity window
					skippedCount.incrementAndGet();
					return;
				}
				// no timestamp could be assigned
				if (ts == -1) {
					unsetTimestampCount.incrementAndGet();
				}
				TimeSeries ts0 = getOrCreateSeries(measure);
				if (ts0 != null) {
					ts0.aggregate(min, max, cnt, sum, ts);
					measurementCount.incrementAndGet();
				}
			} else {
				log.log(Level.WARNING, "aggregation of measurement with count=0 not allowed (systemId='" + measure.getSystemId() + "', measure='" + measure.getMeasureReference().getKeyId() + "')");
			}
		}
	}

	/**
	 * This center keeps no bulk queue and returns null.
	 */
	@Override
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		return null;
	}

	/**
	 * Copies the samples of each timeframe into a new series with the same max sample number and
	 * resolution; the map lookup here takes no lock.
	 */
	@Override
	public BasicTimeSeries getTimeSeries(final UniqueMeasureIdentifierInterface measure, final Collection<LocationIndependentTimeframe> timeframes) {
		TimeSeries ts = timeSeriesByMeasure.get(measure);
		if (ts == null) return null;
		BasicTimeSeries newts = new BasicTimeSeries(ts.getMaxSampleNo(), ts.getResolution());
		for (LocationIndependentTimeframe ltp : timeframes) {
			newts.addAll(ts.getSamples(ltp.getStartTime(), ltp.getEndTime()));
		}
		return newts;
	}

	/**
	 * Per-thread hand-off between prepareRename and finalizeRename, so both must run on the same
	 * thread.
	 */
	private static final ThreadLocal<Map<UniqueMeasureIdentifierInterface, TimeSeries>> renameBackup = new ThreadLocal<Map<UniqueMeasureIdentifierInterface, TimeSeries>>();

	/**
	 * Takes the series of the given identifiers out of the map and parks them for this thread;
	 * until finalizeRename they are absent, so aggregation for them in the meantime may create
	 * fresh series. A second call before finalizeRename replaces the parked map.
	 */
	@Override
	public void prepareRename(final Collection<UniqueMeasureIdentifierInterface> umis) {
		Map<UniqueMeasureIdentifierInterface, TimeSeries> timeSeries = new HashMap<UniqueMeasureIdentifierInterface, TimeSeries>();
		lock.writeLock().lock();
		try {
			for (UniqueMeasureIdentifierInterface umii : umis) {
				TimeSeries ts = timeSeriesByMeasure.remove(umii);
				if (ts != null) {
					timeSeries.put(umii, ts);
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
		renameBackup.set(timeSeries);
	}

	/**
	 * The parked map is cleared from the thread in every case, including when nothing was parked.
	 */
	@Override
	public void finalizeRename(final Collection<UniqueMeasureIdentifierInterface> umis) {
		Map<UniqueMeasureIdentifierInterface, TimeSeries> timeSeries = renameBackup.get();
		if (timeSeries != null) {
			lock.writeLock().lock();
			try {
				// Restores the series under the identifiers they had when prepareRename removed
				// them; a series created meanwhile under such an identifier is replaced.
				for (Map.Entry<UniqueMeasureIdentifierInterface, TimeSeries> entry : timeSeries.entrySet()) {
					if (timeSeriesByMeasure.put(entry.getKey(), entry.getValue()) != null && isPathBased2(entry.getKey())) pathBasedCount.getAndDecrement();
				}
			} finally {
				lock.writeLock().unlock();
			}
		}
		renameBackup.remove();
	}

	@Override
	public boolean isLimitReached() {
		return limit.isReached();
	}


}
