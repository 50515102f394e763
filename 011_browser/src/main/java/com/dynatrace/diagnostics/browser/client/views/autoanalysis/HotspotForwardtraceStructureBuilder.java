/*
 * Builds a UI tree from ActivityNode trees and sets each node's start offset relative to the
 * earliest activity start among the filtered top-level nodes. The first pass finds that minimum,
 * ignoring starts of -1. The second pass creates nodes depth-first and sets relativeOffset on
 * every node, children included; nodes with no start keep -1.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

class HotspotForwardtraceStructureBuilder extends AbstractTreeStructureBuilder<ActivityNode> {

  @Override
  public void build(Collection<ActivityNode> all, Collection<ActivityNode> filtered, TreeNodeInterface root,
    TreeNodeFactory<ActivityNode> treeNodeFactory) {

    // compute the start of the first action to use it as relativ offset for all other activities
    long start = Integer.MAX_VALUE;
    for (ActivityNode cur : filtered) {
      for (Activity activity : cur.getActivities()) {
        long s = activity.getStart();
        if (s != -1) {
          start = Math.min(start, s);
        }
      }
    }

    for (ActivityNode cur : filtered) {

      long offset = cur.getStartOfFirstActivity();
      // With a baseline of 1000, a node whose first activity starts at 1200 gets 200; -1 is passed
      // through as "no start".
      long relativOffset = offset == -1 ? -1 : (offset - start);
      cur.setRelativeOffset(relativOffset);

      TreeNodeInterface childNode = treeNodeFactory.createNode(cur);
      root.addChild(childNode);
      childNode.setName(cur.getName());

      // Descendants are measured against the same baseline, so offsets across the tree are
      // comparable.
      for (ActivityNode child : cur.getChildren()) {
        build(start, childNode, child, treeNodeFactory);
      }

    }

  }

  /**
   * The baseline comes from the top-level nodes only, so a child starting before it would get a
   * negative offset.
   */
  private void build(long start, TreeNodeInterface parent, ActivityNode activity,
    TreeNodeFactory<ActivityNode> treeNodeFactory) {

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
