package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathFilterCriteria;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.progress.AnalyzerControllerInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Covers the same hooks as AbstractAnalyzer, which does not implement it, and the signatures
 * differ. Here the start and end hooks take no data provider, analyzeSubPathEnd returns a boolean,
 * and shouldSkipPath takes only the root path.
 */
public interface AnalyzerInterface {


    public boolean analyzeExecPathStart(RootExecPath rootPath, AnalyzerParameters analyzerParameters) throws IOException;
    public void analyzeExecPathEnd(RootExecPath rootPath, AnalyzerParameters analyzerParameters);


    public boolean analyzeSubPathStart(ExecPath subPath, ExecPathNode subPathLinkNode, AnalyzerParameters analyzerParameters);
    public boolean analyzeSubPathEnd(ExecPath subPath, ExecPathNode subPathLinkNode, AnalyzerParameters analyzerParameters);

    /**
     * Analyzes a node together with the filter criteria of {@link #getRelevantFilterCriteriaType()}.
     *
     * @param filterCriteria the relevant filter criteria, or null if none is requested
     * @param execPathNode the current execution path node
     * @param analyzerParameters additional parameters such as the current scope
     */
    public void analyzeExecPathNode(ExecPathFilterCriteria filterCriteria, ExecPathNode execPathNode, AnalyzerParameters analyzerParameters);

    /**
     * Main method to collect the sequentially encountered execution path nodes in the root execution path or all execution paths
     * of the session. Depending on which is current, the variable analyzerParameters.isCurrentScopeRootPath() should be evaluated to
     * determine the correct scope.
     *
     * @param execPathNode The current execution path node. To find out whether a node is a link node, check the method ExecPathNode.isLinkNode().
     * @param analyzerParameters Additional parameters such as the current scope
     */
    public void analyzeExecPathNode(ExecPathNode execPathNode, AnalyzerParameters analyzerParameters);

    public boolean canAnalyze(Record record);

    public String getMetricGroupName();

    public Collection<? extends AnalyzerResultRecordInterface> getRecords();

    /**
     * Supply this, if your analyzer wants to use the filter criteria for preobtaining nodes.
     * The criteria object will be supplied to your
     * analyzeExecPathNode(ExecPathFilterCriteria filterCriteria, ExecPathNode execPathNode, AnalyzerParameters analyzerParameters)
     * method.
     * @return the relevant filter criteria type, or null if none is needed
     */
    public ExecPathFilterCriteria.FilterCriteriaTypes getRelevantFilterCriteriaType();

    /**
     * A marker method that this analyzer can handle purepaths, i.e. can
     * interpret start, end, start sub path and end sub path events as well as
     * the contained nodes.
     */
    public boolean isPurePath();
    /**
     * Second marker alongside isPurePath; AbstractAnalyzer treats either one as a pure path
     * analyzer when delivering link nodes.
     */
    public boolean isPurePathNode();


    public void analyze(ExecPathSelector execPathSelector, FilterConfigInterface filterConfig, AnalyzerParameters analyzerParameters, AnalyzerControllerInterface progressInfo,
                        MemoryCheckerInterface memoryManager) throws IOException;

    /**
     * Returns Measure objects for MetricGroup and Metric, where AbstractAnalyzer uses
     * MeasureReference and the reference types.
     */
    public Collection<Measure<?>> getDefaultMeasures(
            Record record, MetricGroup metricGroupDescription);

    public HashSet<String> getRequiredAPIs();

    public Measure<?> instantiateMeasure(Metric metricDescription, Record record);

    public boolean shouldSkipPath(RootExecPath rootPath);

}
