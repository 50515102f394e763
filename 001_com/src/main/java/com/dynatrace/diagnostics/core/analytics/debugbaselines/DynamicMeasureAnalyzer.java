/*
 * Collects, for each transaction config, how many distinct measures appear for the first time in
 * each fixed-length interval after a start time. Every aggregate entry point funnels into the
 * synchronized three-argument aggregate. That method maps the measure to the first config that
 * contains it or one of its parent measures, drops measures already seen for that config, and
 * bumps the counter of the interval the timestamp falls into. The time-series provider side
 * returns empty sequences, nulls or nothing, and clear resets the counts. Results are read through
 * getDynamicMeasuresCreatedPerInterval.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.aggregators.BulkedMeasurementsWrapper;
import com.dynatrace.diagnostics.core.common.Clearable;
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
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * Counts, per transaction config and time interval, the measures first seen in it.
 * All other operations will be ignored.
 *
 */


class DynamicMeasureAnalyzer implements Aggregator, Clearable, LimitedTimeSeriesRecordProvider {

	/**
	 * For each config, a list indexed by interval number that holds counts of newly seen measures
	 * as doubles; the list grows on demand.
	 */
	private Map<TransactionConfigReference, List<Double>> dynamicMeasures = new HashMap<TransactionConfigReference, List<Double>>();
	/**
	 * For each config, every measure already encountered; a measure enters this set before its
	 * interval is computed, so it is counted at most once per config.
	 */
	private Map<TransactionConfigReference, Set<UniqueMeasureIdentifierInterface>> seenMeasures = new HashMap<TransactionConfigReference, Set<UniqueMeasureIdentifierInterface>>();
	/**
	 * Interval length in the same unit as timestamps; it must be non-zero, because aggregate
	 * divides by it.
	 */
	private long interval;
	private long startTime;
	private TimelineProvider timelineProvider;
	private TransactionConfigContainer transactionConfigs;
	/**
	 * When true, a measure whose getMeasure() is not chartable matches no config and is ignored.
	 */
	private boolean chartableOnly;


	public DynamicMeasureAnalyzer(long interval, long startTime, TimelineProvider timelineProvider, TransactionConfigContainer transactionConfigs,  boolean chartableOnly) {
		this.interval = interval;
		this.startTime = startTime;
		this.timelineProvider = timelineProvider;
		this.transactionConfigs = transactionConfigs;
		this.chartableOnly = chartableOnly;
	}

	/**
	 * Returns the live map rather than a copy, so later aggregation is visible to the caller.
	 */
	public Map<TransactionConfigReference, List<Double>> getDynamicMeasuresCreatedPerInterval() {
		return dynamicMeasures;
	}


	/**
	 * Matches when the config references the measure itself or any ancestor along the getParentRef
	 * chain: a config that references P matches P's child C and C's child G.
	 */
	private boolean isMeasureInConfig(TransactionConfigInterface tc, MeasureReferenceInterface<?> measureRef) {
		for (MeasureReferenceInterface<?> otherMsrRef : tc.getMeasureReferences()) {
			if (measureRef.equals(otherMsrRef)) return true;

			MeasureReferenceInterface<?> parentRef = measureRef.getParentRef();
			while (parentRef != null) {
				if (parentRef.equals(otherMsrRef)) return true;
				parentRef = parentRef.getParentRef();
			}
		}
		return false;
	}


	/**
	 * Configs are tried in the container's iteration order and the first match wins, so a measure
	 * counts toward at most one config; null means that no config applies.
	 */
	private TransactionConfigReference findTransactionConfig(UniqueMeasureIdentifierInterface dynMeasure) {
		for (TransactionConfigReference tc : transactionConfigs) {

			if (isMeasureInConfig(tc.getDataObjectReadOnly(), dynMeasure.getMeasureReference()) && (!chartableOnly || dynMeasure.getMeasure().isChartable())) {
				return tc;
			}
		}
		return null;
	}


	@Override
	public synchronized void aggregate(final UniqueMeasureIdentifierInterface umi, final double value, long timestamp) {
		// Measures that fit no config are dropped without being recorded as seen.
		TransactionConfigReference tc = findTransactionConfig(umi);
		if (tc == null) return;

		Set<UniqueMeasureIdentifierInterface> measuresSeen = seenMeasures.get(tc);
		if (measuresSeen == null) {
			measuresSeen = new HashSet<UniqueMeasureIdentifierInterface>();
			seenMeasures.put(tc, measuresSeen);
		}
		// A repeat of a measure already seen for this config changes nothing.
		if (measuresSeen.contains(umi)) return;
		measuresSeen.add(umi);


		List<Double> measureCountsPerInterval = dynamicMeasures.get(tc);
		if (measureCountsPerInterval == null) {
			measureCountsPerInterval = new ArrayList<Double>();
			dynamicMeasures.put(tc, measureCountsPerInterval);
		}

		// Interval index from elapsed time, with truncating division: for startTime 0 and interval
		// 60000, timestamp 150000 gives index 2. The list is padded with zeros to size 3, and slot
		// 2 goes from 0.0 to 1.0; a second new measure at 170000 makes it 2.0.
		int currentIndex = (int) ((timestamp - startTime) / interval);
		if (currentIndex > 0) {

			// Padding up to currentIndex keeps the following get and set in range.
			for (int i = measureCountsPerInterval.size(); i <= currentIndex; i++) {
				measureCountsPerInterval.add(new Double(0));
			}
			measureCountsPerInterval.set(currentIndex, measureCountsPerInterval.get(currentIndex).intValue() + 1d);
		}
	}


	/**
	 * Counting uses only the measure and the timestamp, so the statistical values are discarded
	 * and 0 is passed.
	 */
	@Override
	public void aggregate(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, double v, double v1, int i, double v2, long l) {
		aggregate(uniqueMeasureIdentifierInterface, 0, l);
	}


	/**
	 * The statistical object is ignored; only the measure's first appearance counts.
	 */
	@Override
	public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, Object o, long l) {
		aggregate(uniqueMeasureIdentifierInterface, 0, l);
	}


	@Override
	public void remove(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface) {
		dynamicMeasures.remove(uniqueMeasureIdentifierInterface);
	}

	/**
	 * Counts the transaction configs that have an interval list, not the individual measures.
	 */
	@Override
	public long getNrOfAggregatorMeasures() {
		return dynamicMeasures.size();
	}


	@Override
	public void finishAggregation(String s, String s1, int i, long l, String s2, String s3) {

	}


	/**
	 * Each bulk entry is counted as if it were aggregated singly at the shared timestamp l; the
	 * StatCounter values are not read.
	 */
	@Override
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> list, long l) {
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> measure : list) {
			aggregate(measure.getKey(), 0, l);
		}
	}


	@Override
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		return null;
	}


	@Override
	public void shutdown() {

	}


	/**
	 * Resolves the relative timeframe against the timeline's current timestamp and returns one
	 * empty sequence per requested measure, so callers get entries but no data.
	 */
	@Override
	public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces, LocationIndependentTimeframe locationIndependentTimeframe, ChartResolution chartResolution, StatisticalRecordFilterInterface statisticalRecordFilterInterface) {
		long currentTimestamp = timelineProvider.getCurrentTimestamp();
		Timeframe tf = new Timeframe(locationIndependentTimeframe.getStartTime(currentTimestamp),
				locationIndependentTimeframe.getEndTime(currentTimestamp));

		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> records = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>();
		for (UniqueMeasureIdentifierInterface uuid : uniqueMeasureIdentifierInterfaces) {
			records.put(uuid, new DefaultStatisticalRecordSequence());
		}
		return new TimeSeriesRecordProviderQueryResult(tf, locationIndependentTimeframe.getStartTime(), records);
	}


	/**
	 * Gives the same empty-sequence answer for an absolute range.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces, long l, long l1, ChartResolution chartResolution, StatisticalRecordFilterInterface statisticalRecordFilterInterface) {
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> records = new HashMap<UniqueMeasureIdentifierInterface, StatisticalRecordSequence>();
		for (UniqueMeasureIdentifierInterface uuid : uniqueMeasureIdentifierInterfaces) {
			records.put(uuid, new DefaultStatisticalRecordSequence());
		}
		return records;
	}


	/**
	 * Always reports that no limit is reached.
	 */
	@Override
	public boolean isLimitReached() {
		return false;
	}


	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface) {
		return null;
	}


	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, long l) {
		return null;
	}


	@Override
	public void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces, List<StatisticalRecord> statisticalRecordList) {

	}


	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces) {
		return null;
	}


	@Override
	public StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface) {
		return null;
	}


	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces, long l, long l1) {
		return null;
	}


	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(long l, long l1) {
		return null;
	}


	@Override
	public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces, long l, long l1) {
		return null;
	}


	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long l, long l1) {
		return Collections.emptyList();
	}


	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long l, long l1, Predicate<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfacePredicate) {
		return Collections.emptyList();
	}


	@Override
	public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, long l, long l1) {
		return null;
	}


	/**
	 * Only the interval counts are emptied; seenMeasures keeps its contents, so measures seen
	 * before clearing are not counted again.
	 */
	@Override
	public void clear() {
		dynamicMeasures.clear();
	}


	/**
	 * The argument is ignored, and the effect is the same as clear().
	 */
	@Override
	public void clear(String s) {
		dynamicMeasures.clear();
	}


	@Override
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces) {

	}


	@Override
	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfaces) {

	}


}
