/*
 * Forwards path-analysis callbacks to a list of measure analyzers that subclasses fill in their
 * constructors. At the start of a root path it resets the sub-path depth, nulls the values of the
 * three inherited grouping maps while holding the inherited mutex, and then calls startPath on
 * each analyzer in list order. Nodes, sub-path starts and ends, and the path end are passed on the
 * same way. The depth it tracks replaces the endDepth argument whenever grouping checks go to the
 * superclass.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <b>Base class for all analyzer groups. Extend this class to provide a special set of analyzers for different application types.</b>
 *
 */
public abstract class AnalyzerGroup extends TransactionGroupingAnalyzer {

	/**
	 * The {@link List} of {@link MeasureAnalyzer}s of this group
	 */
	protected final List<MeasureAnalyzer> analyzers = new ArrayList<MeasureAnalyzer>();

	/**
	 * Number of sub-paths opened and not yet closed within the current root path. It is reset to 0
	 * at both path start and path end.
	 */
	private int pathDepth = 0;

	/**
	 * Create a new {@link AnalyzerGroup} with the given {@link MetricGroupContext}
	 * @param applicationProfileConfig application profile configuration
	 */
	public AnalyzerGroup(MetricGroupContext metricGroupContext, ApplicationConfig applicationProfileConfig) {
		super(metricGroupContext, applicationProfileConfig);
		setApplicationProfileConfig(applicationProfileConfig);
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface info) {
		// Returns true as soon as one analyzer accepts the info; an empty analyzer list gives
		// false.
		for (MeasureAnalyzer analyzer : analyzers) {
			if (analyzer.canAnalyzeNodeInfo(info)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface info, boolean useTraces) {
		List<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>();
		for (MeasureAnalyzer analyzer : analyzers) {
			// Defaults from all analyzers are concatenated into a List, so the same reference
			// offered by two analyzers appears twice.
			result.addAll(analyzer.getDefaultMeasures(info, useTraces, metricGroupReference));
		}
		return result;
	}

	/**
	 * Called at the beginning of each {@link com.dynatrace.diagnostics.types.purepath.ExecPath}. Clears the grouping
	 * maps and informs all analyzers of this group.
	 */
	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath execPath) {
		pathDepth = 0;

		// Only the values are set to null and the keys stay in place, so the maps keep their
		// entries between paths.
		synchronized (mutex) {
			clearMapValues(groupingFounds);
			clearMapValues(groupingStarts);
			clearMapValues(transactionsMeasurements);
		}

		int size = analyzers.size();
		for (int i = 0; i < size; ++i) {
			analyzers.get(i).startPath(execPath);
		}

		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		int size = analyzers.size();
		for (int i = 0; i < size; ++i) {
			analyzers.get(i).analyzeNode(node);
		}
	}

	@Override
	public void analyzeExecPathEnd() {
		pathDepth = 0;
		int size = analyzers.size();
		for (int i = 0; i < size; ++i) {
			analyzers.get(i).endPath();
		}
	}

	@Override
	public List<ExtendedStatCounter2> checkTransactionsGroups(UniqueMeasureIdentifierInterface umi, double timeOfStay, double time, String path, int endDepth, int inheritStartDepth) {
		// The caller's endDepth is ignored and the current sub-path depth is sent instead. For
		// example, MeasureAnalyzer.bookMeasureWithGroups passes 0, but inside two nested sub-paths
		// the superclass receives 2.
		return super.checkTransactionsGroups(umi, timeOfStay, time, path, pathDepth, inheritStartDepth);
	}

	public List<ExtendedStatCounter2> checkGroupsAtNode(UniqueMeasureIdentifier umi, double timeOfStay, double time, String path, ExecPathNode node) {
		// The node depth becomes inheritStartDepth, and the 0 passed as endDepth is swapped for
		// pathDepth by the override above.
		return checkTransactionsGroups(umi, timeOfStay, time, path, 0, node.getDepth());
	}

	/**
	 * Sets every non-null entry's value to null in place instead of removing it.
	 */
	private void clearMapValues(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (entry == null) {
				continue;
			}
			entry.setValue(null);
		}
	}

	@Override
	public void analyzeSubPathEnd(ProcessibleExecPath subExecPath, ProcessibleExecPathNode parent) {
		super.analyzeSubPathEnd(subExecPath, parent);

		int size = analyzers.size();
		for (int i = 0; i < size; ++i) {
			analyzers.get(i).endSubPath(subExecPath, parent);
		}
		// The decrement comes after the analyzers are notified, so any grouping check they make in
		// endSubPath still counts the sub-path that is ending.
		--pathDepth;
	}

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath subExecPath, ProcessibleExecPathNode parent) {
		super.analyzeSubPathStart(subExecPath, parent);

		int size = analyzers.size();
		for (int i = 0; i < size; ++i) {
			analyzers.get(i).startSubPath(subExecPath, parent);
		}
		// The increment comes after the analyzers are notified, so any grouping check they make in
		// startSubPath still sees the parent's depth.
		++pathDepth;
	}
}
