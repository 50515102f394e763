/*
 * Keeps a linked list of the measures pushed during a walk over exec paths, with the newest at the
 * head and each tagged with the ExecPathStack depth at push time. Every enter and exit callback
 * calls expireBefore with the current depth, which treats nodes recorded at that depth or deeper
 * as expired. isActive reports whether an identifier was pushed at a shallower depth than the
 * current one. reset drops the whole list.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

//maintains a stack to provide proper measure addition if measures are embedded
//CAUTION - this class should only be used from a synchronized block
public class PathMeasureStack {
	private static class StackNode {
		/**
		 * next node of stack
		 */
		public StackNode next;
		/**
		 * measure identifier
		 */
		public final UniqueMeasureIdentifierInterface umii;
		/**
		 * path depth at which the measure was pushed
		 */
		public int timestamp;

		/**
		 * The depth starts at Integer.MAX_VALUE, which expireBefore treats as expired at any depth
		 * and isActive never counts as active, until push overwrites it.
		 */
		public StackNode(UniqueMeasureIdentifierInterface umii) {
			assert umii != null : "umi must not be null";
			this.timestamp = Integer.MAX_VALUE;
			this.umii = umii;
		}

	}

	private StackNode head;
	private ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> pathTree;

	public PathMeasureStack(
			ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> pathTree) {
		this.pathTree = pathTree;
	}

	public final void reset(ProcessibleRootExecPath sampling) {
		head = null;
	}

	public final void onExecPathEnter(ProcessibleExecPath execPath,
			ProcessibleExecPathNode node) {
		expireBefore(this.pathTree.getCurrentDepth());
	}

	public final void onNodeEnter(ProcessibleExecPathNode node) {
		expireBefore(this.pathTree.getCurrentDepth());
	}

	public final void onExecPathExit(ProcessibleExecPath execPath,
			ProcessibleExecPathNode node) {
		expireBefore(this.pathTree.getCurrentDepth());
	}

	private void expireBefore(int currentDepth) {
		StackNode lastValidNode = null;
		for (StackNode n = head; n != null; n = n.next) {
			if (currentDepth <= n.timestamp) {
				if (lastValidNode == null)
					head = n.next;
				else {
					lastValidNode.next = n.next;
					lastValidNode = n;
				}
			} else
				lastValidNode = n;
		}
	}

	protected final void push(UniqueMeasureIdentifierInterface umii) {
		StackNode n = new StackNode(umii);
		n.timestamp = this.pathTree.getCurrentDepth();
		n.next = head;
		head = n;
	}

	/**
	 * True only for a node with an equal identifier pushed at a strictly lower depth; for example,
	 * a node pushed at depth 3 is active at depth 4, and on returning to depth 3 it expires
	 * because 3 <= 3.
	 */
	protected boolean isActive(UniqueMeasureIdentifierInterface umii) {
		for (StackNode n = head; n != null; n = n.next) {
			if (n.umii.equals(umii) && this.pathTree.getCurrentDepth() > n.timestamp)
				return true;
		}

		return false;
	}
}
