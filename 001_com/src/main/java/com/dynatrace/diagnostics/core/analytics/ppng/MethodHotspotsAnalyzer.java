/*
 * Builds per-method timing totals from PurePaths, one sub-path at a time. Each sub-path start
 * expands its sample slices and pushes the sequence and its resolver on a stack. Each analyzed
 * node is collected into the innermost entry and either handed to the resolver or, without one,
 * timed directly from its cached PurePath values. At sub-path end the entry is popped and, if it
 * has a resolver, a SampleCorrelator reports time per method and API. Every timing passes through
 * recordTimes into an identity-keyed map, subject to the API filter. getRecords returns the top
 * 100 records by each of four comparators and empties the map.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.SampleMatcher;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.util.SampleExpander;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.MethodUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Analyzer that uses samples to calculate per-method timings.
 */
public class MethodHotspotsAnalyzer extends AbstractPurePathBasedAnalyzer {
    /**
     * Maximum number of records to keep when sorting on a criterion.
     */
    private static final int MAX_RECORDS_PER_SORT = 100;

    /**
     * State for one open sub-path, kept on the stack while that sub-path's nodes are visited.
     */
    static class SubPathInfo {
        final List<ExecPathNodeInterface> nodes = new ArrayList<ExecPathNodeInterface>();
        MethodTable.MatchableResolver resolver;
        SampleSequence sequence;

        SubPathInfo(SampleSequence sequence) {
            this.sequence = sequence;
            // May be null; callers check this and fall back to the node's cached timings.
            this.resolver = this.sequence.getMatchableResolver();
        }
    }

    /**
     * Nested sub-paths push on top, so peek in analyzeExecPathNode sees the innermost open
     * sub-path; each start must be paired with an end.
     */
    private final Stack<SubPathInfo> subPaths = New.UnsynchronizedStack(10);
    /**
     * Keyed by identity, so two distinct but equal MethodRecord instances get separate records.
     * getRecords clears it.
     */
    private IdentityHashMap<MethodRecord, MethodHotspotsRecord> recordsByMethod = New.IdentityHashMap(10000);
    /**
     * Null until applyExternalFilters runs; null or empty means every API passes.
     */
    private Collection<String> apiFilter;

    @Override
    public void applyExternalFilters(FilterConfigInterface fci) {
        apiFilter = collectApiFilter(fci);
    }

    static Collection<String> collectApiFilter(FilterConfigInterface fci) {
        // Only active criteria contribute, and the set collapses an API name selected in several
        // criteria.
        Collection criteria = fci.getCriteria(APIFilterCriterion.class);
        Collection<String> result = New.HashSet();
        for (APIFilterCriterion c : (Collection<APIFilterCriterion>) criteria) {
            if (c.isActive()) {
                for (APIReference apiRef : c.getSelectedAPIs()) {
                    result.add(apiRef.getName());
                }
            }
        }
        return result;
    }

    public MethodHotspotsAnalyzer(AnalyzerParameters params) {
        super(params);
    }

    @Override
    public boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider) throws IOException {
        // PurePath start and end do no work; all timing happens per sub-path and per node.
        return false;
    }

    @Override
    public void analyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater dataUpdater) {
    }

    @Override
    protected boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider, boolean b) {
        // Expands the slices with the path's tag agent and node count, using the exec path itself
        // as ApiResolver; a path that is not an ApiResolver throws ClassCastException here.
        SubPathInfo info = new SubPathInfo(SampleExpander.expandSlices(execPath.getSlices(), ServerAgentRecord.cast(execPath.getTagAgent()), (ApiResolver) execPath, execPath.getNodeCount()));
        subPaths.push(info);
        return false;
    }

    @Override
    public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) {
        // Nodes rejected here are neither collected nor timed.
        if (!MethodUtils.shouldAnalyzeMethod((byte) node.getTechnologyType(), node.getMetaMethod())) {
            return;
        }
        SubPathInfo info = subPaths.peek();
        info.nodes.add(node);
        if (info.resolver != null) {
            // Registers the node so the resolver can match samples against instrumented methods
            // during correlation.
            info.resolver.setInstrumentedMetaMethod(node);
        } else {
            // Fall back to the timings already in the PurePath.
            if (node.getMetaMethod() != null) {
                recordTimes(node.getExecPath(), node.getMetaMethod().getMethodRecord(),
                        node.getCachedExeTime(), node.getCachedExeCPUTime(), node.getCachedSyncTime(), node.getCachedWaitTime(),
                        node.getMostSignificantApi());
            }
        }
    }

    @Override
    protected void analyzeSubPathEnd(final ExecPathInterface execPath, ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) {
        // Popped even without a resolver so the stack stays balanced with analyzeSubPathStart.
        final SubPathInfo subPathInfo = subPaths.pop();
        if (subPathInfo.resolver != null) {
            new SampleCorrelator() {
                @Override
                protected void onTimeChange(MethodRecord method, double exec, double cpu, double sync, double wait, double sus, String... api) {
                    // Correlated times are attributed to the sub-path's exec path, not the
                    // individual node's.
                    recordTimes(execPath, method, exec, cpu, sync, wait, api);
                }

                @Override
                protected boolean initMatchedNoSample() {
                    // Fallback called by the correlator: records cached PurePath times for every
                    // collected node that has a meta method.
                    for (ExecPathNodeInterface node : subPathInfo.nodes) {
                        if (node.getMetaMethod() != null) {
                            recordTimes(node.getExecPath(), node.getMetaMethod().getMethodRecord(), node.getCachedExeTime(), node.getCachedExeCPUTime(), node.getCachedSyncTime(), node.getCachedWaitTime(),
                                    node.getMostSignificantApi());
                        }
                    }
                    return false;
                }
            }.calculateSubPath(execPath, subPathInfo.sequence, subPathInfo.nodes);
        }
    }

    private void recordTimes(ExecPathInterface execPath, MethodRecord method, double execTime, double cpuTime, double syncTime, double waitTime, String... api) {
        // Zero or negative exec time is dropped before any record is created, so a method seen
        // only with zero time never appears.
        if (execTime <= 0) {
            return;
        }
        if (!passesApiFilter(api)) {
            return;
        }
        MethodHotspotsRecord record = recordsByMethod.get(method);
        if (record == null) {
            record = new MethodHotspotsRecord(method);
            recordsByMethod.put(method, record);
        }
        record.addTimes(execTime, cpuTime, syncTime, waitTime);
        // Drilldown data is only collected for the first 10000 path identifiers.
        if (record.getPathIdentifierCount() < 10000) {
            addDrilldownDataToRecord(record, execPath.getRootPath());
        }
        record.addApis(api);
    }

    private boolean passesApiFilter(String[] api) {
        if (apiFilter == null || apiFilter.isEmpty()) {
            return true;
        }
        // Only the first API counts: with filter {"B"}, api ["A", "B"] is rejected, and an empty
        // api array is rejected whenever a filter is active.
        return api.length > 0 && apiFilter.contains(api[0]);
    }

    @Override
    public Collection<MethodHotspotsRecord> getRecords() {
        // Sized for four top lists of up to 100 records each; records in several lists share one
        // set entry when equal.
        Set<MethodHotspotsRecord> result = New.HashSet(4 * MAX_RECORDS_PER_SORT);
        // Keep the top records by each of the sort criteria.
        addTopRecords(result, MethodHotspotsRecord.EXEC_COMPARATOR);
        addTopRecords(result, MethodHotspotsRecord.CPU_COMPARATOR);
        addTopRecords(result, MethodHotspotsRecord.SYNC_COMPARATOR);
        addTopRecords(result, MethodHotspotsRecord.WAIT_COMPARATOR);
        // Clearing means a second call returns an empty set and the map restarts for the next
        // batch.
        recordsByMethod.clear();
        return result;
    }

    @Override
    public int getCurrentNumberOfResultRecords() {
        // Upper-bound estimate: 30 methods give 120 and 500 methods give 400, though overlap
        // between top lists can make getRecords return fewer.
        return Math.min(4 * recordsByMethod.size(), 4 * MAX_RECORDS_PER_SORT);
    }

    private void addTopRecords(Collection<MethodHotspotsRecord> records, Comparator<MethodHotspotsRecord> criterion) {
        // Sorting a copy leaves the map untouched for the next criterion; each criterion sorts the
        // full list again.
        List<MethodHotspotsRecord> list = New.ArrayList(recordsByMethod.values());
        Collections.sort(list, criterion);
        // Takes the first 100 in comparator order, or all of them when fewer exist.
        records.addAll(list.subList(0, Math.min(list.size(), MAX_RECORDS_PER_SORT)));
    }

    /**
     * Turns the generic element and key callbacks into one MethodRecord-based callback that
     * subclasses implement.
     */
    private static abstract class SampleCorrelator extends SimpleSampleCorrelator<MethodHotspotsStackElement, ApiMethodRecord, ExecPathNodeInterface, ExecPathInterface> {
        @Override
        public MethodHotspotsStackElement createStackElement(ExecPathNodeInterface node) {
            return new MethodHotspotsStackElement(node);
        }

        @Override
        protected void onTimeChange(MethodHotspotsStackElement element, ApiMethodRecord key, double exec, double cpu, double sync, double wait, double sus) {
            // Leaf times carry the method and API already resolved in the key.
            onTimeChange(key.methodRecord, exec, cpu, sync, wait, sus, key.api);
        }

        @Override
        protected void onTimeChange(MethodHotspotsStackElement element, double exec, double cpu, double sync, double wait, double sus, String... api) {
            // Element-level times use the node's own API strings instead of the passed api; nodes
            // without a meta method are dropped.
            MetaMethod mm = element.node.getMetaMethod();
            if (mm != null) {
                onTimeChange(mm.getMethodRecord(), exec, cpu, sync, wait, sus, element.node.getApiStrings());
            }
        }

        protected abstract void onTimeChange(MethodRecord method, double exec, double cpu, double sync, double wait, double sus, String... api);
    }

    private static final class MethodHotspotsStackElement extends StackElement<ApiMethodRecord, ExecPathNodeInterface> {
        private MethodHotspotsStackElement(ExecPathNodeInterface node) {
            super(node);
        }

        @Override
        protected ApiMethodRecord getLeafKey(MethodRecord method, Sample leafSample, ExecPathNodeInterface node, SampleMatcher.MatchInfo info) {
            // The key pairs the method with the API found for the leaf sample at info.matchIndex,
            // resolved through this element's exec path.
            return ApiMethodRecord.get(method, SimpleSampleCorrelator.findApi(leafSample, node, info.matchIndex, (ApiResolver) this.node.getExecPath()));
        }
    }

    @Override
    public SessionReadingOptions getDeserializationOptions() {
        // Only method and sampling data are read, which is all this analyzer uses; exceptions,
        // arguments and SQL are skipped.
        SessionReadingOptions options = new SessionReadingOptions();
        options.readExceptions = false;
        options.readArguments = false;
        options.readSql = false;
        options.readMethod = true;
        options.readSamplingData = true;
        return options;
    }
}
