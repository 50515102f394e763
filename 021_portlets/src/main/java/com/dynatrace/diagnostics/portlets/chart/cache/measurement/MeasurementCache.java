/*
 * Caches measure chart series per measure source, so a repeated refresh with the same timeframe
 * and resolution fetches only the newest stretch of data. isCachingPossible refuses when the
 * source count, timeframe id, resolution or a measure source's settings changed since the last
 * refresh. It also refuses when the timeframe does not intersect or is unsupported, or when a
 * source is unsupported. internalModifyRequest then shortens the request or clears the cache.
 * internalModifyResponse merges fetched records and thresholds into the entries, restores cached
 * child series, and gives the response a cloned series tree.
 */
package com.dynatrace.diagnostics.portlets.chart.cache.measurement;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;
import com.dynatrace.diagnostics.portlets.chart.cache.AbstractChartCache;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllApiMeasuresChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeasurementCache extends AbstractChartCache<MeasurementCacheKey, MeasurementCacheEntry> {

    private static final Logger log = Logger.getLogger(MeasurementCache.class.getName());

    /**
     * Set to the end of the last refresh timeframe by each response, and used by
     * internalModifyRequest as the point the next fetch reaches back to.
     */
    private long calcStartTime;

    /**
     * True when the final timestamp of the last stored series is not a multiple of the resolution
     * interval; internalModifyRequest then reaches back past lastRecordTime.
     */
    private boolean containsCurrentRecord;

    /**
     * Timestamp of the final record of the last series stored by internalModifyResponse.
     */
    private long lastRecordTime;

    @Override
    public boolean isCachingPossible(ChartRefreshRequest request) {

        // A missing previous request also fails this check, so caching is never possible before
        // the first refresh.
        boolean sameSourceCount = getLastRefreshRequest() != null && getLastRefreshRequest().getChartSources().size() == request.getChartSources().size();
        if(!sameSourceCount){
            logDebug("chart source count differs");
            return false;
        }

        boolean dataAvailableForTimeframe = getLastRefreshTimeframe() != null &&
                Timeframes.intersects(getLastRefreshTimeframe(), getLastServerTimestamp(), request.getTimeframe(), getTimestampProvider().getCurrentTimestamp());
        if (!dataAvailableForTimeframe) {
            logDebug("no data available for timeframe");
            return false;
        }

        boolean supportsTimeframe = isTimeframeSupported(request.getTimeframe());
        if(!supportsTimeframe){
            logDebug("timeframe not supported");
            return false;
        }

        boolean supportsChartSources = hasSourceSupport(request.getChartSources());
        if(!supportsChartSources){
            logDebug("chartsource not supported");
            return false;
        }

        boolean supportsResolution = isResolutionSupported(request.getChartResolution());
        if(!supportsResolution){
            logDebug("resolution not supported");
            return false;
        }

        //compare last and new request for not supported changes
        return checkChange(request);

    }

    private static MeasurementCacheKey createKey(MeasureChartSource source){
        return new MeasurementCacheKey(source);
    }

    private boolean checkChange(ChartRefreshRequest currentRequest) {
        if(getLastRefreshRequest() == null || getLastRefreshTimeframe() == null){
            return true;
        }

        boolean sameTimeframe = currentRequest.getTimeframe().getId().equals(getLastRefreshTimeframe().getId());
        if(!sameTimeframe){
            logDebug("timeframe change not supported");
            return false;
        }

        boolean sameResolution = currentRequest.getChartResolution().equals(getLastRefreshRequest().getChartResolution());
        if(!sameResolution){
            logDebug("resolution change not supported");
            return false;
        }

        List<ChartSource> chartSources = currentRequest.getChartSources();

        for(ChartSource chartSource : chartSources){

            if(ChartSourceType.MEASURE == chartSource.getChartSourceType()) {

                MeasureChartSource measureSource = (MeasureChartSource)chartSource;

                MeasurementCacheKey key = createKey(measureSource);

                MeasurementCacheEntry cacheEntry = getEntry(key);

                // A measure source with no cached entry makes caching impossible for the whole
                // request.
                if(cacheEntry == null){
                    logDebug("no cached data for source: " + measureSource.getName());
                    return false;
                }

                // A change in any one of these four source settings disables caching for the whole
                // request.
                boolean aggregationChanged = !cacheEntry.getAggregationType().equals(measureSource.getAggregationType());
                boolean rateChanged = !cacheEntry.getDisplayRate().equals(measureSource.getDisplayRate());
                boolean thresholdFetchingChanged = cacheEntry.fetchThreshold() != measureSource.fetchThreshold();
                boolean fetchDynamicChanged = cacheEntry.getSource().fetchAllAttachedDynamicMeasures() != measureSource.fetchAllAttachedDynamicMeasures();
                if(aggregationChanged || rateChanged || thresholdFetchingChanged || fetchDynamicChanged){
                    logDebug("source changed");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every resolution is accepted here; a change of resolution is caught by checkChange instead.
     */
    private boolean isResolutionSupported(ChartResolution chartResolution) {
        return true;
    }

    private void logDebug(String s) {
        if (ClientUtils.isDebugMode() && log.isLoggable(Level.INFO)) {
            log.info("[DEBUG] " + s);
        }
    }

    private boolean hasSourceSupport(List<ChartSource> chartSources){
        // Every source must pass these checks; a single unsupported source rejects caching for the
        // whole request.
        for(ChartSource chartSource : chartSources){

            ChartSourceType type = chartSource.getChartSourceType();

            switch (type){

                case MEASURE:

                    MeasureChartSource measureSource = (MeasureChartSource)chartSource;

                    AggregationType aggregationType = measureSource.getAggregationType();
                    Aggregation aggregation = aggregationType.getAggregation();

                    // Pct and Pct100 aggregations are rejected for measure sources, just as they
                    // are for all-API sources below.
                    if(Aggregation.Pct == aggregation || Aggregation.Pct100 == aggregation){
                        logDebug("aggregation pct for umi source is not supported");
                        return false;
                    }
                    break;
                case ALL_API_MEASURES:

                    AllApiMeasuresChartSource allApiSource = (AllApiMeasuresChartSource)chartSource;
                    AggregationType aggrType = allApiSource.getAggregationType();
                    Aggregation aggr= aggrType.getAggregation();

                    if(Aggregation.Pct == aggr || Aggregation.Pct100 == aggr){
                        logDebug("aggregation pct100 for all api source is not supported.");
                        return false;
                    }
                    break;
                // Incident sources, and through the default branch any other source type, disable
                // measure caching.
                case INCIDENT_RULE:
                    logDebug("incident chartsource not supported");
                    return false;
                case ALL_INCIDENTS:
                    logDebug("all incidents chartsource not supported");
                    return false;
                default:
                    return false;

            }

        }
        return true;
    }


    @Override
    public void internalModifyRequest(ChartRefreshRequest chartRefreshRequest) {

        // The cached-data check runs before isCachingPossible, so an empty cache returns early and
        // clear() is not reached.
        if(!hasCachedData()){
            logDebug("no cached data available");
            return;
        }

        boolean cachingPossible = isCachingPossible(chartRefreshRequest);

        if(cachingPossible){

            long now = getTimestampProvider().getCurrentTimestamp();
            // For example, now 1,000,000 and calcStartTime 940,000 give a window of 60,000 ms.
            long back = now - calcStartTime;
            // The window is at least one resolution interval long, so a cache updated moments ago
            // still fetches a full interval.
            back = Math.max(back, chartRefreshRequest.getChartResolution().getIntervalDurationInMillis());

            if(containsCurrentRecord){
                // Reaches 10 seconds before the last record so that record is fetched again. With
                // now 1,000,000, lastRecordTime 995,000 and back 60,000, back stays max(60,000,
                // 15,000) = 60,000.
                back = Math.max(back, now - lastRecordTime + 10 * 1000);
            }

            // The absolute client-server offset widens the window whichever way the clocks differ.
            back += Math.abs(getClientServerOffset());
            OffsetTimeframe offsetTimeframe = new OffsetTimeframe(back);
            // Only a later start replaces the requested timeframe, and timeframe expansion is then
            // switched off for that narrowed request.
            if(offsetTimeframe.getStartTime() > chartRefreshRequest.getTimeframe().getStartTime()){
                chartRefreshRequest.setTimeframe(offsetTimeframe);
                chartRefreshRequest.setExpandTimeframe(false);
            }

        }else{
            clear();
        }
    }

    @Override
    public void internalModifyResponse(ChartRefreshResponse chartRefreshResponse) {

        // Without a previous request, timeframe or series there is nothing to merge against. The
        // response then passes through unchanged and is not cloned.
        if(getLastRefreshRequest()==null
                || getLastRefreshTimeframe()==null
                || chartRefreshResponse.getChartSeries()==null){

            return;
        }

        final long startTime =getLastRefreshTimeframe().getStartTime(getLastServerTimestamp());
        final long endTime =getLastRefreshTimeframe().getEndTime(getLastServerTimestamp());

        // containsCurrentRecord is reset before the loop, so only a stored series in this response
        // can set it back to true.
        this.calcStartTime =endTime;
        this.containsCurrentRecord=false;

        final List<ChartSeries<Double>> series = castList(DatasetUtils.toFlattenedList(chartRefreshResponse.getChartSeries()));

        for(final ChartSeries<Double> chartSeries : series){

            final ChartRecordSequence<Double> records = chartSeries.getRecords();
            final ChartRecordSequence<Thresholds> thresholds = chartSeries.getThresholds();

            final ChartSource source = chartSeries.getSource();

            // Only series with a MEASURE source are cached; other series are changed only by the
            // final cloning.
            if(ChartSourceType.MEASURE == source.getChartSourceType()){

                final MeasurementCacheKey key = createKey((MeasureChartSource) source);

                MeasurementCacheEntry cacheEntry = getEntry(key);

                if(cacheEntry != null){

                    // Records in the modified timeframe are removed from the entry before the
                    // fetched records for that timeframe are merged in.
                    cacheEntry.removeRecords(getLastModifiedRefreshTimeframe(), getLastServerTimestamp());

                    final long from = getLastModifiedRefreshTimeframe().getStartTime(getLastServerTimestamp());
                    final long to = getLastModifiedRefreshTimeframe().getEndTime(getLastServerTimestamp());

                    ChartRecordSequence<Double> mergedRecordSequence = cacheEntry.mergeRecords(records, from, to);
                    final ChartRecordSequence<Thresholds> mergedThresholdSequence = cacheEntry.mergeThresholds(thresholds, from, to);
                    chartSeries.setThresholds(mergedThresholdSequence);

                    // The kept window is the last refresh timeframe widened by half its duration
                    // on each side. For example, 7,200,000..10,800,000 has a half duration of
                    // 1,800,000 and keeps 5,400,000..12,600,000.
                    final long duration = endTime -  startTime;

                    final List<ChartRecord<Double>> subset = mergedRecordSequence.subset(startTime - (duration >> 1), endTime + (duration >> 1));

                    // The subset is copied into a new sequence sized to exactly its record count.
                    mergedRecordSequence = new DefaultChartRecordSequence<Double>(subset.size());

                    mergedRecordSequence.addChartRecords(subset, false);

                    chartSeries.setChartRecordSequence(mergedRecordSequence);

                    if(cacheEntry.getChartSeries().hasChildren()){

                        //parent configuration ids of the received children
                        final Set<UUID> keys = new HashSet<UUID>(chartSeries.getChildren().size());

                        if(!chartSeries.getChildren().isEmpty()){
                            for(ChartSeries<?> child : chartSeries.getChildren()){
                                keys.add(child.getSource().getParentConfigurationId());
                            }
                        }

                        final Iterator<ChartSeries<Double>> cachedChildrenIterator = cacheEntry.getChartSeries().getChildren().iterator();

                        while (cachedChildrenIterator.hasNext()){

                            ChartSeries<Double> cachedSeries = cachedChildrenIterator.next();

                            final MeasureChartSource measureChartSource = (MeasureChartSource)cachedSeries.getSource();

                            if(!cachedSeries.getRecords().isEmpty()){

                                final ChartRecord<Double> last = cachedSeries.getRecords().getLast();

                                // A cached child whose newest record is older than startTime is
                                // removed from the cached parent's children, and its own entry is
                                // removed. Children with no records skip this check.
                                if(last.getX() < startTime){
                                    cachedChildrenIterator.remove();
                                    removeEntry(createKey(measureChartSource));
                                    continue;
                                }
                            }

                            // A cached child whose parent configuration id came with none of the
                            // received children is reattached to the new series from its own cache
                            // entry.
                            if(!keys.contains(cachedSeries.getSource().getParentConfigurationId())){

                                final MeasurementCacheEntry cachedChild = getEntry(createKey(measureChartSource));

                                if(cachedChild != null){
                                    chartSeries.addChild(cachedChild.getChartSeries());
                                }
                            }
                        }
                    }
                }

                // Only non-empty series are stored. Each stored series overwrites
                // containsCurrentRecord and lastRecordTime, so the last one in loop order decides
                // them.
                if (chartSeries.getRecords().size() > 0) {

                    cacheEntry = new MeasurementCacheEntry(chartSeries);
                    addOrReplaceEntry(key, cacheEntry);
                    // With a 60,000 ms interval, a last record at 1,234,000 leaves a remainder of
                    // 34,000 and sets the flag to true; a last record at 1,200,000 leaves 0 and
                    // sets it to false.
                    this.containsCurrentRecord = chartSeries.getRecords().getLast().getX() % chartRefreshResponse.getChartResolution().getIntervalDurationInMillis() != 0;
                    this.lastRecordTime = chartSeries.getRecords().getLast().getX();
                }

            }


        }

       /*
       Clone sent chartseries
       */

        final List<ChartSeries<Double>> castList = castList(chartRefreshResponse.getChartSeries());

        // The response receives a cloned series tree rather than the series objects now held by
        // cache entries.
        final List<ChartSeries<Double>> cloneSeriesList = cloneSeriesList(castList, new ArrayList<ChartSeries<Double>>(),null);

        final List<ChartSeries<?>> clonedUntyped = new ArrayList<ChartSeries<?>>(cloneSeriesList.size());
        for(final ChartSeries<Double> doubleSeries : cloneSeriesList){
            clonedUntyped.add(doubleSeries);
        }

        chartRefreshResponse.setChartSeries(clonedUntyped);

    }

    /**
     * Clones each series, empties the clone's child list, and refills it recursively with clones
     * of the original children, each pointing at its cloned parent. Top-level clones get
     * cloneParent, which the caller passes as null. The method appends to cloneList and returns
     * it.
     */
    private <T> List<ChartSeries<T>> cloneSeriesList(final List<ChartSeries<T>> seriesList, final List<ChartSeries<T>> cloneList, final ChartSeries<T> cloneParent) {
        for(final ChartSeries<T> chartSeries: seriesList){
            final ChartSeries<T> clonedSeries = chartSeries.clone();
            clonedSeries.getChildren().clear();
            cloneList.add(clonedSeries);
            clonedSeries.setParent(cloneParent);
            if(chartSeries.hasChildren()){
                cloneSeriesList(chartSeries.getChildren(), clonedSeries.getChildren(), clonedSeries);
            }
        }
        return cloneList;
    }

}
