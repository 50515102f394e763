/*
 * Feeds the nodes of one execution path into an EndUserPageActionTree, adding user actions and web
 * requests at the nesting depth reported by a shared ExecPathStack. A caller starts each path with
 * analyzeExecPathStart, which clears the tree, and then passes nodes one at a time to
 * analyzeExecPathNode. Web requests can also be added directly, and the root and load actions are
 * read back from the tree afterwards.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.RealtimeEndUserActionNodeAttachmentFactory;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExecPathStack;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

public class EndUserPageActionTreeAnalyzer {
	
	/**
	 * Shared stack that supplies the current depth for each node; this class only reads it.
	 */
	private ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> analyzer;
	private EndUserPageActionTree tree = new EndUserPageActionTree();
	
	public EndUserPageActionTreeAnalyzer(ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> analyser) {
		super();
		this.analyzer = analyser;
	}
	
	/** Tells which action is the start of our analysis tree. */
	public void setRootAction(EndUserPageAction action) {
		tree.setRootAction(action);
	}

	public EndUserPageAction getRootAction() {
		return tree.getRootAction();
	}

	public EndUserPageAction getLoadAction() {
		return tree.getLoadAction();
	}

	public void analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		tree.clear();
	}

	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		int depth = analyzer.getCurrentDepth();
		
		// The action and web request checks are independent and both use the same depth, so one
		// node may add an action, a web request, both or neither to the tree.
		EuActionNodeAttachment attachment = RealtimeEndUserActionNodeAttachmentFactory.getOrCreateActionNodeAttachment(node);
		if (attachment != null) {
			tree.analyzeAction(depth, node, attachment);
		}
		
		WebRequestNodeAttachment wr = getWebRequestAttachment(node);
		if (wr != null) {
			tree.analyzeWebRequest(depth, node, wr);
		}
	}

	public void analyzeWebRequest(EndUserPageWebRequest wr) {
		tree.analyzeWebRequest(wr);
	}

	private static WebRequestNodeAttachment getWebRequestAttachment(ProcessibleExecPathNode node) {
		return node.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
	}
	
}
