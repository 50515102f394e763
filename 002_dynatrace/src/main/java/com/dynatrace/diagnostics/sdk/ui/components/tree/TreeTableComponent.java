/*
 * A tree table that shows a TreeNodeInterface tree and keeps the nodes' expanded and checked flags
 * in step with the viewer in both directions. In one direction, the listeners that createTreeTable
 * installs copy user expansions and check clicks into the nodes and then tell the registered state
 * listeners. In the other, setInput and each refresh push the nodes' flags back into the viewer
 * through applyNodeStates. Single check mode is a state listener that unchecks every other node
 * when one is checked.
 */
package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;

/**
 * A tree table of records of type T: the nodes of a {@link TreeNodeInterface} tree in the columns
 * of a table configuration. Expanding, collapsing and checking a node sets the node's state and
 * tells the state listeners.
 */
public class TreeTableComponent<T> extends VirtualTreeComponent<T> implements TreeComponentInterface<T> {

	/**
	 * Notifications loop over a copy of this list, so a listener may add or remove listeners while
	 * being told.
	 */
	private final List<TreeNodeStateListener> stateListeners = new ArrayList<TreeNodeStateListener>();
	/**
	 * Set again after each createTreeTable call, so the provider given to the constructor is the
	 * one the viewer ends up with.
	 */
	private IBaseLabelProvider initialLabelProvider;
	private boolean singleCheckMode;
	/**
	 * Keeps the single check listener from being added more than once; after that,
	 * setSingleCheckMode only flips singleCheckMode, which the listener checks.
	 */
	private boolean singleCheckListenerAdded;

	public TreeTableComponent(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * @param disposable whether the columns are disposed when the configuration changes
	 */
	public TreeTableComponent(Composite parent, int style, boolean disposable) {
		super(parent, style, disposable);
	}

	/** A tree table shown in the given viewer (e.g. a checkbox tree viewer) instead of a new one. */
	protected TreeTableComponent(Composite parent, TreeViewer treeViewer, IBaseLabelProvider labelProvider) {
		super(parent, treeViewer);
		this.initialLabelProvider = labelProvider;
		setLabelProvider(labelProvider);
	}

	/** A tree without columns, ready at once, whose nodes the label provider shows. */
	public TreeTableComponent(Composite parent, int style, IBaseLabelProvider labelProvider) {
		super(parent, style);
		this.initialLabelProvider = labelProvider;
		setLabelProvider(labelProvider);
		// Every column value is null; the label provider supplies what is shown for each node.
		createTreeTable(new TableConfiguration<T>() {
			@Override
			public Object getValueForColumn(T element, int columnIndex) {
				return null;
			}
		});
	}

	@Override
	public Tree createTreeTable(TableConfiguration<T> config) {
		Tree tree = super.createTreeTable(config);
		if (initialLabelProvider != null) {
			getViewer().setLabelProvider(initialLabelProvider);
		}
		getViewer().addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// The viewer's elements must be TreeNodeInterface nodes. The flag is set before
				// the listeners run, so they see the new state.
				TreeNodeInterface node = (TreeNodeInterface) event.getElement();
				node.setExpanded(true);
				for (TreeNodeStateListener listener : new ArrayList<TreeNodeStateListener>(stateListeners)) {
					listener.treeNodeExpanded(node);
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				TreeNodeInterface node = (TreeNodeInterface) event.getElement();
				node.setExpanded(false);
				// told once the viewer has handled the collapse, so a listener may refresh the tree
				getTree().getDisplay().asyncExec(() -> {
					if (!isDisposed()) {
						for (TreeNodeStateListener listener : new ArrayList<TreeNodeStateListener>(stateListeners)) {
							listener.treeNodeCollapsed(node);
						}
					}
				});
			}
		});
		tree.addListener(SWT.Selection, event -> {
			// Only check box clicks carry SWT.CHECK; plain row selections pass through untouched.
			if (event.detail == SWT.CHECK && event.item instanceof TreeItem) {
				TreeItem item = (TreeItem) event.item;
				TreeNodeInterface node = (TreeNodeInterface) item.getData();
				// The node is updated before the listeners run, so the single check listener finds
				// the new check already set.
				node.setChecked(item.getChecked());
				for (TreeNodeStateListener listener : new ArrayList<TreeNodeStateListener>(stateListeners)) {
					if (item.getChecked()) {
						listener.treeNodeChecked(node);
					} else {
						listener.treeNodeUnchecked(node);
					}
				}
			}
		});
		return tree;
	}

	/** Shows the nodes of the root, expanded and checked as the nodes say. */
	@Override
	public void setInput(TreeNodeInterface root) {
		super.setInput(root);
		// After the viewer takes the input, the nodes' own flags decide which rows are open and
		// checked.
		applyNodeStates();
	}

	@Override
	public void refresh() {
		super.refresh();
		applyNodeStates();
	}

	@Override
	public void refresh(boolean updateLabels) {
		super.refresh(updateLabels);
		applyNodeStates();
	}

	/**
	 * Shows the nodes again (e.g. after a filter changed); with updateLabels also the labels of
	 * the nodes shown already, with keepExpanded the nodes open before stay open.
	 */
	public void internalRefresh(boolean updateLabels, boolean keepExpanded) {
		// The open rows are captured before refresh, because refresh reapplies the nodes' flags;
		// restoring them afterwards lets the viewer's earlier expansion win over those flags.
		Object[] expanded = keepExpanded ? getViewer().getExpandedElements() : null;
		refresh(updateLabels);
		if (expanded != null) {
			getViewer().setExpandedElements(expanded);
		}
	}

	public TreeViewer getTreeViewer() {
		return getViewer();
	}

	private void applyNodeStates() {
		TreeNodeInterface root = getInput();
		if (root == null) {
			return;
		}
		List<Object> expanded = new ArrayList<Object>();
		for (TreeNodeInterface node : root.getSubPath()) {
			// The root is the viewer's input, not a row, so it is skipped; hidden nodes are not
			// expanded either.
			if (node != root && node.isExpanded() && !node.isHidden()) {
				expanded.add(node);
			}
		}
		// Only the listed nodes are passed as expanded, so a node whose flag is false is not
		// opened by this call.
		getViewer().setExpandedElements(expanded.toArray());
		if ((getTree().getStyle() & SWT.CHECK) != 0) {
			// Only trees created with SWT.CHECK have check boxes to set.
			applyCheckedStates(getTree().getItems());
		}
	}

	private static void applyCheckedStates(TreeItem[] items) {
		for (TreeItem item : items) {
			// Items whose data is not a node keep their check state, but their children are still
			// visited.
			if (item.getData() instanceof TreeNodeInterface) {
				item.setChecked(((TreeNodeInterface) item.getData()).isChecked());
			}
			applyCheckedStates(item.getItems());
		}
	}

	@Override
	public TreeNodeInterface getInput() {
		return (TreeNodeInterface) getViewer().getInput();
	}

	@Override
	public void syncWithTableConfiguration() {
		updateTableConfiguration(getConfiguration());
	}

	@Override
	public boolean isVisible() {
		return !isDisposed() && getTree().isVisible();
	}

	@Override
	public void setLinesAndHeaderVisible(boolean linesVisible, boolean headerVisible) {
		getTree().setLinesVisible(linesVisible);
		getTree().setHeaderVisible(headerVisible);
	}

	@Override
	public void disableRedraw() {
		getTree().setRedraw(false);
	}

	@Override
	public void enableRedraw() {
		getTree().setRedraw(true);
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return getViewer();
	}

	@Override
	public void addDoubleClickListener(IDoubleClickListener listener) {
		getViewer().addDoubleClickListener(listener);
	}

	@Override
	public void addTreeNodeStateListener(TreeNodeStateListener listener) {
		stateListeners.add(listener);
	}

	@Override
	public void removeTreeNodeStateListener(TreeNodeStateListener listener) {
		stateListeners.remove(listener);
	}

	@Override
	public void setSingleCheckMode(boolean singleCheckMode) {
		// For example, with A checked, checking B makes the listener uncheck every node under the
		// root except B, A included, and then repaint every row's check box. Unchecking a node
		// triggers nothing here.
		if (singleCheckMode && !singleCheckListenerAdded) {
			singleCheckListenerAdded = true;
			addTreeNodeStateListener(new TreeNodeStateAdapter() {
				@Override
				public void treeNodeChecked(TreeNodeInterface checked) {
					TreeNodeInterface root = getInput();
					if (!TreeTableComponent.this.singleCheckMode || root == null) {
						return;
					}
					for (TreeNodeInterface node : root.getSubPath()) {
						if (node != checked) {
							node.setChecked(false);
						}
					}
					applyCheckedStates(getTree().getItems());
				}
			});
		}
		this.singleCheckMode = singleCheckMode;
	}

	@Override
	public int getSelectionCount() {
		return getTree().getSelectionCount();
	}

	@Override
	public TreeNodeInterface getSelectedNode() {
		return (TreeNodeInterface) getSelection().getFirstElement();
	}

	/** The first selected node; null if none is selected. */
	public TreeNodeInterface getSelectedTreeNode() {
		return getSelectedNode();
	}

	public void setSelectedTreeNode(TreeNodeInterface node) {
		setSelectedNode(node);
	}

	@Override
	public List<T> getSelectedItems() {
		// A new list, so the caller may change it freely.
		return new ArrayList<T>(getSelectedObjects());
	}

	@Override
	@SuppressWarnings("unchecked")
	public T getSelectedFirstItem() {
		// Selected nodes without data are skipped, so the result is the record of the first
		// selected node that holds one, or null.
		for (TreeNodeInterface node : getSelectedNodes()) {
			if (node.getData() != null) {
				return (T) node.getData();
			}
		}
		return null;
	}

	@Override
	public void setEmptySelection() {
		setSelectedNode(null);
	}

	@Override
	public void setSelectedItems(List<T> items) {
		// The selected rows are also scrolled into view.
		setSelectedObjects(items, true);
	}

	/** A tree shows the records; it has no table. */
	@Override
	public Table getTable() {
		return null;
	}

	/** The tree's rows follow its nodes: it is refreshed, with its labels when asked to. */
	@Override
	public void setItemCount(int count, boolean refreshData) {
		// The count is ignored, because the rows follow the nodes under the input.
		refresh(refreshData);
	}

	@Override
	public void addSelectionListenerToColumns(SelectionListener listener) {
		for (TreeColumn column : getTree().getColumns()) {
			column.addSelectionListener(listener);
		}
	}

	@Override
	public void setExpandedState(TreeNodeInterface node, boolean expanded) {
		// The node's flag is set too, so the next refresh keeps this state rather than undoing it.
		node.setExpanded(expanded);
		getViewer().setExpandedState(node, expanded);
	}

	@Override
	public void expandAll() {
		// Only the viewer is told; this method sets no node flags itself.
		getViewer().expandAll();
	}

	@Override
	public void collapseAll() {
		getViewer().collapseAll();
	}

	@Override
	public MenuManager createContextMenu() {
		MenuManager menuManager = new MenuManager();
		createContextMenu(menuManager);
		return menuManager;
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
		menuManager.setRemoveAllWhenShown(true);
		// The menu belongs to the tree control, and the menu manager fills it.
		getTree().setMenu(menuManager.createContextMenu(getTree()));
	}

	@Override
	public void addDefaultContextActions(IMenuManager menuManager) {
		// The actions call expandAll and collapseAll above, so they act on the whole tree.
		menuManager.add(new Action("Expand All") { //$NON-NLS-1$
			@Override
			public void run() {
				expandAll();
			}
		});
		menuManager.add(new Action("Collapse All") { //$NON-NLS-1$
			@Override
			public void run() {
				collapseAll();
			}
		});
	}

	@Override
	public String getCopyData() {
		// Returns what the base class gives, unchanged.
		return super.getCopyData();
	}
}
