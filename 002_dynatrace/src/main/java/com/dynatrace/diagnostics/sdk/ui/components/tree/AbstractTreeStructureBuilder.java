/*
 * Gives tree structure builders defaults so a subclass only implements build: the label is the
 * simple class name, with no image, no hidden columns, no own sorting (false, so the caller sorts)
 * and no filter labels (null, so the caller filters by the cell texts).
 */
package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * Base of the structure builders: no image, no hidden columns, sorting and filter texts left to
 * the caller.
 */
public abstract class AbstractTreeStructureBuilder<T> implements TreeStructureBuilder<T> {

	@Override
	public abstract void build(Collection<T> all, Collection<T> filtered, TreeNodeInterface root, TreeNodeFactory<T> treeNodeFactory);

	@Override
	public String getLabel() {
		// An anonymous subclass has an empty simple name, so its label is empty unless it
		// overrides this.
		return getClass().getSimpleName();
	}

	@Override
	public ImageReference getImage() {
		return null;
	}

	@Override
	public int[] getColumnIndicesToHide() {
		return null;
	}

	@Override
	public boolean handleSorting(TreeNodeInterface root, Comparator<TreeNodeInterface> defaultComparator) {
		return false;
	}

	@Override
	public List<String> getLabelsForFilter(T data, String[] filterPatterns) {
		return null;
	}

	/**
	 * Lists that show objects by toString show the view mode's label.
	 */
	@Override
	public String toString() {
		return getLabel();
	}
}
