/*
 * Aggregates execution, CPU, sync, wait and suspension times per API over purepaths. It skips a
 * fixed set of exception, logging, thread, memory and collection APIs and, when one active API
 * filter criterion is set, every API that criterion does not select. For each path the caller must
 * call analyzeExecPathStart, then the subpath and node callbacks, then analyzeExecPathEnd. Times
 * first collect in pendingRecords, either from a subpath's precomputed API stats or node by node.
 * At path end each API's per-path sums are merged into records, the only state that survives
 * across paths and the one getRecords and the record count report.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.types.purepath.BasicTimes;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class ApiAnalyzer extends AbstractPurePathBasedAnalyzer
{
    public ApiAnalyzer(AnalyzerParameters params) {
        super(params);
    }

    /**
     * Totals across all analyzed paths, keyed by API name; being a TreeMap, getRecords returns
     * them in API name order.
     */
    private final TreeMap<String, ApiRecord> records = new TreeMap<String, ApiRecord>();
    /**
     * Per-path accumulation keyed by API name; it is emptied at both path start and path end, so
     * one path's times never mix with another's before the merge.
     */
    private final TreeMap<String, ApiRecord> pendingRecords = new TreeMap<String, ApiRecord>();
    /**
     * The single active API criterion, or null when none is active, in which case no API is
     * excluded by selection.
     */
    private APIFilterCriterion apiFilter;

    @Override
    public void applyExternalFilters(FilterConfigInterface filterConfig) {
        setApiFilter(filterConfig);
    }

    public void setApiFilter(FilterConfigInterface filterConfig) {
        // Reset first so that a configuration without an active API criterion removes any earlier
        // filter.
        apiFilter = null;
        Collection<APIFilterCriterion> activeApiCriteria = filterConfig.getCriteria(APIFilterCriterion.class);
        // Inactive criteria are dropped through Iterator.remove, so the collection returned by
        // getCriteria must support removal.
        for (Iterator<APIFilterCriterion> it = activeApiCriteria.iterator(); it.hasNext();) {
            APIFilterCriterion criterion = it.next();
            if (!criterion.isActive())
                it.remove();
        }
        // With assertions disabled and two or more active criteria, the size check below fails and
        // apiFilter stays null, so no API is filtered out.
        assert activeApiCriteria.size() <= 1 : "multiple active api filter criteria are not supported";
        if (activeApiCriteria.size() == 1)
            apiFilter = activeApiCriteria.iterator().next();
    }

    @Override
    public int getCurrentNumberOfResultRecords() {
        return records.size();
    }

    @Override
    public Collection<ApiRecord> getRecords() {
        return records.values();
    }

    @Override
    public boolean analyzeSubPathStart(ExecPathInterface subPath, ExecPathNodeInterface parentNode,
            SessionBasedNodeDataProvider nodeProvider, boolean isFiltered) {
        // Non-null stats mean the subpath already carries per-API times; each entry is recorded
        // and true is returned, which ApiAnalyzerDriver uses to skip that subpath's nodes so they
        // are not counted twice.
        BasicTimes[] apiStats = subPath.getApiStats();
        if (apiStats != null) {
            for (BasicTimes basicTimes : apiStats)
                recordSubPathTimes(basicTimes, subPath);
            return true;
        }
        // False tells the caller the times must be gathered node by node through
        // analyzeExecPathNode.
        return false;
    }

    @Override
    public void analyzeSubPathEnd(ExecPathInterface subPath, ExecPathNodeInterface parentNode,
            SessionBasedNodeDataProvider nodeProvider) {
        // do nothing
    }

    @Override
    public boolean analyzeExecPathStart(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider pathReader) {
        // Starts each path with empty pending state; returning false is the only outcome here.
        pendingRecords.clear();
        return false;
    }

    private void recordSubPathTimes(BasicTimes basicTimes, ExecPathInterface subPath) {
        // isIgnoredApi is checked first and returns true for null, so isNotSelectedApi never sees
        // a null API through the short-circuit.
        if (isIgnoredApi(basicTimes.api) || isNotSelectedApi(basicTimes.api))
            return;
        ApiRecord record = pendingRecords.get(basicTimes.api);
        // The first entry for an API gets empty counters and then takes the same add calls as
        // later entries.
        if (record == null) {
            record =
                    new ApiRecord(basicTimes.api, new StatCounter(), new StatCounter(), new StatCounter(),
                            new StatCounter(), new StatCounter());
            pendingRecords.put(basicTimes.api, record);
        }
        record.getCounterExeTime().add(basicTimes.exec);
        record.getCounterExeCpuTime().add(basicTimes.cpu);
        record.getCounterSyncTime().add(basicTimes.sync);
        record.getCounterWaitTime().add(basicTimes.wait);
        record.getCounterSuspensionTime().add(basicTimes.suspension);
        // Drill-down data is attached once per stats entry, linking the record to the root path of
        // this subpath.
        addDrilldownDataToRecord(record, subPath.getRootPath());
    }

    private boolean isNotSelectedApi(String api) {
        // No filter means every API counts as selected.
        if (apiFilter == null)
            return false;
        for (APIReference apiRef : apiFilter.getSelectedAPIs()) {
            if (api.equals(apiRef.getName()))
                return false;
        }
        // Reached only when a filter exists and no selected reference has exactly this name.
        return true;
    }

    @Override
    public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeProvider) {
        // Nodes of a path with precomputed API stats would be counted twice, once through the
        // stats and once here.
        assert node.getExecPath().getApiStats() == null : "must not analyze nodes with precalculated api stats. path = "
                + node.getExecPath().getTagId();
        String api = node.getMostSignificantApi();
        if (isIgnoredApi(api) || isNotSelectedApi(api)) // ignore logging, exceptions and similar APIs
            return;
        // Negative cached times are clamped, so a node with a cached exec time of -1 contributes 0
        // rather than lowering the sum.
        double exeTime = (node.getCachedExeTime() < 0 ? 0 : node.getCachedExeTime());
        double cpuTime = (node.getCachedExeCPUTime() < 0 ? 0 : node.getCachedExeCPUTime());
        double syncTime = (node.getCachedSyncTime() < 0 ? 0 : node.getCachedSyncTime());
        double waitTime = (node.getCachedWaitTime() < 0 ? 0 : node.getCachedWaitTime());
        double suspTime = (node.getExecSuspensionTime() < 0 ? 0 : node.getExecSuspensionTime());
        RootExecPathInterface rootPath = node.getExecPath().getRootPath();

        // get the ApiRecord object of the current most significant API of all
        // contained nodes
        ApiRecord result = pendingRecords.get(api);
        // A new record seeds its counters with this node's values; an existing one adds them, so
        // both branches leave the same sums.
        if (result == null) {
            result =
                    new ApiRecord(api, new StatCounter(exeTime), new StatCounter(cpuTime), new StatCounter(syncTime),
                            new StatCounter(waitTime), new StatCounter(suspTime));
            addDrilldownDataToRecord(result, rootPath);
            pendingRecords.put(api, result);
        }
        else {
            result.getCounterExeTime().add(exeTime);
            result.getCounterExeCpuTime().add(cpuTime);
            result.getCounterSyncTime().add(syncTime);
            result.getCounterWaitTime().add(waitTime);
            result.getCounterSuspensionTime().add(suspTime);
            addDrilldownDataToRecord(result, rootPath);
        }
    }

    /**
     * Suspension time is not checked, so a record with zero exec, CPU, sync and wait sums is
     * dropped at path end even if it has suspension time.
     */
    private boolean hasNoTimes(ApiRecord record) {
        return record.getCounterExeTime().getSum() == 0 && record.getCounterExeCpuTime().getSum() == 0
                && record.getCounterSyncTime().getSum() == 0 && record.getCounterWaitTime().getSum() == 0;
    }

    /**
     * Merges each pending API record into records as one value per counter: the per-path sum, not
     * the individual node times, reaches the totals.
     */
    @Override
    public void analyzeExecPathEnd(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider pathReader,
            SessionBasedPurePathDataUpdater pathUpdater) {
        for (ApiRecord record : pendingRecords.values()) {
            if (hasNoTimes(record))
                continue;
            String api = record.getMostSignificantApi();
            if (api == null)
                continue;
            ApiRecord finalRecord = records.get(api);
            if (finalRecord == null) {
                // A first sighting of an API in records starts its counters from this path's sums
                // and takes over its execution paths.
                finalRecord =
                        new ApiRecord(api, new StatCounter(record.getCounterExeTime().getSum()), new StatCounter(
                                record.getCounterExeCpuTime().getSum()), new StatCounter(
                                record.getCounterSyncTime().getSum()), new StatCounter(record
                                .getCounterWaitTime().getSum()), new StatCounter(record
                                .getCounterSuspensionTime().getSum()));
                finalRecord.setExecPaths(record);
                records.put(api, finalRecord);
            }
            else {
                // Later paths add their sums to the existing counters and append their drill-down
                // data.
                finalRecord.getCounterExeTime().add(record.getCounterExeTime().getSum());
                finalRecord.getCounterExeCpuTime().add(record.getCounterExeCpuTime().getSum());
                finalRecord.getCounterSyncTime().add(record.getCounterSyncTime().getSum());
                finalRecord.getCounterWaitTime().add(record.getCounterWaitTime().getSum());
                finalRecord.getCounterSuspensionTime().add(record.getCounterSuspensionTime().getSum());
                addDrilldownDataToRecord(finalRecord, record);
            }
        }
        // Clearing here as well keeps stale per-path data out of the next path even if its start
        // callback is skipped.
        pendingRecords.clear();
    }

    /**
     * Null counts as ignored, as do the listed exception, logging, thread, memory and collection
     * API names.
     */
    private boolean isIgnoredApi(String api) {
        if (api == null)
            return true;
        if (api.equals("Exception") || api.equals("Log4J") || api.equals("Log4J2") || api.equals("Logback")
                || api.equals("Thread") || api.equals("Memory") || api.equals("Collection") || api.equals("Map")
                || api.equals(".NET Exception") || api.equals(".NET Logging"))
            return true;
        return false;
    }

    @Override
    public SessionReadingOptions getDeserializationOptions() {
        // Exceptions, arguments, SQL and method data are not read, since none of the methods here
        // use them; they rely only on API names, API stats and cached node times.
        SessionReadingOptions opts = new SessionReadingOptions();
        opts.readExceptions = false;
        opts.readArguments = false;
        opts.readSql = false;
        opts.readMethod = false;
        return opts;
    }
}
