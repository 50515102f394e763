/*
 * Turns back-trace nodes into tree widget nodes. Each root in the filtered collection is built
 * depth first, and every node is named after its prototype and gets its children in the order of
 * its children list.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

class HotspotBacktraceStructureBuilder extends AbstractTreeStructureBuilder<BackTraceNode> {

    public void build(Collection<BackTraceNode> all, Collection<BackTraceNode> filtered, TreeNodeInterface root, TreeNodeFactory<BackTraceNode> treeNodeFactory) {
        for (BackTraceNode cur : filtered) {
            build(root, cur, treeNodeFactory);
        }
    }

    /**
     * Adds the new node to its parent before recursing, so children attach under a node that is
     * already linked.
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
