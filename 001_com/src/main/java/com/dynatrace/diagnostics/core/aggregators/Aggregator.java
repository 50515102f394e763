package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * Merges measure values per identifier into the current slot. finishAggregation seals that slot.
 */
public interface Aggregator {

	/** Manually add this data to the aggregation (merge into current values) */
	public void aggregate(final UniqueMeasureIdentifierInterface identifier, final double value, final long timeStamp);

	/**
	 * Merges a pre-summarised batch, given as the min, max, count and sum of several samples, in
	 * one call.
	 */
	public void aggregate(UniqueMeasureIdentifierInterface identifier, double min_val, double max_val, int count, double sum,
			long timeStamp);

	/** {@link #aggregate(UniqueMeasureIdentifierInterface, double, long)} at the current time */
	public default void aggregate(final UniqueMeasureIdentifierInterface identifier, final double value) {
		aggregate(identifier, value, System.currentTimeMillis());
	}

	/** {@link #aggregate(UniqueMeasureIdentifierInterface, double, double, int, double, long)} at the current time */
	public default void aggregate(UniqueMeasureIdentifierInterface identifier, double min_val, double max_val, int count, double sum) {
		aggregate(identifier, min_val, max_val, count, sum, System.currentTimeMillis());
	}

	public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface identifier, Object statisticalObject,
			long timeStamp);

	public void remove(final UniqueMeasureIdentifierInterface identifier);

	public long getNrOfAggregatorMeasures();

	/**
	 * Marks start of finish aggregation for current slot. Seals CISlot and prepares for next insertAggregatedValues
	 * transaction.
	 * 
	 * @param accountName
	 *            accountName
	 * @param timeSeriesName
	 *            time serie name
	 * @param tzOffset
	 *            time zone offset
	 * @param timeStamp
	 *            time stamp
	 * @param timeSeriesKey
	 *            time serie key
	 * @param profileName
	 *            profile name
	 */
	public void finishAggregation(String timeSeriesName, String accountName, int tzOffset, long timeStamp, String profileName,
			String timeSeriesKey);

	/**
	 * Inserts whole StatisticsCounter list at once
	 * 
	 * @param list
	 *            metric list
	 * @param timeStamp
	 *            time stamp
	 */
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> list, long timeStamp);

	/**
	 * Queue through which bulked measurements are handed over. The blocking type lets consumers
	 * wait for entries.
	 */
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue();

	/**
	 * Both rename calls take the same kind of identifier collection.
	 */
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> collection);

	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> collection);

	void shutdown();
}
