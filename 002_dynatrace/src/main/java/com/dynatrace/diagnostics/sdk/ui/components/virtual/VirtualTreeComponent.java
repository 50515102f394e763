package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.ControlWrapperInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TableComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TreeControlWrapper;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree table of {@link TreeNodeInterface} nodes whose data are records of type T, laid out by a
 * {@link TableConfiguration} like {@link VirtualTableComponent}. The input is the root node,
 * which itself is not shown; hidden nodes are left out. A node without data shows its name in
 * the first column.
 */
public class VirtualTreeComponent<T> implements TableComponentInterface<T> {

	private final Composite parent;
	private final int style;

	private TreeViewer treeViewer;
	private TreeViewer presetViewer;
	private TableConfiguration<T> configuration;
	private IBaseLabelProvider labelProvider;
	private TreeTableSortManager<?> sortManager;
	private final List<TreeNodeStateListener> nodeStateListeners = new java.util.concurrent.CopyOnWriteArrayList<TreeNodeStateListener>();
	private boolean nodeStateListening;
	private final java.util.List<com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener> sortNotificationListeners = new java.util.concurrent.CopyOnWriteArrayList<com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener>();

	public VirtualTreeComponent(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * @param disposable whether the columns are disposed when the configuration changes
	 */
	public VirtualTreeComponent(Composite parent, int style, boolean disposable) {
		this.parent = parent;
		this.style = style;
	}

	/** A tree table shown in the given viewer (e.g. a checkbox tree viewer) instead of a new one. */
	protected VirtualTreeComponent(Composite parent, TreeViewer treeViewer) {
		this.parent = parent;
		this.style = treeViewer.getTree().getStyle();
		this.presetViewer = treeViewer;
	}

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		if (treeViewer != null) {
			treeViewer.setLabelProvider(labelProvider);
		}
	}

	public void initialize(TableConfiguration<T> config) {
		createTreeTable(config);
	}

	public Tree createTreeTable(TableConfiguration<T> config) {
		this.configuration = config;
		treeViewer = presetViewer != null ? presetViewer : new TreeViewer(parent, style);
		Tree tree = treeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// the tree fills the composite it is put in; its users give it no layout data
		if (presetViewer == null && parent.getLayout() instanceof GridLayout) {
			tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		createColumns();
		treeViewer.setContentProvider(new NodeContentProvider());
		treeViewer.setLabelProvider(labelProvider != null ? labelProvider : new ConfigurationLabelProvider());
		listenForNodeStates();
		return tree;
	}

	private void createColumns() {
		Tree tree = treeViewer.getTree();
		for (int i = 0; i < configuration.getColumnCount(); i++) {
			final int index = i;
			final TableColumnComponent columnConfig = configuration.getColumnAt(i);
			final TreeColumn column = new TreeColumn(tree, columnConfig.getAlign().getSwtStyle());
			column.setText(columnConfig.getHeaderText() == null ? "" : columnConfig.getHeaderText());
			column.setToolTipText(columnConfig.getTooltipText());
			column.setWidth(columnConfig.isHidden() ? 0 : columnConfig.getWidth());
			column.setResizable(columnConfig.isResizeable() && !columnConfig.isHidden());
			column.setMoveable(columnConfig.isMoveable());
			column.addListener(SWT.Resize, e -> {
				if (!columnConfig.isHidden()) {
					columnConfig.setWidth(column.getWidth());
				}
			});
			column.addListener(SWT.Selection, e -> sortByColumn(index));
		}
	}

	/** Sorts the children of each node by the given column, or the other way when sorted so already. */
	public void sortByColumn(int columnIndex) {
		SortDirection direction = SortDirection.Up;
		if (configuration.getColumnIndexToSort() == columnIndex && configuration.getColumnSortDirection() == SortDirection.Up) {
			direction = SortDirection.Down;
		}
		configuration.setColumnIndexToSort(columnIndex);
		configuration.setColumnSortDirection(direction);
		Tree tree = treeViewer.getTree();
		tree.setSortColumn(tree.getColumn(columnIndex));
		tree.setSortDirection(direction.getSwtDirection());
		for (com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener : sortNotificationListeners) {
			listener.preSortEvent();
		}
		if (sortManager != null) {
			sortManager.sort();
		} else {
			enableSorting();
		}
		for (com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener : sortNotificationListeners) {
			listener.postSortEvent();
		}
	}

	/** The listener is told before and after the rows are sorted by a column. */
	public void addSortNotificationListener(com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener) {
		sortNotificationListeners.add(listener);
	}

	public void removeSortNotificationListener(com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener) {
		sortNotificationListeners.remove(listener);
	}

	/** Sorts the nodes among their siblings by the manager (by the columns of its configuration). */
	public void enableSorting(TreeTableSortManager<?> manager) {
		this.sortManager = manager;
		if (manager == null) {
			enableSorting();
		} else {
			manager.attach(treeViewer);
		}
	}

	/** Lets the listener draw over the cells after SWT drew them. */
	public void addCellPaintListener(com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener<?> listener) {
		getTree().addListener(SWT.PaintItem, listener);
		getTree().redraw();
	}

	public void removeCellPaintListener(com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener<?> listener) {
		getTree().removeListener(SWT.PaintItem, listener);
	}

	public TreeTableSortManager<?> getSortManager() {
		return sortManager;
	}

	/** Sorts the nodes by the sort column and direction of the configuration. */
	public void enableSorting() {
		treeViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				Object d1 = ((TreeNodeInterface) e1).getData();
				Object d2 = ((TreeNodeInterface) e2).getData();
				if (d1 == null || d2 == null || d1.getClass() != d2.getClass()) {
					return 0;
				}
				int c = configuration.compareUntyped(d1, d2, configuration.getColumnIndexToSort());
				return configuration.getColumnSortDirection() == SortDirection.Down ? -c : c;
			}
		});
	}

	/** The root node; its children are the top level rows. */
	public void setInput(TreeNodeInterface root) {
		treeViewer.setInput(root);
	}

	/** The root node given by {@link #setInput(TreeNodeInterface)}. */
	public TreeNodeInterface getInput() {
		return (TreeNodeInterface) treeViewer.getInput();
	}

	/** Shows the nodes again, with their labels; a disposed tree is left alone. */
	public void refresh() {
		refresh(true);
	}

	/** Shows the nodes again; with updateLabels also the labels of the nodes that are shown already. A disposed tree is left alone. */
	public void refresh(boolean updateLabels) {
		if (!isDisposed()) {
			treeViewer.refresh(updateLabels);
		}
	}

	public void expandToLevel(int level) {
		treeViewer.expandToLevel(level);
	}

	/**
	 * Expands the node (the whole tree for <code>null</code>) and all nodes below it; the node
	 * is expanded with its subtree whether withNode is set or not.
	 */
	public void expandAll(TreeNodeInterface node, boolean withNode) {
		Object start = node != null ? node : treeViewer.getInput();
		if (start != null) {
			treeViewer.expandToLevel(start, TreeViewer.ALL_LEVELS);
		}
	}

	/**
	 * Collapses the nodes below the node (the whole tree for <code>null</code>), and the node
	 * itself if withNode is set.
	 */
	public void collapseAll(TreeNodeInterface node, boolean withNode) {
		if (node == null) {
			treeViewer.collapseAll();
			return;
		}
		for (TreeNodeInterface child : node.getChildrenList()) {
			treeViewer.collapseToLevel(child, TreeViewer.ALL_LEVELS);
		}
		if (withNode) {
			treeViewer.collapseToLevel(node, TreeViewer.ALL_LEVELS);
		}
	}

	public void reveal(TreeNodeInterface node) {
		treeViewer.reveal(node);
	}

	public void updateTableConfiguration(TableConfiguration<T> config) {
		this.configuration = config;
		Tree tree = treeViewer.getTree();
		tree.setRedraw(false);
		try {
			for (TreeColumn column : tree.getColumns()) {
				column.dispose();
			}
			createColumns();
			treeViewer.refresh();
		} finally {
			tree.setRedraw(true);
		}
	}

	public TableConfiguration<T> getConfiguration() {
		return configuration;
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}

	public Tree getTree() {
		return treeViewer.getTree();
	}

	public Control getControl() {
		return treeViewer.getControl();
	}

	public boolean isDisposed() {
		return treeViewer == null || treeViewer.getTree().isDisposed();
	}

	public boolean setFocus() {
		return treeViewer.getTree().setFocus();
	}

	public int getSelectionCount() {
		return getTree().getSelectionCount();
	}

	/** Whether the tree has the keyboard focus. */
	public boolean hasFocus() {
		return getTree().isFocusControl();
	}

	public IStructuredSelection getSelection() {
		return treeViewer.getStructuredSelection();
	}

	public List<TreeNodeInterface> getSelectedNodes() {
		List<TreeNodeInterface> nodes = new ArrayList<TreeNodeInterface>();
		for (Object o : getSelection().toList()) {
			nodes.add((TreeNodeInterface) o);
		}
		return nodes;
	}

	@Override
	public ControlWrapperInterface<?, ?> getControlWrapper() {
		return new TreeControlWrapper(getTree());
	}

	/** The items of the tree carry the nodes; the row is the data of the node. */
	@SuppressWarnings("unchecked")
	@Override
	public T getTypedDataObject(Object data) {
		return data instanceof TreeNodeInterface ? (T) ((TreeNodeInterface) data).getData() : null;
	}

	/**
	 * Selects and shows the next node below the root (in tree order, or backwards) whose shown
	 * text holds the text: from the selected node on, or after it if next is set; wraps around.
	 *
	 * @param text      the text looked for; lower case unless matchCase
	 * @param matchCase whether case counts
	 * @param wholeWord whether a cell must equal the text
	 * @return whether a node was found
	 */
	public boolean selectMatchingItemForText(TreeNodeInterface root, String text, boolean forward, boolean matchCase, boolean wholeWord, boolean next) {
		if (root == null || text == null || configuration == null) {
			return false;
		}
		List<TreeNodeInterface> nodes = new ArrayList<TreeNodeInterface>(root.getSubPath());
		nodes.remove(root);
		int count = nodes.size();
		if (count == 0) {
			return false;
		}
		int selected = nodes.indexOf(getSelectedNode());
		int start = selected < 0 ? (forward ? 0 : count - 1) : (next ? selected + (forward ? 1 : -1) : selected);
		for (int n = 0; n < count; n++) {
			TreeNodeInterface node = nodes.get(((forward ? start + n : start - n) % count + count) % count);
			if (node.getData() == null || node.isHidden()) {
				continue;
			}
			for (String label : configuration.getLabelsOfVisibleColumnsUntyped(node.getData())) {
				if (label == null) {
					continue;
				}
				String cell = matchCase ? label : label.toLowerCase();
				if (wholeWord ? cell.equals(text) : cell.contains(text)) {
					treeViewer.reveal(node);
					setSelectedNode(node);
					return true;
				}
			}
		}
		return false;
	}

	/** The first selected node, <code>null</code> if none is selected. */
	public TreeNodeInterface getSelectedNode() {
		Object first = getSelection().getFirstElement();
		return (TreeNodeInterface) first;
	}

	/** The data of the selected nodes that have data. */
	@SuppressWarnings("unchecked")
	public Collection<T> getSelectedObjects() {
		List<T> objects = new ArrayList<T>();
		for (TreeNodeInterface node : getSelectedNodes()) {
			if (node.getData() != null) {
				objects.add((T) node.getData());
			}
		}
		return objects;
	}

	public void setSelectedNode(TreeNodeInterface node) {
		treeViewer.setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node), true);
	}

	/** Selects the nodes below the input whose data are among the given objects. */
	public void setSelectedObjects(Collection<T> objects, boolean reveal) {
		List<TreeNodeInterface> nodes = new ArrayList<TreeNodeInterface>();
		Object input = treeViewer.getInput();
		if (input instanceof TreeNodeInterface) {
			for (TreeNodeInterface node : ((TreeNodeInterface) input).getSubPath()) {
				if (node.getData() != null && objects.contains(node.getData())) {
					nodes.add(node);
				}
			}
		}
		treeViewer.setSelection(new StructuredSelection(nodes), reveal);
	}

	/**
	 * Selects the nodes below the input whose data the comparator finds equal (0) to one of the
	 * given objects.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectedObjects(Collection<? extends T> objects, boolean reveal, Comparator<? super T> comparator) {
		List<TreeNodeInterface> nodes = new ArrayList<TreeNodeInterface>();
		Object input = treeViewer.getInput();
		if (input instanceof TreeNodeInterface) {
			for (TreeNodeInterface node : ((TreeNodeInterface) input).getSubPath()) {
				if (node.getData() == null) {
					continue;
				}
				for (T object : objects) {
					if (comparator.compare((T) node.getData(), object) == 0) {
						nodes.add(node);
						break;
					}
				}
			}
		}
		treeViewer.setSelection(new StructuredSelection(nodes), reveal);
	}

	/** Tells the listener when the user expands, collapses, checks or unchecks a node. */
	public void addTreeNodeStateListener(TreeNodeStateListener listener) {
		nodeStateListeners.add(listener);
		listenForNodeStates();
	}

	public void removeTreeNodeStateListener(TreeNodeStateListener listener) {
		nodeStateListeners.remove(listener);
	}

	/** Sets the node states from the user's expanding and checking, and tells the node state listeners. */
	private void listenForNodeStates() {
		if (nodeStateListening || treeViewer == null || nodeStateListeners.isEmpty()) {
			return;
		}
		nodeStateListening = true;
		treeViewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				notifyExpandedState((TreeNodeInterface) event.getElement(), true);
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				notifyExpandedState((TreeNodeInterface) event.getElement(), false);
			}
		});
		treeViewer.getTree().addListener(SWT.Selection, event -> {
			if (event.detail == SWT.CHECK && event.item instanceof TreeItem && event.item.getData() instanceof TreeNodeInterface) {
				TreeItem item = (TreeItem) event.item;
				TreeNodeInterface node = (TreeNodeInterface) item.getData();
				node.setChecked(item.getChecked());
				for (TreeNodeStateListener listener : nodeStateListeners) {
					if (item.getChecked()) {
						listener.treeNodeChecked(node);
					} else {
						listener.treeNodeUnchecked(node);
					}
				}
			}
		});
	}

	private void notifyExpandedState(TreeNodeInterface node, boolean expanded) {
		node.setExpanded(expanded);
		for (TreeNodeStateListener listener : nodeStateListeners) {
			if (expanded) {
				listener.treeNodeExpanded(node);
			} else {
				listener.treeNodeCollapsed(node);
			}
		}
	}

	/** Expands or collapses the node; with notify the node state listeners are told. */
	public void setExpandedState(TreeNodeInterface node, boolean expanded, boolean notify) {
		treeViewer.setExpandedState(node, expanded);
		if (notify) {
			notifyExpandedState(node, expanded);
		} else {
			node.setExpanded(expanded);
		}
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		treeViewer.addDoubleClickListener(listener);
	}

	/** The number of top level items. */
	public int getItemCount() {
		return getTree().getItemCount();
	}

	/**
	 * The selected rows as text for the clipboard: the headers of the shown columns, then one
	 * line per selected item, the cells separated by tabs.
	 */
	public String getCopyData() {
		Tree tree = getTree();
		StringBuilder builder = new StringBuilder();
		List<Integer> columns = new ArrayList<Integer>();
		TableConfiguration<T> config = getConfiguration();
		for (int i = 0; i < tree.getColumnCount(); i++) {
			if (config == null || i >= config.getColumnCount() || !config.getColumnAt(i).isHidden()) {
				columns.add(i);
			}
		}
		for (int j = 0; j < columns.size(); j++) {
			builder.append(j > 0 ? "\t" : "").append(tree.getColumn(columns.get(j)).getText());
		}
		builder.append('\n');
		for (TreeItem item : tree.getSelection()) {
			for (int j = 0; j < columns.size(); j++) {
				builder.append(j > 0 ? "\t" : "").append(item.getText(columns.get(j)));
			}
			builder.append('\n');
		}
		return builder.toString();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.removeSelectionChangedListener(listener);
	}

	private static class NodeContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			List<TreeNodeInterface> shown = new ArrayList<TreeNodeInterface>();
			for (TreeNodeInterface child : ((TreeNodeInterface) parentElement).getChildrenList()) {
				if (!child.isHidden()) {
					shown.add(child);
				}
			}
			return shown.toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((TreeNodeInterface) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Stops at the first shown child instead of collecting all of them as getChildren does.
			for (TreeNodeInterface child : ((TreeNodeInterface) element).getChildrenList()) {
				if (!child.isHidden()) {
					return true;
				}
			}
			return false;
		}
	}

	private class ConfigurationLabelProvider extends LabelProvider implements ITableLabelProvider {

		private final ImageManager imageManager = ImageManager.instance().createLocalManager(parent);

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			Object data = ((TreeNodeInterface) element).getData();
			if (data == null) {
				return null;
			}
			ImageReference ref = configuration.getImageReferenceForColumnUntyped(data, columnIndex);
			return ref == null ? null : imageManager.createImage(ref);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			TreeNodeInterface node = (TreeNodeInterface) element;
			if (node.getData() == null) {
				return columnIndex == 0 && node.getName() != null ? node.getName() : "";
			}
			return configuration.getTextForColumnUntyped(node.getData(), columnIndex);
		}
	}
}
