package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * This abstract analyzer base class provides a stack where analyzers can store information
 * while visiting the ExecPaths of purepaths.
 */
public abstract class AbstractAnalyzerWithStack extends AbstractPurePathBasedAnalyzer {

	/**
	 * One stack per analyzer instance, so a single instance must not visit two paths at the same
	 * time.
	 */
	private AnalyzerStack analyzerStack;

	public AbstractAnalyzerWithStack(AnalyzerParameters parameters) {
		super(parameters);
		analyzerStack = new AnalyzerStack();
	}

	protected final AnalyzerStack.AnalyzerStackElement getCurrentStackElement() {
		return analyzerStack.getCurrentStackElement();
	}

	protected final int getStackSize() {
		return analyzerStack.size();
	}

	protected final int getCurrentPathDepth() {
		return analyzerStack.getCurrentPathDepth();
	}

	protected final void incCurrentPathDepth() {
		analyzerStack.incCurrentPathDepth();
	}

	protected final void decCurrentPathDepth(int pathDepth) {
		analyzerStack.decCurrentPathDepth(pathDepth);
	}

	/**
	 * Final, so subclasses cannot skip the stack bookkeeping on subpath start and end.
	 */
	@Override
	protected final void indicateSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface firstAppendedNode, boolean firstNodeInserted) {
		analyzerStack.indicateSubPathStart(execPath, firstAppendedNode, firstNodeInserted);
	}

	@Override
	protected final void indicateSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface lastAppendedNode) {
		// The last appended node is not passed on; only the path ends the stack's subpath.
		analyzerStack.indicateSubPathEnd(execPath);
	}

	/**
	 * Not final, but an override must call super, or the stack falls out of step with the visited
	 * nodes.
	 */
	@Override
	protected void indicateExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider) {
		analyzerStack.indicateExecPathNode(execPathNode);
	}

	/**
	 * Marks a node and all its children with a customizable object.
	 * 
	 * @param marker The object returned by this class's isMarked() method for this set of nodes.
	 */
	protected final void markAllNodesInSubTree(Object marker) {
		analyzerStack.markAllNodesInSubTree(marker);
	}

	/**
	 * Marks all nodes in the direct subpaths with the given marker.
	 * 
	 * @param marker The object returned by this class's isMarked() method for this set of nodes.
	 * 
	 */
	protected final void markAllNodesInDirectSubPaths(Object marker) {
		analyzerStack.markAllNodesInDirectSubPaths(marker);
	}

	/**
	 * See {@link AnalyzerStack#isMarked(Object)}.
	 */
	protected final boolean isMarked(Object marker) {
		return analyzerStack.isMarked(marker);
	}

}
