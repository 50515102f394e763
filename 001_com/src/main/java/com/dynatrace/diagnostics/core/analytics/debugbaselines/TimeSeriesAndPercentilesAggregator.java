/*
 * Collects measurements in memory per umi in two maps: every raw value with its timestamp goes
 * into a TimeSeriesData, and the same values go into Percentiles buckets that span about half an
 * hour. Values arrive through the aggregate overloads, aggregateStatisticalObject or
 * aggregateBulked. Each of these paths asks the UmiFilter first, and a rejected umi gets neither a
 * series nor a bucket. Series queries collapse a umi's whole stored series into one
 * StatisticalRecord, while percentile queries pick buckets by timestamp. The TimelineProvider
 * supplies the current time for resolving relative timeframes and for stamping newly opened
 * buckets.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.aggregators.BulkedMeasurementsWrapper;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProviderQueryResult;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.BlockingQueue;

class TimeSeriesAndPercentilesAggregator implements Aggregator,
		PercentilesProvider, Clearable, LimitedTimeSeriesRecordProvider {

	/**
	 * Source of the current time, read when resolving relative timeframes and when stamping a
	 * newly opened percentile bucket.
	 */
	private TimelineProvider timelineProvider;
	/**
	 * Raw values per umi. An entry appears once an accepted value arrives or the replay
	 * constructor adds one, and remove and both clear methods operate on this map.
	 */
	private Map<UniqueMeasureIdentifierInterface, TimeSeriesData> timeSeriesByUmi = New
			.HashMap();
	/**
	 * Percentile buckets per umi, each sequence ordered by bucket timestamp. The replay
	 * constructor replaces this map as a whole.
	 */
	private Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentilesByUmi = New
			.HashMap();
	/**
	 * Gate consulted by getOrCreateTimeSeriesData and getOrCreatePercentilesSequence; when either
	 * returns null, the caller drops the value.
	 */
	private UmiFilter umiFilter;

	TimeSeriesAndPercentilesAggregator(TimelineProvider timelineProvider,
			UmiFilter umiFilter) {
		this.timelineProvider = timelineProvider;
		this.umiFilter = umiFilter;
	}

	/**
	 * Builds an aggregator pre-filled from flattened instances, such as those
	 * getSortedTimeSeriesRecordSequence returns. Each instance is appended to its umi's
	 * TimeSeriesData in list order without asking the UmiFilter. The percentile map is adopted by
	 * reference, so later aggregate calls add buckets into the caller's map.
	 */
	TimeSeriesAndPercentilesAggregator(
			TimelineProvider timelineProvider,
			List<UMITimeSeriesInstance> timeSeriesInstances,
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentileSequences,
			UmiFilter umiFilter) {
		this(timelineProvider, umiFilter);

		this.percentilesByUmi = percentileSequences;

		// add timeseries to list of time series
		for (UMITimeSeriesInstance timeSeries : timeSeriesInstances) {
			TimeSeriesData timeSeriesList = this.timeSeriesByUmi.get(timeSeries
					.getUmi());

			if (timeSeriesList == null) {
				timeSeriesList = new TimeSeriesData();
				this.timeSeriesByUmi.put(timeSeries.getUmi(), timeSeriesList);
			}
			timeSeriesList.add(timeSeries.getValue(), timeSeries.getTimestamp());
		}
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it affect every later
	 * query.
	 */
	public Map<UniqueMeasureIdentifierInterface, TimeSeriesData> getTimeSeriesDataMap() {
		return timeSeriesByUmi;
	}

	/**
	 * Reduces each requested umi's percentiles to its newest bucket, the last one in sorted order.
	 * Every requested umi gets an entry: an unknown umi, or one with no buckets, maps to an empty
	 * sequence rather than being left out.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getLatestPercentiles(
			List<UniqueMeasureIdentifierInterface> umis) {
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> umiPercentilesSequences = New
				.HashMap(umis.size());
		for (UniqueMeasureIdentifierInterface umi : umis) {
			PercentilesSequence percentilesSequence = percentilesByUmi.get(umi);
			PercentilesSequence latestPercentilesSequence = new PercentilesSequence();
			if (percentilesSequence != null) {
				List<Percentiles> percentileList = percentilesSequence
						.getAsSortedList();
				if (percentileList.size() > 0) {
					latestPercentilesSequence.add(percentileList
							.get(percentileList.size() - 1));
				}
			}
			umiPercentilesSequences.put(umi, latestPercentilesSequence);
		}
		return umiPercentilesSequences;
	}

	/**
	 * Keeps, for each requested umi, the buckets whose one-hour slot overlaps [start, end];
	 * recordGranularity plays no part. Unknown umis map to empty sequences.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences(
			List<UniqueMeasureIdentifierInterface> umis, long start, long end,
			ChartResolution recordGranularity) {
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> umiPercentilesSequences = New
				.HashMap(umis.size());
		for (UniqueMeasureIdentifierInterface umi : umis) {
			PercentilesSequence percentilesSequence = percentilesByUmi.get(umi);
			PercentilesSequence filteredPercentilesSequence = new PercentilesSequence();
			if (percentilesSequence != null) {
				for (Percentiles percentiles : percentilesSequence
						.getAsSortedList()) {
					if (overlapsRange(percentiles.getTimestamp(), start, end)) {
						filteredPercentilesSequence.add(percentiles);
					}
				}
			}
			umiPercentilesSequences
					.put(umi, filteredPercentilesSequence);
		}
		return umiPercentilesSequences;
	}

	/**
	 * Treats a bucket timestamp as the centre of a one-hour slot. It returns true exactly when the
	 * closed slot [timestamp - 30 min, timestamp + 30 min] shares any instant with the closed
	 * range [start, end], and the four branches together cover every such overlap. Example: a
	 * bucket at 10:30 has the slot 10:00 to 11:00, so the range 10:50 to 12:00 matches the first
	 * branch, while 11:01 to 12:00 matches none because the slot ends before the range starts.
	 */
	private boolean overlapsRange(long timestamp, long start, long end) {
		long HALF_HOUR = 30L * 60L * 1000L;
		long lowInstance = timestamp - HALF_HOUR; // start of slot
		long highInstance = timestamp + HALF_HOUR; // end of slot

		boolean instanceAppliesToTimeSeries = false;
		// instance starts before range start and ends within range
		if (lowInstance <= start && highInstance >= start && highInstance <= end) {
			instanceAppliesToTimeSeries = true;
		}
		// instance is in range
		else if (lowInstance >= start && highInstance <= end) {
			instanceAppliesToTimeSeries = true;
		}
		// instance starts in range and ends out of its end
		else if (lowInstance >= start && lowInstance <= end
				&& highInstance >= end) {
			instanceAppliesToTimeSeries = true;
		}
		// instance starts out of range start and ends out of range end
		else if (lowInstance <= start && highInstance >= end) {
			instanceAppliesToTimeSeries = true;
		}

		return instanceAppliesToTimeSeries;
	}

	/**
	 * Returns the live percentile map, not a copy.
	 */
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences() {
		return percentilesByUmi;
	}

	/**
	 * Resolves the possibly relative timeframe against the timeline's current time and runs the
	 * absolute overload. The result is wrapped with the resolved frame and a second read of the
	 * current time.
	 */
	@Override
	public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(
			List<UniqueMeasureIdentifierInterface> umis,
			LocationIndependentTimeframe timeframe,
			ChartResolution recordGranularity,
			StatisticalRecordFilterInterface statisticalRecordFilter) {
		long timestamp = this.timelineProvider.getCurrentTimestamp();

		Timeframe absoluteTimeframe = new Timeframe(
				timeframe.getStartTime(timestamp),
				timeframe.getEndTime(timestamp));

		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> timeSeriesRecordSequence = getTimeSeriesRecordSequences(
				umis, absoluteTimeframe.getStartTime(),
				absoluteTimeframe.getEndTime(), recordGranularity,
				statisticalRecordFilter);

		return new TimeSeriesRecordProviderQueryResult(
				absoluteTimeframe, this.timelineProvider.getCurrentTimestamp(),
				timeSeriesRecordSequence);
	}

	/**
	 * Produces at most one record per umi: toStatisticalRecord collapses the umi's whole stored
	 * series regardless of start, end and recordGranularity, and the filter always sees ONE_HOUR
	 * granularity. A umi with no data, or one rejected by a non-null filter, is left out of the
	 * map rather than mapped to an empty sequence.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(
			List<UniqueMeasureIdentifierInterface> umis, long start, long end,
			ChartResolution recordGranularity,
			StatisticalRecordFilterInterface statisticalRecordFilter) {
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result = New
				.HashMap();
		for (UniqueMeasureIdentifierInterface umi : umis) {
			TimeSeriesData timeSeriesList = timeSeriesByUmi.get(umi);
			if (timeSeriesList != null) {
				StatisticalRecord statRecord = timeSeriesList
						.toStatisticalRecord();
				if ((statisticalRecordFilter == null)
						|| statisticalRecordFilter.accept(statRecord, umi,
								StatisticalRecord.Granularity.ONE_HOUR)) {
					StatisticalRecordSequence statisticalRecordSequence = new DefaultStatisticalRecordSequence(
							1);
					statisticalRecordSequence.add(statRecord, false);
					result.put(umi, statisticalRecordSequence);
				}
			}
		}
		return result;
	}

	/**
	 * Summarises all values stored for the umi, with the timestamp of the last value appended.
	 * Returns null for a umi that has no series.
	 */
	@Override
	public StatisticalRecord getLatestStatisticalRecord(
			UniqueMeasureIdentifierInterface umi) {
		TimeSeriesData timeSeriesList = timeSeriesByUmi.get(umi);

		if (null != timeSeriesList) {
			return timeSeriesList.toStatisticalRecord();
		}
		return null;
	}

	/**
	 * currentTimestamp is not consulted; the result is the same all-data summary.
	 */
	@Override
	public StatisticalRecord getLatestStatisticalRecord(
			UniqueMeasureIdentifierInterface umi, long currentTimestamp) {
		return getLatestStatisticalRecord(umi);
	}

	/**
	 * Appends one summary per known umi to the caller's list. Unknown umis add nothing, so
	 * positions in result need not line up with umiKeys.
	 */
	@Override
	public void getAllLatestStatisticalRecords(
			List<UniqueMeasureIdentifierInterface> umiKeys,
			List<StatisticalRecord> result) {

		for (UniqueMeasureIdentifierInterface umi : umiKeys) {
			TimeSeriesData timeSeriesList = timeSeriesByUmi.get(umi);
			if (timeSeriesList != null) {
				result.add(timeSeriesList.toStatisticalRecord());
			}
		}
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(
			List<UniqueMeasureIdentifierInterface> umis) {
		return Collections.emptyMap();
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecordNew(
			UniqueMeasureIdentifierInterface key) {
		return getLatestStatisticalRecord(key);
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(
			List<UniqueMeasureIdentifierInterface> umiKeys,
			final long beginTimestamp, final long endTimestamp) {
		return null;
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(final long beginTimestamp,
			final long endTimestamp) {
		return null;
	}

	@Override
	public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(
			final List<UniqueMeasureIdentifierInterface> umiKeys,
			final long beginTimestamp, final long endTimestamp) {
		return null;
	}

	/**
	 * Walks every stored umi rather than a given list, keeping those the predicate accepts, or all
	 * of them when it is null. Each kept umi's full-series summary is unpacked into a
	 * UMIStatisticalRecord; start and endTimestamp do not restrict the values.
	 */
	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long start,
			long endTimestamp,
			Predicate<UniqueMeasureIdentifierInterface> umiPredicate) {
		List<UMIStatisticalRecord> statisticalRecordWithUMIs = New
				.ArrayList();
		Iterator<Entry<UniqueMeasureIdentifierInterface, TimeSeriesData>> iterator = timeSeriesByUmi
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<UniqueMeasureIdentifierInterface, TimeSeriesData> entry = iterator
					.next();
			if ((null == umiPredicate)
					|| umiPredicate.eval(entry.getKey())) {
				TimeSeriesData timeSeriesList = entry.getValue();
				StatisticalRecord statisticalRecord = timeSeriesList.toStatisticalRecord();
				statisticalRecordWithUMIs.add(new UMIStatisticalRecord(entry
						.getKey(), statisticalRecord.getMin(), statisticalRecord
						.getMax(), statisticalRecord.getSum(), statisticalRecord
						.getCount(), statisticalRecord.getTimestamp()));
			}
		}
		return statisticalRecordWithUMIs;
	}

	/**
	 * A null predicate selects every stored umi.
	 */
	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long start,
			long endTimestamp) {
		return getTimeSeriesRecordSequences(start, endTimestamp, null);
	}

	/**
	 * Flattens every umi's series into one list of single-value instances ordered by timestamp.
	 * Only the first count entries of each backing array are read, because the arrays can be
	 * longer than the data. Collections.sort is stable, so instances with equal timestamps keep
	 * the order in which the map and each series yielded them.
	 */
	public List<UMITimeSeriesInstance> getSortedTimeSeriesRecordSequence() {
		// record approximation
		ArrayList<UMITimeSeriesInstance> timeSeries = new ArrayList(
				60 * this.timeSeriesByUmi.size());
		for (Entry<UniqueMeasureIdentifierInterface, TimeSeriesData> timeSeriesEntry : this.timeSeriesByUmi
				.entrySet()) {
			double[] values = timeSeriesEntry.getValue().getValues();
			long[] timestamps = timeSeriesEntry.getValue().getTimestamps();
			int count = timeSeriesEntry.getValue().getCount();

			for (int i = 0; i < count; i++) {
				timeSeries.add(new UMITimeSeriesInstance(timeSeriesEntry
								.getKey(), values[i], timestamps[i]));
			}
		}
		Collections.sort(timeSeries, new Comparator<UMITimeSeriesInstance>() {

			@Override
			public int compare(UMITimeSeriesInstance o1,
					UMITimeSeriesInstance o2) {
				// Compares with relational operators instead of subtracting, so the long
				// difference can never overflow the int result.
				return o1.getTimestamp() < o2.getTimestamp() ? -1 : o1
						.getTimestamp() > o2.getTimestamp() ? 1 : 0;
			}
		});
		return timeSeries;
	}

	@Override
	public StatisticalRecord getAggregatedStatisticalRecord(
			UniqueMeasureIdentifierInterface umi, long startTime, long endTime) {
		return getLatestStatisticalRecord(umi);
	}

	/**
	 * Records one value twice, in the umi's series and in its current percentile bucket. Both
	 * helpers consult the UmiFilter, so a rejected umi records nothing.
	 */
	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umi, double value,
			long timestamp) {
		TimeSeriesData timeSeriesList = getOrCreateTimeSeriesData(umi);
		if (timeSeriesList != null) {
			timeSeriesList.add(value, timestamp);
		}
		addToPercentiles(umi, value, timestamp);
	}

	/**
	 * Appends the value to the newest bucket unless there is none or the value's timestamp is at
	 * least 30 minutes past that bucket's timestamp. In those cases it first opens a new
	 * HIGH-granularity bucket stamped by getHalfHourBoundary. Example: with the newest bucket at
	 * 10:30, a value at 10:59:59 joins it, while one at 11:00 opens a new bucket. Only the newest
	 * bucket is checked, so a value older than it still lands in it.
	 */
	private void addToPercentiles(UniqueMeasureIdentifierInterface umi,
			double value, long timestamp) {
		PercentilesSequence percentilesSequence = getOrCreatePercentilesSequence(umi);
		if (percentilesSequence != null) {
			Percentiles latestPercentile = percentilesSequence
					.getLastElement();
			if ((latestPercentile == null)
					|| (timestamp >= (latestPercentile.getTimestamp() + (30L * 60L * 1000L)))) {
				latestPercentile = new Percentiles();
				latestPercentile.setGranularity(Percentiles.GRANULARITY.HIGH);
				latestPercentile.setTimestamp(getHalfHourBoundary());
				percentilesSequence.add(latestPercentile);
			}
			latestPercentile.add(value);
		}
	}

	/**
	 * Takes the timeline's current time, not a value's timestamp, and pins it to minute 30 of its
	 * hour in the JVM default time zone, with seconds and milliseconds set to zero. Both 10:47:12
	 * and 10:05:00 become 10:30:00.
	 */
	private long getHalfHourBoundary() {
		long timestamp = timelineProvider.getCurrentTimestamp();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * The series gets its values from MinMaxAvgInterpolator, while the percentiles get a fixed
	 * expansion. A count of 1 adds sum, which is then the single value; a larger count adds min,
	 * max and count - 2 copies of the mean of the rest. Example: min 2, max 10, count 4 and sum 20
	 * give 2, 10, 4 and 4. A count below 1 adds nothing to the percentiles, and TimeSeriesData.add
	 * also returns early for it.
	 */
	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umi, double min,
			double max, int count, double sum, long timestamp) {
		TimeSeriesData timeSeriesList = this.getOrCreateTimeSeriesData(umi);
		if (timeSeriesList != null) {
			timeSeriesList.add(min, max, count, sum, timestamp);
		}
		if (count == 1) { // how could count be smaller than 1? anyway..
			addToPercentiles(umi, sum, timestamp);
		} else if (count > 1) {
			addToPercentiles(umi, min, timestamp);
			addToPercentiles(umi, max, timestamp);
			if (count > 2) {
				// Takes min and max out of the total and spreads the remainder evenly; the count >
				// 2 check keeps the divisor positive.
				double interpolatedAvg = (sum - max - min) / (count - 2);
				for (int i = 2; i < count; i++) {
					addToPercentiles(umi, interpolatedAvg, timestamp);
				}
			}
		}
	}

	/**
	 * Dispatches on the runtime type: a Double is one value, and a StatCounter is unpacked into
	 * its summary. Any other object, including null, is ignored without error.
	 */
	@Override
	public void aggregateStatisticalObject(
			UniqueMeasureIdentifierInterface umi, Object statisticalObject,
			long timestamp) {
		if (statisticalObject instanceof Double) {
			aggregate(umi, (Double) statisticalObject, timestamp);
		} else if (statisticalObject instanceof StatCounter) {
			StatCounter statCounter = (StatCounter) statisticalObject;
			aggregate(umi, statCounter.getMin(), statCounter.getMax(),
					statCounter.getCount(), statCounter.getSum(), timestamp);
		}
	}

	@Override
	public void remove(UniqueMeasureIdentifierInterface umi) {
		timeSeriesByUmi.remove(umi);
	}

	/**
	 * Counts the umis that currently have a series.
	 */
	@Override
	public long getNrOfAggregatorMeasures() {
		return timeSeriesByUmi.size();
	}

	@Override
	public void finishAggregation(String systemId, String sessionId,
			int sessionNodeId, long now, String analyserName,
			String systemProfile) {
	}

	/**
	 * Every entry shares the single timestamp passed in.
	 */
	@Override
	public void aggregateBulked(List<Entry<UniqueMeasureIdentifierInterface, StatCounter>> netPathStatMeasures, long timestamp) {
		for (Entry<UniqueMeasureIdentifierInterface, StatCounter> e: netPathStatMeasures)
			aggregateStatisticalObject(e.getKey(), e.getValue(), timestamp);
	}

	@Override
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		return null;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void clear() {
		timeSeriesByUmi.clear();
	}

	/**
	 * Collects the matching keys first and removes them afterwards. Removing from the map while a
	 * for-each loop iterates its entrySet would throw ConcurrentModificationException.
	 */
	@Override
	public void clear(String systemId) {
		List<UniqueMeasureIdentifierInterface> umis = New
				.ArrayList();
		for (Entry<UniqueMeasureIdentifierInterface, TimeSeriesData> entry : timeSeriesByUmi
				.entrySet()) {
			if (entry.getKey().getSystemId().equals(systemId)) {
				umis.add(entry.getKey());
			}
		}
		for (UniqueMeasureIdentifierInterface umi : umis) {
			timeSeriesByUmi.remove(umi);
		}
	}

	/**
	 * Returns null for a umi the filter rejects; otherwise returns the existing series, or a new
	 * one registered in the map. The filter is asked on every call, not only the first.
	 */
	private TimeSeriesData getOrCreateTimeSeriesData(
			UniqueMeasureIdentifierInterface umi) {
		if (!umiFilter.accepts(umi)) {
			return null;
		}
		
		TimeSeriesData timeSeriesList = timeSeriesByUmi.get(umi);
		if (timeSeriesList == null) {
			timeSeriesList = new TimeSeriesData();
			timeSeriesByUmi.put(umi, timeSeriesList);
		}
		return timeSeriesList;
	}

	/**
	 * Same contract as getOrCreateTimeSeriesData, applied to the percentile map.
	 */
	private PercentilesSequence getOrCreatePercentilesSequence(
			UniqueMeasureIdentifierInterface umi) {
		if (!umiFilter.accepts(umi)) {
			return null;
		}
		
		PercentilesSequence percentileList = percentilesByUmi.get(umi);
		if (percentileList == null) {
			percentileList = new PercentilesSequence();
			percentilesByUmi.put(umi, percentileList);
		}
		
		return percentileList;
	}

	@Override
	public void prepareRename(
			Collection<UniqueMeasureIdentifierInterface> newIDs) {
	}

	@Override
	public void finalizeRename(
			Collection<UniqueMeasureIdentifierInterface> oldIDs) {
	}

	@Override
	public boolean isLimitReached() {
		return false;
	}

}
