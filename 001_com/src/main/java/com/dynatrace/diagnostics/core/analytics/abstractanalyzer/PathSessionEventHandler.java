/*
 * Callback contract for analyzing a session of PurePaths. It takes events for the session start
 * with a path count and for the session end. For each root path it takes start and end events,
 * with a data provider and, at the end, a data updater. For sub-paths around a common node it
 * takes start and end events, and it takes one event per node. The start callbacks return a
 * boolean, and all path-level callbacks may throw IOException.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

/**
 * Implemented by analyzers dealing with SessionBased PurePaths
 */
public interface PathSessionEventHandler {

	void callAnalyzeSessionStarted(int nofPaths);

	void callAnalyzeSessionFinished();

	// PurePaths
	boolean callAnalyzeExecPathStart(RootExecPathInterface aRootExecPath, SessionBasedPurePathDataProvider aSessionBasedPurePathDataProvider)
			throws IOException;

	/**
	 * Unlike the start callback, the end callback also receives a data updater for the root path.
	 */
	void callAnalyzeExecPathEnd(RootExecPathInterface aRootExecPath, SessionBasedPurePathDataProvider aSessionBasedPurePathDataProvider,
			SessionBasedPurePathDataUpdater aSessionBasedPurePathDataUpdater) throws IOException;


	// SubPath
	boolean callAnalyzeSubPathStart(ExecPathInterface anExecPath, ExecPathNodeInterface aCommonNode, SessionBasedNodeDataProvider aSessionBasedNodeDataProvider,
			boolean anIsContinue) throws IOException;

	/**
	 * The sub-path end callback gets the same path, common node and node data provider as its
	 * start, but no continue flag.
	 */
	void callAnalyzeSubPathEnd(ExecPathInterface anExecPath, ExecPathNodeInterface aCommonNode, SessionBasedNodeDataProvider aSessionBasedNodeDataProvider)
			throws IOException;

	// SubPathNodes
	void callAnalyzeExecPathNode(ExecPathNodeInterface anExecPathNode, SessionBasedNodeDataProvider aSessionBasedNodeDataProvider) throws IOException;


}
