/*
 * Forwards path-analysis events to a wrapped handler, dropping any events below a root path or
 * subpath that the wrapped handler asked to skip. The wrapped handler's return values from the
 * start callbacks are kept: the root-path answer in skipPath, and one answer per open subpath on a
 * stack pushed at subpath start and popped at subpath end. Node events are passed on only when
 * neither the root path nor the innermost subpath is skipped, and link nodes passed on are
 * remembered so that subpath events with a null node are reported against the last one. Ending a
 * root path resets this state, so start and end calls must come in balanced pairs.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;

import java.io.IOException;

/**
 * implementation for {@link PathSessionEventHandler} which will render a filtered path tree. The filter is defined by
 * the wrapped handler.
 */
class TreeFilteringPathSessionEventHandler implements PathSessionEventHandler {
	protected final PathSessionEventHandler handler;
	/**
	 * One entry per open subpath, holding the wrapped handler's skip answer; node events read only
	 * the top entry, so they rely on an enclosing subpath start.
	 */
	protected final UnsynchronizedStack<Boolean> skippedSubPaths = new UnsynchronizedStack<Boolean>(5);
	/**
	 * Stands in for the node of a subpath start or end that arrives with a null node.
	 */
	protected ExecPathNodeInterface lastLinkNode;
	protected boolean skipPath;

	public TreeFilteringPathSessionEventHandler(PathSessionEventHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean callAnalyzeSubPathStart(ExecPathInterface subpath, ExecPathNodeInterface node, SessionBasedNodeDataProvider data, boolean brokenBefore) throws IOException {
		// No push here while the whole path is skipped, and callAnalyzeSubPathEnd pops nothing
		// then either, so the stack stays balanced.
		if (skipPath) return true;

		boolean skipSubPath = handler.callAnalyzeSubPathStart(subpath, node != null ? node : lastLinkNode, data, brokenBefore);
		skippedSubPaths.push(skipSubPath);
		return skipSubPath;
	}

	@Override
	public void callAnalyzeSubPathEnd(ExecPathInterface subpath, ExecPathNodeInterface node, SessionBasedNodeDataProvider data) throws IOException {
		if (skipPath) return;

		skippedSubPaths.pop();
		handler.callAnalyzeSubPathEnd(subpath, node != null ? node : lastLinkNode, data);
	}

	@Override
	public void callAnalyzeSessionStarted(int sessionid) {
		handler.callAnalyzeSessionStarted(sessionid);
	}

	@Override
	public void callAnalyzeSessionFinished() {
		handler.callAnalyzeSessionFinished();
	}

	@Override
	public boolean callAnalyzeExecPathStart(RootExecPathInterface rootpath, SessionBasedPurePathDataProvider data) throws IOException {
		skipPath = handler.callAnalyzeExecPathStart(rootpath, data);
		return skipPath;
	}

	@Override
	public void callAnalyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider data) throws IOException {
		// Checking only the top entry is enough, because a skipped subpath reports no nested node
		// events.
		if (skipPath || skippedSubPaths.peek()) return;

		if (node.isLinkNode()) lastLinkNode = node;
		handler.callAnalyzeExecPathNode(node, data);
	}

	@Override
	public void callAnalyzeExecPathEnd(RootExecPathInterface rootpath, SessionBasedPurePathDataProvider data,
			SessionBasedPurePathDataUpdater updater) throws IOException {
		// The end event is forwarded even for a skipped path, and the reset afterwards keeps one
		// path's skip state from leaking into the next.
		handler.callAnalyzeExecPathEnd(rootpath, data, updater);
		skipPath = false;
		skippedSubPaths.clear();
	}
}
