/*
 * Base for path analyzers that can track, per execution path, which measure identifiers are active
 * on the call stack. If enabled at construction, a PathMeasureStack over the context's call stack
 * is reset at every path start. It then receives sub-path enter and exit and node-enter events for
 * the nodes that contributeToRecursionDetection accepts. Subclasses query and extend it through
 * isSkipped and skipEntireSubtree. Both throw IllegalStateException when the analyzer was built
 * with NO_RECURSION_DETECTION.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

public abstract class RecursionAwareAnalyzer<T extends PathBasedMeasure<MeasureConfig>> extends AgentMeasureAnalyzer<T> {

	protected static final boolean RECURSION_DETECTION = true;
	protected static final boolean NO_RECURSION_DETECTION = false;

	private final PathMeasureStack recursionDetector;

	protected RecursionAwareAnalyzer(CallStackContext callStackContext, String metricGroupName, T measure, AttachmentType<?> attachmentType, boolean enableRecursionDetection) {
		super(callStackContext, metricGroupName, measure, attachmentType);
		// A null detector turns every tracking step below into a no-op.
		this.recursionDetector = enableRecursionDetection ? new PathMeasureStack(callStackContext.getCallStack()) : null;
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath pathStart) {
		// Super runs first, then the detector is reset, so no state from the previous path reaches
		// the new one. The method returns true whatever super returned.
		super.analyzeExecPathStart(pathStart);

		if (recursionDetector != null) {
			recursionDetector.reset(pathStart);
		}

		return true;
	}

	@Override
	public final void analyzeSubPathStart(ProcessibleExecPath callerPath, ProcessibleExecPathNode callerNode) {
		if (recursionDetector != null && contributeToRecursionDetection(callerNode)) {
			recursionDetector.onExecPathEnter(callerPath, callerNode);
		}
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode execPathNode) {
		// The node is recorded before super handles it, so checks made while super processes the
		// node already see it.
		if (recursionDetector != null && contributeToRecursionDetection(execPathNode)) {
			recursionDetector.onNodeEnter(execPathNode);
		}

		super.analyzeExecPathNode(execPathNode);
	}

	@Override
	public final void analyzeSubPathEnd(ProcessibleExecPath callerPath, ProcessibleExecPathNode callerNode) {
		if (recursionDetector != null && contributeToRecursionDetection(callerNode)) {
			recursionDetector.onExecPathExit(callerPath, callerNode);
		}
	}

	protected final boolean isSkipped(UniqueMeasureIdentifierInterface measureId) {
		if (recursionDetector == null)
			throw new IllegalStateException();
		else
			return recursionDetector.isActive(measureId);
	}

	protected final void skipEntireSubtree(UniqueMeasureIdentifierInterface measureId) {
		if (recursionDetector == null)
			throw new IllegalStateException();
		else
			recursionDetector.push(measureId);
	}

	/**
	 * The default counts every node; overrides exclude nodes from tracking.
	 */
	protected boolean contributeToRecursionDetection(ProcessibleExecPathNode callerNode) {
		return true;
	}
}
