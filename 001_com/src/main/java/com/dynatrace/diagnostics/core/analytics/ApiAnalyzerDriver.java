/*
 * Drives an ApiAnalyzer from a walk over a path tree without session data providers, passing null
 * for every provider, reader and updater. A stack mirrors subpath nesting: each subpath start
 * pushes whether the analyzer consumed precomputed API stats, each end pops, and a node is
 * forwarded only when the innermost subpath did not. Calls must nest as path start, subpath start,
 * nodes, subpath end, path end, after which getRecords returns the analyzer's totals.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collection;
import java.util.Stack;

public class ApiAnalyzerDriver {
    private final ApiAnalyzer analyzer;
    /**
     * One entry per open subpath; the top belongs to the subpath whose nodes are being visited.
     */
    private final Stack<Boolean> subPathResults = New.Stack();

    public ApiAnalyzerDriver(ApiAnalyzer apiAnalyzer) {
        this.analyzer = apiAnalyzer;
    }

    public boolean analyzeExecPathStart(RootExecPathInterface rootExecPath, AnalyzerParameters ana,
            SessionBasedPurePathDataProvider pathReader) {
        return this.analyzer.analyzeExecPathStart(rootExecPath, null);
    }

    public void analyzeExecPathEnd(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider pathReader,
            SessionBasedPurePathDataUpdater pathUpdater) {
        this.analyzer.analyzeExecPathEnd(rootExecPath, null, null);
    }

    public boolean analyzeSubPathStart(ExecPathInterface subPath, ExecPathNodeInterface parentNode) {
        boolean analyzeSubPathStart = this.analyzer.analyzeSubPathStart(subPath, parentNode, null, false);
        // Pushed even when false so that every subpath end has a matching entry to pop.
        subPathResults.push(analyzeSubPathStart);
        return analyzeSubPathStart;
    }

    public void analyzeSubPathEnd(ExecPathInterface subPath, ExecPathNodeInterface parentNode, AnalyzerParameters ana) {
        this.analyzer.analyzeSubPathEnd(subPath, parentNode, null);
        subPathResults.pop();
    }

    public void analyzeExecPathNode(ExecPathNodeInterface node, AnalyzerParameters ana) {
        // peek throws EmptyStackException when no subpath is open, so nodes must be visited inside
        // a started subpath; link nodes pass only if the analyzer asks for them.
        if (!subPathResults.peek() && (this.analyzer.alwaysPassLinkNodes() || !node.isLinkNode())) {
            this.analyzer.analyzeExecPathNode(node, null);
        }
    }

    public Collection<ApiRecord> getRecords() {
        return this.analyzer.getRecords();
    }

    public void setApiFilter(FilterConfigInterface filterConfig) {
        this.analyzer.setApiFilter(filterConfig);
    }
}
