/*
 * Collects the root paths in which at least one node satisfies the parameters' matchers.
 * analyzeExecPathStart remembers the root path being walked, and analyzeExecPathNode tests each
 * node and adds the path on the first match. analyzeExecPathEnd then forgets the path, while the
 * sub-path hooks do nothing. The found paths are the analyzer's records, and their count is the
 * result record count.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FindNodesAnalyzer extends AbstractPurePathBasedAnalyzer {
	
	/**
	 * Paths are added only on a match, at most once per walked root path.
	 */
	private final Set<PathInfoInterface> foundPaths = new HashSet<PathInfoInterface>();
	private RootExecPathInterface currentRootPath = null;

	public FindNodesAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface currentRootPath,
			SessionBasedPurePathDataProvider dataProvider,
			SessionBasedPurePathDataUpdater dataUpdater) {
		// Reset so that nodes seen outside a started root path cannot record a stale path.
		this.currentRootPath = null;
	}
	
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider dataProvider) {		
		// A null currentRootPath means this path was already recorded or no path is active, so the
		// remaining nodes are not tested. With no matchers configured, matches is true for any
		// node, so the first node of every path records it.
		if (this.currentRootPath != null && this.getAnalyzerParameters().matches(node)) {
			this.foundPaths.add(new PathInfo(this.currentRootPath, null, false));
			// Clearing here stops the same root path from being added again for later matching
			// nodes.
			currentRootPath = null;
		}		
	}
	
	
	@Override
    public FindNodesAnalyzerParameters getAnalyzerParameters() {
        return (FindNodesAnalyzerParameters) super.getAnalyzerParameters();
    }
	
    @Override
	public boolean analyzeExecPathStart(RootExecPathInterface currentRootPath, SessionBasedPurePathDataProvider dataProvider)
			throws IOException {
		this.currentRootPath = currentRootPath;
		return false;
	}	

	@Override
	protected void analyzeSubPathEnd(ExecPathInterface execPath,
			ExecPathNodeInterface subPathRootNode,
			SessionBasedNodeDataProvider dataProvider) {
	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface execPath,
			ExecPathNodeInterface rootNode,
			SessionBasedNodeDataProvider dataProvider, boolean isSubPath) {
		return false;
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return this.foundPaths.size();
	}

	@Override
	public Collection<PathInfoInterface> getRecords() {
		return this.foundPaths;
	}

}
