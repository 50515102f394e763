package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.BasicTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * HostTimeSeriesCenter is the in memory cache that
 * keeps the host performance measure values.
 * <p>
 * The main characteristics are:
 * <ul>
 * <li><b>timeseries storage</b>: timeseries are keep for the host performance measures.
 * The values are kept for a certain time frame.
 * <li><b>number of values added</b> is tracked to be able
 * to add timeseries information for the dashboards. This
 * reflect the number of values that are received.
 * </ul>
 */
class HostTimeSeriesCenter {

	/**
	 * Supplies the current time for incoming values, for latest-value queries and for the initial
	 * flush time.
	 */
	private final TimestampProvider timestampProvider;
	private final long sampleInterval;

	/**
	 * Counts values too old to be stored since the last getAndResetDiscardedCount; atomic because
	 * addValue may run on several threads.
	 */
	private final AtomicInteger discardedCount = new AtomicInteger(0);

	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
			.consideredMessages(10)
			.throttleInterval(10, TimeUnit.MINUTES)
			.throttleUpToLevel(Level.WARNING)
			.create();

	private final HostTimeSeriesCenterImpl centerImpl;
	private final HostTimeSeriesTranslator translator;
	private final HostTimeSeriesCenterDataProcessor dataProcessor;
	private final HostTimeSeriesTimeoutNotifier timeoutNotifier;
	/**
	 * Guarded by synchronized (this) in flush; holds the last ten-second boundary that was
	 * flushed.
	 */
	private long lastFlushTime;

	HostTimeSeriesCenter(final TimeSeriesCenterLimit limit, TimestampProvider timestampProvider, long timeseriesSampleInterval) {
		assert limit != null : "limit must not be null";
		assert timestampProvider != null : "timestampProvider must not be null.";
		assert 0 < timeseriesSampleInterval : "timeseriesSampleInterval  must be greater than 0.";
		this.timestampProvider = timestampProvider;
		this.sampleInterval = timeseriesSampleInterval;
		this.translator = new HostTimeSeriesTranslator();
		this.dataProcessor = new HostTimeSeriesCenterDataProcessor(translator);
		this.timeoutNotifier = new HostTimeSeriesTimeoutNotifier(translator);
		// Starting from the current time means a non-forced flush only runs once the rounded-up
		// flush time is later than construction time.
		lastFlushTime = getCurrentTime();
		// The notifier created above is also the center's timeout listener, so series expired by
		// centerImpl reach the listeners registered here.
		this.centerImpl = new HostTimeSeriesCenterImpl(limit, timestampProvider, timeoutNotifier);
	}

	void addMeasureValue(final UniqueMeasureIdentifierInterface umi, double value, long timestamp) {
		assert umi != null : "umi must not be null";
		assert HostTimeSeriesTranslator.isHostMeasure(umi) : "umi must be a host performance measure: " + umi;
		assert 0 <= timestamp : "timestamp " + timestamp + " must be greater equal 0.";
		// Measures that are neither time series nor chartable are dropped without being counted as
		// discarded.
		if (umi.isTimeSeriesOrChartable()) {
			addValue(translator.toHostTimeSeriesIdentifier(umi), value, timestamp);
		} else if (logger.isLoggable(Level.FINE)) {
			logger.fine("skipping measure because no time series or chartable " + umi.getMeasure());
		}
	}

	/**
	 * Stores a value after resolving and aligning its timestamp; values older than the validity
	 * window are counted, not stored.
	 */
	void addValue(final HostTimeSeriesIdentifier key, double value, long timestamp) {
		assert key != null : "key must not be null";
		assert 0 <= timestamp : "timestamp " + timestamp + " must be greater equal 0.";
		final long now = getCurrentTime();
		// A negative timestamp is replaced by now, so such values are always kept.
		long resolvedTimestamp = resolveTimestamp(timestamp, now);
		// Example: with a sample interval of 10000, timestamps 12345 and 19999 both become 10000
		// and land in the same sample.
		long alignedTimestamp = alignToInterval(resolvedTimestamp, sampleInterval);
		// isWithinValidity returns true when the aligned timestamp lies at or before the validity
		// window's start; such values are only counted here.
		if (isWithinValidity(alignedTimestamp, now)) {
			discardedCount.incrementAndGet();
		} else {
			centerImpl.addValue(key, value, alignedTimestamp);
		}
	}
	/**
	 * Return the number of timeseries which have been added.
	 * <p>
	 * The number is not reset. It continuous at all.
	 * 
	 * @return is the number of timeseries
	 */
	long getAddedTimeSeriesCount() {
		return this.centerImpl.getAddedCount();
	}

	/**
	 * Returns the number of value aggregations into the history buffer and
	 * resets the counter.
	 * 
	 * @return is the number of aggregations
	 */
	long getAndResetAggregationCount() {
		return this.centerImpl.getAndResetAggregationCount();
	}

	/**
	 * Return the number of timeseries which are currently available.
	 * 
	 * @return the number of timeseries that are stored.
	 */
	long getTimeSeriesCount() {
		return this.centerImpl.size();
	}

	/**
	 * Returns and resets the number of values discarded from handling due to set
	 * system parameters (like timeframe). This operation is thread safe.
	 * 
	 * @return Number of values received so far until last call of this method.
	 */
	int getAndResetDiscardedCount() {
		// getAndSet reads and clears in one step, so increments from concurrent addValue calls are
		// never lost between read and reset.
		return discardedCount.getAndSet(0);
	}

	/**
	 * Removes all timeseries.
	 * 
	 */
	void clear() {
		this.centerImpl.clear();
	}

	/**
	 * Removes all timeseries if the specified system id is the host profile name.
	 * 
	 * @param systemId is the server to delete all timeseries for.
	 */
	void clearForSystemId(String systemId) {
		assert systemId != null : "systemId must not be null";
		// Any other system id is ignored, so calling this for other systems leaves the host series
		// in place.
		if (HostTimeSeriesTranslator.isHostProfileName(systemId)) {
			this.centerImpl.clear();
		}
	}

	/**
	 * Returns the latest value for the specified OI.
	 * 
	 * @param umi is the OI to return the latest value for.
	 * @return the StatisticalRecord with the latest value or null if no value is
	 *         available.
	 */
	StatisticalRecord getLatestValue(final UniqueMeasureIdentifierInterface umi) {
		final HostTimeSeriesIdentifier key = translator.toHostTimeSeriesIdentifier(umi);
		// The current time is passed as the interval reference, so the value returned is the one
		// relevant at now.
		final long currentTime = getCurrentTime();
		return this.centerImpl.getLatestIntervalValue(key, currentTime);
	}

	/**
	 * Returns the latest value for the specified OI whose collection time is after the start time provided.
	 * 
	 * @param umi is the OI to return the latest value for.
	 * @param startTime indicates only values after this start time should count
	 * @return the StatisticalRecord with the latest value or null if no value is
	 *         available.
	 */
	
	StatisticalRecord getLatestIntervalValue(final UniqueMeasureIdentifierInterface umi, long startTime) {
		final HostTimeSeriesIdentifier key = translator.toHostTimeSeriesIdentifier(umi);
		return this.centerImpl.getLatestIntervalValue(key, startTime);
	}
	
	/**
	 * Returns a TimeSeries for the specified OI and list of {@link LocationIndependentTimeframe}
	 * @param umi key
	 * @param timeFrames list
	 * @return {@link BasicTimeSeries}
	 */
	BasicTimeSeries getTimeSeries(final UniqueMeasureIdentifierInterface umi, final Collection<LocationIndependentTimeframe> timeFrames) {
		final HostTimeSeriesIdentifier key = translator.toHostTimeSeriesIdentifier(umi);
		return this.centerImpl.getTimeSeries(key, timeFrames);
	}
	
	/** 
	 * Get aggregated chart data of the specified UMI
	 * @param umi is the measure to aggregate the data for
	 * @return a single record
	 */
	StatisticalRecord getAggregated(final UniqueMeasureIdentifierInterface umi, final long fromTimestamp, final long toTimestamp) {
		final HostTimeSeriesIdentifier key = translator.toHostTimeSeriesIdentifier(umi);
		return this.centerImpl.getAggregated(key, fromTimestamp, toTimestamp);
	}

	/**
	 * Returns the latest value for the specified UMI which is not null. The attribute
	 * of the record (min, average, max) specified for the uim is returned.
	 * 
	 * @param umi is the UMI for which to return the latest not null value.
	 * @return the StatisticalRecord with the latest value or null if no value is
	 *         available.
	 */
	StatisticalRecord getLatestNotNullValue(final UniqueMeasureIdentifierInterface umi) {
		final HostTimeSeriesIdentifier key = translator.toHostTimeSeriesIdentifier(umi);
		return this.centerImpl.getLatestNotNullValue(key);
	}

	/**
	 * Removes the timeseries belonging to the specified OI from the center.
	 * <p>
	 * The operation is idempotent. If the timeseries belonging to the specified
	 * OI is not available it is just ignored.
	 * 
	 * @param key is the OI of the timeseries to remove.
	 */
	void removeMeasure(final UniqueMeasureIdentifierInterface key) {
		remove(translator.toHostTimeSeriesIdentifier(key));
	}

	/**
	 * Removes the timeseries belonging to the specified identifier from the center.
	 * <p>
	 * The operation is idempotent. If the timeseries belonging to the specified
	 * identifier is not available it is just ignored.
	 * 
	 * @param hostId is the identifier to delete the timeseries for.
	 */
	void remove(final HostTimeSeriesIdentifier hostId) {
		this.centerImpl.removeSeries(hostId);
	}

	/**
	 * Returns the list of records for the given measure and period.
	 * 
	 * <h3>Guarantees provided by the method</h3>
	 * <ul>
	 * <li>returned list is not null</li>
	 * <li>ordering of elements is by UniqueMeasureIdentifierInterface, then by
	 * StatisticalRecord.timestamp.</li>
	 * <li>StatisticalRecords are sorted by timestamp.</li>
	 * 
	 * <ul>
	 * 
	 * @param umis is the list of measures to return the value for
	 * @param startTime is the start date (inclusive)
	 * @param endTime is the end date (inclusive)
	 * @return a list containing all selected records
	 */
	List<AssignedStatisticalRecord> getRecords(final List<UniqueMeasureIdentifierInterface> umis, final long startTime, final long endTime) {
		Collection<HostTimeSeriesIdentifier> keys = translator.toHostTimeSeriesIdentifiers(umis);
		List<HostTimeSeries> values = centerImpl.getSeries(keys);
		return dataProcessor.getRecords(values, startTime, endTime);
	}

	/**
	 * Returns the list of all records for the given period.
	 * 
	 * <h3>Guarantees provided by the method</h3>
	 * <ul>
	 * <li>returned list is not null</li>
	 * <li>ordering of elements is by UniqueMeasureIdentifierInterface, then by
	 * StatisticalRecord.timestamp.</li>
	 * <li>StatisticalRecords are sorted by timestamp.</li>
	 * 
	 * <ul>
	 * 
	 * @param startTime is the start date (inclusive)
	 * @param endTime is the end date (inclusive)
	 * @return a list containing all selected records
	 */
	List<AssignedStatisticalRecord> getAllRecords(long startTime, long endTime) {
		return dataProcessor.getRecords(centerImpl.getAllSeries(), startTime, endTime);
	}

	Iterable<Iterable<AssignedStatisticalRecord>> getRecordsPerMeasure(List<UniqueMeasureIdentifierInterface> umis, long startTime, long endTime) {
		return new AssignedStatisticalRecordIterable(createRecordProvider(), umis, startTime, endTime);
	}

	private HostTimeSeriesRecordProviderAdapter createRecordProvider() {
		// Routes per-measure record lookups back through getRecords of the center handed to the
		// adapter.
		return new HostTimeSeriesRecordProviderAdapter(this) {
			@Override
			public Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> umis, long from, long to) {
				return getTimeSeriesCenter().getRecords(umis, from, to);
			}
		};
	}

	/**
	 * Returns for the given umis the sequence of statistical records for the specified time range and filter sorted
	 * in ascending order by time stamp. If there were no records matching the specified parameters, an empty sequence is returned
	 * for the specified umi.
	 * 
	 * @param umis for which to return the sequences for.
	 * @param startTimestamp is the start timestamp for the sequences (inclusive).
	 * @param endTimestamp is the endTimestamp for the sequences (inclusive)
	 * @param srFilter is the filter to apply to the StatisticalRecord to filter them.
	 * Note that behavior of this method is undefined if the record's OI is changed in the filter.
	 * @return a map from UniqueMeasureIdentifierInterface to the corresponding list of StatisticalRecords.
	 */
	Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getSequences(
			final List<UniqueMeasureIdentifierInterface> umis,
			final long startTimestamp,
			final long endTimestamp,
			final StatisticalRecordFilterInterface srFilter) {
		// Negative start times are clamped to 0 because the data processor asserts non-negative
		// bounds.
		final long normalizedStartTimestamp = startTimestamp > 0 ? startTimestamp : 0;
		Collection<HostTimeSeriesIdentifier> identifiers = translator.toHostTimeSeriesIdentifiers(umis);
		List<HostTimeSeries> timeseries = centerImpl.getSeries(identifiers);
		return dataProcessor.getSequences(timeseries, normalizedStartTimestamp, endTimestamp, srFilter);
	}

	/**
	 * Returns the sequences for the umis that are contained in the specified
	 * Timeframe.
	 * 
	 * @param umis are the UMI for which the sequences should be loaded.
	 * @param timeframe is the timeframe for which the sequences are returned.
	 * @return the TimeSeriesRecordProviderQueryResult containing the result of
	 * the timeframe query.
	 * @throws NullPointerException if timeframe is null.
	 */
	TimeSeriesRecordProviderQueryResult queryTimeframe(final List<UniqueMeasureIdentifierInterface> umis,
			final LocationIndependentTimeframe timeframe,
			final StatisticalRecordFilterInterface filter) {
		final long now = getCurrentTime();
		// now is read once so start and end time are computed against the same instant.
		final long startTime = timeframe.getStartTime(now);
		final long normalizedStartTime = startTime > 0 ? startTime : 0;
		final long endTime = timeframe.getEndTime(now);

		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequences =
				getSequences(umis, normalizedStartTime, endTime, filter);

		// Starts at endTime so that with no records at all the result timeframe is the empty range
		// endTime to endTime.
		long firstRecordTimestamp = endTime;
		for (final Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> currentEntry : sequences.entrySet()) {
			final StatisticalRecordSequence sequence = currentEntry.getValue();
			// Empty sequences are skipped, so they cannot pull the start time down.
			if (sequence.size() > 0) {
				firstRecordTimestamp = Math.min(firstRecordTimestamp, sequence.getStartTime());
			}
		}
		// A negative start from a sequence falls back to endTime rather than producing a timeframe
		// that begins before 0.
		if (firstRecordTimestamp < 0) {
			firstRecordTimestamp = endTime;
		}

		final Timeframe result = new Timeframe(firstRecordTimestamp, endTime);
		return new TimeSeriesRecordProviderQueryResult(result, now, sequences);
	}

	/**
	 * Returns the list of UMIStatisticalRecord for the time range from start
	 * to end inclusive.
	 * 
	 * @param start is the start time (inclusive).
	 * @param end is the end time (inclusive).
	 * @return a list of UMIStatisticalRecords that is empty if there
	 * are no records matching the specified time range.
	 */
	List<UMIStatisticalRecord> getUmiRecords(final long start, final long end) {
		final long normalizedStart = start > 0 ? start : 0;
		return dataProcessor.getAggregatedRecords(centerImpl.getAllSeries(), normalizedStart, end);
	}

	/**
	 * Adds a listener for timed out measures to the HostTimeSeriesCenter.
	 * 
	 * @param listener the listener to add
	 */
	void addTimeOutListener (final MeasureTimeOutListener listener) {
		this.timeoutNotifier.addListener(listener);
	}

	/**
	 * Removes the listener for timed out measures from the HostTimeSeriesCenter.
	 * 
	 * @param listener the listener to remove
	 * @return true if listeners contained the specified listener
	 */
	boolean removeTimeOutListener (final MeasureTimeOutListener listener) {
		return this.timeoutNotifier.removeListener(listener);
	}
	
	/**
	 * Flushes the data store to cleanup obsolete objects.
	 * <p>Must be called by an external thread in the
	 * interval sizes of the configured timeseries interval size.
	 * 
	 * @param now is the timestamp in ms against which the storage needs to be aligned 
	 * to the timeseries interval size.
	 * @param force specifies whether the flush must be executed without respect to the
	 * last invocation time.
	 */
	void flush(long now, boolean force) {
		// Computed outside the lock; only the comparison and the update of lastFlushTime need
		// synchronization.
		final long nowRoundedUpToNextTenSeconds = roundUpToNextTenSeconds(now);
		/* the synchronization is correct this way, assuming that we are only
		 * ever called by a single thread.
		 */
		synchronized (this) {
			// Repeated calls within the same ten-second window flush only once unless force is
			// set.
			if ((nowRoundedUpToNextTenSeconds > lastFlushTime) || force) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("offline flushing at " + new Date(nowRoundedUpToNextTenSeconds));
				}
				// Updated before flushing, so a concurrent caller in the same window sees the new
				// time and skips.
				lastFlushTime = nowRoundedUpToNextTenSeconds;
				this.centerImpl.flush(nowRoundedUpToNextTenSeconds);
			}
		}
	}
	
	/**
	 * Series are only kept in memory, so a rename needs no preparation or completion step.
	 */
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> umisToRename) {
		// no op, there are no persisted timeseries which are moved
	}

	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> renamedUmis) {
		// no op, there are no persisted timeseries which are moved
	}

	

	/**
	 * Returns the provided timestamp if it has a positive value. Otherwise it
	 * returns now as timestamp.
	 * 
	 * @param timestamp
	 *            is the timestamp to return.
	 * @param now
	 *            is the return value if timestamp has a negative value.
	 * @return the provided timestamp if it has a positive value. Otherwise
	 *         return now.
	 */
	static long resolveTimestamp(long timestamp, long now) {
		assert 0 <= now : "now must be greater equal 0";
		// Any negative value is treated the same way; there is no distinction between -1 and other
		// negatives.
		if (timestamp < 0) {
			timestamp = now;
		}
		assert 0 <= timestamp;
		return timestamp;
	}

	/**
	 * Aligns the timestamp with the specified interval by dividing the
	 * timestamp. The algorithm assumes long is 64 bits.
	 * <ul>
	 * <li>timestamp must be a positive value</li>
	 * <li>interval must be a positive value.</li>
	 * </ul>
	 * 
	 * @param timestamp
	 *            is the timestamp to align.
	 * @param interval
	 *            is the interval on which the timestamp is aligned.
	 * @return the aligned timestamp
	 */
	static long alignToInterval(final long timestamp, final long interval) {
		assert 0 <= timestamp : "timestamp must be geater equal 0";
		assert 0 < interval : "interval must be geater equal 0";
		// Integer division rounds down for non-negative values; example: 25999 with interval 5000
		// gives 5 * 5000 = 25000.
		return (timestamp / interval) * interval;

	}

	/**
	 * Checks the timestamp against the validity frame depending on now.
	 * <ul>
	 * <li>A negative timestamp always yields false.</li>
	 * <li>The validity frame is
	 * {@link BaseConstants#RTA_TIMESTAMP_VALIDITY_MILLIS} behind now. The
	 * <code> timeframe+resolution</code> of the timeseries (which is an internal
	 * value) is not considered. I.e. value may be dropped depending on the flush
	 * or flushes executed by the background thread.</li>
	 * </ul>
	 * 
	 * @param timestamp is the timestamp to check.
	 * @param now is the current time.
	 * @return true if the timestamp lies before the validity frame, i.e. the
	 * value is discarded, otherwise false.
	 * @see BaseConstants#RTA_TIMESTAMP_VALIDITY_MILLIS
	 */
	static boolean isWithinValidity(final long timestamp, final long now) {
		boolean b = false;
		// Negative timestamps are never reported as discarded.
		if (timestamp >= 0) {
			// The + 1 makes the boundary inclusive: with a validity of 5000 and now = 20000, 15000
			// is discarded and 15001 is kept.
			b = timestamp < (now - getValidityMillis() + 1);
		}
		return b;
	}

	/**
	 * Returns the number of milliseconds at which timeframe a value is
	 * discarded as invalid.
	 * 
	 * @return the number of milliseconds at which timeframe a value is
	 *         discarded as invalid.
	 * @see BaseConstants#RTA_TIMESTAMP_VALIDITY_MILLIS
	 */
	static long getValidityMillis() {
		return BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;
	}

	private static long roundUpToNextTenSeconds(long expectedFlushTime) {
		final long tenSecondsMillis = 10000;
		// An exact multiple still moves a full step: 20000 becomes 30000, while 12345 becomes
		// 20000.
		final long flushTime = expectedFlushTime + (tenSecondsMillis - (expectedFlushTime % tenSecondsMillis));
		return flushTime;
	}

	private long getCurrentTime() {
		return this.timestampProvider.getCurrentTimestamp();
	}
}
