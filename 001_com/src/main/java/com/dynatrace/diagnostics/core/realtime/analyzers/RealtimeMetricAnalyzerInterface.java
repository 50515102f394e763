package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.events.AgentConnectionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.GarbageCollectionDataEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.JvmMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MeasureUuidBasedMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MemoryPoolEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MonitorMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.PingEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.ProcessPerformanceEventRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The interface that is exposed by the metric analyzers when interacting with
 * them inside the server realtime data center. The main role of this kind of
 * analyzers is to build arrays of metrics for the path measurements.
 */
public interface RealtimeMetricAnalyzerInterface {

    /**
     * Enum constant. Should be used when calling the RealtimeEventDispatcher
     * analyze methods to indicate that only the Aggregators must be fed with
     * the measurements for the current path.
     */
    public final static int AGGREGATOR = 1;

    /**
     * Enum constant. Should be used when calling the RealtimeEventDispatcher
     * analyze methods to indicate that only the IncidentRock must be fed with
     * the measurements for the current path.
     */
    public final static int INCIDENTS = 2;

    /**
     * Delegation entry point for the analyze method. The metric analyzers
     * consume path measurements at method node level and make the necessary
     * internal computations on the path measurements (e.g. track method caller
     * metrics, track method arguments metrics, track method return values
     * metrics, etc) and when encountering a method that has a subscription,
     * saves that measure to the appropriate value buffer inside the analyzer.
     * The measures that are buffered in the analyzer are pushed to the
     * subscribed aggregator when the analyzeExecPathEnd method is invoked .
     * 
     * @param node
     *            Entry point for the metric analyzers inside the path processing
     *            span begin block of the server realtime data center.
     * @param hasExceptionViolation
     *            Specifies if on the analyzed node, exceptions were violated.
     * @param hasLoggerViolation
     *            Specifies if on the analyzed node, loggers were violated.
     */
    public abstract void analyzeExecPathNode(ExecPathNode node, boolean hasExceptionViolation,
            boolean hasLoggerViolation);

    /**
     * The first inner call made to a new metric analyzer before
     * analyzeExecPathNode method is called.
     * 
     * @param execPath
     *            The path attributes will be used by the subscription analyzer
     *            to link the execution path with a particular method interface
     *            or particular method implementations of a component interface.
     *            Thus this requires access to the class names etc of the
     *            intercepted methods along the path of the execution path.
     */
    public abstract void analyzeExecPathStart(RootExecPath execPath);

    /**
     * The last inner call made to a new metric analyzer after analyzeExecPath
     * method is called.
     * 
     * @param execPath
     *            The path attributes will be used by the subscription analyzer
     *            to link the execution path with a particular method interface
     *            or particular method implementations of a component interface.
     *            Thus this requires access to the class names etc of the
     *            intercepted methods along the path of the execution path.
     */
    public abstract void analyzeExecPathEnd(RootExecPath execPath);

    /**
     * Delegation entry point for the analyze object.
     * 
     * @param execPath
     *            The entry point for the old Analyzers from the server
     *            calculation span of the server realtime data center.
     * @param analyzeWhat
     *            An int that can have the value AGGREGATOR or INCIDENTS, that
     *            describes whether the analysis must be done for the Aggregators
     *            or for the IncidentRock.
     */
    public abstract void analyzeExecPath(RootExecPath execPath, int analyzeWhat);

    /**
     * Subscribe measures in the current analyzer.
     * 
     * @param measures
     *            A collection of measure references.
     */
    public abstract void subscribeMeasures(Collection<MeasureReference<?>> measures);

    /**
     * Unsubscribes measures from the current analyzer.
     * 
     * @param measures
     *            A collection of measure references.
     * @param replace
     *            A boolean value indicating whether the replace operation
     *            should be done.
     */
    public abstract void unsubscribeMeasures(Collection<MeasureReference<?>> measures, boolean replace);

    /**
     * Removes all parameters from the current analyzer.
     */
    public abstract void clear();

    /**
     * Lists all measures of this analyzer
     * 
     * @return an iterator of measure keys
     */
    public abstract Collection<MetricGroupReference> getSupportedMetrics();

    /**
     * Gets the supported metrics for a given exec path node.
     * 
     * @param node
     *            The specified exec path node.
     * @return
     */
    public Collection<MetricGroupReference> getSupportedMetrics(ExecPathNode node);

    /**
     * Gets the supported metrics for a given node info.
     * 
     * @param node
     *            The specified node.
     * @return Result is a collection of {@link MetricGroupReference}.
     */
    public Collection<MetricGroupReference> getSupportedMetrics(NodeInfo node);

    /**
     * Gets the supported metric for a given metric name.
     * 
     * @param metricName
     *            The name of the wanted metric.
     * @return the metric if it was found; null otherwise.
     */
    public abstract MetricGroupReference getSupportedMetric(String metricName);

    /**
     * Process a JVM metric event record. Used by the server or metric analyzers
     * in order to store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addJvmMetricRecord(JvmMetricEventRecord record);

    /**
     * Process a process performance event record. Used by the server or metric
     * analyzers in order to store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addProcessPerformanceRecord(ProcessPerformanceEventRecord record);

    /**
     * Process a ping event record. Used by the server or metric analyzers in
     * order to store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addPingRecord(PingEventRecord record);

    /**
     * Process an agent connection event record. Used by the server or metric
     * analyzers in order to store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addAgentConnectionEvent(AgentConnectionEventRecord record);

    /**
     * Process a memory pool record. Used by the server or metric analyzers in
     * order to store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addMemoryPoolRecord(MemoryPoolEventRecord record);

    /**
     * Process a garbage collection log record. Used by the server or metric
     * analyzers in order to store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addGarbageCollectionDataRecord(GarbageCollectionDataEventRecord record);

    /**
     * Process a JMX record. Used by the server or metric analyzers in order to
     * store the new record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addJmxMetricRecord(MeasureUuidBasedMetricEventRecord record);

    /**
     * Process a monitor metric record.
     * 
     * @param record
     *            The new record to be processed.
     */
    public abstract void addMonitorMetricRecord(MonitorMetricEventRecord record);

    /**
     * Processes a dtd server analyzer backend.
     * 
     * @param ts
     *            To process.
     */
    public void processDtdServerAnalyzerBackend(Map<QualifiedMetric, Object> ts);

    /**
     * Processes a server performance analyzer backend.
     * 
     * @param ts
     *            To process.
     */
    public void processServerPerformanceAnalyzerBackend(Map<QualifiedMetric, Object> ts);

    /**
     * Sets the application profile data.
     * 
     * @param appProfile
     *            To set.
     * @param agentGroups
     *            Collection of agent groups.
     */
    public void setApplicationProfileData(ApplicationConfig appProfile, Iterable<AgentGroupReference> agentGroups);

    /**
     * Returns a list of {@link RealtimeAbstractPluginAwareEventAnalyzer} to the
     * respective metric.
     * 
     * @return
     */
    public List<RealtimeAbstractPluginAwareEventAnalyzer<?>> getPluginAwareMetricEventAnalyzers();

    /**
     * Unsubscribes dynamic measures the implementation considers outdated. The method analyzer
     * subscribes such measures as per-agent, per-host clones during path analysis, so their number
     * grows with the agents and hosts seen. Which measures count as outdated is decided by the
     * implementation.
     */
    public void unsubscribeOutdatedDynamicMeasures();

    /**
     * Method calls {@link RealtimeAbstractAnalyzer#renameDynamicMeasuresForMeasure(String, MeasureReference)}
     * 
     * @param newName
     *            New name (short name) of the measure
     * @param measureRef
     */
    public void renameDynamicMeasuresForMeasure(final String newName, final MeasureReference<?> measureRef);
}
