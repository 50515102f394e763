package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

/**
 * This interface is used to handle adding measurement results.
 */
public interface MeasurementHandlerInterface {

	/**
	 * Returns all measures collected so far.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getMeasurements();

	/**
	 * Returns all collected measures resolving dynamic measures.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getCheckedMeasurements();

	/**
	 * Increase a specific system profile measure by the specified values.
	 * 
	 * @param id The measure to adjust.
	 * @param min The minimum value to add.
	 * @param max The maximum value to add.
	 * @param sum The sum to add.
	 * @param sumOfSquares The sum of squares to add.
	 * @param numExecutions The number of executions to add.
	 */
	public void updateMeasurement(UniqueMeasureIdentifierInterface id, double min, double max, double sum, double sumOfSquares, int numExecutions);

	/**
	 * Add a specific distinct measure.
	 * 
	 * @param measure The measure to add.
	 * @param value The value to add to the measure.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface measure, double value);

	/**
	 * Add a specific distinct measure.
	 * 
	 * @param measure The measure to add.
	 * @param counter The counter to add.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface measure, CounterInterface counter);

	/**
	 * Add a specific distinct measure.
	 * 
	 * @param measure The measure to add.
	 * @param counter The counter to add.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface measure, ExtendedStatCounter2 counter);

	/**
	 * Add a specific distinct measure.
	 * 
	 * @param measure The measure to add.
	 * @param value The value to add to the measure.
	 * @param label The label to add to the measure.
	 */
	public void addMeasurement(UniqueMeasureIdentifierInterface measure, double value, String label);

	/**
	 * Map-based counterpart of the single addMeasurement overloads, keyed by the same identifier
	 * type that getMeasurements returns.
	 */
	public void addMeasurements(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements);

	/**
	 * The caller supplies the timestamp. Clearing collected measures is a separate step, done
	 * through clearMeasurements.
	 */
	public void processMeasurements(long timestamp);
	
	/**
	 * Clear all existing measures.
	 */
	public void clearMeasurements();
}
