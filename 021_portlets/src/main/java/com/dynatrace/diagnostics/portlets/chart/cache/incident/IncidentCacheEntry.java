/*
 * Keeps one cached incident record sequence and merges it with a newly fetched live sequence. The
 * merge takes every live record. It then adds the cached records whose incidents are present
 * between 0 and the earlier of the fetch start and the first live record's timestamp. A set
 * removes duplicates before a new DefaultChartRecordSequence is built from what remains.
 */
package com.dynatrace.diagnostics.portlets.chart.cache.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.chart.cache.CacheEntry;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IncidentCacheEntry implements CacheEntry<IncidentRecord>{

    private ChartRecordSequence<IncidentRecord> records;

    public IncidentCacheEntry(ChartRecordSequence<IncidentRecord> records, long startTime, long endTime){
        this.records=records;
    }

    @Override
    public ChartRecordSequence<IncidentRecord> getRecordSequence(){
        return records;
    }

    public ChartRecordSequence<IncidentRecord> mergeRecords(ChartRecordSequence<IncidentRecord> live, long start, long end){
        return mergeByTimeframe(live, records, start, end);
    }

    private <T> ChartRecordSequence<T> mergeByTimeframe(final ChartRecordSequence<T> liveSequence, final ChartRecordSequence<T> cachedSequence,
                                                             long fetchstart, final long fetchend) {

        List<ChartRecord<T>> live = liveSequence.getAll();
        List<ChartRecord<T>> cached = cachedSequence.getAll();

        //no linear ordering is needed here since
        //the records are put into a time series

        Set<ChartRecord<T>> recordList = new HashSet<ChartRecord<T>>();

        // When either side is empty, the other side is returned whole, with no time filtering at
        // all.
        if (live.isEmpty()) {
            recordList.addAll(cached);
        } else if(cached.isEmpty()){
            recordList.addAll(live);
        } else {

            // Cached records are kept only up to where live data begins. With fetchstart 1000 and
            // a first live record at 800, filterEnd is 800, so cached incidents present in 0..800
            // are added.
            long filterEnd = Math.min(fetchstart, liveSequence.getFirst().getX());

            recordList.addAll(live);

            // The generic sequence is cast so the incident filter can ask each IncidentRecord
            // whether it is present in the range.
            ChartRecordSequence subSequence = IncidentRecordCache.getIncidentSubset((ChartRecordSequence<IncidentRecord>) cachedSequence, 0, filterEnd);

            recordList.addAll(subSequence.getAll());
        }


        final DefaultChartRecordSequence<T> ret = new DefaultChartRecordSequence<T>();
        final ArrayList<ChartRecord<T>> records = new ArrayList<ChartRecord<T>>(recordList);
        ret.addChartRecords(records,true);
        return  ret;
    }
}
