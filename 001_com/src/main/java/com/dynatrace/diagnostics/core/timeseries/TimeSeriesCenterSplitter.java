/*
 * Routes each time series call by measure identifier: identifiers that
 * HostTimeSeriesTranslator.isHostMeasure accepts go to a HostTimeSeriesCenter built here, and all
 * others go to the wrapped default center. Multi-identifier queries split the list with
 * HostUmiListSplitter, query the center or centers that hold identifiers, and merge the answers,
 * usually into the collection the default center returned. Clear, flush, rename and listener calls
 * go to both centers, while profile events, buffers, flush time and limit checks reach only the
 * default center. Most counters add both sides, and several methods are synchronized on the
 * splitter.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.aggregators.BulkedMeasurementsWrapper;
import com.dynatrace.diagnostics.core.realtime.measures.BTSplitLimitHandler;
import com.dynatrace.diagnostics.core.timeseries.inmem.BasicTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeries;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

/**
 * <p>
 * Routes calls either to the host time series center (for host measures) or to the default time series center.
 * </p>
 */
class TimeSeriesCenterSplitter implements TimeSeriesCenterInterface {
	/**
	 * Gets severe messages when host measures arrive through unsupported aggregate paths or when
	 * listener removal results disagree.
	 */
	private static final Logger logger = Logger.getLogger(TimeSeriesCenterSplitter.class.getName());

	/**
	 * Gets every non-host measure and every profile event; it is supplied by the caller.
	 */
	private final TimeSeriesCenterInterface defaultTimeSeriesCenter;
	/**
	 * Owned by this splitter: it is built in the constructor from the same limit, timestamp
	 * provider and sample interval, and on shutdown it is only cleared.
	 */
	private final HostTimeSeriesCenter hostTimeSeriesCenter;
	/**
	 * Supplies the single "now" that getLatestStatisticalRecords uses for every identifier it
	 * looks up.
	 */
	private final TimestampProvider timestampProvider;

	TimeSeriesCenterSplitter(TimeSeriesCenterLimit timeSeriesCenterLimit, TimestampProvider timestampProvider, long timeseriesSampleInterval,
			TimeSeriesCenterInterface defaultTimeSeriesCenter) {
		assert timestampProvider != null : "timeStampProvider must not be null";
		assert 0 < timeseriesSampleInterval : "timeseriesSampleInterval must be greater than 0";
		assert defaultTimeSeriesCenter != null : "defaultTimeSeriesCenter must not be null";

		// The asserts run only with assertions enabled; requireNonNull checks the default center
		// in every case, but the timestamp provider and interval are not checked again.
		this.defaultTimeSeriesCenter = Objects.requireNonNull(defaultTimeSeriesCenter, "defaultTimeSeriesCenter must not be null");
		this.timestampProvider = timestampProvider;
		this.hostTimeSeriesCenter = new HostTimeSeriesCenter(timeSeriesCenterLimit, timestampProvider, timeseriesSampleInterval);
	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldApplicationConfig, ApplicationConfig newApplicationConfig) {
		// Profile events (changed, removed, activated, deactivated, renamed) are forwarded to the
		// default center only; the host center is never told about them.
		defaultTimeSeriesCenter.systemProfileChanged(oldApplicationConfig, newApplicationConfig);
	}

	@Override
	public void clear() {
		defaultTimeSeriesCenter.clear();
		hostTimeSeriesCenter.clear();
	}

	@Override
	public void clear(String groupName) {
		defaultTimeSeriesCenter.clear(groupName);
		// The host center treats the group name as a system id, so clearing a group also drops
		// that system's host series.
		hostTimeSeriesCenter.clearForSystemId(groupName);
	}

	@Override
	public void offlineFlush(long timestamp, boolean syscheck) {
		defaultTimeSeriesCenter.offlineFlush(timestamp, syscheck);
		// An offline flush of the default center is paired with an ordinary flush of the host
		// center, using the same timestamp and syscheck flag.
		hostTimeSeriesCenter.flush(timestamp, syscheck);
	}

	@Override
	public void systemProfileRemoved(ApplicationConfig deletedApplicationConfig) {
		defaultTimeSeriesCenter.systemProfileRemoved(deletedApplicationConfig);
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umi) {
		// Each single-identifier lookup picks a center with isHostMeasure. On the host side this
		// one uses getLatestValue, the timestamp overload uses getLatestIntervalValue and the
		// "New" variant uses getLatestNotNullValue.
		return HostTimeSeriesTranslator.isHostMeasure(umi) ? hostTimeSeriesCenter.getLatestValue(umi) : defaultTimeSeriesCenter.getLatestStatisticalRecord(umi);
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umi, long timestamp) {
		return HostTimeSeriesTranslator.isHostMeasure(umi) ? hostTimeSeriesCenter.getLatestIntervalValue(umi, timestamp) : defaultTimeSeriesCenter.getLatestStatisticalRecord(
				umi, timestamp);
	}

	@Override
	public BasicTimeSeries getTimeSeries(
			UniqueMeasureIdentifierInterface umi,
			Collection<LocationIndependentTimeframe> orderedLocationIndependentTimeframes) {
		return HostTimeSeriesTranslator.isHostMeasure(umi) ? hostTimeSeriesCenter.getTimeSeries(umi, orderedLocationIndependentTimeframes) : defaultTimeSeriesCenter.getTimeSeries(umi,
				orderedLocationIndependentTimeframes);
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(
			List<UniqueMeasureIdentifierInterface> umis, long startTimestamp, long endTimestamp, ChartResolution chartResolution,
			StatisticalRecordFilterInterface filter) {
		// Three cases: with no host identifiers only the default center is asked, even for an
		// empty list; with only host identifiers only the host center is asked, and
		// chartResolution goes unused; in a mixed list both are asked and their maps are merged.
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> ret = null;
		HostUmiListSplitter split = new HostUmiListSplitter(umis);
		if (!split.hasHostUmis()) {
			ret = defaultTimeSeriesCenter.getTimeSeriesRecordSequences(split.getOtherUmis(), startTimestamp, endTimestamp, chartResolution, filter);
		} else if (!split.foundOtherUmis()) {
			ret = hostTimeSeriesCenter.getSequences(split.getHostUmis(), startTimestamp, endTimestamp, filter);
		} else {
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> ret1 = defaultTimeSeriesCenter.getTimeSeriesRecordSequences(
					split.getOtherUmis(), startTimestamp, endTimestamp, chartResolution, filter);
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> ret2 = hostTimeSeriesCenter.getSequences(split
					.getHostUmis(), startTimestamp, endTimestamp, filter);
			// The host entries are written into the default center's returned map in place, so
			// that map must be modifiable, and a host entry replaces a default entry with an equal
			// key.
			ret = ret1;
			ret.putAll(ret2);
		}
		assert ret != null;
		return ret;
	}

	@Override
	public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> umis,
			LocationIndependentTimeframe orderedLocationIndependentTimeframe, ChartResolution chartResolution,
			StatisticalRecordFilterInterface filter) {
		HostUmiListSplitter split = new HostUmiListSplitter(umis);
		TimeSeriesRecordProviderQueryResult ret = null;
		if (!split.hasHostUmis()) {
			ret = defaultTimeSeriesCenter.getTimeSeriesRecordSequences(split.getOtherUmis(), orderedLocationIndependentTimeframe, chartResolution, filter);
		} else if (!split.foundOtherUmis()) {
			ret = hostTimeSeriesCenter.queryTimeframe(split.getHostUmis(), orderedLocationIndependentTimeframe, filter);
		} else {
			TimeSeriesRecordProviderQueryResult r1 = defaultTimeSeriesCenter.getTimeSeriesRecordSequences(split.getOtherUmis(), orderedLocationIndependentTimeframe,
					chartResolution, filter);
			TimeSeriesRecordProviderQueryResult r2 = hostTimeSeriesCenter.queryTimeframe(split.getHostUmis(), orderedLocationIndependentTimeframe, filter);
			// The merged timeframe spans both results: for example, default 1000–5000 and host
			// 2000–6000 give 1000–6000. The creation timestamp is taken from the default result.
			final long startTime = Math.min(r1.getTimeframe().getStartTime(), r2.getTimeframe().getStartTime());
			final long endTime = Math.max(r1.getTimeframe().getEndTime(), r2.getTimeframe().getEndTime());
			// The default result's sequence map is extended in place with the host sequences and
			// then reused in the new result.
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> seq = r1.getTimeSeriesRecordSequences();
			seq.putAll(r2.getTimeSeriesRecordSequences());
			ret = new TimeSeriesRecordProviderQueryResult(new Timeframe(startTime, endTime), r1.getCreationTimestamp(), seq);
		}
		assert ret != null;
		return ret;
	}

	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTimestamp, long endTimestamp) {
		return getTimeSeriesRecordSequences(startTimestamp, endTimestamp, null);
	}

	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long startTimestamp, long endTimestamp,
			Predicate<UniqueMeasureIdentifierInterface> predicate) {
		// The predicate filters only the default center's records; every host record in the range
		// is appended afterwards, into the default center's list.
		List<UMIStatisticalRecord> ret1 = defaultTimeSeriesCenter.getTimeSeriesRecordSequences(startTimestamp, endTimestamp, predicate);
		ret1.addAll(hostTimeSeriesCenter.getUmiRecords(startTimestamp, endTimestamp));
		return ret1;
	}

	@Override
	public synchronized void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> umis, List<StatisticalRecord> sequences) {
		for (UniqueMeasureIdentifierInterface umi : umis) {
			sequences.add(getLatestStatisticalRecord(umi));
		}
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig applicationConfig) {
		defaultTimeSeriesCenter.activeProfileConfigurationChanged(applicationConfig);
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> umis, long startTimestamp, long endTimestamp) {
		HostUmiListSplitter split = new HostUmiListSplitter(umis);
		// Unlike the other multi-identifier queries, both centers are always asked, even when one
		// side of the split is empty. Default records are appended to the host center's returned
		// list, so host records come first.
		List<AssignedStatisticalRecord> ret = hostTimeSeriesCenter.getRecords(split.getHostUmis(), startTimestamp, endTimestamp);
		Iterables.addAll(ret, defaultTimeSeriesCenter.getIterable(split.getOtherUmis(), startTimestamp, endTimestamp));
		return ret;
	}

	@Override
	public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(List<UniqueMeasureIdentifierInterface> umis, long startTimestamp, long endTimestamp) {
		Iterable<Iterable<AssignedStatisticalRecord>> ret = null;
		HostUmiListSplitter split = new HostUmiListSplitter(umis);
		if (!split.hasHostUmis()) {
			ret = defaultTimeSeriesCenter.getBatchedIterable(split.getOtherUmis(), startTimestamp, endTimestamp);
		} else if (!split.foundOtherUmis()) {
			ret = hostTimeSeriesCenter.getRecordsPerMeasure(split.getHostUmis(), startTimestamp, endTimestamp);
		} else {
			// In the mixed case both batched results are copied into a new list, default batches
			// first and then one host batch per measure.
			List<Iterable<AssignedStatisticalRecord>> ret1 = new ArrayList<>();
			Iterables.addAll(ret1, defaultTimeSeriesCenter.getBatchedIterable(split.getOtherUmis(), startTimestamp, endTimestamp));
			Iterables.addAll(ret1, hostTimeSeriesCenter.getRecordsPerMeasure(split.getHostUmis(), startTimestamp, endTimestamp));
			ret = ret1;
		}
		assert ret != null;
		return ret;
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(long start, long end) {
		// Host records come first and default records are appended to the host center's list.
		List<AssignedStatisticalRecord> ret = hostTimeSeriesCenter.getAllRecords(start, end);
		Iterables.addAll(ret, defaultTimeSeriesCenter.getIterable(start, end));
		return ret;
	}

	@Override
	public synchronized long getTotalAggregationsCount() {
		// The count of time series added to the host center stands in for its aggregations.
		return defaultTimeSeriesCenter.getTotalAggregationsCount() + hostTimeSeriesCenter.getAddedTimeSeriesCount();
	}

	@Override
	public void systemProfileActivated(ApplicationConfig applicationConfig) {
		defaultTimeSeriesCenter.systemProfileActivated(applicationConfig);
	}

	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umi, double value, long timestamp) {
		if (HostTimeSeriesTranslator.isHostMeasure(umi)) {
			hostTimeSeriesCenter.addMeasureValue(umi, value, timestamp);
		} else {
			defaultTimeSeriesCenter.aggregate(umi, value, timestamp);
		}
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(
			List<UniqueMeasureIdentifierInterface> umis) {
		final Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result = new HashMap<>();
		// The timestamp is read once, so every identifier is looked up at the same instant. An
		// identifier with no record is left out of the map instead of mapping to null, unlike
		// getAllLatestStatisticalRecords.
		final long timestamp = timestampProvider.getCurrentTimestamp();
		for (int i = 0, n = umis.size(); i < n; i++) {
			final UniqueMeasureIdentifierInterface umi = umis.get(i);

			final StatisticalRecord statRec = getLatestStatisticalRecord(umi, timestamp);
			if (statRec != null) {
				// Each found record is wrapped in its own sequence sized for one record.
				final StatisticalRecordSequence seq = new DefaultStatisticalRecordSequence(1);
				seq.add(statRec, false);
				result.put(umi, seq);
			}
		}
		return result;
	}

	@Override
	public synchronized int getAndResetNrOfMeasurements() {
		// Both counters are read and reset; the host count is a long and is cast to int before the
		// sum.
		return defaultTimeSeriesCenter.getAndResetNrOfMeasurements() + (int) hostTimeSeriesCenter.getAndResetAggregationCount();
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig applicationConfig) {
		defaultTimeSeriesCenter.systemProfileDeactivated(applicationConfig);
	}

	@Override
	public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface umi, long startTime, long endTime) {
		return HostTimeSeriesTranslator.isHostMeasure(umi) ? hostTimeSeriesCenter.getAggregated(umi, startTime, endTime) : defaultTimeSeriesCenter.getAggregatedStatisticalRecord(
				umi, startTime, endTime);
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface umi) {
		return HostTimeSeriesTranslator.isHostMeasure(umi) ? hostTimeSeriesCenter.getLatestNotNullValue(umi) : defaultTimeSeriesCenter.getLatestStatisticalRecordNew(umi);
	}

	@Override
	public synchronized int getAndResetNrOfSkippedMeasurements() {
		// Skipped measurements include the records the host center discarded.
		return defaultTimeSeriesCenter.getAndResetNrOfSkippedMeasurements() + hostTimeSeriesCenter.getAndResetDiscardedCount();
	}

	@Override
	public void systemProfileRenamed(String oldName, ApplicationConfig newApplicationConfig) {
		defaultTimeSeriesCenter.systemProfileRenamed(oldName, newApplicationConfig);
	}

	@Override
	public void addMeasureTimeOutListener(MeasureTimeOutListener measureTimeOutListener) {
		defaultTimeSeriesCenter.addMeasureTimeOutListener(measureTimeOutListener);
		// Registering on both centers lets one listener hear timeouts from either side.
		hostTimeSeriesCenter.addTimeOutListener(measureTimeOutListener);
	}

	@Override
	public boolean removeMeasureTimeOutListener(MeasureTimeOutListener measureTimeOutListener) {
		final boolean removeDefault = defaultTimeSeriesCenter.removeMeasureTimeOutListener(measureTimeOutListener);
		final boolean removeHost = hostTimeSeriesCenter.removeTimeOutListener(measureTimeOutListener);

		// Both removals are always attempted. If they disagree, the mismatch is logged and, with
		// assertions enabled, fails; the result is true if either center removed the listener.
		if (removeDefault != removeHost) {
			String error = "Results of removeMeasureTimeoutListener are different";
			logger.severe(error);
			assert false : error;
		}
		return removeDefault || removeHost;
	}

	@Override
	public long getLastFlushTimestamp() {
		// Reports the default center's flush time only; host flushes are not reflected here.
		return defaultTimeSeriesCenter.getLastFlushTimestamp();
	}

	@Override
	public long getNrOfPathBasedMeasures() {
		return defaultTimeSeriesCenter.getNrOfPathBasedMeasures();
	}

	@Override
	public long getNrOfNotPathBasedMeasures() {
		// Host series are counted as not path based, and the same count is added to
		// getNrOfAggregatorMeasures.
		return defaultTimeSeriesCenter.getNrOfNotPathBasedMeasures() + hostTimeSeriesCenter.getTimeSeriesCount();
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, TimeSeries> getTimeSeriesBuffer() {
		// Only the default center's buffer is returned; host series are not included.
		return defaultTimeSeriesCenter.getTimeSeriesBuffer();
	}

	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umi, double min, double max, int count, double total, long timestamp) {
		if (HostTimeSeriesTranslator.isHostMeasure(umi)) {
			// Pre-aggregated min/max/count/total values are not expected for host measures. When
			// assertions are disabled, the host center still gets the midpoint of min and max (min
			// 2, max 8 gives 5), and count and total are dropped.
			String error = "Unexpected call of aggregate(UniqueMeasureIdentifierInterface umi, double min, double max, int count, double sum, long timestamp) for "
					+ describeHostUmi(umi);
			logger.severe(error);
			assert false : error;
			hostTimeSeriesCenter.addMeasureValue(umi, (min + max) / 2.0, timestamp);
		} else {
			defaultTimeSeriesCenter.aggregate(umi, min, max, count, total, timestamp);
		}
	}

	@Override
	public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface umi, Object statisticalObject, long timestamp) {
		if (HostTimeSeriesTranslator.isHostMeasure(umi)) {
			// Unlike the min/max overload, a host measure here is logged and dropped, with nothing
			// stored.
			String error = "Unexpected call of aggregateStatisticalObject(UniqueMeasureIdentifierInterface umi, Object value, long timestamp) for " + describeHostUmi(umi);
			logger.severe(error);
			assert false : error;
		} else {
			defaultTimeSeriesCenter.aggregateStatisticalObject(umi, statisticalObject, timestamp);
		}
	}

	@Override
	public void remove(UniqueMeasureIdentifierInterface umi) {
		if (HostTimeSeriesTranslator.isHostMeasure(umi)) {
			hostTimeSeriesCenter.removeMeasure(umi);
		} else {
			defaultTimeSeriesCenter.remove(umi);
		}
	}

	@Override
	public long getNrOfAggregatorMeasures() {
		return defaultTimeSeriesCenter.getNrOfAggregatorMeasures() + hostTimeSeriesCenter.getTimeSeriesCount();
	}

	/**
	 * No action for either center.
	 */
	@Override
	public void finishAggregation(String dataserieId, String groupName, int ruleId, long timestamp, String appName, String actionName) {
	}

	@Override
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> list, long timestamp) {
		// Every entry goes to the default center. The loop below checks only when assertions are
		// enabled, so with them disabled host entries also go to the default center without
		// notice.
		defaultTimeSeriesCenter.aggregateBulked(list, timestamp);

		// no host measures expected here
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> e : list) {
			assert !HostTimeSeriesTranslator.isHostMeasure(e.getKey()) : "Entry '" + e.getKey().toPrintableDescription() + "' is unexpected.";
		}
	}

	@Override
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		return defaultTimeSeriesCenter.getBulkedMeasurementsQueue();
	}

	@Override
	public void shutdown() {
		defaultTimeSeriesCenter.shutdown();
		// The host center is cleared and not shut down.
		hostTimeSeriesCenter.clear();
	}

	private String describeHostUmi(UniqueMeasureIdentifierInterface umi) {
		assert HostTimeSeriesTranslator.isHostMeasure(umi) : "umi must be host performance measure";
		// Builds a printable host identifier with a new translator; the assert states that only
		// host measures may be passed.
		return new HostTimeSeriesTranslator().toHostTimeSeriesIdentifier(umi).toString();
	}

	@Override
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> umis) {
		// Each rename phase runs on the default center first and then on the host center, with the
		// same identifiers.
		defaultTimeSeriesCenter.prepareRename(umis);
		hostTimeSeriesCenter.prepareRename(umis);
	}

	@Override
	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> umis) {
		defaultTimeSeriesCenter.finalizeRename(umis);
		hostTimeSeriesCenter.finalizeRename(umis);
	}

	@Override
	public boolean isLimitReached() {
		// Only the default center's limit is checked; the host center's limit is not consulted
		// here.
		return defaultTimeSeriesCenter.isLimitReached();
	}

	@Override
	public void setBTSplitLimitHandler(String appProfile, BTSplitLimitHandler btsLimitHandler) {
		defaultTimeSeriesCenter.setBTSplitLimitHandler(appProfile, btsLimitHandler);
	}

}
