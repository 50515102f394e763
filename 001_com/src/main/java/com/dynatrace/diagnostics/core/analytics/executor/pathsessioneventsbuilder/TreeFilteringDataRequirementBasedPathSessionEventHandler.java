/*
 * Extends the tree-filtering handler so that its skip decisions come from a
 * NewPathAnalyzerDataRequirement. passSubPaths decides whether a whole root path is skipped, and
 * passNodes decides whether a single sub-path is skipped. Start calls are still forwarded to the
 * wrapped handler even when the result is to skip, and the skip result is returned to the caller.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

class TreeFilteringDataRequirementBasedPathSessionEventHandler extends TreeFilteringPathSessionEventHandler {

	private final NewPathAnalyzerDataRequirement requirement;

	public TreeFilteringDataRequirementBasedPathSessionEventHandler(PathSessionEventHandler handler, NewPathAnalyzerDataRequirement requirement) {
		super(handler);
		this.requirement = Objects.requireNonNull(requirement);
	}

	

	@Override
	public boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider, boolean isLastSibling)
			throws IOException {

		// Once the root path is skipped, each sub-path start returns true without checking the
		// requirement, forwarding the call or pushing a decision.
		if (skipPath) {
			return true;
		}
		
		boolean skip = !requirement.passNodes(epi, nodeDataProvider, isLastSibling);
		handler.callAnalyzeSubPathStart(epi, epni, nodeDataProvider, isLastSibling);
		// Each checked sub-path start pushes exactly one decision onto skippedSubPaths, after
		// forwarding the call.
		skippedSubPaths.push(skip);
		return skip;
	}

	@Override
	public boolean callAnalyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider) throws IOException {
		// Set again at every root path start, so a skip decision from the previous root path does
		// not carry over.
		skipPath = !requirement.passSubPaths(repi, dataProvider);
		handler.callAnalyzeExecPathStart(repi, dataProvider);

		return skipPath;
	}

}
