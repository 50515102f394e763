/*
 * Requirement for the pure model path analysis that asks for every piece of path data. It passes
 * link nodes, all nodes and all sub paths, follows linked paths and reads sessions with the
 * read-everything option. Its two resolve methods read what is needed directly from the session
 * providers instead of building fully populated resolved providers.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.analytics.NewDefaultPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedSessionBasedPurePathDataProviderImpl;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

final class PureModelAnalyzerPathDataRequirement extends NewDefaultPathAnalyzerDataRequirement {
	@Override
	public boolean alwaysPassLinkNodes() {
		return true;
	}

	@Override
	public boolean passNodes(ExecPathInterface path, SessionBasedNodeDataProvider nodeDataProvider, boolean hasLinkedPaths) throws IOException {
		return true;
	}

	@Override
	public boolean followLinkedPaths() {
		return true;
	}

	@Override
	public boolean passSubPaths(RootExecPathInterface subPathRoot, SessionBasedPurePathDataProvider subPathDataProvider) throws IOException {
		return true;
	}

	@Override
	public SessionReadingOptions getDeserializationOptions() {
		return SessionReadingOptions.readEverything;
	}

	/**
	 * Reads the node attachments through the given provider as a side effect, then returns null
	 * instead of a resolved node provider.
	 */
	@Override
	public ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface root,
			SessionBasedNodeDataProvider sessionBasedNodeDataProvider) throws IOException {
		sessionBasedNodeDataProvider.readNodeAttachments();
		return null;
	}

	/**
	 * Builds a resolved provider from only the product version and the first node of the path. The
	 * remaining five arguments are null, so only those two values are carried into the result.
	 */
	@Override
	public ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface path,
			SessionBasedPurePathDataProvider sessionBasedPurePathDataProvider) throws IOException {
		return new ResolvedSessionBasedPurePathDataProviderImpl(
				sessionBasedPurePathDataProvider.getProductVersion(),
				sessionBasedPurePathDataProvider.readFirstNode(),
				null, null, null, null, null);
	}
}
