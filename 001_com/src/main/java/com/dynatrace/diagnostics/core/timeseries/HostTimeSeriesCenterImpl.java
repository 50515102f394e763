package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.BasicTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeAwareSeriesSample;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLevel;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HostTimeSeriesCenterImpl
 * 
 * <ul>
 * <li>provides concurrent access to the host performance measure values received
 * as timeseries values</li>
 * <li>is thread safe (because of concurrent benefits).</li>
 * </ul>
 * 
 * <p>
 * The main purpose of the HostTimeSeriesCenterImpl is to store the 
 * timeseries values of the host performance metrics. For this it
 * uses HostTimeSeries instances.
 */
class HostTimeSeriesCenterImpl {



	/**
	 * Keyed by identifier; all reads and writes go through the concurrent map without further
	 * locking.
	 */
	private final ConcurrentMap<HostTimeSeriesIdentifier, HostTimeSeries> seriesMap;

	private final TimeSeriesCenterLimit limit;

	/** 
	 * the number of performance values this center has aggregated since last reset. 
	 */
	private final AtomicLong aggregationCount = new AtomicLong(0);

	/** 
	 * the number of timeseries this center has added. 
	 */
	private final AtomicLong addedCount = new AtomicLong(0);

	/**
	 * The current number of timeseries that this memory timeseries implementation holds.
	 */
	private final AtomicInteger seriesCount = new AtomicInteger(0);

	private final HostTimeSeriesTimer timer;

	private final HostTimeSeriesTimeoutListener timeoutListener;

	static final String debugFlagClassName = "com.dynatrace.diagnostics.core.timeseries.DebugHostTimeSeriesCenterImpl";
	private static final Logger logger = ThrottledLogger.builder(HostTimeSeriesCenterImpl.class.getName())
			.maxSize(10)
            .logInterval(10, TimeUnit.MINUTES)
            .onlyThrottledLogLevels()
            .build();
	private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass()
			.addDebugPrefixToAllLogOutput()
			.addThreadNamePrefix()
			.logIfAnyDebugFlagIsActive(debugFlagClassName);
	
	/**
	 * Creates a new HostPerformanceTimeSeriesCenter with the specified limit.
	 * <p>
	 * When the limit is reached, no time series are added and include to the
	 * size anymore.
	 * 
	 * @param limit for the number of timeseries elements
	 */
	HostTimeSeriesCenterImpl(final TimeSeriesCenterLimit limit, final TimestampProvider provider, final HostTimeSeriesTimeoutListener timeoutListener) {
		assert limit != null : "limit must not be null";
		assert provider != null : "timestampProvider must not be null";
		assert timeoutListener != null : "timeoutListener must not be null";
		
		this.seriesMap = new ConcurrentHashMap<HostTimeSeriesIdentifier, HostTimeSeries>();
		this.limit = limit;
		this.timeoutListener = timeoutListener;
		final TimeSeriesCenterSize size = createSizeProvider(this);
		// Registers this center's size with the limit, so isReached accounts for the series held
		// here.
		limit.addSize(size);
		// The timer removes series through removeSeries, which keeps seriesCount in step with the
		// map.
		final HostTimeSeriesRemover remover = new HostTimeSeriesRemover () {
			@Override
			public boolean remove(HostTimeSeries series) {
				return HostTimeSeriesCenterImpl.this.removeSeries(series.getKey());
			}
		};
		timer = new HostTimeSeriesTimer(timeoutListener, provider, remover);
		// The worker starts in the constructor, so the timer is active as soon as the center
		// exists.
		timer.startWorker();
	}

	private static TimeSeriesCenterSize createSizeProvider(final HostTimeSeriesCenterImpl center) {
		return new TimeSeriesCenterSize() {
			@Override
			public long size() {
				return center.size();
			}
		};
	}

	/**
	 * Adds the specified value at the timestamp for the specified key.
	 * 
	 * @param key is the key for the value
	 * @param value to add to the timeseries
	 * @param timestamp is the timestamp to add the value for
	 */
	void addValue(final HostTimeSeriesIdentifier key, final double value, final long timestamp) {
		assert key != null : "a null value for a key is invalid.";
		assert 0 <= timestamp : "timestamp must be greater equal 0.";
		// Fast path: an existing series is aggregated into without checking the limit.
		HostTimeSeries hpmSeries = this.seriesMap.get(key);
		if (hpmSeries == null) {
			// The limit only blocks creating new series; values for series that already exist are
			// still stored.
			if (!this.limit.isReached()) {
				final HostTimeSeries newSeries = new HostTimeSeries(key);
				// putIfAbsent resolves concurrent first values for the same key; only the thread
				// that inserted counts the series and registers it with the timer.
				final HostTimeSeries existingSeries = this.seriesMap.putIfAbsent(key, newSeries);
				if (existingSeries == null) {
					this.seriesCount.incrementAndGet();
					this.addedCount.incrementAndGet();
					hpmSeries = newSeries;
					aggregate(hpmSeries, value, timestamp);
					this.timer.add(hpmSeries);
					debugLogger.debugLogFormat(Level.INFO, "timeseries added for %s, timestamp is %s, number of timeseries is %s", key, timestamp, size());
				} else {
					// Another thread created the series first; the value goes into that series so
					// it is not lost.
					aggregate(existingSeries, value, timestamp);
				}
			} else {
				// The value is dropped and not counted anywhere except through the limit
				// notification.
				notifyLimitReached();
			}
		} else {
			aggregate(hpmSeries, value, timestamp);
		}
	}

	/**
	 * Notifies the limit that it has been reached.
	 */
	private void notifyLimitReached() {
		this.limit.notifyReached();
		// Throttled, so a flood of values over the limit does not flood the log.
		logger.log(ThrottledLevel.WARNING, "Maximum number ("+ limit.getLimit() +") of host performance measures in TimeSeriesCenter reached");
	}

	/**
	 * Returns the number of timeseries that were added.
	 * 
	 * @return the number of timeseries that were added.
	 */
	long getAddedCount() {
		return this.addedCount.get();
	}

	/**
	 * Returns the number of value aggregations into the history buffer and
	 * resets the counter.
	 * 
	 * @return is the number of aggregations
	 */
	long getAndResetAggregationCount() {
		return this.aggregationCount.getAndSet(0);
	}

	/**
	 * Returns all HostTimeSeries that are part of this HostTimeSeriesCenter.
	 *
	 * @return a List of HostTimeSeries that may be empty but never null.
	 */
	List<HostTimeSeries> getAllSeries() {
		return collectSeries(seriesMap.keySet().iterator());
	}


	/**
	 * Returns the HostTimeSeries for the specified HostTimeSeriesIdentifiers.
	 *
	 * @returns a List of HostTimeSeries for the given iterator.
	 */
	List<HostTimeSeries> getSeries(Iterator<HostTimeSeriesIdentifier> it) {
		return collectSeries(it);
	}

	/**
	 * Returns the HostTimeSeries for the specified HostTimeSeriesIdentifiers.
	 *
	 * @returns a List of HostTimeSeries for the given collection.
	 */
	List<HostTimeSeries> getSeries(Collection<HostTimeSeriesIdentifier> keys) {
		return collectSeries(keys.iterator());
	}
	
	/**
	 * Keys without a stored series are skipped, so the result can be shorter than the input.
	 */
	private List<HostTimeSeries> collectSeries(Iterator<HostTimeSeriesIdentifier> it) {
		List<HostTimeSeries> result = new ArrayList<HostTimeSeries>();
		while (it.hasNext()) {
			HostTimeSeriesIdentifier key = it.next();
			HostTimeSeries series = seriesMap.get(key);
			if (series != null) {
				result.add(series);
			}
		}
		return result;
	}

	
	/**
	 * Deletes all timeseries.
	 */
	void clear() {
		// addedCount is not reset here; it keeps counting across clears.
		this.seriesMap.clear();
		this.seriesCount.set(0);
	}

	/**
	 * Removes the timeseries belonging to the specified key from the storage.
	 * The operation is idempotent.
	 * 
	 * @param key is the key of the series to remove.
	 * @return true if a series was removed
	 */
	boolean removeSeries(final HostTimeSeriesIdentifier key) {
		// Only the call that actually removed the entry decrements, so concurrent removals of one
		// key decrement once.
		boolean removed = this.seriesMap.remove(key) != null;
		if (removed) {
			this.seriesCount.decrementAndGet();
			debugLogger.debugLogFormat(Level.INFO, "timeseries removed %s number of timeseries %s", key, size());
		}
		return removed;
	}

	/**
	 * Returns the records of the measure that are relevant for the specified
	 * interval, aggregates those values, and return them.
	 */
	StatisticalRecord getLatestIntervalValue(final HostTimeSeriesIdentifier key, long currentTimestamp) {
		final HostTimeSeries hpmTimeSeries = this.seriesMap.get(key);
		return (hpmTimeSeries == null) ? null : hpmTimeSeries.getLatestIntervalValue(currentTimestamp);
	}

	/**
	 * Returns a plain time series. It may contain multiple intervals if specified
	 * so.
	 * @param key the key for the time series
	 * @param timeFrames the timeframes for which to return the data
	 * @return the time series
	 */
	BasicTimeSeries getTimeSeries(final HostTimeSeriesIdentifier key, final Collection<LocationIndependentTimeframe> timeFrames) {
		final HostTimeSeries hpmTimeSeries = this.seriesMap.get(key);
		BasicTimeSeries timeseries = null;
		if (hpmTimeSeries != null) {
			// Returns null for an unknown key; otherwise one series holding the samples of every
			// given timeframe, in the order the timeframes are iterated.
			timeseries = new BasicTimeSeries(hpmTimeSeries.getMaxSampleNo(), hpmTimeSeries.getResolution());
			for (final LocationIndependentTimeframe timeFrame : timeFrames) {
				final Collection<TimeAwareSeriesSample> samples = hpmTimeSeries.getSamples(timeFrame.getStartTime(), timeFrame.getEndTime());
				timeseries.addAll(samples);
			}
		}
		return timeseries;
	}
	
	/** 
	 * Get aggregated chart data of the specified series
	 * @param key identifies the series to aggregate
	 * @return a single record
	 */
	StatisticalRecord getAggregated(final HostTimeSeriesIdentifier key, final long fromTimestamp, final long toTimestamp) {
		final HostTimeSeries hpmTimeSeries = this.seriesMap.get(key);
		return (hpmTimeSeries == null) ? null : hpmTimeSeries.getSingleAggregated(fromTimestamp, toTimestamp);
	}
	/**
	 * Returns the latest not null value of the specified hpm measure. If there is
	 * no corresponding value null is returned.
	 * 
	 * @param key identifies the series for which to return the latest value.
	 * @return the latest not null value of the specified hpm measure. If there is
	 * no corresponding value null is returned.
	 * @throws NullPointerException if key is null.
	 */
	StatisticalRecord getLatestNotNullValue(final HostTimeSeriesIdentifier key) {
		final HostTimeSeries hpmTimeSeries = this.seriesMap.get(key);
		return (hpmTimeSeries == null) ? null : hpmTimeSeries.getLatestNotNullValue();
	}

	
	/**
	 * Returns the number of timeseries that are kept in memory. Note that this
	 * value may be slightly higher than the effecive number due to concurrency
	 * benefits.
	 * 
	 * @return the number of timeseries that are kept in memory.
	 */
	int size() {
		// The logged map size and the returned counter can differ while adds or removals are in
		// progress.
		debugLogger.debugLogFormat(Level.INFO, "number of TimeSeries in HostTimeSeriesCenter %s", this.seriesMap.size());
		return this.seriesCount.get();
	}

	/**
	 * Flush the data model by removing the obsolete values and remove obsolete
	 * entries.
	 * 
	 * @param now system time in ms
	 */
	void flush(long now) {
		assert 0 <= now : "timestamp must be greater equal 0.";
		final List<HostTimeSeries> expired = new ArrayList<HostTimeSeries>();
		// The concurrent map's key set iterates without ConcurrentModificationException, so
		// removing entries during the loop is allowed.
		for (HostTimeSeriesIdentifier key : seriesMap.keySet()) {
			HostTimeSeries series = seriesMap.get(key);
			// A series removed concurrently after its key was read yields null and is skipped.
			if (series != null) {
				// A false result means the series has expired; it is removed and collected for one
				// batch notification.
				if (!series.flush(now)) {
					this.removeSeries(series.getKey());
					expired.add(series);
				}
			}
		}
		// Listeners are called only when something expired, and once per flush with all expired
		// series.
		if (expired.size() > 0) {
			timeoutListener.expired(expired);
		}
	}
	
	private void aggregate(final HostTimeSeries hpmSeries, final double value, final long timestamp) {
		// The value is narrowed to float, so doubles lose precision when stored.
		hpmSeries.aggregate((float)value, timestamp);
		this.aggregationCount.incrementAndGet();
	}

}
