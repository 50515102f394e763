package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Collection;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * A viewer of a tree of nodes holding records of type T: its control, the selected nodes and
 * records, and its context menu.
 */
public interface TreeNodeViewerInterface<T> {

	Control getControl();

	boolean isVisible();

	int getSelectionCount();

	/** The first selected node; null if none is selected. */
	TreeNodeInterface getSelectedNode();

	/** The records of the selected nodes that hold one. */
	Collection<T> getSelectedObjects();

	/** Selects the nodes whose records are among the given ones. */
	void setSelectedObjects(Collection<T> objects, boolean reveal);

	void addSelectionChangedListener(ISelectionChangedListener listener);

	void updateTableConfiguration(TableConfiguration<T> config);

	/** A new context menu of the control, for the caller to fill. */
	MenuManager createContextMenu();

	/** Shows the menu of the given manager as the context menu of the control, emptied before each showing. */
	void createContextMenu(MenuManager menuManager);

	/** Adds expand all and collapse all to the menu. */
	void addDefaultContextActions(IMenuManager menuManager);
}
