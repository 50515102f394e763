/*
 * Keeps one in-memory time series per measure identifier in a single concurrent map, and serves
 * both writes and reads from it. Incoming values arrive as single values, min/max/count/sum
 * tuples, stat counter objects or bulked batches. Each is aligned down to the flush interval of
 * the series factory, dropped when older than the validity window, and folded into the series for
 * its identifier, which is created and registered on first use. Registration is bounded by a
 * shared limit that reads the map size through a size provider; the limit lets self-monitoring
 * identifiers past it and, on refusal, hands back a series that is not stored. Newly registered
 * identifiers go to a timeout helper, which also answers flush calls and is run by several read
 * and bulk-write paths. prepareRename and finalizeRename must be called as a pair on the same
 * thread.
 */
package com.dynatrace.diagnostics.core.timeseries;

import static com.dynatrace.diagnostics.sdk.resources.BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.WARNING;

import com.dynatrace.diagnostics.core.aggregators.BulkedMeasurementsWrapper;
import com.dynatrace.diagnostics.core.aggregators.DefaultAggregatorManager;
import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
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
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each public read works directly on the live map, so a reader may see a series that is still
 * receiving values from other threads.
 */
public class TimeSeriesCenter2 extends AbstractTimeSeriesCenter implements ConcurrentTimeSeriesCenterAccesssor {

	private static final Logger logger = LoggerFactory.make();
	/**
	 * Configured to consider ten messages over a ten-minute interval for levels up to WARNING; it
	 * carries the limit-reached warning, which could otherwise be emitted for every refused value.
	 */
	private static final ThrottlingLogger throttlingLogger = ThrottlingLogger.useLoggerOfThisClass()
			.consideredMessages(10)
			.throttleInterval(10, TimeUnit.MINUTES)
			.throttleUpToLevel(Level.WARNING)
			.create();
	/**
	 * Logs only when the named debug flag is active; used when the booking of a series is refused.
	 */
	private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass()
			.logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.tsc.debug");

	/**
	 * Holds one series per identifier; every write, read and count in this class goes through this
	 * map, and its size is what the limit sees.
	 */
	private final ConcurrentMap<UniqueMeasureIdentifierInterface, TimeSeries> timeSeriesBuffer = ReHashableFactory.createConcurrentReHashMap();
	private final TimestampProvider timestampProvider;
	private final TimeSeriesFactory timeSeriesFactory;
	/** Number of arrived measures (for incoming measures during one flush or persist interval). */
	private final AtomicInteger nrOfMeasurements = new AtomicInteger(0);
	/** Number of dropped measures (for incoming measures during one flush or persist interval). */
	private final AtomicInteger nrOfSkippedMeasurements = new AtomicInteger(0);
	/**
	 * Counts stored series whose metric group is path based. It is kept in step with the map on
	 * register, remove, removeTimeSeries, clear and finalizeRename, and used to derive the
	 * not-path-based count.
	 */
	private final AtomicInteger nrOfPathBasedMeasures = new AtomicInteger(0);
	/**
	 * Incremented once for each series actually registered, not for each value, and never reset or
	 * decremented here.
	 */
	private final AtomicLong totalAggregationsCount = new AtomicLong(0);

	/**
	 * Tracks registered identifiers for timeouts and answers the flush calls; its notifications
	 * run on its own single-thread executor.
	 */
	private final MeasureTimeOuter measureTimeOuter;
	private final TimeSeriesCenterLimit limit; // link to the limit to report new size

	/**
	 * Registers a size provider with the limit, so the limit reads this center's current map size
	 * whenever it judges whether it is reached.
	 */
	TimeSeriesCenter2(final TimeSeriesCenterLimit limit, final TimestampProvider timestampProvider, final TimeSeriesFactory timeSeriesFactory, final MeasureSubscriberInterface subscriber) {
		super(subscriber);
		this.limit = limit;
		this.timestampProvider = timestampProvider;
		this.timeSeriesFactory = timeSeriesFactory;
		// The timeout helper gets this center as its owner and a named single-thread executor with
		// a 300-second timeout.
		this.measureTimeOuter = new MeasureTimeOuter(timestampProvider,
				this,
				ExecutorServiceFactory.newSingleThreadExecutorWithTimeout("Measure-Timeout-Notifier", 300, TimeUnit.SECONDS));
		limit.addSize(createSizeProvider(this));
	}

	/**
	 * Captures the center explicitly; the provider reports the live map size each time it is
	 * asked, for example 0 right after construction.
	 */
	private static TimeSeriesCenterSize createSizeProvider(final TimeSeriesCenter2 tsc) {
		return new TimeSeriesCenterSize() {
			@Override
			public long size() {
				return tsc.timeSeriesBuffer.size();
			}
		};
	}

	@Override
	public boolean isLimitReached() {
		return limit.isReached();
	}

	/**
	 * Returns the live concurrent map, not a copy; changes made through it bypass the path-based
	 * counter and the timeout helper.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, TimeSeries> getTimeSeriesBuffer() {
		return this.timeSeriesBuffer;
	}

	/**
	 * Flushing is delegated entirely to the timeout helper, which also holds the last flush
	 * timestamp.
	 */
	@Override
	public void offlineFlush(long currentTimestamp, boolean reachedTimeTriggerPoint) {
		this.measureTimeOuter.offlineFlush(currentTimestamp, reachedTimeTriggerPoint);
	}


	/**
	 * Returns true while the limit is not reached; once it is, only self-monitoring identifiers
	 * still get through.
	 */
	private boolean isWithinLimit(final UniqueMeasureIdentifierInterface umii) {
		if (!this.limit.isReached()) {
			return true;
		}
		if (umii.isSelfMonitoring()) {
			return true;
		}
		return false;
	}

	@Override
	public void aggregate(final UniqueMeasureIdentifierInterface umii, final double value, final long timestamp) {
		// Identifiers that are neither time series nor chartable are ignored without being counted
		// as arrived or skipped.
		if (!umii.isTimeSeriesOrChartable()) {
			if (logger.isLoggable(FINEST)) {
				logger.finest("skipping time series for " + umii.getMeasure());
			}
			return;
		}

		// Example: with a flush interval of 10000 and a timestamp of 123456, the value is stored
		// at 120000. A timestamp of zero or below is replaced by the current time, aligned the
		// same way.
		final long aggregationTimestamp = alignToFlushInterval(timestamp);
		// The check uses the aligned timestamp, so a value just inside the validity window can
		// fall outside it after rounding down and be skipped.
		if (!isWithinValidity(aggregationTimestamp)) {
			this.nrOfSkippedMeasurements.incrementAndGet();
			return;
		}

		// Over the limit this may be a series that is not in the map; the value then goes into
		// that series and is not kept, yet it still counts as an arrived measurement.
		TimeSeries timeSeries = getOrCreateTimeSeries(umii);
		if (timeSeries != null) {
			timeSeries.aggregate((float) value, aggregationTimestamp);
			this.nrOfMeasurements.incrementAndGet();
		}
	}

	@Override
	public void aggregate(final UniqueMeasureIdentifierInterface umii, final double min, final double max, final int count, final double sum, final long timestamp) {
		if (!umii.isTimeSeriesOrChartable()) {
			if (logger.isLoggable(FINEST)) {
				logger.finest("skipping time timestampseries for " + umii.getMeasure());
			}
			return;
		}

		// Tuples with a count of zero or less are rejected with a warning and counted as neither
		// arrived nor skipped.
		if (count > 0) {
			final long aggregationTimestamp = alignToFlushInterval(timestamp);
			if (!isWithinValidity(aggregationTimestamp)) {
				this.nrOfSkippedMeasurements.incrementAndGet();
				return;
			}

			TimeSeries timeSeries = getOrCreateTimeSeries(umii);
			if (timeSeries != null) {
				// Values are narrowed to float, the type the series aggregates.
				timeSeries.aggregate((float) min, (float) max, count, (float) sum, aggregationTimestamp);
				this.nrOfMeasurements.incrementAndGet();
			}
		} else {
			logger.log(WARNING, "aggregation of measurement with count=0 not allowed (systemId='" + umii.getSystemId() + "', measure='" + umii.getMeasureReference().getKeyId() + "')");
		}
	}

	@Override
	public void remove(final UniqueMeasureIdentifierInterface umii) {
		TimeSeries value = this.timeSeriesBuffer.remove(umii);
		if (value == null) {
			return;
		}
		if (isPathBasedMeasure(umii)) {
			this.nrOfPathBasedMeasures.getAndDecrement();
		}
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(final UniqueMeasureIdentifierInterface umii) {
		// Uses the provider's current time as the reference for the latest interval.
		return getLatestStatisticalRecord(umii, this.timestampProvider.getCurrentTimestamp());
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(final UniqueMeasureIdentifierInterface umii, final long timestamp) {
		StatisticalRecord result = null;
		// Unknown identifiers yield null rather than an empty record.
		TimeSeries timeSeries = this.timeSeriesBuffer.get(umii);
		if (timeSeries == null) {
			return null;
		}
		return timeSeries.getLatestIntervalValue(timestamp);
	}

	@Override
	public void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> measures, List<StatisticalRecord> results) {
		for (UniqueMeasureIdentifierInterface measure : measures) {
			TimeSeries timeSeries = this.timeSeriesBuffer.get(measure);
			if (timeSeries == null) {
				results.add(null);
				continue;
			}
			results.add(timeSeries.getLatestIntervalValue(this.timestampProvider.getCurrentTimestamp()));
		}
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface umii) {
		final TimeSeries timeSeries = timeSeriesBuffer.get(umii);
		if (timeSeries == null) {
			return null;
		}
		return timeSeries.getLatestNotNullValue();
	}

	/**
	 * Measures without a series are left out of the map rather than mapped to an empty sequence;
	 * each found series is filtered by StatisticalRecordFilterUtil with the given filter and
	 * identifier.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(final List<UniqueMeasureIdentifierInterface> measures, final long startTime, final long endTime, final StatisticalRecordFilterInterface sfi) {
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> resultMap = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>(measures.size());
		for (int i = 0, n = measures.size(); i < n; i++) {
			final UniqueMeasureIdentifierInterface measure = measures.get(i);
			TimeSeries timeSeries = this.timeSeriesBuffer.get(measure);
			if (timeSeries != null) {
				List<StatisticalRecord> result = StatisticalRecordFilterUtil.getFilteredFromTimeSeries(timeSeries, startTime, endTime, sfi, measure);
				resultMap.put(measure, new DefaultStatisticalRecordSequence(result));
			}
		}
		// Each such query also runs one timeout pass of the helper.
		this.measureTimeOuter.timeOutMeasures();
		return resultMap;
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(final List<UniqueMeasureIdentifierInterface> measures, final long startTime, final long endTime) {
		List<AssignedStatisticalRecord> list = new ArrayList<AssignedStatisticalRecord>(measures.size());
		for (final UniqueMeasureIdentifierInterface measure : measures) {
			final LightweightTimeSeries ts = this.timeSeriesBuffer.get(measure);
			if (ts != null) {
				Collection<StatisticalRecord> records = ts.get(startTime, endTime);
				for (final StatisticalRecord record : records) {
					list.add(new AssignedStatisticalRecord(measure, record));
				}
			}
		}
		return list;
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(final long startTime, final long endTime) {
		List<AssignedStatisticalRecord> list = new ArrayList<AssignedStatisticalRecord>();
		if (this.timeSeriesBuffer.isEmpty()) {
			return list;
		}
		for (final UniqueMeasureIdentifierInterface measure : this.timeSeriesBuffer.keySet()) {
			// A key seen by the iteration may have been removed in the meantime, hence the null
			// check.
			final LightweightTimeSeries ts = this.timeSeriesBuffer.get(measure);
			if (ts != null) {
				List<StatisticalRecord> records = ts.get(startTime, endTime);
				for (int j = 0, m = records.size(); j < m; ++j) {
					final StatisticalRecord record = records.get(j);
					list.add(new AssignedStatisticalRecord(measure, record));
				}
			}
		}
		return list;
	}

	@Override
	public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(final List<UniqueMeasureIdentifierInterface> measures, final long start, final long end) {
		return new AssignedStatisticalRecordIterable(this, measures, start, end);
	}

	@Override
	public void shutdown() {
		clear();
	}

	@Override
	public void clear() {
		this.timeSeriesBuffer.clear();
		this.nrOfPathBasedMeasures.set(0);
	}

	@Override
	public long getLastFlushTimestamp() {
		return this.measureTimeOuter.getLastFlushTimestamp();
	}

	//PRIVATE

	private boolean isPathBasedMeasure(final UniqueMeasureIdentifierInterface umi) {
		// For an error detection measure the path-based flag comes from its source measure's
		// metric group, and for any other measure from its own metric group. A null anywhere along
		// either chain gives false.
		if ((umi != null) && (umi.getMeasure() != null)) {
			if (umi.getMeasure().getMeasureType().equals(MeasureType.ErrorDetectionMeasure)) {
				final ErrorDetectionMeasure errorDetectionMeasure = (ErrorDetectionMeasure) umi.getMeasure();
				final MeasureReferenceInterface sourceMR = errorDetectionMeasure.getSourceMeasureReference();
				if ((sourceMR != null) && (sourceMR.getMeasure() != null) && (sourceMR.getMeasure().getMetricReference() != null) &&
						(sourceMR.getMeasure().getMetricReference().getMetricGroupReference() != null)) {
					return sourceMR.getMeasure().getMetricReference().getMetricGroupReference().isPathBased();
				}
				return false;
			} else if ((umi.getMeasure() != null) && (umi.getMeasure().getMetricReference() != null) &&
					(umi.getMeasure().getMetricReference().getMetricGroupReference() != null)) {
				return umi.getMeasure().getMetricReference().getMetricGroupReference().isPathBased();
			}
		}
		return false;
	}

	private TimeSeries getOrCreateTimeSeries(final UniqueMeasureIdentifierInterface umii) {
		// Fast path: an existing series is returned without touching the limit or the subscription
		// check.
		final TimeSeries result = this.timeSeriesBuffer.get(umii);
		if (result != null) {
			return result;
		}
		return createTimeSeries(umii);
	}

	private TimeSeries createTimeSeries(final UniqueMeasureIdentifierInterface umii) {
		// The new series starts at the current aligned flush timestamp and is created before the
		// limit check, so a refused identifier still gets a series object, just not one stored in
		// the map.
		final long flushTimestamp = currentFlushTimestamp();
		final TimeSeries timeSeries = this.timeSeriesFactory.createTimeSeries(flushTimestamp, false);
		if (isWithinLimit(umii)) {
			return bookTimeSeries(umii, timeSeries);
		}
		// Every refused creation reports to the limit and emits the throttled warning.
		notifyLimitReached();
		return timeSeries;
	}

	private TimeSeries bookTimeSeries(final UniqueMeasureIdentifierInterface umii, final TimeSeries ts) {
		// The inherited auto-subscription check decides whether the series may be stored; when it
		// refuses, the detached series is returned and only that series receives the value.
		if (handleAutoSubscription(umii)) {
			return registerTimeSeries(umii, ts);
		}
		debugLogger.debugLogFormat(Level.INFO, "Booking of measure '%s' is not allowed (e.g., maximum number of BT splittings is reached)", umii);
		return ts;
	}

	private TimeSeries registerTimeSeries(final UniqueMeasureIdentifierInterface umii, final TimeSeries ts) {
		// Two threads creating the same identifier race here. putIfAbsent keeps the first series
		// and the later thread returns it, discarding its own, so both threads write into the one
		// stored series.
		final TimeSeries current = this.timeSeriesBuffer.putIfAbsent(umii, ts);
		if (current != null) { // some other thread was faster for the put
			return current;
		}
		// Only the thread whose series was stored registers the identifier with the timeout helper
		// and updates the counters, so each stored series is counted once.
		this.measureTimeOuter.addPendingMeasure(umii);
		if (isPathBasedMeasure(umii)) {
			this.nrOfPathBasedMeasures.incrementAndGet();
		}
		this.totalAggregationsCount.incrementAndGet();
		return ts;
	}

	private void notifyLimitReached() {
		// The warning names the maximum taken from DefaultAggregatorManager.
		this.limit.notifyReached();
		throttlingLogger.log(WARNING, "Maximum number (" + DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES + ") of measures in TimeSeriesCenter reached");
	}

	@Override
	public void clear(final String systemId) {
		// Keys are collected first and removed afterwards, so the map is not changed while its key
		// set is walked; Objects.equals lets a null systemId match identifiers whose system id is
		// null.
		List<UniqueMeasureIdentifierInterface> toRemove = new ArrayList<UniqueMeasureIdentifierInterface>();
		for (UniqueMeasureIdentifierInterface umii : this.timeSeriesBuffer.keySet()) {
			if (Objects.equals(systemId, umii.getSystemId())) {
				toRemove.add(umii);
			}
		}
		// The timeout helper drops the system's identifiers before the series are removed. Removal
		// goes through remove(), so the path-based counter stays consistent.
		this.measureTimeOuter.removeMeasuresBySystemId(systemId);
		for (UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface : toRemove) {
			remove(uniqueMeasureIdentifierInterface);
		}
	}

	@Override
	public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(final List<UniqueMeasureIdentifierInterface> measures,
			final LocationIndependentTimeframe timeframe, final ChartResolution resolution, final StatisticalRecordFilterInterface sfi) {
		// A single current timestamp resolves both ends of the location-independent timeframe and
		// is returned with the result.
		long currentTimestamp = this.timestampProvider.getCurrentTimestamp();
		final long timeframeStart = timeframe.getStartTime(currentTimestamp);
		final long timeframeEnd = timeframe.getEndTime(currentTimestamp);
		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result = getTimeSeriesRecordSequences(measures, timeframeStart, timeframeEnd, sfi);
		// determine the real timeframe of all sequences
		long startTime = timeframeEnd;
		for (final Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> e : result.entrySet()) {
			if (e.getValue().size() > 0) {
				startTime = Math.min(startTime, e.getValue().getStartTime());
			}
		}
		// A negative earliest start also falls back to the timeframe end.
		if (startTime < 0) {
			startTime = timeframeEnd;
		}
		final Timeframe actualTimeframe = new Timeframe(startTime, timeframeEnd);
		return new TimeSeriesRecordProviderQueryResult(actualTimeframe, currentTimestamp, result);
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(final List<UniqueMeasureIdentifierInterface> measures,
			final long timeframeStart, final long timeframeEnd, final ChartResolution resolution, final StatisticalRecordFilterInterface sfi) {
		// The resolution argument is not used.
		return getTimeSeriesRecordSequences(measures, timeframeStart, timeframeEnd, sfi);
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(final List<UniqueMeasureIdentifierInterface> measures) {
		// Each found measure maps to a one-record sequence holding its latest interval value, and
		// measures without a record are omitted; all lookups share one current timestamp.
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>();
		final long currentTimestamp = this.timestampProvider.getCurrentTimestamp();
		for (int i = 0, n = measures.size(); i < n; i++) {
			final UniqueMeasureIdentifierInterface measure = measures.get(i);
			final StatisticalRecord record = getLatestStatisticalRecord(measure, currentTimestamp);
			if (record != null) {
				final StatisticalRecordSequence timeline = new DefaultStatisticalRecordSequence(1);
				timeline.add(record, false);
				result.put(measure, timeline);
			}
		}
		return result;
	}

	// PREPARE-RENAME

	private final static ThreadLocal<Map<UniqueMeasureIdentifierInterface, TimeSeries>> renameBackup = new ThreadLocal<Map<UniqueMeasureIdentifierInterface, TimeSeries>>();

	@Override
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> measures) {
		// Takes the given series out of the map and keeps them per thread, without touching the
		// path-based counter or the timeout helper, so finalizeRename on the same thread can put
		// them back with the counts intact. Measures without a series are skipped.
		Map<UniqueMeasureIdentifierInterface, TimeSeries> backup = new HashMap<UniqueMeasureIdentifierInterface, TimeSeries>();
		for (UniqueMeasureIdentifierInterface omii : measures) {
			TimeSeries timeSeries = this.timeSeriesBuffer.remove(omii);
			if (timeSeries != null) {
				backup.put(omii, timeSeries);
			}
		}
		// A second call on the same thread before finalizeRename replaces the earlier backup.
		renameBackup.set(backup);
	}

	/**
	 * The series are restored under their old keys; the given collection is not consulted. Restoring
	 * replaces any series created for those keys after prepareRename. The thread-local is always
	 * removed, even when there was no backup.
	 */
	@Override
	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> coll) {
		Map<UniqueMeasureIdentifierInterface, TimeSeries> backup = renameBackup.get();
		if (backup != null) {
			for (Map.Entry<UniqueMeasureIdentifierInterface, TimeSeries> e : backup.entrySet()) {
				// prepareRename left the counter unchanged, so a path-based series registered for
				// the same key in between was counted twice. Replacing it undoes that extra count.
				// Example: count 1, prepare, a new series registers (count 2), finalize replaces
				// it, and the count is back to 1.
				if ((this.timeSeriesBuffer.put(e.getKey(), e.getValue()) != null) && isPathBasedMeasure(e.getKey())) {
					this.nrOfPathBasedMeasures.decrementAndGet();
				}
			}
		}
		renameBackup.remove();
	}

	@Override
	public long getTotalAggregationsCount() {
		return this.totalAggregationsCount.get();
	}

	@Override
	public int getAndResetNrOfMeasurements() {
		// Returns the count since the last call and starts a new period at zero; getAndSet makes
		// reading and resetting one atomic step, so no increment between them is lost.
		return this.nrOfMeasurements.getAndSet(0);
	}

	@Override
	public int getAndResetNrOfSkippedMeasurements() {
		// Same read-and-reset pattern for skipped values.
		return this.nrOfSkippedMeasurements.getAndSet(0);
	}

	@Override
	public long getNrOfAggregatorMeasures() {
		// Counts stored series only; series handed out for refused identifiers are not included.
		return this.timeSeriesBuffer.size();
	}

	@Override
	public long getNrOfPathBasedMeasures() {
		return this.nrOfPathBasedMeasures.get();
	}

	@Override
	public long getNrOfNotPathBasedMeasures() {
		// Derived from two separate reads, the map size and the path-based counter.
		return this.timeSeriesBuffer.size() - this.nrOfPathBasedMeasures.get();
	}

	@Override
	public void addMeasureTimeOutListener(MeasureTimeOutListener timeOutListener) {
		// Listener handling is delegated to the timeout helper.
		this.measureTimeOuter.addTimeoutListener(timeOutListener);
	}

	@Override
	public boolean removeMeasureTimeOutListener(MeasureTimeOutListener timeOutListener) {
		return this.measureTimeOuter.removeTimeoutListener(timeOutListener);
	}

	/**
	 * Left empty, since values are aggregated into the series as they arrive.
	 */
	@Override
	public void finishAggregation(String systemID, String dateRange, int aggType, long dataInputMod, String measureType, String aggInter) {
	}

	@Override
	public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, Object obj, long timestamp) {
		// Dispatch is on the exact runtime class, so subclasses of the listed types and any other
		// object are ignored without being counted.
		if (obj == null) {
			return;
		}
		if (obj.getClass() == Double.class) {
			aggregate(uniqueMeasureIdentifierInterface, ((Double) obj).doubleValue(), timestamp);
			return;
		}
		if (obj.getClass() == StatCounter.class) {
			StatCounter calculatedMeasurement = (StatCounter) obj;
			aggregate(uniqueMeasureIdentifierInterface, calculatedMeasurement.getMin(), calculatedMeasurement.getMax(), calculatedMeasurement.getCount(), calculatedMeasurement.getSum(), timestamp);
			return;
		}
		if (obj.getClass() == ExtendedStatCounter2.class) {
			ExtendedStatCounter2 calculatedExtendedStatCounter2 = (ExtendedStatCounter2) obj;
			// A counter without a config reference or data object is aggregated anyway; only a
			// config that reports an exceeded split limit stops it.
			if ((calculatedExtendedStatCounter2.getConfigReference() == null) || (calculatedExtendedStatCounter2.getConfigReference().getDataObjectReadOnly() == null)) {
				// no transaction config available: aggregate anyway
			} else if (calculatedExtendedStatCounter2.getConfigReference().getDataObjectReadOnly().isSplitLimitExeeded()) {
				return;
			}
			aggregate(uniqueMeasureIdentifierInterface, calculatedExtendedStatCounter2.getMin(), calculatedExtendedStatCounter2.getMax(), calculatedExtendedStatCounter2.getCount(), calculatedExtendedStatCounter2.getSum(), timestamp);
			return;
		}
	}

	/**
	 * Profile lifecycle events are ignored; the center keeps no per-profile state.
	 */
	@Override
	public void systemProfileRemoved(ApplicationConfig systemProfile) {

	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig confProfile) {

	}

	@Override
	public void systemProfileActivated(ApplicationConfig systemProfile) {

	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig systemProfile) {

	}

	@Override
	public void systemProfileRenamed(String oldName, ApplicationConfig systemProfile) {

	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldSystemProfile, ApplicationConfig newSystemProfile) {

	}

	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTime, long endTime,
			Predicate<UniqueMeasureIdentifierInterface> predicate) {
		final List<UMIStatisticalRecord> result = new ArrayList<UMIStatisticalRecord>();
		// A null predicate selects every identifier; otherwise only accepted identifiers add their
		// aggregated records for the range.
		for (Map.Entry<UniqueMeasureIdentifierInterface, TimeSeries> e : this.timeSeriesBuffer.entrySet()) {
			if ((predicate != null) && !predicate.eval(e.getKey())) {
				continue;
			}
			final TimeSeries ts = e.getValue();
			if (ts != null) {
				Collection<UMIStatisticalRecord> aggregated = ts.getAggregated(startTime, endTime, e.getKey());
				if ((aggregated != null) && !aggregated.isEmpty()) {
					result.addAll(aggregated);
				}
			}
		}
		return result;
	}

	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTime, long endTime) {
		// Passes a null predicate, so every stored series contributes.
		return getTimeSeriesRecordSequences(startTime, endTime, null);
	}

	@Override
	public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface,
			long startTime, long endTime) {
		// Returns a single record aggregated over the range, or null when no series exists.
		final TimeSeries timeSeries = this.timeSeriesBuffer.get(uniqueMeasureIdentifierInterface);
		if (timeSeries != null) {
			return timeSeries.getSingleAggregated(startTime, endTime);
		}
		return null;
	}

	private long alignToFlushInterval(final long timestamp) {
		// Integer division rounds down to a multiple of the flush interval, so the interval must
		// be nonzero or the division throws.
		final long flushInterval = this.timeSeriesFactory.getFlushInterval();
		final long aggregationTimestamp;
		if (timestamp <= 0) {
			aggregationTimestamp = (this.timestampProvider.getCurrentTimestamp() / flushInterval) * flushInterval;
		} else {
			aggregationTimestamp = (timestamp / flushInterval) * flushInterval;
		}
		return aggregationTimestamp;
	}

	/**
	 * Current time rounded down; for example 125000 with an interval of 60000 gives 120000.
	 */
	private long currentFlushTimestamp () {
		final long flushInterval = this.timeSeriesFactory.getFlushInterval();
		return (this.timestampProvider.getCurrentTimestamp() / flushInterval) * flushInterval;
	}

	/**
	 * RTA measures may have a slight delay.
	 * Hence, skip too old ones.
	 *
	 * <p>NB: -1 is a special case for the current timestamp.
	 */
	private boolean isWithinValidity(final long timestamp) {
		// Besides the -1 case, any timestamp older than the current time minus the validity span
		// is rejected; a timestamp exactly on that bound still passes.
		if (timestamp == -1) {
			return true;
		}
		return (timestamp >= (this.timestampProvider.getCurrentTimestamp() - RTA_TIMESTAMP_VALIDITY_MILLIS));
	}

	@Override
	public void aggregateBulked(final List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements, final long timestamp) {
		// The whole batch is aligned once, so every entry shares the same timestamp and the same
		// validity result.
		long ts = alignToFlushInterval(timestamp);
		for (int i = 0, n = measurements.size(); i < n; i++) {
			Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = measurements.get(i);
			final UniqueMeasureIdentifierInterface umii = entry.getKey();
			final StatCounter sc = entry.getValue();
			// Null counters, non-positive counts, non-chartable identifiers, grouping identifiers
			// and counters that RealtimeUtils converts to a negative value are all skipped
			// silently, without being counted as skipped.
			if (sc == null) {
				continue;
			}
			if (sc.getCount() <= 0) {
				continue;
			}
			if (!umii.isTimeSeriesOrChartable()) {
				continue;
			}
			if (umii.getClass() == GroupingUniqueMeasureIdentifier.class) { // we do not store group umiis
				continue;
			}
			if (RealtimeUtils.statCounter2Measurement(umii, sc) < 0) {
				continue;
			}
			final float min = (float) sc.getMin();
			final float max = (float) sc.getMax();
			final float sum = (float) sc.getSum();
			final int count = sc.getCount();
			if (count > 0) {
				// Because the timestamp is shared, a failure here means every remaining entry
				// would fail as well. The return ends the batch after counting one skip and also
				// bypasses the timeout pass below.
				if (!isWithinValidity(ts)) {
					this.nrOfSkippedMeasurements.incrementAndGet();
					return;
				}

				TimeSeries timeSeries = getOrCreateTimeSeries(umii);
				if (timeSeries != null) {
					timeSeries.aggregate(min, max, count, sum, ts);
					this.nrOfMeasurements.incrementAndGet();
				}
			} else {
				logger.log(WARNING, "aggregation of measurement with count=0 not allowed (systemId='" + umii.getSystemId() + "', measure='" + umii.getMeasureReference().getKeyId() + "')");
			}
		}
		// Each completed batch runs one timeout pass of the helper.
		this.measureTimeOuter.timeOutMeasures();
	}

	@Override
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		return null;
	}

	@Override
	public BasicTimeSeries getTimeSeries(UniqueMeasureIdentifierInterface timeSeriesIdentifier, Collection<LocationIndependentTimeframe> timeframes) {
		// Copies the samples of each timeframe into a new BasicTimeSeries with the same max sample
		// number and resolution, so the stored series itself is not handed out.
		TimeSeries timeSeries = this.timeSeriesBuffer.get(timeSeriesIdentifier);
		if (timeSeries == null) {
			return null;
		}
		final BasicTimeSeries result = new BasicTimeSeries(timeSeries.getMaxSampleNo(), timeSeries.getResolution());
		for (LocationIndependentTimeframe timeframe : timeframes) {
			result.addAll(timeSeries.getSamples(timeframe.getStartTime(), timeframe.getEndTime()));
		}
		return result;
	}

	@Override
	public TimeSeries getTimeSeries(UniqueMeasureIdentifierInterface umii) {
		// Returns the stored series itself, or null when there is none.
		return this.timeSeriesBuffer.get(umii);
	}

	@Override
	public boolean removeTimeSeries(final UniqueMeasureIdentifierInterface umii, final TimeSeries ts) {
		// Removes the entry only if the identifier still maps to this exact series; a series
		// replaced in the meantime stays in place and the counter is untouched.
		final boolean result = this.timeSeriesBuffer.remove(umii, ts);
		if (!result) {
			return false;
		}
		if (isPathBasedMeasure(umii)) {
			this.nrOfPathBasedMeasures.decrementAndGet();
		}
		return true;
	}

}
