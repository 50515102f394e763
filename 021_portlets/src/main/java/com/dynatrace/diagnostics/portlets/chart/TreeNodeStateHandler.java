package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateAdapter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeViewerInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements a handler for stateful trees in tables.
 */
public class TreeNodeStateHandler implements StatefulObjectInterface {

    /** memento type id, used by mementos */
    public static final String MEMENTO_TYPE_ID = "expansionstate";
    /** element node type, used by mementos */
    private static final String ELEMENT_NODE = "expandednode";
    /** attribute type, used by mementos */
    private static final String ATTRIBUTE_IDENTIFIER = "identifier";

    /**
     * A set identifying the nodes as currently expanded.
     */
    private Set<String> expandedNodes = new HashSet<>(0);

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    /**
     * Returns whether the underlying tree has any state to persist
     * 
     * @return true if any state is to be persisted, false otherwise.
     */
    public boolean hasState() {
        // Lets callers skip writing an expansion memento when nothing is expanded.
        return !expandedNodes.isEmpty();
    }

    /**
     * Adds this object as a tree node state listener.
     * 
     * @param treeNodeViewer
     *            the viewer; only a {@link TreeComponentInterface} is supported.
     */
    public void addTreeNodeStateListener(final TreeNodeViewerInterface<?> treeNodeViewer) {

        if (treeNodeViewer instanceof TreeComponentInterface) {

            // Viewers of any other type are ignored without error.
            addTreeNodeStateListener((TreeComponentInterface) treeNodeViewer);
        }
    }

    /**
     * Adds this object as a tree node state listener.
     * 
     * @param treeComponent
     *            the treecomponent that is offering tree node state listeners.
     */
    public void addTreeNodeStateListener(final TreeComponentInterface<?> treeComponent) {

        // Each expand or collapse rescans the whole input tree instead of updating one entry, so
        // the set always reflects every expanded node.
        treeComponent.addTreeNodeStateListener(new TreeNodeStateAdapter() {

            @Override
            public void treeNodeCollapsed(TreeNodeInterface node) {

                saveExpansionState(treeComponent.getInput());
            }

            @Override
            public void treeNodeExpanded(TreeNodeInterface node) {

                saveExpansionState(treeComponent.getInput());
            }
        });
    }

    /**
     * Processes a web of nodes, adding each expanded node with an identifier to
     * the {@link #expandedNodes} set.
     * 
     * @param root
     *            the root node
     */
    private void processNodes(Iterable<TreeNodeInterface> root) {

        for (TreeNodeInterface node : root) {

            // Only nodes that are expandable, expanded and have a non-null identifier are
            // recorded. Collapsed nodes are simply absent.
            if (node.isExpandable()) {

                if (node.isExpanded()) {

                    String expansionCriteria = getNodeIdentifier(node);
                    if (expansionCriteria != null) {

                        expandedNodes.add(expansionCriteria);
                    }
                }

            }
        }

    }

    public boolean isNodeExpanded(TreeNodeInterface node) {

        String expansionCriteria = getNodeIdentifier(node);
        // A node whose identifier is null is never reported as expanded, because null is never
        // added to the set.
        return expandedNodes.contains(expansionCriteria);
    }

    /**
     * Expands/collapses the nodes accoring to their status in the
     * {@link #expandedNodes} set.
     * 
     * @param root
     *            the root node
     */
    public void applyExpansionState(TreeNodeInterface root) {

        for (TreeNodeInterface node : root) {

            String nodeIdentifier = getNodeIdentifier(node);
            // Every node is set explicitly, so nodes missing from the set are collapsed rather
            // than left in their current state.
            node.setExpanded(expandedNodes.contains(nodeIdentifier));
        }

    }

    /**
     * Saves all currently expanded nodes to the expansion state.
     * 
     * @param root
     *            the root node
     */
    public void saveExpansionState(TreeNodeInterface root) {

        // Cleared first so that nodes collapsed since the last save drop out.
        expandedNodes.clear();

        processNodes(root);
    }

    /**
     * Returns a unique identifier for a node.
     * 
     * @param node
     * @return String
     */
    protected String getNodeIdentifier(TreeNodeInterface node) {

        // The identifier is the node name, so nodes with equal names share one expansion entry.
        // Subclasses can override this to use a more specific key.
        return node.getName();
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {

        MementoInterface[] children = memento.getChildren(ELEMENT_NODE);

        // Restoring replaces the current set instead of merging into it. Children without an
        // identifier attribute are skipped.
        expandedNodes.clear();

        for (MementoInterface child : children) {

            String name = child.getString(ATTRIBUTE_IDENTIFIER, null);
            if (name != null) {

                expandedNodes.add(name);
            }

        }
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {

        // Writes one child per expanded node. The order follows HashSet iteration, so it can
        // differ between saves of the same state.
        for (String node : expandedNodes) {

            MementoInterface element = memento.createChild(ELEMENT_NODE);
            element.putString(ATTRIBUTE_IDENTIFIER, node);
        }
    }

}
