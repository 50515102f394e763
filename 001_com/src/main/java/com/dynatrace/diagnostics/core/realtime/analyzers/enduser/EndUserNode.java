package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

/**
 * Base class of a hierarchical tree structure which contains {@link EndUserPageAction} and {@link EndUserPageWebRequest} nodes.
 *
 */
public abstract class EndUserNode
{

    /**
     * Depth of the current node in the end user page action tree.
     */
    public final int depth;

    /**
     * Reference to the parent node in the end user page action tree.
     */
    public final EndUserNode parent;

    /**
     * Initialize a node.
     *
     * @param depth Depth of the node
     * @param parent Reference to the parent node, can be null in case of a root node
     */
    public EndUserNode(int depth, EndUserNode parent) {
        // Depth is taken as given and not checked against parent.depth. The tree builder relies on
        // it to pick parents.
        this.depth = depth;
        this.parent = parent;
    }

    /**
     * Returns a {@link EndUserPageWebRequest} reference in case the current node is a {@link EndUserPageWebRequest},
     * otherwise <code>null</code>.
     */
    public abstract EndUserPageWebRequest toRequest();

    /**
     * Returns a {@link EndUserPageAction} reference in case the current node is a {@link EndUserPageAction},
     * otherwise <code>null</code>.
     */
    public abstract EndUserPageAction toAction();

    /**
     * Checks if the current node is a {@link EndUserPageWebRequest} node, convenience wrapper for {@link #toRequest()}.
     */
    public boolean isRequest() {
        // Subclasses return either themselves or null from toRequest and toAction.
        return toRequest() != null;
    }

    /**
     * Checks if the current node is a {@link EndUserPageAction} node, convenience wrapper for {@link #toAction()}.
     */
    public boolean isAction() {
        return toAction() != null;
    }

    /**
     * Walk up the tree to find the root node.
     *
     * @return The root node.
     */
    public EndUserNode getRoot() {
        // The loop ends because parent is final and must already exist when a child is built, so
        // no cycle can form.
        EndUserNode root = this;

        // check for our parent, if not null we are not the root.
        while (root.parent != null)
            root = root.parent;

        return root;
    }
}
