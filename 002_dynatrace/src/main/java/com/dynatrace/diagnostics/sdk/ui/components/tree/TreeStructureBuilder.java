package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * Arranges records of type T as a tree (flat, grouped by agent, ...). A tree component offers
 * the user its builders by label and image.
 */
public interface TreeStructureBuilder<T> {

	/**
	 * Adds nodes for the records under the root.
	 *
	 * @param all all records
	 * @param filtered the records that pass the current filter; may be null
	 */
	void build(Collection<T> all, Collection<T> filtered, TreeNodeInterface root, TreeNodeFactory<T> treeNodeFactory);

	String getLabel();

	ImageReference getImage();

	/** Indices of the table columns this structure does not use; null for none. */
	int[] getColumnIndicesToHide();

	/**
	 * Sorts the built tree in the builder's own way.
	 *
	 * @return false if the builder leaves sorting to the caller's comparator
	 */
	boolean handleSorting(TreeNodeInterface root, Comparator<TreeNodeInterface> defaultComparator);

	/** The texts of the record that a text filter is matched against; null for the default. */
	List<String> getLabelsForFilter(T data, String[] filterPatterns);
}
