/*
 * Carries one batch for BulkedAggregationThread: a timestamp and a list of measure-to-counter
 * entries, both passed unchanged to Aggregator.aggregateBulked.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

/**
 * Contains data for bulked aggregation.
 */
public final class BulkedMeasurementsWrapper
{
    /**
     * Package-private so the aggregation thread reads the fields directly.
     */
    long timestamp;
    List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements;
    
    public BulkedMeasurementsWrapper(long timestamp, List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements)
    {
        super();
        this.timestamp = timestamp;
        this.measurements = measurements;
    }
}
