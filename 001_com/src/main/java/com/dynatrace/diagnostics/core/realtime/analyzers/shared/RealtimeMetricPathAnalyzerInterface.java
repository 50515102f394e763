package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.Collection;
import java.util.Map;

/**
 * This interface defines the methods which are needed by the measurecenter for realtime analysis functionality.
 *
 */
public interface RealtimeMetricPathAnalyzerInterface extends RealtimeMetricAnalyzerInterface {

	/**
	 * Per-path callbacks. Only the root path start and end receive the processor id, which
	 * identifies the processor handling the path.
	 */
	public void analyzeExecPathStart(ProcessibleRootExecPath rootExecPath, int processorId);

	/**
	 * The sub path callbacks receive both the sub path and the node at which it starts or ends.
	 */
	public void analyzeSubPathStart(ProcessibleExecPath execPath, ProcessibleExecPathNode execPathNode);

	public void analyzeExecPathNode(ProcessibleExecPathNode execPathNode);

	public void analyzeSubPathEnd(ProcessibleExecPath execPath, ProcessibleExecPathNode execPathNode);

	public void analyzeExecPathEnd(ProcessibleRootExecPath rootExecPath, int processorId);

	/**
	 * Analyzes given execPath - or more precisely node of execPath by
	 * node, using supporting metric group analyzers.
	 *
	 * @param execPath
	 * @param processorId
	 */
	public void analyzeExecPath(ProcessibleRootExecPath execPath, int processorId);

	/**
	 * Returns the analyzers that support the given node info. The on-demand driver forwards a
	 * NodeInfo here.
	 */
	public Collection<RealtimeAnalyzerInterface> getSupportRealtimeAbstractAnalyzers(final NodeInfoInterface nodeInfo);

	/**
	 * Processes latest samples for incidents
	 */
	public void processLatestSamplesForIncidents(TimestampMeasurements latestSamples);

	/**
	 * The map of collected path measurements, which the on-demand driver hands out unchanged.
	 */
	Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements();

	/**
	 * Separate from getPathMeasurements, so the two maps may differ.
	 */
	Map<UniqueMeasureIdentifierInterface, StatCounter> getProcessedPathMeasurements();
}
