package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;

/**
 * Sorts the nodes of a tree table among their siblings by a column of its
 * {@link TableConfiguration}. Nodes are compared by {@link #compareData(int, TreeNodeInterface, TreeNodeInterface)},
 * which by default compares the records of the nodes through the configuration
 * ({@link #compareTypedData(int, Object, Object)}) and nodes without records by name. Given to a
 * tree ({@code VirtualTreeComponent.enableSorting}) it becomes the tree's comparator;
 * {@link #sort()} shows the order again (e.g. after new data).
 */
public class TreeTableSortManager<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient Object input;
	protected TableConfiguration<T> tableConfiguration;
	private transient List<TreeViewer> viewers = new ArrayList<TreeViewer>();

	public TreeTableSortManager(TableConfiguration<T> tableConfiguration) {
		this(null, tableConfiguration);
	}

	/** @param input the root node of the tree, returned by {@link #getRoot()} */
	public TreeTableSortManager(Object input, TableConfiguration<T> tableConfiguration) {
		this.input = input;
		this.tableConfiguration = tableConfiguration;
	}

	public TableConfiguration<T> getTableConfiguration() {
		return tableConfiguration;
	}

	/** The root node of the sorted tree; subclasses that know a newer root return it. */
	public TreeNodeInterface getRoot() {
		return input instanceof TreeNodeInterface ? (TreeNodeInterface) input : null;
	}

	/** Compares two sibling nodes by the column (without the direction). */
	@SuppressWarnings("unchecked")
	public int compareData(int column, TreeNodeInterface e1, TreeNodeInterface e2) {
		Object d1 = e1.getData();
		Object d2 = e2.getData();
		if (d1 != null && d2 != null && d1.getClass() == d2.getClass()) {
			return compareTypedData(column, (T) d1, (T) d2);
		}
		String n1 = e1.getName();
		String n2 = e2.getName();
		if (n1 == null || n2 == null) {
			return n1 == null ? (n2 == null ? 0 : -1) : 1;
		}
		return n1.compareToIgnoreCase(n2);
	}

	/** Compares two records by the column through the configuration. */
	protected int compareTypedData(int column, T d1, T d2) {
		return tableConfiguration == null ? 0 : tableConfiguration.compare(d1, d2, column);
	}

	/** Compares two nodes by the sort column and direction of the configuration. */
	public int compare(Object e1, Object e2) {
		if (tableConfiguration == null || !(e1 instanceof TreeNodeInterface) || !(e2 instanceof TreeNodeInterface)) {
			return 0;
		}
		int column = tableConfiguration.getColumnIndexToSort();
		SortDirection direction = tableConfiguration.getColumnSortDirection();
		if (column < 0 || direction == null || direction == SortDirection.None) {
			return 0;
		}
		int c = compareData(column, (TreeNodeInterface) e1, (TreeNodeInterface) e2);
		return direction == SortDirection.Down ? -c : c;
	}

	/** Sorts by the column in the direction (as {@link TableSortManager#toSortDirection(int)}). */
	public void sort(int column, int direction) {
		if (tableConfiguration != null) {
			tableConfiguration.setColumnIndexToSort(column);
			tableConfiguration.setColumnSortDirection(TableSortManager.toSortDirection(direction));
		}
		sort();
	}

	/** Makes the tree viewer sort its nodes by this manager. */
	public void attach(TreeViewer viewer) {
		if (viewers == null) {
			viewers = new ArrayList<TreeViewer>();
		}
		if (!viewers.contains(viewer)) {
			viewers.add(viewer);
		}
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer v, Object e1, Object e2) {
				return TreeTableSortManager.this.compare(e1, e2);
			}
		});
	}

	/** Shows the order again in the trees the manager sorts. */
	public void sort() {
		if (viewers == null) {
			return;
		}
		for (TreeViewer viewer : new ArrayList<TreeViewer>(viewers)) {
			if (viewer.getControl().isDisposed()) {
				viewers.remove(viewer);
			} else {
				viewer.refresh();
			}
		}
	}
}
