package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * Builds the forward-trace tree. Each filtered node becomes a top-level row with its whole child
 * subtree beneath it, and every node gets an offset from one common start.
 */
class HotspotForwardtraceStructureBuilder extends AbstractTreeStructureBuilder<ActivityNode> {

	public void build(Collection<ActivityNode> all, Collection<ActivityNode> filtered, TreeNodeInterface root,
			TreeNodeFactory<ActivityNode> treeNodeFactory) {
		// Earliest known start across the filtered nodes' own activities; children are not scanned
		// and -1 means unknown. With starts 1500 and 1200 this ends as 1200. If no start is known
		// it stays Integer.MAX_VALUE.
		long start = Integer.MAX_VALUE;
		for (ActivityNode cur : filtered) {
			for (Activity activity : cur.getActivities()) {
				long activityStart = activity.getStart();
				if (activityStart != (-1)) {
					start = Math.min(start, activityStart);
				}
			}
		}

		for (ActivityNode cur : filtered) {
			// normalize everything to the start time
			// and avoid negative values
			long offset = cur.getStartOfFirstActivity();
			// An unknown start stays -1 rather than being shifted. With start 1200, a node first
			// starting at 1500 gets 300.
			long relativOffset = offset == -1 ? -1 : offset - start;
			cur.setRelativeOffset(relativOffset);

			TreeNodeInterface childNode = treeNodeFactory.createNode(cur);
			root.addChild(childNode);
			childNode.setName(cur.getName());

			for (ActivityNode child : cur.getChildren()) {
				build(start, childNode, child, treeNodeFactory);
			}
		}
	}

	/**
	 * Creates a subtree of nodes
	 * 
	 * @param start
	 *            the start to offset all execution times with
	 * @param parent
	 *            the parent viewer node to append this tree under
	 * @param activity
	 *            the activity to build the subtree for
	 */
	private void build(long start, TreeNodeInterface parent, ActivityNode activity,
			TreeNodeFactory<ActivityNode> treeNodeFactory) {
		// normalize everything to the start time
		// and avoid negative values
		long offset = activity.getStartOfFirstActivity();
		long relativOffset = offset == -1 ? -1 : offset - start;
		activity.setRelativeOffset(relativOffset);

		TreeNodeInterface childNode = treeNodeFactory.createNode(activity);
		parent.addChild(childNode);
		childNode.setName(activity.getName());

		for (ActivityNode child : activity.getChildren()) {
			build(start, childNode, child, treeNodeFactory);
		}
	}

}
