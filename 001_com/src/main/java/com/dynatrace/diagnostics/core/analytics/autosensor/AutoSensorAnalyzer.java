/*
 * Walks each completed PurePath node by node and tracks the call chain to mark entry points, leaf
 * methods and API boundaries, where a call's most significant API differs from its caller's. Each
 * node's execution and CPU time is charged to the innermost boundary record above it. At path end,
 * the per-path sums feed each record's relevance and efficiency figures and are then reset;
 * analyzeExecPathStart clears both stacks before the next path.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

import com.dynatrace.diagnostics.core.analytics.MethodCallAnalyzer;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

import java.util.Collection;
import java.util.Stack;

public class AutoSensorAnalyzer extends MethodCallAnalyzer {
	/**
	 * Records along the current call chain; after unwinding, its size equals the node's depth and
	 * its top is the parent.
	 */
	private Stack<MethodStatRecord> callStack = new Stack<MethodStatRecord>();
	/**
	 * Records of the enclosing API boundaries; the top one receives the time of non-boundary
	 * nodes.
	 */
	private Stack<MethodStatRecord> boundaryStack = new Stack<MethodStatRecord>();
	private long purePathInvocations;

	public AutoSensorAnalyzer(PurePathSessionReaderInterface session) {
		super(session);
	}

	/**
	 * Besides the inherited checks, only completed paths that are not corrupted, truncated or
	 * timed out are analyzed.
	 */
	@Override
	protected boolean shouldSkipPath(RootExecPath execPath, SessionBasedPurePathDataProvider pathDataProvider) {
		boolean shouldSkipPath = super.shouldSkipPath(execPath, pathDataProvider);
		return shouldSkipPath || !execPath.isPurePathCompleted() || execPath.isPurePathCorrupted()
				|| execPath.isPurePathTruncated() || execPath.isPurePathTimedOut();
	}

	@Override
	public void analyzeExecPathEnd(RootExecPath execPath, AnalyzerParameters parameters,
			SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
		super.analyzeExecPathEnd(execPath, parameters, pathDataProvider, purePathDataUpdater);
		// go through all record
		Collection<MethodStatRecord> records = (Collection<MethodStatRecord>) getRecords();
		// Every record is finalized against this path's duration, then its per-path counters are
		// zeroed for the next path.
		for (MethodStatRecord rec : records) {
			rec.calculatePurePathRelevance(execPath.getDuration());
			rec.calculatePurePathEfficiency(execPath.getDuration(), purePathInvocations);
			rec.calculateAPIRelevance(execPath.getDuration());
			rec.currentPurePathTime = 0;
			rec.currentAPITime = 0;
			rec.currentPurePathInvocations = 0;
		}
		purePathInvocations = 0;
		// Pops the top entry of the call stack, then clears the leaf flag on every record still on
		// it.
		if (callStack.size() > 0) {
			callStack.pop(); // this is root node
		}
		for (MethodStatRecord stat : callStack) {
			// this should be empty now
			stat.setLeafMethod(false);
		}
	}

	@Override
	protected void postProcessNode(ExecPathNode node, MethodCallRecord record) {
		MethodStatRecord callStatistics = (MethodStatRecord) record;
		purePathInvocations++;
		callStatistics.currentPurePathInvocations++;
		// Adds the latest value of the record's execution-time counter to this path's running
		// time.
		callStatistics.currentPurePathTime += callStatistics.getCounterExeTime().getLast();

		int depth = node.getDepthInPath();
		MethodStatRecord parent = null;
		// Unwinding example: with depth 1 and a stack of size 3, two records are popped, and each
		// also leaves the boundary stack when it is that stack's top.
		while (callStack.size() > depth) {
			// we went up in the tree - clean up!
			if (callStack.peek().equals(boundaryStack.peek())) {
				// we also need to delete from the boundary stack if it was there before
				boundaryStack.pop();
			}
			callStack.pop();
		}
		if (callStack.size() != 0) {
			parent = callStack.peek();
		}

		// Determine API boundary
		boolean isAPIBoundary = false;

		// special case if this is an entry node of the path
		if (parent == null) {
			// A node with no parent is the path's entry and counts as a boundary, giving later
			// nodes a boundary record to charge.
			isAPIBoundary = true;
			callStatistics.setEntryPoint();
		} else {
			isAPIBoundary = !record.getMostSignificantApi().equals(callStack.peek().getMostSignificantApi());
			if (isAPIBoundary) {
				callStatistics.setAPIBoundary();
			}
			// the parent has a child, so it is no leaf
			callStack.peek().setLeafMethod(false);
		}
		callStack.push(callStatistics);
		if (isAPIBoundary) {
			boundaryStack.push(callStatistics);
			callStatistics.setApiCPUTime(callStatistics.getApiCPUTime() + node.getCachedExeCPUTime());
			callStatistics.setApiExecTime(callStatistics.getApiExecTime() + node.getCachedExeTime());
		} else {
			// When this record is already the innermost boundary, it is pushed again so that
			// unwinding, which pops the boundary stack once per matching call-stack pop, stays
			// balanced.
			if (boundaryStack.peek().equals(callStatistics)) {
				boundaryStack.push(callStatistics);
			}
			MethodStatRecord stat = boundaryStack.peek();
			stat.setApiCPUTime(stat.getApiCPUTime() + node.getCachedExeCPUTime());
			stat.setApiExecTime(stat.getApiExecTime() + node.getCachedExeTime());
		}
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPath execPath, AnalyzerParameters parameters,
			SessionBasedPurePathDataProvider pathDataProvider) {
		// clear old stack information
		callStack.clear();
		boundaryStack.clear();
		return super.analyzeExecPathStart(execPath, parameters, pathDataProvider);
	}

	@Override
	protected MethodCallRecord createMethodCallRecord(ExecPathNode node, String agentName, String[] apisString,
			String mapi) {

		// Produces MethodStatRecords, which the casts in postProcessNode and analyzeExecPathEnd
		// rely on.
		MethodStatRecord record = new MethodStatRecord(agentName, node.getMetaMethod(), mapi, apisString);
		return record;
	}
}
