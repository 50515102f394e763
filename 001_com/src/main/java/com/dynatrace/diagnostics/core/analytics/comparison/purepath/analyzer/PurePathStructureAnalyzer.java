/*
 * Records the tree shape of the analyzed sub paths alongside the node records of an inner
 * PurePathNodeAnalyzer, to which node events are forwarded. Each sub path start appends a
 * PathStructureInfo to a flat list and pushes it on a stack; the matching end pops it and closes
 * its ranges. Each info thus ends up with its parent index, its depth, the node record range
 * gathered while it was open, and the index range of its descendants. getRecords packs the node
 * records and the structure list into a single PathStructureRecord. Start and end callbacks must
 * nest properly, since the stack matches each end to the latest open start.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.PurePathNodeAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AnalyzerWithModelInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class PurePathStructureAnalyzer extends AbstractPurePathBasedAnalyzer implements AnalyzerWithModelInterface {

	protected PurePathNodeAnalyzer nodeAnalyzer; // need to be accessible from
													// subclasses
	private ArrayList<PathStructureInfo> pathStructureInfos = new ArrayList<PathStructureInfo>();
	/**
	 * Replaced at each root path start, while the info list is not reset, so indices keep growing
	 * across root paths.
	 */
	private Stack<PathStructureInfo> pathStack;

	public PurePathStructureAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
		nodeAnalyzer = new PurePathNodeAnalyzer(analyzerParameters);
		nodeAnalyzer.setCreateSummaryNodesEnabled(false);
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider execPathEvents) throws IOException {
		pathStack = new Stack<PathStructureInfo>();
		return nodeAnalyzer.analyzeExecPathStart(rootExecPath, null);
	}

	@Override
	public boolean requiresExcludedNodes() {
		return true;
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface attachedToExecNode, SessionBasedNodeDataProvider subPathevents, boolean hasExcludedNodes)
			throws IOException {
		// A sub path opened while the stack is empty gets parent -1.
		int idx = pathStack.isEmpty() ? -1 : pathStack.peek().idx;
		PathStructureInfo newPath = new PathStructureInfo(pathStructureInfos.size(), idx);
		pathStructureInfos.add(newPath);
		newPath.level = pathStack.size();
		// The next info appended will be this path's first child, so this marks where its
		// descendants begin. For example, a root at index 0 sets subPathBegin 1; a child at index
		// 1 gets parent 0 and level 1; when both end, the root's subPathEnd is 2, covering just
		// that child.
		newPath.subPathBegin = pathStructureInfos.size();
		pathStack.push(newPath);

		// Taken before delegating, so records the node analyzer creates for this sub path fall at
		// or after this index.
		newPath.nodeBegin = nodeAnalyzer.getRecords().size();
		return nodeAnalyzer.callAnalyzeSubPathStart(execPath, attachedToExecNode, subPathevents, hasExcludedNodes);
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface rootNodeInfo, SessionBasedNodeDataProvider nodeEvents) throws IOException {
		nodeAnalyzer.analyzeExecPathNode(rootNodeInfo, nodeEvents);
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface attachedToExecNode, SessionBasedNodeDataProvider subPathevents) throws IOException {
		nodeAnalyzer.callAnalyzeSubPathEnd(execPath, attachedToExecNode, subPathevents);

		// Popped after delegating, so records added by the end callback still fall inside this
		// path's node range. A path with no children ends with subPathBegin equal to subPathEnd.
		PathStructureInfo path = pathStack.pop();
		path.nodeEnd = nodeAnalyzer.getRecords().size();
		path.subPathEnd = pathStructureInfos.size();
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider execPathEvents,
								   SessionBasedPurePathDataUpdater execPathEventsUpdater) {
		nodeAnalyzer.analyzeExecPathEnd(rootExecPath, null, null);
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Reports the inner analyzer's node record count, although getRecords returns a single
		// wrapper record.
		return nodeAnalyzer.getCurrentNumberOfResultRecords();
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		PathStructureRecord record = new PathStructureRecord();
		// The cast assumes the node records come as a List. pathStructures is this analyzer's own
		// list, not a copy, so later analysis changes the returned record.
		record.nodes = (List) nodeAnalyzer.getRecords();
		record.pathStructures = pathStructureInfos;
		return (Arrays.asList(record));
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return nodeAnalyzer.getAnalyzerFilters();
	}
}
