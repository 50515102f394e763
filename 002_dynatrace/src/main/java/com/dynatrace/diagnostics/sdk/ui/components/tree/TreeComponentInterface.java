package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * A tree whose nodes hold records of type T, laid out in columns by a table configuration.
 */
public interface TreeComponentInterface<T> extends TreeNodeViewerInterface<T>, com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface<T> {

	Tree createTreeTable(TableConfiguration<T> config);

	void setLabelProvider(IBaseLabelProvider labelProvider);

	/** The root node; its children are the top level rows. */
	void setInput(TreeNodeInterface root);

	TreeNodeInterface getInput();

	void refresh();

	/** Lays the columns out by the configuration again. */
	void syncWithTableConfiguration();

	/** Takes the column settings of the given configuration. */
	default void syncWithTableConfiguration(TableConfiguration<T> config) {
		updateTableConfiguration(config);
	}

	void updateTableConfiguration(TableConfiguration<T> config);

	/** Sorts the nodes by the sort column and direction of the configuration. */
	void enableSorting();

	/** The listener is told before and after the rows are sorted by a column. */
	void addSortNotificationListener(com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener);

	void removeSortNotificationListener(com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener);

	/** Lets the listener draw over the cells after SWT drew them. */
	void addCellPaintListener(AbstractCellPaintListener<?> listener);

	Control getControl();

	boolean isDisposed();

	boolean isVisible();

	boolean setFocus();

	void setLinesAndHeaderVisible(boolean linesVisible, boolean headerVisible);

	void disableRedraw();

	void enableRedraw();

	ISelectionProvider getSelectionProvider();

	void addSelectionChangedListener(ISelectionChangedListener listener);

	void removeSelectionChangedListener(ISelectionChangedListener listener);

	void addDoubleClickListener(IDoubleClickListener listener);

	void removeTreeNodeStateListener(TreeNodeStateListener listener);

	/** The number of top level items. */
	int getItemCount();

	ISelection getSelection();

	void enableSorting(TreeTableSortManager<?> manager);

	/** In single check mode, checking a node unchecks every other node. */
	void setSingleCheckMode(boolean singleCheckMode);

	/** Told when the user expands, collapses, checks or unchecks a node. */
	void addTreeNodeStateListener(TreeNodeStateListener listener);

	int getSelectionCount();

	List<TreeNodeInterface> getSelectedNodes();

	/** The first selected node; null if none is selected. */
	TreeNodeInterface getSelectedNode();

	/** The records of the selected nodes that hold one. */
	Collection<T> getSelectedObjects();

	List<T> getSelectedItems();

	/** The record of the first selected node; null if there is none. */
	T getSelectedFirstItem();

	/** Selects the nodes whose records are among the given ones. */
	void setSelectedObjects(Collection<T> objects, boolean reveal);

	void setEmptySelection();

	void setExpandedState(TreeNodeInterface node, boolean expanded);

	void expandToLevel(int level);

	void expandAll();

	void collapseAll();

	void reveal(TreeNodeInterface node);

	/** Scrolls so that the nodes show, the last one of them at least. */
	default void reveal(List<TreeNodeInterface> nodes) {
		for (TreeNodeInterface node : nodes) {
			reveal(node);
		}
	}

	/** Adds expand all and collapse all to the menu. */
	void addDefaultContextActions(IMenuManager menuManager);

	/** The selected rows as text: the column headers, then one line per row, cells by tabs. */
	String getCopyData();
}
