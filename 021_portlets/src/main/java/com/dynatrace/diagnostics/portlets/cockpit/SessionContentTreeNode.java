package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;
import java.util.UUID;

/**
 * base class for all session content tree nodes
 */
public abstract class SessionContentTreeNode<T extends StatefulObjectInterface> extends TreeNode
		implements CockpitNewTreeNodeInterface, SessionAwareTreeNode {

	/**
	 * @param name node name
	 * @param imageRef image reference
	 */
	SessionContentTreeNode(String name, ImageReference imageRef) {
		super(name, imageRef);
	}

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.SessionAwareTreeNode#getSessionReferenceTreeNode()
	 */
	@Override
	public SessionReferenceTreeNode getSessionReferenceTreeNode() {
		// The parent must implement SessionAwareTreeNode, or this cast fails. The lookup climbs
		// one level per call until a SessionReferenceTreeNode answers with itself.
		return ((SessionAwareTreeNode) getParent()).getSessionReferenceTreeNode();
	}

	/**
	 * retrieves the data object for a specified system profile of the session present in this node's subtree
	 * @param systemProfile the system profile
	 * @return the respective data content
	 */
	public abstract T[] getDataObject(ApplicationConfig systemProfile);

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getParentCockpitTreeNode()
	 */
	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		return findParentCockpitTreeNode(this);
	}

	/**
	 * walks up the hierarchy to find the parent cockpit tree node (nearest ancestor implementing {@link CockpitNewTreeNodeInterface})
	 * @param node the starting point
	 * @return the identified cockpit tree node
	 */
	protected static CockpitNewTreeNodeInterface findParentCockpitTreeNode(TreeNodeInterface node) {
		// The search starts at the parent, so a node is never its own parent cockpit node. The
		// result is null when no ancestor qualifies.
		TreeNodeInterface curParent = node.getParent();
		while ((curParent != null) && !(curParent instanceof CockpitNewTreeNodeInterface)) {
			curParent = curParent.getParent();
		}
		if (curParent == null) {
			return null;
		}
		return (CockpitNewTreeNodeInterface) curParent;
	}

	/**
	 * @param label the tree node label (= name)
	 * @param labelCheck implementor of the interface {@link LabelCheck} deciding whether a label is unique
	 * @return the processed label (a) as is if it is valid; (b) with an indexed name if the original is already taken; (c) with a random UUIDv4 if the original is a null value
	 */
	protected static String generateUniqueLabel(String label, LabelCheck labelCheck) {
		assert labelCheck != null;
		if (label == null) {
			return UUID.randomUUID().toString();
		}
		String uniqueLabel = label;
		int ct = 0;
		// A trailing "(digits)" is removed from the base label, together with the one character
		// before "(". For example, "Foo (2)" gives the base "Foo". A non-digit before "(" resets
		// the count and keeps the whole label as the base.
		if (uniqueLabel.endsWith(")")) {
			int len = uniqueLabel.length();
			int idx = len - 2;
			while (idx > -1) {
				char c = uniqueLabel.charAt(idx);
				if (Character.isDigit(c)) {
					ct += Character.digit(c, 10) * (int) Math.pow(10, len - idx - 2);
					idx--;
				} else if (c == '(') {
					label = label.substring(0, Math.max(idx - 1, 0));
					idx = Integer.MIN_VALUE;
				} else {
					idx = Integer.MIN_VALUE;
					ct = 0;
				}
			}
		}
		// The label as passed is tried first. Only if it is taken are " (n)" suffixes tried,
		// counting up from ct + 1 until labelCheck accepts one. A null label returns early with a
		// random UUID and never reaches labelCheck.
		while (!labelCheck.isUnique(uniqueLabel)) {
			uniqueLabel = new StringBuilder(label).append(" (").append(++ct).append(")").toString();
		}
		return uniqueLabel;
	}

	/**
	 * @param identifier the identifier to compare
	 * @return true, if this node or a node in its subtree matches the identifier
	 */
	public boolean isIdenticalTarget(String identifier) {
		return checkIdenticalTarget(this, identifier);
	}

	/**
	 * recursively checks for identical assets using tree nodes and their identifiers
	 * @param node the current tree node to check
	 * @param identifier the identifier to compare
	 * @return true, if an identical node matching the identifier is found in the tree
	 */
	protected static boolean checkIdenticalTarget(TreeNodeInterface node, String identifier) {
		// This is a depth-first search that checks the node itself before its children.
		if (node == null) {
			return false;
		}
		if (node instanceof CockpitNewTreeNodeInterface) {
			CockpitNewTreeNodeInterface cockpitNode = (CockpitNewTreeNodeInterface) node;
			// This is a prefix match, so an identifier built from a descendant's identifier also
			// matches this ancestor. The identifier must not be null.
			if (identifier.startsWith(cockpitNode.getUniqueIdentifier())) {
				return true;
			}
		}
		TreeNodeInterface[] children = node.getChildren();
		if (children == null) {
			return false;
		}
		if (children.length == 0) {
			return false;
		}
		for (TreeNodeInterface child : children) {
			if (checkIdenticalTarget(child, identifier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * checks if children of the specified tree node are similar
	 * @param node the tree node to check
	 * @param identifier the unique identifier to compare similarities against
	 * @return true if the children are similar
	 */
	protected static boolean checkChildrenIfSimilar(TreeNodeInterface node, String identifier) {
		if (node == null) {
			return false;
		}
		TreeNodeInterface[] children = node.getChildren();
		if (children == null) {
			return false;
		}
		if (children.length == 0) {
			return false;
		}
		// Only direct children are asked. Children that are not cockpit nodes are skipped.
		for (TreeNodeInterface child : children) {
			if (child instanceof CockpitNewTreeNodeInterface) {
				CockpitNewTreeNodeInterface cockpitNewTreeNodeInterface = (CockpitNewTreeNodeInterface) child;
				if (cockpitNewTreeNodeInterface.isSimilar(identifier)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * returns true if the node in question can be considered similar to the specified identifier
	 * @param uniqueIdentifier the unique asset identifier to compare the node with
	 * @return true if the node can be considered similar
	 */
	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		return checkChildrenIfSimilar(this, uniqueIdentifier);
	}

	protected interface LabelCheck {
		boolean isUnique(String label);
	}

	@Override
	public List<Permission> getDeletePermissions() {
		// Returns null rather than an empty list.
		return null;
	}
}
