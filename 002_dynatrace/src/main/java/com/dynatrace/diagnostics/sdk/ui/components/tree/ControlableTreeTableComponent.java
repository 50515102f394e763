/*
 * Shows SWT controls inside the cells of a tree table when its table configuration is a
 * ControlableTableConfiguration. Each editable column of each shown row whose node holds a record
 * gets a TreeEditor with a control the configuration makes. The editors list owns these controls.
 * Every new input, refresh, expand or collapse disposes them all and makes them anew, and
 * disposing the tree disposes them. The controller is set as label provider and told of each
 * control made, and an item manager adds its context menu and keys.
 */
package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;

/**
 * A tree table whose editable columns (see {@link ControlableTableConfiguration}) show SWT
 * controls in the cells of the shown nodes that hold a record. A
 * {@link ControlableTreeTableController} labels the nodes and is told of each control made; an
 * item manager adds its actions to the context menu and its keys to the tree.
 */
public class ControlableTreeTableComponent<T> extends TreeTableComponent<T> {

	/**
	 * The editors made by the last refreshEditors; disposeEditors disposes each one with its
	 * control and empties the list.
	 */
	private final List<TreeEditor> editors = new ArrayList<TreeEditor>();
	private final IContentProvider contentProvider;
	private ControlableTreeTableController<T> controller;
	private TableItemManager itemManager;
	/**
	 * Kept so that controls made by later refreshes start as last set; a control is enabled only
	 * if both this flag and the configuration allow it.
	 */
	private boolean editorsEnabled = true;

	public ControlableTreeTableComponent(Composite parent, int style) {
		this(parent, style, null, null);
	}

	/**
	 * @param contentProvider the nodes' content provider; null for the children of the nodes
	 */
	public ControlableTreeTableComponent(Composite parent, int style, IContentProvider contentProvider, IBaseLabelProvider labelProvider) {
		super(parent, style, labelProvider);
		this.contentProvider = contentProvider;
	}

	/** A tree table shown in the given viewer (e.g. a checkbox tree viewer). */
	public ControlableTreeTableComponent(Composite parent, TreeViewer treeViewer, IContentProvider contentProvider, IBaseLabelProvider labelProvider) {
		super(parent, treeViewer, labelProvider);
		this.contentProvider = contentProvider;
	}

	@Override
	public Tree createTreeTable(TableConfiguration<T> config) {
		Tree tree = super.createTreeTable(config);
		// Without a content provider, the one the superclass set stays.
		if (contentProvider != null) {
			getViewer().setContentProvider(contentProvider);
		}
		// A controller set before the tree existed is applied here; one set later is applied by
		// setTreeTableController.
		if (controller != null) {
			getViewer().setLabelProvider(controller);
		}
		// SWT sends Expand and Collapse before the item's expanded state and child items change,
		// so the editors are made again later on the UI thread, when collectShownItems sees the
		// new rows.
		tree.addListener(SWT.Expand, e -> tree.getDisplay().asyncExec(this::refreshEditors));
		tree.addListener(SWT.Collapse, e -> tree.getDisplay().asyncExec(this::refreshEditors));
		// The controls are children of the tree; this also empties the list so it holds no
		// disposed editors.
		tree.addListener(SWT.Dispose, e -> disposeEditors());
		return tree;
	}

	/** The controller labels the nodes (and colours them where it is a color provider). */
	public void setTreeTableController(ControlableTreeTableController<T> controller) {
		this.controller = controller;
		// Before createTreeTable there is no viewer, and createTreeTable applies the controller
		// then.
		if (getViewer() != null) {
			getViewer().setLabelProvider(controller);
		}
	}

	public ControlableTreeTableController<T> getTreeTableController() {
		return controller;
	}

	@Override
	public void setInput(TreeNodeInterface root) {
		super.setInput(root);
		// Editors are bound to TreeItems, which the viewer may replace on new input or refresh, so
		// they are made anew after each.
		refreshEditors();
	}

	@Override
	public void refresh() {
		super.refresh();
		refreshEditors();
	}

	@Override
	public void refresh(boolean updateLabels) {
		super.refresh(updateLabels);
		refreshEditors();
	}

	/** Shows the given node's row again, or all rows for null, and makes the editor controls anew. */
	public void refreshItems(Object element) {
		if (element == null) {
			// Passing true updates the labels too, not only the structure.
			getViewer().refresh(true);
		} else {
			getViewer().refresh(element, true);
		}
		refreshEditors();
	}

	public void setEnabled(boolean enabled) {
		getTree().setEnabled(enabled);
		// The item manager's actions follow the tree's enabled state.
		if (itemManager != null) {
			itemManager.setEnabled(enabled);
		}
	}

	/** Enables or disables the editor controls of the cells. */
	public void setEditorControlsEnabled(boolean enabled) {
		editorsEnabled = enabled;
		TableConfiguration<T> config = getConfiguration();
		if (config instanceof ControlableTableConfiguration) {
			((ControlableTableConfiguration<T>) config).setEnabled(enabled);
		}
		// Controls already disposed are skipped; controls made later take the stored flag.
		for (TreeEditor editor : editors) {
			if (editor.getEditor() != null && !editor.getEditor().isDisposed()) {
				editor.getEditor().setEnabled(enabled);
			}
		}
	}

	public boolean hasSelectedItems() {
		return getSelectionCount() > 0;
	}

	/** The number of top level items. */
	public int getItemCount() {
		return getTree().getItemCount();
	}

	public void setTopItem(TreeItem item) {
		getTree().setTopItem(item);
	}

	/** Adds the manager's actions to the context menu and its keys to the tree. */
	public void setItemManager(final TableItemManager itemManager) {
		this.itemManager = itemManager;
		itemManager.createActions();
		// The manager hears each selection change of the viewer.
		getViewer().addSelectionChangedListener(itemManager);
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing and filled again from the manager's current
		// entries, after the manager was told, so the entries follow the selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				itemManager.notifyMenuAboutToShow();
				for (IContributionItem item : itemManager.getContextMenuEntries().getItems()) {
					manager.add(item);
				}
			}
		});
		Tree tree = getTree();
		tree.setMenu(menuManager.createContextMenu(tree));
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				IAction action = itemManager.getActionForKeyCode(event);
				// A key runs only an action the manager maps to it that is enabled.
				if (action != null && action.isEnabled()) {
					action.run();
				}
			}
		});
	}

	/** Makes the editor controls of the shown rows anew. */
	@SuppressWarnings("unchecked")
	protected void refreshEditors() {
		// Old controls are disposed first, also when the configuration is not controlable, so none
		// stay from an earlier configuration.
		disposeEditors();
		TableConfiguration<T> config = getConfiguration();
		if (!(config instanceof ControlableTableConfiguration) || isDisposed()) {
			return;
		}
		ControlableTableConfiguration<T> controlableConfig = (ControlableTableConfiguration<T>) config;
		List<TreeItem> items = new ArrayList<TreeItem>();
		// rowIndex counts every shown item in display order, including nodes without a record that
		// get no editors: root children A (expanded, with A1 and A2) and B give rows A=0, A1=1,
		// A2=2, B=3.
		collectShownItems(getTree().getItems(), items);
		for (int rowIndex = 0; rowIndex < items.size(); rowIndex++) {
			TreeItem item = items.get(rowIndex);
			if (!(item.getData() instanceof TreeNodeInterface)) {
				continue;
			}
			T entry = (T) ((TreeNodeInterface) item.getData()).getData();
			if (entry == null) {
				continue;
			}
			// Bounded by both column counts, so a configuration with more columns than the tree
			// makes no editor past the tree's last column.
			for (int colIndex = 0; colIndex < getTree().getColumnCount() && colIndex < controlableConfig.getColumnCount(); colIndex++) {
				if (controlableConfig.isColumnEditable(colIndex)) {
					createEditor(controlableConfig, item, entry, rowIndex, colIndex);
				}
			}
		}
	}

	/**
	 * Depth first, parent before its children; children of a collapsed item are skipped because
	 * they do not show.
	 */
	private static void collectShownItems(TreeItem[] items, List<TreeItem> result) {
		for (TreeItem item : items) {
			result.add(item);
			if (item.getExpanded()) {
				collectShownItems(item.getItems(), result);
			}
		}
	}

	private void createEditor(ControlableTableConfiguration<T> config, TreeItem item, T entry, int rowIndex, int colIndex) {
		// The TreeEditor is made before the control so the configuration is given it.
		TreeEditor editor = new TreeEditor(getTree());
		Control control = config.createEditorController(getTree(), editor, item, colIndex, entry);
		// A null control means the cell has no editor, so the unused TreeEditor is disposed at
		// once.
		if (control == null) {
			editor.dispose();
			return;
		}
		control.setData(entry);
		control.setEnabled(editorsEnabled && config.isEnabled());
		// The control's preferred size becomes the editor's minimum, and grabHorizontal stretches
		// it to the cell width.
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		editor.minimumWidth = size.x;
		editor.minimumHeight = size.y;
		editor.grabHorizontal = true;
		editor.setEditor(control, item, colIndex);
		// Called after setEditor so the configuration fills a control already placed in its cell,
		// with the row index counted in refreshEditors.
		config.refreshEditorController(entry, item, control, rowIndex, colIndex);
		editors.add(editor);
		// The controller is told last, once the control is set up, enabled and placed.
		if (controller != null) {
			controller.notifyEditorControllerCreated(control, entry, colIndex);
		}
	}

	private void disposeEditors() {
		for (TreeEditor editor : editors) {
			// The control is read before the editor is disposed, because disposing a TreeEditor
			// does not dispose its control; each control is disposed here instead.
			Control control = editor.getEditor();
			editor.dispose();
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
		}
		editors.clear();
	}
}
