/*
 * Caches incident chart records per incident rule and system, so that repeated refreshes of the
 * same timeframe fetch only recent data. internalModifyResponse merges each returned series with
 * its cached entry, trims it to the last requested timeframe and stores it. It also records in
 * calcStartTime the earliest point that still needs fetching: the end of that timeframe, or an
 * earlier first open incident. internalModifyRequest then moves the next request's start up to
 * that point when isCachingPossible allows, or clears the cache otherwise.
 */
package com.dynatrace.diagnostics.portlets.chart.cache.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;
import com.dynatrace.diagnostics.portlets.chart.cache.AbstractChartCache;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IncidentRecordCache extends AbstractChartCache<IncidentCacheKey, IncidentCacheEntry> {

    private static final Logger log = Logger.getLogger(IncidentRecordCache.class.getName());

    /**
     * Written at the end of internalModifyResponse and read by internalModifyRequest to decide how
     * far back the next fetch must reach; it is 0 until the first response.
     */
    private long calcStartTime;


    @Override
    public boolean isCachingPossible(ChartRefreshRequest request) {

        // Without a previous refresh timeframe there is nothing cached to reuse, so caching is
        // refused.
        boolean dataAvailableForTimeframe = getLastRefreshTimeframe() != null &&
                Timeframes.intersects(getLastRefreshTimeframe(), getLastServerTimestamp(), request.getTimeframe(), System.currentTimeMillis());
        if (!dataAvailableForTimeframe) {
            logDebug("no data available for timeframe");
            return false;
        }

        boolean timeframeSupported = isTimeframeSupported(request.getTimeframe());
        if(!timeframeSupported){
            logDebug("timeframe not supported");
            return false;
        }

        return checkChange(request);
    }

    private boolean checkChange(ChartRefreshRequest currentRequest) {
        // With no previous request to compare against, no change can be detected, so the check
        // passes.
        if(getLastRefreshRequest() == null || getLastRefreshTimeframe() == null){
            return true;
        }

        // Only the timeframe id is compared, so a timeframe with a different id disables caching
        // even where the two ranges intersect.
        boolean sameTimeframe = currentRequest.getTimeframe().getId().equals(getLastRefreshTimeframe().getId());
        if(!sameTimeframe){
            logDebug("timeframe change not supported");
            return false;
        }

        return true;
    }

    @Override
    public void internalModifyRequest(ChartRefreshRequest chartRefreshRequest) {

        boolean cachingPossible = isCachingPossible(chartRefreshRequest);
        // Until a response has filled the cache, the request goes out unchanged and nothing is
        // cleared.
        if(!hasCachedData()){
            //wait for first cache response
            return;
        }

        if (cachingPossible) {

            // The fetch window reaches from calcStartTime to now, widened by the client-server
            // offset. For example, now 10,000,000, calcStartTime 9,400,000 and offset -2,000 give
            // 600,000 + 2,000 = 602,000 ms.
            long back = System.currentTimeMillis() - calcStartTime;
            back += Math.abs(getClientServerOffset());
            OffsetTimeframe modifiedTimeframe = new OffsetTimeframe(back);

            // The timeframe is only ever narrowed. If the offset window would start earlier than
            // the requested one, the request is left as it is.
            if (modifiedTimeframe.getStartTime() > chartRefreshRequest.getTimeframe().getStartTime()) {
                chartRefreshRequest.setTimeframe(modifiedTimeframe);
            }

        } else {
            // When caching is not possible, the cached entries are dropped so later responses are
            // not merged with data from an incompatible request.
            clear();
        }


    }

    private void logDebug(String s) {
        if (ClientUtils.isDebugMode() && log.isLoggable(Level.INFO)) {
            log.info("[DEBUG] " + s);
        }
    }

    /**
     * Entries are keyed by source name and system id, so two rule sources with equal name and
     * system share one entry.
     */
    private static IncidentCacheKey createKey(DefaultIncidentRuleChartSource source){
        return new IncidentCacheKey(source.getName(), source.getSystemId());
    }

    /**
     * Keeps, in their original order, the records whose incident is present between start and end,
     * and returns them in a new sequence built from that list.
     */
    public static ChartRecordSequence<IncidentRecord> getIncidentSubset(final ChartRecordSequence<IncidentRecord> seq, final long start, final long end){
        final List<ChartRecord<IncidentRecord>> all = seq.getAll();

        final List<ChartRecord<IncidentRecord>> subset = new ArrayList<ChartRecord<IncidentRecord>>(all.size());

        for(final ChartRecord<IncidentRecord> chartRecord : all){
            final IncidentRecord record = chartRecord.getY();
            if(record.isPresent(start,end)){
                subset.add(chartRecord);
            }
        }

        final DefaultChartRecordSequence<IncidentRecord> subsequence = new DefaultChartRecordSequence<IncidentRecord>();
        subsequence.addChartRecords(subset,true);

        return subsequence;
    }

    @Override
    public void internalModifyResponse(final ChartRefreshResponse chartRefreshResponse) {

        final List<ChartSeries<?>> chartSeries = chartRefreshResponse.getChartSeries();

        final List<ChartSeries<IncidentRecord>> series = castList(chartSeries);

        // Starts at the end of the last refresh timeframe, so if no open incidents exist the next
        // request only needs data from that point on.
        long overalStart = getLastRefreshTimeframe().getEndTime(getLastServerTimestamp());

        for (final ChartSeries<IncidentRecord> incidentSeries : series) {

            ChartRecordSequence<IncidentRecord> records = incidentSeries.getRecords();

            // Each series is expected to come from an incident rule source; any other source type
            // fails this cast with a ClassCastException.
            final DefaultIncidentRuleChartSource source = (DefaultIncidentRuleChartSource) incidentSeries.getSource();

            final IncidentCacheKey key = createKey(source);

            IncidentCacheEntry cacheEntry = getEntry(key);

            if (cacheEntry != null) {

                // Live records are merged using the modified timeframe that was actually fetched.
                // They are then trimmed to the full last refresh timeframe, so the series covers
                // what the chart asked for.
                ChartRecordSequence<IncidentRecord> mergedRecordSequence =
                        cacheEntry.mergeRecords(records, getLastModifiedRefreshTimeframe().getStartTime(getLastServerTimestamp()), getLastModifiedRefreshTimeframe().getEndTime(getLastServerTimestamp()));

                mergedRecordSequence = getIncidentSubset(mergedRecordSequence, getLastRefreshTimeframe().getStartTime(getLastServerTimestamp()), getLastRefreshTimeframe().getEndTime(getLastServerTimestamp()));

                incidentSeries.setChartRecordSequence(mergedRecordSequence);

            }

            final ChartRecordSequence<IncidentRecord> processSequence = incidentSeries.getRecords();

            if (processSequence.size() > 0) {

                // firstOpenIncidentTimeStamp stays -1 when the scan finds no open incident. The
                // Math.max below then falls back to the first incident's timestamp.
                long firstOpenIncidentTimeStamp = -1;    //first open incident
                long firstIncidentTimeStamp = -1;        //first incident in sequence
                long lastIncidentTimeStamp = -1;        //last incident in sequence

                firstIncidentTimeStamp = processSequence.getFirst().getX();
                lastIncidentTimeStamp = processSequence.getLast().getX();

                final List<ChartRecord<IncidentRecord>> all = processSequence.getAll();

                // The scan stops at the first open incident in sequence order; that timestamp is
                // what can pull overalStart back below.
                for(final ChartRecord<IncidentRecord> chartRecord : all){
                    if(chartRecord.getY().isOpen()){
                        firstOpenIncidentTimeStamp = chartRecord.getX();
                        break;
                    }
                }

                final long cachedSequenceStart = Math.max(firstOpenIncidentTimeStamp, firstIncidentTimeStamp);
                final long cachedSequenceEnd = lastIncidentTimeStamp;

                // An open incident lowers overalStart. With overalStart 5,000,000 and an open
                // incident at 4,200,000, the next request starts at 4,200,000.
                if (firstOpenIncidentTimeStamp != -1) {
                    overalStart = Math.min(overalStart, firstOpenIncidentTimeStamp);
                }

                // Only non-empty series replace their entry; a series that returns no records
                // leaves any older entry in place.
                cacheEntry = new IncidentCacheEntry(processSequence, cachedSequenceStart, cachedSequenceEnd);

                addOrReplaceEntry(key, cacheEntry);
            }

        }

        // After all series are processed, calcStartTime holds the minimum of the timeframe end and
        // every series' first open incident.
        calcStartTime = overalStart;
    }

}
