/*
 * Adapts a SessionFileReader to the TimeSeriesRecordProvider contract so that statistical records
 * stored in a session file can be queried like time series. Each overload either delegates to the
 * reader or funnels into another overload here. Timeframe queries resolve to millisecond bounds,
 * every latest-record lookup ends in a matcher passed to findStatisticalRecord, and range
 * iteration filters records by timestamp. The reader is the only state and is fixed at
 * construction. Four operations throw UnsupportedOperationException instead of answering.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecordIterable;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProviderQueryResult;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionFileReaderTimeSeriesRecordProvider implements TimeSeriesRecordProvider {
    /**
     * Source of every record this provider returns; it is set once in the constructor.
     */
    private final SessionFileReader reader;

    public SessionFileReaderTimeSeriesRecordProvider(SessionFileReader reader)
    {
        this.reader = reader;
    }

    public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(
            List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifiers, LocationIndependentTimeframe timeframe,
            StatisticalRecordFilterInterface statisticalRecordFilter) {
        // One clock reading serves both bounds and the returned result, so start and end are
        // resolved against the same instant rather than two slightly different ones.
        long currentTimeMillis = TimeProvider.currentTimeMillis();
        long fromTime = timeframe.getStartTime(currentTimeMillis);
        long toTime = timeframe.getEndTime(currentTimeMillis);

        Map results = getTimeSeriesRecordSequences(uniqueMeasureIdentifiers, fromTime, toTime,
                statisticalRecordFilter);
        // The result carries the resolved bounds as a Timeframe plus the instant used to compute
        // them.
        return new TimeSeriesRecordProviderQueryResult(new Timeframe(fromTime, toTime), currentTimeMillis,
                results);
    }

    public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(
            List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifiers, long fromTime, long toTime,
            StatisticalRecordFilterInterface statisticalRecordFilter)
    {
        return this.reader.getStatisticalRecordSequences(uniqueMeasureIdentifiers, fromTime, toTime,
                statisticalRecordFilter);
    }

    @Override
    public StatisticalRecord getLatestStatisticalRecord(final UniqueMeasureIdentifierInterface umii)
    {
        // Matching compares identifiers with equals, called on the requested identifier; which of
        // several matching entries comes back is decided by findStatisticalRecord.
        return this.reader.findStatisticalRecord(new MatchEntryInterface<AssignedStatisticalRecord>() {
            @Override
            public boolean match(AssignedStatisticalRecord entry) throws SerializationException {
                return umii.equals(entry.getUniqueMeasureIdentifier());
            }
        });
    }

    @Override
    public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umii, long now)
    {
        // The time argument is not used, so the result is the same as the single-argument
        // overload.
        return getLatestStatisticalRecord(umii);
    }

    @Override
    public void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> umiList,
            List<StatisticalRecord> out)
    {
        // Bulk lookup into an output list is rejected; getLatestStatisticalRecords below gives a
        // per-identifier map instead.
        throw new UnsupportedOperationException("not supported in file mode");
    }

    @Override
    public Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> filters,
            final long fromTime, final long toTime)
    {
        // Delegates without the identifier list, so every record in the range qualifies regardless
        // of filters.
        return getIterable(fromTime, toTime);
    }

    @Override
    public Iterable<AssignedStatisticalRecord> getIterable(final long fromTime, final long toTime)
    {
        return this.reader.iterateStatisticalRecords(new Predicate<AssignedStatisticalRecord>() {
            @Override
            public boolean eval(AssignedStatisticalRecord entry) {
                StatisticalRecord record = entry.getStatisticalRecord();
                // Both bounds are inclusive and entries without a record are dropped. For example,
                // with fromTime 100 and toTime 200, timestamps 100 and 200 pass while 99 and 201
                // do not.
                return (record != null) && (record.getTimestamp() >= fromTime)
                        && (record.getTimestamp() <= toTime);
            }
        });
    }

    @Override
    public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(
            List<UniqueMeasureIdentifierInterface> filters, long fromTime, long toTime)
    {
        // Batching is left to AssignedStatisticalRecordIterable, which receives this provider
        // together with the filters and the range.
        return new AssignedStatisticalRecordIterable(this, filters, fromTime, toTime);
    }

    @Override
    public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(
            List<UniqueMeasureIdentifierInterface> filters, LocationIndependentTimeframe timeframe,
            ChartResolution resolution, StatisticalRecordFilterInterface srFilter)
    {
        // The chart resolution is dropped, so the query runs exactly like the three-argument
        // timeframe overload.
        return getTimeSeriesRecordSequences(filters, timeframe, srFilter);
    }

    @Override
    public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(
            List<UniqueMeasureIdentifierInterface> filters, long _from, long _to, ChartResolution resolution,
            StatisticalRecordFilterInterface srFilter)
    {
        // The resolution is not passed on to the reader.
        return this.reader.getStatisticalRecordSequences(filters, _from, _to, srFilter);
    }

    @Override
    public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(
            List<UniqueMeasureIdentifierInterface> filter)
    {
        Map _result = new HashMap();
        // Each identifier costs one separate findStatisticalRecord call. Identifiers without a
        // record are left out of the map rather than mapped to an empty sequence. For example, for
        // [A, B] where only A has data, the map holds just A with a one-element sequence.
        for (UniqueMeasureIdentifierInterface umi : filter) {
            StatisticalRecord latest = getLatestStatisticalRecord(umi);
            if (latest != null) {
                DefaultStatisticalRecordSequence seq = new DefaultStatisticalRecordSequence();
                seq.add(latest, false);
                _result.put(umi, seq);
            }
        }
        return _result;
    }

    @Override
    public StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface umi)
    {
        // Uses the same lookup as getLatestStatisticalRecord, with no separate code path.
        return getLatestStatisticalRecord(umi);
    }

    @Override
    public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long fromTime, long toTime)
    {
        // This and the filtered variant below are unsupported by this file-backed provider;
        // callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long fromTime, long toTime,
            Predicate<UniqueMeasureIdentifierInterface> filter)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface umii, long fromTime,
            long toTime)
    {
        // Aggregation over a range is unsupported here and always throws.
        throw new UnsupportedOperationException();
    }
}
