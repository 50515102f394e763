package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fans each measurement out to up to four aggregators held in fixed slots. Unset slots stay null
 * and every loop below skips them.
 */
public class DefaultAggregatorManager implements AggregatorManager {
	private static final String MAX_NR_OF_ALLOWED_MEASURES_PROPERTY = "com.dynatrace.diagnostics.maxNrOfAllowedMeasures";
	private static final String BLOCKING_PROPERTY = "com.dynatrace.diagnostics.aggregator.blocking";

	private static final Logger LOGGER = Logger.getLogger(DefaultAggregatorManager.class.getName());

	private static final int TIME_SERIES_CENTER_INDEX = 0;
	private static final int PERCENTILES_CENTER_INDEX = 1;
	private static final int BASELINES_CENTER_INDEX = 2;
	private static final int CI_FACADE_INDEX = 3;

	/**
	 * Slot order follows the *_INDEX constants, so every fan-out goes to time series first, then
	 * percentiles, baselines and the CI facade.
	 */
	private final Aggregator[] aggregators = new Aggregator[4];

	private static final long DEFAULT_MAX_NR_OF_ALLOWED_MEASURES = 300000L;
	/**
	 * Read once when the class loads, so changing the system property later has no effect. The
	 * default is 300000.
	 */
	public static final long MAX_NR_OF_ALLOWED_MEASURES = SystemPropertyUtil.getLongSystemProperty(MAX_NR_OF_ALLOWED_MEASURES_PROPERTY, DEFAULT_MAX_NR_OF_ALLOWED_MEASURES);
	/**
	 * Also read once. When false, offer() is used and a full queue does not block the caller.
	 */
	private static final boolean blocking = SystemPropertyUtil.getBooleanSystemProperty(BLOCKING_PROPERTY, false);

	public void setTimeSeriesCenter(TimeSeriesCenterInterface tsci) {
		aggregators[TIME_SERIES_CENTER_INDEX] = tsci;
	}

	public void setPercentilesCenter(PercentilesCenterInterface pci) {
		aggregators[PERCENTILES_CENTER_INDEX] = pci;
	}

	public void setBaselinesCenter(BaselinesCenterInterface bci) {
		aggregators[BASELINES_CENTER_INDEX] = bci;
	}

	public void setContinuousIntegrationFacade(CIFacadeInterface cifi) {
		aggregators[CI_FACADE_INDEX] = cifi;
	}

	public TimeSeriesCenterInterface getTimeSeriesCenter() {
		return (TimeSeriesCenterInterface)aggregators[TIME_SERIES_CENTER_INDEX];
	}

	public PercentilesCenterInterface getPercentilesCenter() {
		return (PercentilesCenterInterface)aggregators[PERCENTILES_CENTER_INDEX];
	}

	public BaselinesCenterInterface getBaselinesCenter() {
		return (BaselinesCenterInterface)aggregators[BASELINES_CENTER_INDEX];
	}

	public CIFacadeInterface getContinuousIntegrationFacade() {
		return (CIFacadeInterface)aggregators[CI_FACADE_INDEX];
	}

	/**
	 * Aggregates a single measurement value for all registered aggregators.
	 *
	 * @param umii  an unique measure identifier object
	 * @param value value of the measurement
	 * @param timestamp time stamp of the measurement
	 */
	public void aggregate(final UniqueMeasureIdentifierInterface umii, double value, long timestamp) {
		if (umii == null) {
			throw new IllegalArgumentException("given umi must not be null"); //$NON-NLS-1$
		}

		// Measures that are neither time series nor chartable never reach any aggregator.
		if (!umii.isTimeSeriesOrChartable()) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("skipping value for " + umii.getMeasure()); //$NON-NLS-1$
			}
			return;
		}
		
		// NaN or infinite values are dropped here, so aggregators never see them.
		if (omitValue(value)) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("aggregation has been omitted (value=" + value + ", measure='" + umii.toPrintableDescription() + "')");
			}
			return;
		}
		
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.aggregate(umii.getBaseRef(), value, timestamp);
		}
	}

	/**
	 * Aggregates a single measurement composed of sum, count, min and max
	 *
	 * @param umii   an unique measure identifier object
	 * @param min    minimum value of the measurement
	 * @param max    maximum value of the measurement
	 * @param count  count of the value of the measurement
	 * @param sum    sum of the values of the measurement
	 * @param timestamp time stamp of the time series record
	 */
	public void aggregate(final UniqueMeasureIdentifierInterface umii, double min, double max, int count, double sum, long timestamp) {
		if (umii == null) {
			throw new IllegalArgumentException("given umi must not be null"); //$NON-NLS-1$
		}

		if (!umii.isTimeSeriesOrChartable()) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("skipping value for " + umii.getMeasure()); //$NON-NLS-1$
			}
			return;
		}
		
		// The whole record is dropped if any of min, max or sum is NaN or infinite, or if count is
		// zero or negative. For example, count 0 with sum 0 is still skipped.
		if (omitValue(min) || omitValue(max) || omitValue(sum) || isNotPositive(count)) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("aggregation has been omitted (min=" + min +", max=" + max + ", count=" + count + ", sum=" + sum + ", measure='" + umii.toPrintableDescription() + "')");
			}
			return;
		}

		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.aggregate(umii.getBaseRef(), min, max, count, sum, timestamp);
		}
	}

	/**
	 * Removes a single measurement value from all registered aggregators.
	 *
	 * @param umii an unique measure identifier object
	 */
	public void remove(final UniqueMeasureIdentifierInterface umii) {
		// Unlike aggregate, this does not filter out non-chartable measures. Removal reaches every
		// set aggregator.
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.remove(umii.getBaseRef());
		}
	}

	/*
	* Check if a measurement value is not usable - which means it is NaN or Infinity
	* */
	public static boolean omitValue(double d) {
		return Double.isInfinite(d) || Double.isNaN(d);
	}

	private boolean isNotPositive(int count) {
		return count <= 0;
	}

	/**
	 * Returns number of measures stored in all aggregators together.
	 *
	 * @return number of measures stored in all aggregators together.
	 */
	public long getNrOfAggregatorMeasures() {
		// Plain sum over the aggregators, so a measure held by two aggregators is counted twice.
		long nrOfMeasures = 0;
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			nrOfMeasures += aggregator.getNrOfAggregatorMeasures();
		}
		return nrOfMeasures;
	}

	public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface umii, Object statisticalObject, long timestamp) {
		if (statisticalObject == null) {
			return;
		}

		// Uses an exact class match, not instanceof. Subclasses of StatCounter and any other type
		// are ignored without a log entry.
		if (statisticalObject.getClass() == Double.class) {
			aggregate(umii, (Double)statisticalObject, timestamp);
		} else if (statisticalObject.getClass() == StatCounter.class) {
			StatCounter statCounter = (StatCounter)statisticalObject;
			aggregate(umii, statCounter.getMin(), statCounter.getMax(), statCounter.getCount(), statCounter.getSum(), timestamp);
		}
	}

	public void finishAggregation(String agentName, String group, int agentId, long timestamp, String serverId, String groupId) {
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.finishAggregation(agentName, group, agentId, timestamp, serverId, groupId);
		}
	}

	/**
	 * Pushes bulk measurements to all registered aggregators.
	 */
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> bulkedMeasurementList, long timestamp) {
		// Each aggregator with a queue gets its own copy of the list.
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			offerBulkedMeasurements(bulkedMeasurementList, timestamp, aggregator);
		}
	}

	/**
	 * Copies the list of bulked measurements and offers them to the aggregator
	 * queue (by invoking offer() or, if configured with com.dynatrace.diagnostics.aggregator.blocking, put()).
	 * Aggregators without a queue get the measurements directly.
	 *
	 * @param measurements
	 * @param timestamp
	 * @param aggregator
	 */
	@SuppressWarnings("javadoc")
	private void offerBulkedMeasurements(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements,
			long timestamp, Aggregator aggregator) {

		if (aggregator == null) {
			return;
		}

		@SuppressWarnings("rawtypes")
		BlockingQueue bulkedMeasurements = aggregator.getBulkedMeasurementsQueue();
		if (bulkedMeasurements != null) {
			try {
				// We need to create a new list: this one must not be touched afterwards.
				List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> bulkedMeasurementsCopy =
					new ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>>(measurements.size());
				// The copy is shallow. The entries and their StatCounters are still shared with
				// the caller, and only the list itself is new.
				bulkedMeasurementsCopy.addAll(measurements);

				// Put the bulked measurements to the aggregator queue so they can be processed later.
				if (DefaultAggregatorManager.blocking) {
					// put() waits for space in the queue. offer() returns false when the queue is
					// full; that result is ignored, so the batch is dropped.
					bulkedMeasurements.put(new BulkedMeasurementsWrapper(timestamp, bulkedMeasurementsCopy));
				} else {
					bulkedMeasurements.offer(new BulkedMeasurementsWrapper(timestamp, bulkedMeasurementsCopy));
				}

			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOGGER.warning("interrupted while queueing bulked measurements, batch not queued"); //$NON-NLS-1$
			}
		} else {
			// Without a queue, the aggregator receives the caller's list itself, not a copy.
			aggregator.aggregateBulked(measurements, timestamp);
		}
	}

	public void shutdown() {
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.shutdown();
		}
	}

	/**
	 * Only the percentiles center's queue is exposed here. Returns null when that slot is unset.
	 */
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		PercentilesCenterInterface percentilesCenterInterface = getPercentilesCenter();
		return percentilesCenterInterface == null ? null : percentilesCenterInterface.getBulkedMeasurementsQueue();
	}

	/**
	 * Passes the same collection to every set aggregator in slot order.
	 */
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> umis) {
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.prepareRename(umis);
		}
	}

	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> umis) {
		for (Aggregator aggregator : aggregators) {
			if (aggregator == null) continue;
			aggregator.finalizeRename(umis);
		}
	}
}
