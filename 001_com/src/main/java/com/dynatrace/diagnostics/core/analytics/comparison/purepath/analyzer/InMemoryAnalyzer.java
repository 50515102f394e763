/*
 * Turns each root path into a fully populated tree before handing it to the abstract
 * analyzeRootExecPath. A path that already has nodes is forwarded at once. Otherwise its completed
 * flag is switched off through reflection, and the sub-path and node callbacks rebuild each
 * sub-path's node list on two parallel stacks. At analyzeExecPathEnd the flag is restored, the
 * child-path depths are adjusted and the path is forwarded. The fields carry state from one
 * callback to the next, so one instance handles one root path at a time.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.analytics.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Stack;
import java.util.logging.Logger;

public abstract class InMemoryAnalyzer extends AbstractAnalyzer {
	
	private static final Logger logger = Logger.getLogger(InMemoryAnalyzer.class.getName());
	
	/**
	 * Reflective handle to RootExecPath's private purePathCompleted field. It is made accessible
	 * once in the constructor and then read and written in the start and end callbacks.
	 */
	Field ppCompleted = null;

	// remember old value of path created status
	boolean ppCompletedOriginal = true;

	/**
	 * pathStack and nodeListStack are pushed and popped in step, so the top list always collects
	 * nodes for the innermost open path. The root is pushed at analyzeExecPathStart, and its list
	 * is pushed at its own analyzeSubPathStart.
	 */
	Stack<ExecPath> pathStack = new Stack<ExecPath>();

	Stack<ArrayList<ExecPathNode>> nodeListStack = new Stack<ArrayList<ExecPathNode>>();
	
	RootExecPath rootPath;
	
	public InMemoryAnalyzer(PurePathSessionReaderInterface session) {
		super(session);
		
		// get at RootExecPath.purePathCompleted
		try {
			ppCompleted = RootExecPath.class.getDeclaredField("purePathCompleted");
			ppCompleted.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract void analyzeRootExecPath(RootExecPath execPath, AnalyzerParameters parameters);
	
	/**
	 * Each child path of a link node gets that link node's depth in the path as its depth relative
	 * to the parent.
	 */
	private void trimDepthInPath(RootExecPath root) {
		for (ExecPathNode link : root.getPurePathLinkNodes()) {
			for (ExecPath path : link.getChildPaths()) {
				path.setDepthRelativeToParent(link.getDepthInPath());
			}
		}
	}
	
	@Override
	public final boolean analyzeExecPathStart(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider) throws IOException {
		// Clearing rootPath first means analyzeExecPathEnd does nothing for a path that was
		// forwarded straight away.
		rootPath = null;
		if (execPath.getNodes().size() > 0) {
			logger.info("path in memory, forwarding it.");
			trimDepthInPath(execPath);
			analyzeRootExecPath(execPath, parameters);
			return true;
		}
		rootPath = execPath;
		logger.info("path not in memory, building it.");
		try {
			// The old flag value is saved here so that analyzeExecPathEnd can put it back after
			// the nodes are collected.
			ppCompletedOriginal = ppCompleted.getBoolean(execPath);
			ppCompleted.setBoolean(execPath, false);
		} catch (Exception e) {
			logger.severe(e.getMessage());
			throw new RuntimeException(e);
		}
		pathStack.push(execPath);
		// Returning false leaves the path pending until analyzeExecPathEnd, while true means it
		// was already forwarded.
		return false;
	}
	
	@Override
	public final void analyzeExecPathEnd(RootExecPath execPath, AnalyzerParameters parameters,
			SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
		if (rootPath == null) {
			return;
		}
		// Only the root that was started here is finished. Any other root is logged and ignored,
		// which leaves its flag unchanged.
		if (rootPath != execPath) {
			logger.severe("Invalid root path ended!");
			return;
		}
		try {
			ppCompleted.setBoolean(execPath, ppCompletedOriginal);
		} catch (Exception e) {
			logger.severe(e.getMessage());
			throw new RuntimeException(e);
		}
		logger.info("Collected path, forwarding it.");
		trimDepthInPath(execPath);
		analyzeRootExecPath(execPath, parameters);
	}
	
	@Override
	public final boolean analyzeSubPathStart(ExecPath subPath, ExecPathNode parentLinkNode, AnalyzerParameters parameters) {
		// The root was already pushed at analyzeExecPathStart and has no parent link to copy, so
		// only other sub-paths take the parent's agent, tag and hop count and are registered with
		// the root. For those sub-paths parentLinkNode must not be null.
		if (subPath != rootPath) {
			subPath.setPrevAgentId(parentLinkNode.getExecPath().getAgentId());
			subPath.setPrevTagId(parentLinkNode.getExecPath().getTagId());
			subPath.setPrevTagHopCount(parentLinkNode.getEntryTagHopCount());
			rootPath.putSubPath(subPath);
			pathStack.push(subPath);
		}
		// create new list for head fill of node list
		nodeListStack.push(new ArrayList<ExecPathNode>(subPath.getNodeCount()));
		return false;
	}
	
	@Override
	public final void analyzeSubPathEnd(ExecPath subPath, ExecPathNode parentLinkNode, AnalyzerParameters parameters) {
		ExecPath path = pathStack.pop();
		ArrayList<ExecPathNode> nodes = nodeListStack.pop();
		
		// Both stacks have already been popped, so on a mismatch the collected nodes are dropped
		// and the path keeps its old node list.
		if (path != subPath) {
			logger.severe("Invalid subpath ended, or subpath stack out of sync!");
			return;
		}
		
		path.setNodes(nodes);
		path.setNodeCount(nodes.size());
	}
	
	@Override
	public final void analyzeExecPathNode(ExecPathNode execPathNode, AnalyzerParameters parameters) {
		// Uses rootPath and the top of nodeListStack, so this is valid only while a root is being
		// built and a sub-path is open.
		if (execPathNode.isLinkNode()) {
			// add node early so we don't need to loop through nodes when finalizing paths
			rootPath.addPurePathLinkNode(execPathNode);
		}
		// add head nodes to current list
		nodeListStack.peek().add(execPathNode);
	}
	
	@Override
	protected final boolean isPurePathNode() {
		return true;
	}
}
