package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that contains some methods to search {@link NodeInfoInterface}
 * instances in a {@link List}. Each node has a level that specifies its
 * position in the tree.
 */
public class NodeInfoUtils {
	/**
	 * Finds the parent of the given node.
	 * 
	 * @param nodes
	 * @param node
	 * @return The parent or null if the node is a root node.
	 */
	public static NodeInfoInterface findParent(final List<NodeInfoInterface> nodes, final NodeInfoInterface node) {
		// The nodes are kept in tree order, so a parent comes before its children. The parent is
		// the nearest earlier node whose level is one lower. If no earlier node has that level,
		// null is returned. A node missing from the list throws IllegalArgumentException.
		final int idx = indexOfNode(nodes, node);
		final int searchForLevel = node.getLevel() - 1;

		for (int i = idx - 1; i >= 0; --i) {
			final NodeInfoInterface nii = nodes.get(i);

			if (searchForLevel == nii.getLevel())
				return nii;
		}

		return null;
	}

	/**
	 * Finds all parents of the given node.
	 * 
	 * @param nodes
	 * @param node
	 * @return A list of parents.
	 */
	public static List<NodeInfoInterface> findParents(final List<NodeInfoInterface> nodes, final NodeInfoInterface node) {
		final int idx = indexOfNode(nodes, node);
		final List<NodeInfoInterface> parents = new ArrayList<>();
		int searchForLevel = node.getLevel() - 1;

		for (int i = idx - 1; i >= 0; --i) {
			final NodeInfoInterface nii = nodes.get(i);

			if (searchForLevel == nii.getLevel()) {
				parents.add(nii);
				// After each match the search moves one level up, so walking backwards collects
				// parent, grandparent and so on, nearest first.
				--searchForLevel;
			}
		}

		// This holds only if the last ancestor found has level 1, so it treats level 1 as the top
		// level. It is checked only when assertions are enabled.
		assert searchForLevel == 0 : "Not all parent nodes found. Hint: Maybe there is something wrong with the node levels.";

		return parents;
	}

	/**
	 * Finds all direct children of the given node.
	 * 
	 * @param nodes
	 * @param node
	 * @return A list of children.
	 */
	public static List<NodeInfoInterface> findChildren(final List<NodeInfoInterface> nodes, final NodeInfoInterface node) {
		return collectChildren(nodes, node, false);
	}

	/**
	 * Finds all children of the given node including its subchildren.
	 * 
	 * @param nodes
	 * @param node
	 * @return A list of children.
	 */
	public static List<NodeInfoInterface> findAllChildren(final List<NodeInfoInterface> nodes, final NodeInfoInterface node) {
		return collectChildren(nodes, node, true);
	}

	/**
	 * This method does all the hard work of children retrieval.
	 * 
	 * @param nodes
	 * @param node
	 * @param collectSubChildren
	 *            Whether subchildren should be included or not. This flag also
	 *            determines whether all children or just direct children will be
	 *            retrieved.
	 * 
	 * @return A list of children.
	 */
	private static List<NodeInfoInterface> collectChildren(final List<NodeInfoInterface> nodes, final NodeInfoInterface node, final boolean collectSubChildren) {
		final int idx = indexOfNode(nodes, node);
		final int searchForLevel = node.getLevel();
		final List<NodeInfoInterface> children = new ArrayList<>();

		for (int i = idx + 1; i < nodes.size(); ++i) {
			final NodeInfoInterface nii = nodes.get(i);

			// A subtree ends at the first later node on the same or a lower level; anything after
			// it belongs to another branch.
			if (nii.getLevel() <= searchForLevel)
				break;

			// Levels [1,2,3,2,1], node at index 0: direct children are indexes 1 and 3, all
			// children are 1, 2 and 3.
			if (collectSubChildren || nii.getLevel() == searchForLevel + 1)
				children.add(nii);
		}

		return children;
	}

	/**
	 * @param nodes
	 * @param node
	 * @return The index of the node inside of 'nodes'. Never -1.
	 */
	private static int indexOfNode(final List<NodeInfoInterface> nodes, final NodeInfoInterface node) {
		// indexOf compares with equals, so for duplicate entries the first occurrence is used.
		final int idx = nodes.indexOf(node);

		if (idx == -1)
			throw new IllegalArgumentException("nodes must contain node");

		return idx;
	}

}
