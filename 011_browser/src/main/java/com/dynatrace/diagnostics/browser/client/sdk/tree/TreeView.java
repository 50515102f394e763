/*
 * Creates a searchable tree, takes its TreeController and activates the given structure builder,
 * then listens to its own TreeModel. Each model change (new data, or a filter added, removed or
 * changed) calls refresh, which hands the filtered roots to the controller. Most other methods
 * delegate to the controller or to the VirtualTreeComponent its viewer is cast to. Column sorting
 * is read back from the SWT tree.
 */
package com.dynatrace.diagnostics.browser.client.sdk.tree;

import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponents;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProviderInterface;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * Wraps a tree in a search box, backed by a TreeModel whose filtered roots the structure builder
 * makes the tree of. Every model change builds the tree again, so callers change the model rather
 * than the tree.
 */
public class TreeView<T> {

	private final TreeModel<T> model = new TreeModel<T>();
	private final TableConfiguration<T> config;
	private final SearchableComponent<TreeController<T>> searchableTree;
	private final TreeController<T> controller;

	public TreeView(Composite parent, int style, TableConfiguration<T> config, AbstractTreeStructureBuilder<T> builder) {
		this.config = config;
		this.searchableTree = UiComponents.createTreeSearchable(parent, style, config);
		this.controller = searchableTree.getComponent();
		controller.addTreeStructureBuilder(builder);
		controller.activateTreeStructureBuilder(builder);
		// The listener is added last, after a builder is active, and adding it fires nothing. The
		// tree therefore stays empty until setData or refresh is called.
		model.addChangeListener(new TreeModel.ChangeListener<T>() {
			public void modelChanged(TreeModel<T> changed) {
				refresh();
			}
		});
	}

	public TreeModel<T> getModel() {
		return model;
	}

	/** Builds the tree again from the filtered roots of the model. */
	public void refresh() {
		// A copy is passed because with no filters getFilteredData returns the model's own
		// unfiltered list, which later setData calls clear and refill.
		controller.setSourceModel(new ArrayList<T>(model.getFilteredData()));
	}

	private VirtualTreeComponent<T> getViewer() {
		// Assumes the controller's viewer is a VirtualTreeComponent; any other viewer makes this
		// throw ClassCastException.
		return (VirtualTreeComponent<T>) controller.getViewer();
	}

	public void addSelectionListener(TreeControllerSelectionListener<T> listener) {
		controller.addSelectionListener(listener);
	}

	public void setSummaryTooltipProvider(SummaryDetailsProviderInterface<T> detailsProvider) {
		SummaryTooltip.setTooltip(getViewer(), config, detailsProvider);
	}

	/** Shows the details of the row in the tree. */
	public void createDetailsContent(SummaryDetailsProviderInterface<T> detailsProvider, T data) {
		detailsProvider.createDetailsContent(getTree(), data, config);
	}

	public void setSelectedObject(T object, boolean reveal) {
		controller.setSelectedObject(object, reveal);
	}

	/**
	 * Selects the nodes whose data match one of the objects: equal ones, or those the comparator
	 * gives 0 for if there is one.
	 */
	public void setSelection(Collection<T> objects, Comparator<Object> comparator) {
		List<TreeNodeInterface> nodes = new ArrayList<TreeNodeInterface>();
		TreeNodeInterface root = getViewer().getInput();
		// If there is no input or objects is null, the empty node list below clears the selection.
		if (root != null && objects != null) {
			// Nodes without data are skipped, and the break adds each node at most once. The
			// comparator is called with the object first and the node's data second.
			for (TreeNodeInterface node : root.getSubPath()) {
				Object data = node.getData();
				if (data == null) {
					continue;
				}
				for (T object : objects) {
					if (comparator == null ? data.equals(object) : comparator.compare(object, data) == 0) {
						nodes.add(node);
						break;
					}
				}
			}
		}
		getViewer().getViewer().setSelection(new StructuredSelection(nodes), true);
	}

	public Collection<T> getSelectedObjects() {
		return controller.getSelectedObjects();
	}

	public int getSelectionCount() {
		return controller.getSelectedNodes().size();
	}

	public void expandToLevel(int level) {
		getViewer().expandToLevel(level);
	}

	public void expandSelected() {
		getViewer().expandAll(getViewer().getSelectedNode(), true);
	}

	public void collapseSelected() {
		getViewer().collapseAll(getViewer().getSelectedNode(), true);
	}

	/**
	 * The configuration field is not changed here, so getConfiguration and reloadConfig still use
	 * the constructor's configuration afterwards.
	 */
	public void updateTableConfig(TableConfiguration<T> newConfig) {
		getViewer().updateTableConfiguration(newConfig);
	}

	/** Lays the columns out by the configuration again. */
	public void reloadConfig() {
		// Passes the configuration given at construction, which also reverts any
		// updateTableConfig.
		getViewer().updateTableConfiguration(config);
	}

	public TableConfiguration<T> getConfiguration() {
		return config;
	}

	public SearchableComponent<TreeController<T>> getSearchableTree() {
		return searchableTree;
	}

	public Tree getTable() {
		return getTree();
	}

	private Tree getTree() {
		return getViewer().getTree();
	}

	public Control getControl() {
		return searchableTree.getControl();
	}

	public int getSortIndex() {
		Tree tree = getTree();
		// -1 when no column sorts the tree; otherwise the sort column's index among the tree's
		// columns.
		return tree.getSortColumn() == null ? -1 : tree.indexOf(tree.getSortColumn());
	}

	public TableColumnComponent.SortDirection getSortDirection() {
		// SWT.UP maps to Up, SWT.DOWN to Down, and any other value such as SWT.NONE falls through.
		int d = getTree().getSortDirection();
		if (d == SWT.UP) {
			return TableColumnComponent.SortDirection.Up;
		} else if (d == SWT.DOWN) {
			return TableColumnComponent.SortDirection.Down;
		}
		// none, as TableView gives for a tree that is not sorted
		return null;
	}
}
