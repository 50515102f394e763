/*
 * Base class for host time series record providers. It stores the HostTimeSeriesCenter given at
 * construction and hands it to subclasses. Each TimeSeriesRecordProvider query method it overrides
 * gets a body that always fails, so a subclass replaces only the queries it serves. With
 * assertions enabled, such a call raises an AssertionError carrying the message. With assertions
 * off, it throws UnsupportedOperationException. No method here reads the center itself.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.List;
import java.util.Map;

abstract class HostTimeSeriesRecordProviderAdapter implements TimeSeriesRecordProvider {
	/**
	 * Set once by the constructor and never checked for null here; subclasses read it only through
	 * getTimeSeriesCenter.
	 */
	private final HostTimeSeriesCenter timeSeriesCenter;

	/**
	 * Package-private, so only subclasses in this package can be built on this adapter.
	 */
	HostTimeSeriesRecordProviderAdapter(HostTimeSeriesCenter timeSeriesCenter) {
		this.timeSeriesCenter = timeSeriesCenter;
	}

	protected HostTimeSeriesCenter getTimeSeriesCenter() {
		return timeSeriesCenter;
	}

	@Override
	public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> list, LocationIndependentTimeframe locationIndependentTimeframe, ChartResolution chartResolution, StatisticalRecordFilterInterface statisticalRecordFilterInterface) {
		// The assert comes first, so runs with assertions enabled stop with an AssertionError; the
		// throw covers runs without them, so the method never returns normally.
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	/**
	 * Same failing default as the timeframe variant above, but taking raw start and end values
	 * instead of a timeframe object.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> list, long start, long end, ChartResolution chartResolution, StatisticalRecordFilterInterface statisticalRecordFilterInterface) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> list) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, long timestamp) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	/**
	 * This method would fill the second list rather than return a result; this default throws
	 * before touching either list.
	 */
	@Override
	public void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> list, List<StatisticalRecord> list1) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> list, long l, long l1) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	/**
	 * Unlike the overload above, this takes no measure list; the default still throws on every
	 * call.
	 */
	@Override
	public Iterable<AssignedStatisticalRecord> getIterable(long l, long l1) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long l, long l1) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	/**
	 * Overload with a predicate on measure identifiers; the default throws without calling the
	 * predicate.
	 */
	@Override
	public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long l, long l1, Predicate<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifierInterfacePredicate) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	/**
	 * Throws like the others, so no aggregation happens here for any range.
	 */
	@Override
	public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, long l, long l1) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

	@Override
	public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(List<UniqueMeasureIdentifierInterface> list, long l, long l1) {
		assert false: "missing implementation in derived class";
		throw new UnsupportedOperationException("issing implementation in derived class");
	}

}
