/*
 * Turns BackTraceNode trees into UI tree nodes: each filtered node becomes a child of the root,
 * and its children are added recursively beneath it, named after the prototype. The all collection
 * is not read.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

class HotspotBacktraceStructureBuilder extends AbstractTreeStructureBuilder<BackTraceNode> {

  @Override
  public void build(Collection<BackTraceNode> all, Collection<BackTraceNode> filtered, TreeNodeInterface root,
    TreeNodeFactory<BackTraceNode> treeNodeFactory) {

    for (BackTraceNode cur : filtered) {
      build(root, cur, treeNodeFactory);
    }

  }

  /**
   * Depth-first; children are added in list order, so any order set by sortByInternalTime carries
   * over to the tree. Recursion depth equals the depth of the node tree.
   */
  private void build(TreeNodeInterface parent, BackTraceNode cur, TreeNodeFactory<BackTraceNode> treeNodeFactory) {
    TreeNodeInterface childNode = treeNodeFactory.createNode(cur);

    childNode.setName(cur.prototype.getName());
    parent.addChild(childNode);

    for (BackTraceNode child : cur.children) {
      build(childNode, child, treeNodeFactory);
    }
  }
}
