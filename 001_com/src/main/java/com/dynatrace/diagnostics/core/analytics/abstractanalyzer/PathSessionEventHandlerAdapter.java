/*
 * No-op implementation of every session, path, sub-path and node callback, so a subclass can
 * override only the events it uses. Callbacks that return nothing have empty bodies, and none of
 * them throws despite declaring IOException.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

public class PathSessionEventHandlerAdapter implements PathSessionEventHandler {


	public void callAnalyzeSessionStarted(int nofPaths) {
	}


	public void callAnalyzeSessionFinished() {
	}


	public boolean callAnalyzeExecPathStart(RootExecPathInterface aRootExecPath, SessionBasedPurePathDataProvider aSessionBasedPurePathDataProvider)
 throws IOException {
		// Returns false by default for a root path start; subclasses that need the other result
		// must override this.
		return false;
	}


	public void callAnalyzeExecPathEnd(RootExecPathInterface aRootExecPath, SessionBasedPurePathDataProvider aSessionBasedPurePathDataProvider,
			SessionBasedPurePathDataUpdater aSessionBasedPurePathDataUpdater) throws IOException {
	}


	public boolean callAnalyzeSubPathStart(ExecPathInterface anExecPath, ExecPathNodeInterface aCommonNode, SessionBasedNodeDataProvider aSessionBasedNodeDataProvider,
			boolean anIsContinue) throws IOException {
		// Returns false by default for a sub-path start, whatever the continue flag is.
		return false;
	}


	public void callAnalyzeSubPathEnd(ExecPathInterface anExecPath, ExecPathNodeInterface aCommonNode, SessionBasedNodeDataProvider aSessionBasedNodeDataProvider)
			throws IOException {
	}


	public void callAnalyzeExecPathNode(ExecPathNodeInterface anExecPathNode, SessionBasedNodeDataProvider aSessionBasedNodeDataProvider) throws IOException {
	}


}
