/*
 * Wraps one path analyzer and forwards calls to it. Before each call it converts the
 * interface-typed PurePath arguments into the concrete RootExecPath, ExecPath and ExecPathNode
 * types with their cast methods. Two helpers reset state before an analysis. prepareRootPath loads
 * the first node if it is missing, clears the root's three error markers and refreshes the visit's
 * business transaction data. clearStateAndAnalyzeNode clears node flags and the deep error marker,
 * then analyzes the node. The wrapped analyzer, fixed at construction, is the only state this
 * class holds.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OnDemandRealtimeMetricPathAnalyzerDriver {

	/**
	 * Every method delegates to this analyzer; it is set once in the constructor and never
	 * replaced.
	 */
	private final RealtimeMetricPathAnalyzerInterface analyzer;

	public OnDemandRealtimeMetricPathAnalyzerDriver(RealtimeMetricPathAnalyzerInterface analyzer) {
		this.analyzer = analyzer;
	}

	/**
	 * Returns the wrapped analyzer itself, so callers can reach methods that this class does not
	 * forward.
	 */
	public RealtimeMetricPathAnalyzerInterface get() {
		return analyzer;
	}

	public Collection<RealtimeAnalyzerInterface> getSupportRealtimeAbstractAnalyzers(final NodeInfo nodeInfo) {
		return analyzer.getSupportRealtimeAbstractAnalyzers(nodeInfo);
	}

	public void keepSubscribedAnalyzersByAnalyzerIds(Set<String> analyzerIds) {
		analyzer.keepSubscribedAnalyzersByAnalyzerIds(analyzerIds);
	}

	public void keepSubscribedAnalyzersByClasses(List<Class<?>> subscribedAnalyzerClasses) {
		analyzer.keepSubscribedAnalyzersByClasses(subscribedAnalyzerClasses);
	}

	public void analyzeExecPathStart(RootExecPathInterface rootExecPath, int processorId) {
		// The interface argument is cast to its concrete type before delegating; the sub-path,
		// node and end methods below follow the same pattern.
		analyzer.analyzeExecPathStart(RootExecPath.cast(rootExecPath), processorId);
	}

	public void analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface execPathNode) {
		analyzer.analyzeSubPathStart(ExecPath.cast(execPath), ExecPathNode.cast(execPathNode));
	}

	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode) {
		analyzer.analyzeExecPathNode(ExecPathNode.cast(execPathNode));
	}

	public void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface execPathNode) {
		analyzer.analyzeSubPathEnd(ExecPath.cast(execPath), ExecPathNode.cast(execPathNode));
	}

	public void analyzeExecPathEnd(RootExecPathInterface rootExecPath, int processorId) {
		analyzer.analyzeExecPathEnd(RootExecPath.cast(rootExecPath), processorId);
	}

	/**
	 * Returns the analyzer's map directly, without building a new map here.
	 */
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements() {
		return analyzer.getPathMeasurements();
	}

	/**
	 * Clears flags 2, 3 and 4 and the deep error flag of the given node,
	 * analyzes the node afterwards.
	 * 
	 * @param execPathNodeInterface
	 */
	public void clearStateAndAnalyzeNode(ExecPathNodeInterface execPathNodeInterface) {
		// The node is cast once here and that cast instance is used for every later step,
		// including the analyzer call.
		ExecPathNode execPathNode = ExecPathNode.cast(execPathNodeInterface);
		// clear flags
		byte flags = execPathNode.getFlags();
		flags = FlagUtils.clearFlag(flags, 2);
		flags = FlagUtils.clearFlag(flags, 3);
		flags = FlagUtils.clearFlag(flags, 4);
		// The flags are held in a local copy, so they must be written back before the analyzer
		// reads the node.
		execPathNode.setFlags(flags);

		// The deep error marker is set through its own setter, apart from the flag byte, so it has
		// to be reset separately before analysis.
		execPathNode.setDeepErrorDetected(false);
		// Calls the analyzer directly with the already cast node instead of going through
		// analyzeExecPathNode, which would cast it again.
		analyzer.analyzeExecPathNode(execPathNode);
	}

	/**
	 * Prepares the state of the root execution path for analysis
	 * 
	 * @param rootExecPathInterface PurePath to process
	 * @param sessionBasedPurePathDataProvider PurePath provider
	 * @throws IOException
	 */
	public void prepareRootPath(RootExecPathInterface rootExecPathInterface,
			SessionBasedPurePathDataProvider sessionBasedPurePathDataProvider) throws IOException {
		// A root path whose first node is not loaded yet has it read from the provider. The assert
		// runs only when assertions are enabled and checks that the read attached the node to this
		// root path.
		if (rootExecPathInterface.getFirstNode() == null) {
			sessionBasedPurePathDataProvider.readFirstNode();
			assert rootExecPathInterface.getFirstNode() != null : "readFirstNode didn't set the read node to the execPath it belongs to";
		}
		RootExecPath rootExecPath = RootExecPath.cast(rootExecPathInterface);
		// Resets the three PurePath-level error markers, so that the coming analysis starts with
		// no errors recorded.
		rootExecPath.setPurePathErrorDetected(false);
		rootExecPath.setPurePathErrorFailingTransactionDetected(false);
		rootExecPath.setPurePathErrorFailingUEMActionDetected(false);
		VisitInterface visit = rootExecPathInterface.getVisit();
		// When the path has no visit, the provider's business transaction read is skipped
		// entirely.
		if (visit != null) {
			visit.setBusinessTransactionData(sessionBasedPurePathDataProvider
					.readBusinessTransactionDataFromVisits());
		}
	}
}
