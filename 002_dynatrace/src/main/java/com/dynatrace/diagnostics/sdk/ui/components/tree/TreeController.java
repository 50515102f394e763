package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;

/**
 * Shows records of type T as a tree table: the active {@link TreeStructureBuilder} (view mode)
 * arranges the records of the source model under a root, the renderer shows them in the columns of
 * the table configuration. A text filter keeps the records one of whose cell texts (or filter
 * labels of the builder) contains it; the tree is built again when the source model, the filter or
 * the view mode changes, keeping the expanded nodes by their records.
 */
public class TreeController<T> {

	private Collection<T> savedSelection;

	private final TableConfiguration<T> tableConfiguration;
	private final boolean filterable;
	private boolean autoExpandOnFilter;
	private final List<TreeStructureBuilder<T>> builders = new ArrayList<TreeStructureBuilder<T>>();
	private final List<TreeControllerSelectionListener<T>> selectionListeners = new ArrayList<TreeControllerSelectionListener<T>>();
	private final List<TreeStructureBuilderSelectionListener> builderListeners = new ArrayList<TreeStructureBuilderSelectionListener>();
	private TreeStructureBuilder<T> activeBuilder;
	private IBaseLabelProvider labelProvider;
	private TreeNodeFactory<T> treeNodeFactory = new VirtualTreeNodeFactory<T>();
	private Collection<T> sourceModel = Collections.emptyList();
	private String filter;
	private boolean forceFilteringOnRefresh;
	private TreeTableComponent<T> renderer;
	private Text filterText;

	public TreeController(TableConfiguration<T> tableConfiguration) {
		this(tableConfiguration, false, false);
	}

	/**
	 * @param filterable whether a text filter can be applied
	 * @param autoExpandOnFilter whether the tree is expanded fully when a filter is applied
	 */
	public TreeController(TableConfiguration<T> tableConfiguration, boolean filterable, boolean autoExpandOnFilter) {
		this.tableConfiguration = tableConfiguration;
		this.filterable = filterable;
		this.autoExpandOnFilter = autoExpandOnFilter;
	}

	public TreeController(TableConfiguration<T> tableConfiguration, boolean filterable) {
		this(tableConfiguration, filterable, false);
	}

	public TreeController(TableConfiguration<T> tableConfiguration, boolean filterable, TreeStructureBuilder<T> builder) {
		this(tableConfiguration, filterable, false);
		addTreeStructureBuilder(builder);
	}

	public TreeController(TableConfiguration<T> tableConfiguration, boolean filterable, TreeStructureBuilder<T> builder,
			IBaseLabelProvider labelProvider) {
		this(tableConfiguration, filterable, builder);
		this.labelProvider = labelProvider;
	}

	public Control createControl(Composite parent) {
		return createControl(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
	}

	public Control createControl(Composite parent, int style) {
		return createControl(parent, style, true);
	}

	/**
	 * @param disposable whether the columns are disposed when the configuration changes
	 */
	public Control createControl(Composite parent, int style, boolean disposable) {
		renderer = new TreeTableComponent<T>(parent, style, disposable);
		if (labelProvider != null) {
			renderer.setLabelProvider(labelProvider);
		}
		renderer.createTreeTable(tableConfiguration);
		renderer.addSelectionChangedListener(event -> {
			Collection<T> selection = getSelectedObjects();
			for (TreeControllerSelectionListener<T> listener : new ArrayList<TreeControllerSelectionListener<T>>(selectionListeners)) {
				listener.notifySelectionChanged(selection);
			}
		});
		rebuild();
		return renderer.getControl();
	}

	public TreeComponentInterface<T> getRenderer() {
		return renderer;
	}

	public TreeComponentInterface<T> getViewer() {
		return renderer;
	}

	public Control getControl() {
		return renderer == null ? null : renderer.getControl();
	}

	public boolean isDisposed() {
		return renderer == null || renderer.isDisposed();
	}

	public TableConfiguration<T> getTableConfiguration() {
		return tableConfiguration;
	}

	public void setTreeNodeFactory(TreeNodeFactory<T> treeNodeFactory) {
		this.treeNodeFactory = treeNodeFactory;
	}

	public void setLayoutData(Object layoutData) {
		renderer.getControl().setLayoutData(layoutData);
	}

	public void setEnabled(boolean enabled) {
		renderer.getControl().setEnabled(enabled);
	}

	public void setHeaderAndLinesVisible(boolean headerVisible, boolean linesVisible) {
		renderer.setLinesAndHeaderVisible(linesVisible, headerVisible);
	}

	/** Greys the tree out while its records are fetched again. */
	public void disableForReloading() {
		renderer.getControl().setEnabled(false);
	}

	public void enableAfterReloading() {
		renderer.getControl().setEnabled(true);
	}

	// --- records ---

	/** Shows the records; null for none. */
	public void setSourceModel(Collection<T> sourceModel) {
		this.sourceModel = sourceModel == null ? Collections.<T>emptyList() : sourceModel;
		rebuild();
	}

	/** Builds the tree again from the source model. */
	public void refresh() {
		rebuild();
	}

	/** Whether a refresh filters the records again even when the filter did not change. */
	public void setForceFilteringOnRefresh(boolean forceFilteringOnRefresh) {
		this.forceFilteringOnRefresh = forceFilteringOnRefresh;
	}

	private void rebuild() {
		if (renderer == null || renderer.isDisposed() || activeBuilder == null) {
			return;
		}
		Set<Object> expanded = new HashSet<Object>();
		TreeNodeInterface oldRoot = renderer.getInput();
		if (oldRoot != null) {
			for (TreeNodeInterface node : oldRoot.getSubPath()) {
				if (node.isExpanded() && node.getData() != null) {
					expanded.add(node.getData());
				}
			}
		}
		TreeNodeInterface root = treeNodeFactory.createRoot();
		Collection<T> all = new ArrayList<T>(sourceModel);
		activeBuilder.build(all, filter(all), root, treeNodeFactory);
		sort(root);
		for (TreeNodeInterface node : root.getSubPath()) {
			if (node.getData() != null && expanded.contains(node.getData())) {
				node.setExpanded(true);
			}
		}
		renderer.disableRedraw();
		try {
			renderer.setInput(root);
		} finally {
			renderer.enableRedraw();
		}
		if (savedSelection != null) {
			renderer.setSelectedObjects(savedSelection, false);
			savedSelection = null;
		}
		if (filter != null && autoExpandOnFilter) {
			handleAutoExpandOnFilter();
		}
	}

	/** The records that pass the filter; all of them while no filter is set. */
	private Collection<T> filter(Collection<T> all) {
		if (filter == null) {
			return all;
		}
		String[] patterns = filter.toLowerCase(Locale.ENGLISH).split("\\s+"); //$NON-NLS-1$
		List<T> filtered = new ArrayList<T>();
		for (T record : all) {
			if (matches(record, patterns)) {
				filtered.add(record);
			}
		}
		return filtered;
	}

	private boolean matches(T record, String[] patterns) {
		List<String> labels = activeBuilder.getLabelsForFilter(record, patterns);
		if (labels == null) {
			labels = new ArrayList<String>();
			for (int i = 0; i < tableConfiguration.getColumnCount(); i++) {
				labels.add(tableConfiguration.getTextForColumn(record, i));
			}
		}
		for (String pattern : patterns) {
			boolean found = false;
			for (String label : labels) {
				if (label != null && label.toLowerCase(Locale.ENGLISH).contains(pattern)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void sort(TreeNodeInterface root) {
		final int column = tableConfiguration.getColumnIndexToSort();
		final SortDirection direction = tableConfiguration.getColumnSortDirection();
		Comparator<TreeNodeInterface> comparator = (n1, n2) -> {
			Object d1 = n1.getData();
			Object d2 = n2.getData();
			if (d1 == null || d2 == null || d1.getClass() != d2.getClass() || column < 0) {
				return 0;
			}
			int c = tableConfiguration.compare((T) d1, (T) d2, column);
			return direction == SortDirection.Down ? -c : c;
		};
		if (activeBuilder.handleSorting(root, comparator) || direction == null || direction == SortDirection.None) {
			return;
		}
		root.sortChildren(comparator);
		for (TreeNodeInterface node : root.getSubPath()) {
			node.sortChildren(comparator);
		}
	}

	// --- filter ---

	public boolean isFilterable() {
		return filterable;
	}

	/** Keeps the records matching every word of the filter. */
	public void applyFilter(String filter) {
		this.filter = filter == null || filter.trim().isEmpty() ? null : filter.trim();
		rebuild();
	}

	public void clearFilter() {
		applyFilter(null);
	}

	public void setAutoExpandOnFilter(boolean autoExpandOnFilter) {
		this.autoExpandOnFilter = autoExpandOnFilter;
	}

	/** @return how many records the tree shows: those passing the filter, or all while none is set */
	protected int getWorkingModelSize() {
		Collection<T> filtered = filter(new ArrayList<T>(sourceModel));
		return filtered == null ? sourceModel.size() : filtered.size();
	}

	/** Shows the records that match a new filter: expands the whole tree. */
	protected void handleAutoExpandOnFilter() {
		renderer.expandAll();
	}

	// --- view modes ---

	/** Adds a view mode; the first one added is the active one. */
	public void addTreeStructureBuilder(TreeStructureBuilder<T> builder) {
		builders.add(builder);
		if (activeBuilder == null) {
			activeBuilder = builder;
		}
	}

	public TreeStructureBuilder<T> getActiveTreeStructureBuilder() {
		return activeBuilder;
	}

	/** The view mode of the label; null if there is none. */
	public TreeStructureBuilder<T> getTreeStructureBuilder(String label) {
		for (TreeStructureBuilder<T> builder : builders) {
			if (builder.getLabel() != null && builder.getLabel().equals(label)) {
				return builder;
			}
		}
		return null;
	}

	/** Makes the view mode the active one, builds the tree again and tells the listeners. */
	public void activateTreeStructureBuilder(TreeStructureBuilder<T> builder) {
		if (!builders.contains(builder)) {
			builders.add(builder);
		}
		activeBuilder = builder;
		rebuild();
		for (TreeStructureBuilderSelectionListener listener : new ArrayList<TreeStructureBuilderSelectionListener>(builderListeners)) {
			listener.selectionChanged(builder);
		}
	}

	public void addTreeStructureBuilderSelectionListener(TreeStructureBuilderSelectionListener listener) {
		builderListeners.add(listener);
	}

	/** Adds one radio button per view mode to the toolbar. */
	public void addViewModeToToolbar(IToolBarManager toolBar) {
		addViewModes(toolBar);
	}

	/** Adds one radio entry per view mode to the menu. */
	public void addViewModesToMenu(IMenuManager menu) {
		addViewModes(menu);
	}

	private void addViewModes(IContributionManager manager) {
		if (builders.size() < 2) {
			return;
		}
		for (final TreeStructureBuilder<T> builder : builders) {
			manager.add(getTreeStructureBuilderAction(builder));
		}
	}

	/** A radio action that makes the view mode the active one. */
	public AbstractAction getTreeStructureBuilderAction(final TreeStructureBuilder<T> builder) {
		AbstractAction action = new AbstractAction(builder.getLabel(), IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if (isChecked() && activeBuilder != builder) {
					activateTreeStructureBuilder(builder);
				}
			}
		};
		action.setChecked(builder == activeBuilder);
		if (builder.getImage() != null) {
			action.setImageDescriptor(ImageManager.instance().getImageDescriptor(builder.getImage()));
		}
		return action;
	}

	public Control createViewModeControl(Composite parent) {
		return createViewModeControl(parent, false);
	}

	/**
	 * A tool bar with a radio item per view mode.
	 *
	 * @param showLabels whether the items show the labels of the view modes (else their images)
	 */
	public Control createViewModeControl(Composite parent, boolean showLabels) {
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | (showLabels ? SWT.RIGHT : SWT.NONE));
		for (TreeStructureBuilder<T> builder : builders) {
			AbstractAction action = getTreeStructureBuilderAction(builder);
			ActionContributionItem item = new ActionContributionItem(action);
			if (showLabels) {
				item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			}
			toolBarManager.add(item);
		}
		return toolBarManager.createControl(parent);
	}

	/** A search field; what the user types there is applied as filter. */
	public Control createFilterControl(Composite parent) {
		final Text text = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL | SWT.SINGLE | SWT.BORDER);
		text.addModifyListener(event -> applyFilter(text.getText()));
		filterText = text;
		return text;
	}

	/**
	 * Keeps the Enter key in the tree and in its filter field from closing the given shell (by
	 * pressing its default button).
	 */
	public void disableCloseShellOnEnter(final Shell shell) {
		Listener listener = event -> {
			if (event.detail == SWT.TRAVERSE_RETURN && ((Control) event.widget).getShell() == shell) {
				event.doit = false;
			}
		};
		if (renderer != null) {
			renderer.getControl().addListener(SWT.Traverse, listener);
		}
		if (filterText != null) {
			filterText.addListener(SWT.Traverse, listener);
		}
	}

	/** Adds the manager's actions to the context menu of the tree and its keys to the tree. */
	public void setItemManager(final TableItemManager itemManager) {
		itemManager.createActions();
		renderer.addSelectionChangedListener(itemManager);
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(manager -> {
			itemManager.notifyMenuAboutToShow();
			for (IContributionItem item : itemManager.getContextMenuEntries().getItems()) {
				manager.add(item);
			}
		});
		Control tree = renderer.getControl();
		tree.setMenu(menuManager.createContextMenu(tree));
		tree.addListener(SWT.KeyDown, event -> {
			IAction action = itemManager.getActionForKeyCode(new KeyEvent(event));
			if (action != null && action.isEnabled()) {
				action.run();
			}
		});
	}

	// --- selection ---

	public void addSelectionListener(TreeControllerSelectionListener<T> listener) {
		selectionListeners.add(listener);
	}

	public Collection<T> getSelectedObjects() {
		return renderer.getSelectedObjects();
	}

	public List<TreeNodeInterface> getSelectedNodes() {
		return renderer.getSelectedNodes();
	}

	/** Selects the node of the object and shows it. */
	public void setSelectedObject(T object) {
		setSelectedObject(object, true);
	}

	public void setSelectedObject(T object, boolean reveal) {
		setSelectedObjects(Collections.singletonList(object), reveal);
	}

	/** Selects the nodes of the objects and shows them. */
	public void setSelectedObjects(Collection<? extends T> objects) {
		setSelectedObjects(objects, true);
	}

	public void setSelectedObjects(Collection<? extends T> objects, boolean reveal) {
		renderer.setSelectedObjects(new ArrayList<T>(objects), reveal);
	}

	/** Remembers the selected records; the next rebuild of the tree selects them again. */
	public void saveState() {
		savedSelection = renderer == null || renderer.isDisposed() ? null : new ArrayList<T>(renderer.getSelectedObjects());
	}

	/** The nodes the user has checked. */
	public List<TreeNodeInterface> getCheckedNodes() {
		List<TreeNodeInterface> checked = new ArrayList<TreeNodeInterface>();
		TreeNodeInterface root = renderer.getInput();
		if (root != null) {
			for (TreeNodeInterface node : root.getSubPath()) {
				if (node != root && node.isChecked()) {
					checked.add(node);
				}
			}
		}
		return checked;
	}
}
