package com.dynatrace.diagnostics.sdk.sort;

import java.util.Comparator;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

/**
 * Sorts the children of every node of a tree, by the sort column and direction of a table
 * configuration applied to the nodes' data.
 *
 * @param <T> the type of the nodes' data
 */
public abstract class TreeNodeDataSorter<T> implements Sortable {

	private final TableConfiguration<T> tableConfiguration;

	public TreeNodeDataSorter(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	protected abstract TreeNodeInterface getRootNode();

	protected abstract Object getSynchLock();

	@Override
	public void sort(int column, int direction) {
		tableConfiguration.setColumnIndexToSort(column);
		tableConfiguration.setColumnSortDirection(TableDataSorter.toSortDirection(direction));
		sort();
	}

	/** Sorts nothing while no column or direction is set. */
	@Override
	public void sort() {
		final Comparator<Object> dataComparator = TableDataSorter.createComparator(tableConfiguration);
		TreeNodeInterface root = getRootNode();
		if (dataComparator == null || root == null) {
			return;
		}
		Comparator<TreeNodeInterface> comparator = new Comparator<TreeNodeInterface>() {
			@Override
			public int compare(TreeNodeInterface n1, TreeNodeInterface n2) {
				return dataComparator.compare(n1.getData(), n2.getData());
			}
		};
		synchronized (getSynchLock()) {
			sortChildren(root, comparator);
		}
	}

	private static void sortChildren(TreeNodeInterface node, Comparator<TreeNodeInterface> comparator) {
		node.sortChildren(comparator);
		for (TreeNodeInterface child : node.getChildrenList()) {
			sortChildren(child, comparator);
		}
	}
}
