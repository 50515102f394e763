/*
 * Keeps one StatCounter per measure identifier, created on first use and merged into afterwards;
 * the overload used decides whether the counter is a percentile counter, a labelled
 * ExtendedStatCounter2 or a plain one. processMeasurements hands the current entries to the
 * aggregator with a timestamp but leaves the map intact, so clearMeasurements must be called
 * separately to start a new interval.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementHandlerInterface;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

//this class accumulates measures locally. the locally collected measurements are
//handed to the aggregator in a single bulk operation.
public class MeasurementAccumulator implements MeasurementHandlerInterface {
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Reused by every processMeasurements call; it holds the map's own entry objects, not copies.
	 */
	private final List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> pendingEntries = new ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>>();
	protected final Map<UniqueMeasureIdentifierInterface, StatCounter> measurements = new HashMap<UniqueMeasureIdentifierInterface, StatCounter>();
	protected final Aggregator aggregator;


	public MeasurementAccumulator(Aggregator aggregator) {
		this.aggregator = aggregator;
	}

	/**
	 * Returns the live map, so changes made by the caller affect what is processed later.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getMeasurements() {
		return this.measurements;
	}

	/**
	 * Copies only counters that exist and have a positive count; the counters themselves are
	 * shared with the live map.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getCheckedMeasurements() {
		Map<UniqueMeasureIdentifierInterface, StatCounter> checked = new HashMap<UniqueMeasureIdentifierInterface, StatCounter>(measurements.size());
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> e : measurements.entrySet()) {
			if (e.getValue() != null && e.getValue().getCount() > 0) {
				checked.put(e.getKey(), e.getValue());
			}
		}
		return checked;
	}

	public void updateMeasurement(UniqueMeasureIdentifierInterface umi, double sum, double sump, double sumn, double sumsq, int count) {
		StatCounter stats = this.measurements.get(umi);
		if (stats == null) {
			stats = new StatCounter();
			this.measurements.put(umi, stats);
		}
		stats.update(sum, sump, sumn, sumsq, count);
	}

	public void addMeasurement(UniqueMeasureIdentifierInterface umi, double val) {
		// A percentile counter is used only when the measure computes percentiles but does not
		// aggregate them along the path; the choice is made when the counter is created, so the
		// assertion checks that later calls still find that kind.
		boolean usePercentileStatCounter = umi.getMeasure().isCalculatePercentiles() && !umi.getMeasure().isPathAggregatePercentiles();
		StatCounter stats = this.measurements.get(umi);
		if (stats == null) {
			stats = usePercentileStatCounter ? new PercentileStatCounter() : new StatCounter();
			this.measurements.put(umi, stats);
		} else {
			assert ! usePercentileStatCounter || stats.getClass() == PercentileStatCounter.class : "Expected " + PercentileStatCounter.class.getName() + " but had " + stats.getClass().getName();
		}
		stats.add(val);
	}

	/**
	 * Null counters and counters with a count of zero or less add nothing and create no entry.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface umi, CounterInterface counter) {
		if (counter == null || counter.getCount() <= 0) return;
		StatCounter stats = this.measurements.get(umi);
		if (stats == null) {
			stats = new StatCounter();
			this.measurements.put(umi, stats);
		}
		stats.add(counter);
	}

	/**
	 * A first ExtendedStatCounter2 is stored as the caller's own instance, so later merges change
	 * that object; an existing counter of exactly that class merges it, and any other kind takes
	 * it through add.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface umi, ExtendedStatCounter2 stats) {
		if (stats == null) return;
		StatCounter target = this.measurements.get(umi);
		if (target == null) {
			this.measurements.put(umi, stats);
		} else {
			if (target.getClass() == ExtendedStatCounter2.class) {
				((ExtendedStatCounter2) target).merge(stats);
			} else {
				target.add(stats);
			}
		}
	}

	/**
	 * Stores val with the label ilm; if the measure already has a counter of a different class,
	 * the value is added without its label.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface umi, double val, String ilm) {
		StatCounter stats = this.measurements.get(umi);
		if (stats == null) {
			stats = new ExtendedStatCounter2(ExtendedStatCounter2.defaultSize);
			this.measurements.put(umi, stats);
			((ExtendedStatCounter2) stats).addLabeled(val, val, ilm, -1);
		} else {
			if (stats.getClass() == ExtendedStatCounter2.class) {
				((ExtendedStatCounter2) stats).addLabeled(val, val, ilm, -1);
			} else {
				stats.add(val);
			}
		}
	}

	/**
	 * Entries with no counter or no positive count are skipped, and the exact class picks the
	 * overload, so subclasses of ExtendedStatCounter2 take the plain route.
	 */
	public void addMeasurements(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements) {
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : measurements.entrySet()) {
			//sanity check
			final StatCounter stats = entry.getValue();
			if (stats == null || stats.getCount() <= 0) {
				continue;
			}
			if(stats.getClass() == ExtendedStatCounter2.class)
			{
				addMeasurement(entry.getKey(), (ExtendedStatCounter2) stats);
			}
			else
			{
				//evaluation should be over - we can handle the merge of accumulate measurements
				//at this level
				addMeasurement(entry.getKey(), stats);
			}
		}
	}

	public void processMeasurements(long timestamp) {
		if (this.logger.isLoggable(Level.FINEST)) {
			this.logger.finest("timestamp '" + new Date(timestamp) + "' - processing on timeseriesCenter " + this.aggregator + " measurements.size(): " + measurements.size());
		}
		// Without an aggregator nothing is passed on, and the measurements stay in the map.
		if (this.aggregator != null) {
			final List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> pe = pendingEntries;
			pe.clear();
			pe.addAll(measurements.entrySet());
			aggregator.aggregateBulked(pe, timestamp);
		}
	}

	public void clearMeasurements() {
		this.measurements.clear();
	}

}
