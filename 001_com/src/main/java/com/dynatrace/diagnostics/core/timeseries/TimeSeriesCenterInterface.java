/*
 * Defines the full contract of a time-series center by combining aggregation, clearing,
 * system-profile change handling, limited record access, offline access and sample access. It adds
 * counters, some of them reset on read, listener registration for measure timeouts, the last flush
 * time, counts of path-based and other measures, direct access to the buffered series per measure,
 * and a per-profile BT split limit handler.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.realtime.measures.BTSplitLimitHandler;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeries;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

public interface TimeSeriesCenterInterface extends Aggregator, Clearable, SystemProfileChangeListener, LimitedTimeSeriesRecordProvider, OfflineTimeSeriesCenterInterface, TimeSeriesSampleProvider {

    long getTotalAggregationsCount();
    
    int getAndResetNrOfMeasurements();
    
    int getAndResetNrOfSkippedMeasurements();
    
    void addMeasureTimeOutListener(MeasureTimeOutListener listener);
    
    boolean removeMeasureTimeOutListener(MeasureTimeOutListener listener);

    long getLastFlushTimestamp();

    long getNrOfPathBasedMeasures();

    long getNrOfNotPathBasedMeasures();

    Map<UniqueMeasureIdentifierInterface, TimeSeries> getTimeSeriesBuffer();

    void setBTSplitLimitHandler(String systemProfileNodeId, BTSplitLimitHandler btSplitLimitHandler);
}
