package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import com.dynatrace.diagnostics.sdk.core.Customizeable;
import com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.ControlWrapperInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TableComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TableControlWrapper;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.utils.BytesFormatter;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table of records of type T, laid out by a {@link TableConfiguration}: one column per
 * configured column (hidden ones get width 0), cell texts formatted by the columns, images from
 * {@link com.dynatrace.diagnostics.sdk.ui.components.table.TableImage} values. Rows come either
 * from a {@link VirtualTableController} or from a content provider and {@link #setInput(Object)}.
 * A click on a header sorts by that column (again: the other direction).
 */
public class VirtualTableComponent<T> implements VirtualRendererInterface<T>, TableComponentInterface<T> {

	/** Formats for cell texts outside a column's own format. */
	public static final Formatter FORMAT_DECIMAL = new Formatter(TableColumnComponent.FORMAT_DECIMAL, false, "-"); //$NON-NLS-1$
	public static final Format FORMAT_INTEGER = TableColumnComponent.FORMAT_INTEGER;
	public static final BytesFormatter FORMAT_BYTES = new BytesFormatter("-"); //$NON-NLS-1$
	public static final Format FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
	public static final Format FORMAT_DATE_MS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$

	private final Composite parent;
	private final int style;

	private TableViewer tableViewer;
	private TableConfiguration<T> configuration;
	private VirtualTableController<T> controller;
	private IContentProvider contentProvider;
	private IBaseLabelProvider labelProvider;
	private Object sortModel;
	private TableItemManager itemManager;
	private boolean keysListening;
	private final List<SelectionListener> columnSelectionListeners = new ArrayList<SelectionListener>();

	public VirtualTableComponent(Composite parent, int style) {
		this.parent = parent;
		this.style = style;
	}

	/** A table whose rows come from the content provider and are shown by the label provider (null: the defaults). */
	public VirtualTableComponent(Composite parent, int style, IContentProvider contentProvider, IBaseLabelProvider labelProvider) {
		this(parent, style);
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
	}

	public void setVirtualTableController(VirtualTableController<T> controller) {
		this.controller = controller;
	}

	public VirtualTableController<T> getVirtualTableController() {
		return controller;
	}

	public void setContentProvider(IContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		if (tableViewer != null) {
			tableViewer.setContentProvider(contentProvider);
		}
	}

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		if (tableViewer != null) {
			tableViewer.setLabelProvider(labelProvider);
		}
	}

	/**
	 * Builds the table widget with the columns of the configuration.
	 */
	public Table createTable(TableConfiguration<T> config) {
		this.configuration = config;
		Table table = getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// the table fills the composite it is put in, unless its user gave it layout data
		if (table.getLayoutData() == null && parent.getLayout() instanceof GridLayout) {
			table.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		createColumns();
		tableViewer.setContentProvider(contentProvider != null ? contentProvider : ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(labelProvider != null ? labelProvider : new ConfigurationLabelProvider());
		if (controller != null) {
			tableViewer.setInput(controller.getData());
		}
		return table;
	}

	private void createColumns() {
		Table table = tableViewer.getTable();
		for (int i = 0; i < configuration.getColumnCount(); i++) {
			final int index = i;
			TableColumnComponent columnConfig = configuration.getColumnAt(i);
			TableColumn column = new TableColumn(table, columnConfig.getAlign().getSwtStyle());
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
			for (SelectionListener listener : columnSelectionListeners) {
				column.addSelectionListener(listener);
			}
		}
	}

	@Override
	public void addSelectionListenerToColumns(SelectionListener listener) {
		columnSelectionListeners.add(listener);
		if (tableViewer != null) {
			for (TableColumn column : tableViewer.getTable().getColumns()) {
				column.addSelectionListener(listener);
			}
		}
	}

	/** Sorts by the given column, or in the other direction when it is the sort column already. */
	public void sortByColumn(int columnIndex) {
		SortDirection direction = SortDirection.Up;
		if (configuration.getColumnIndexToSort() == columnIndex && configuration.getColumnSortDirection() == SortDirection.Up) {
			direction = SortDirection.Down;
		}
		sort(columnIndex, direction);
	}

	public void sort(int columnIndex, SortDirection direction) {
		configuration.setColumnIndexToSort(columnIndex);
		configuration.setColumnSortDirection(direction);
		Table table = tableViewer.getTable();
		table.setSortColumn(table.getColumn(columnIndex));
		table.setSortDirection(direction.getSwtDirection());
		for (SortNotificationListener listener : sortNotificationListeners) {
			listener.preSortEvent();
		}
		if (sortModel instanceof TableSortManager) {
			// the manager sorts the list the table shows in place
			tableViewer.setComparator(null);
			((TableSortManager<?>) sortModel).sortData();
			tableViewer.refresh();
		} else if (controller != null) {
			controller.sort();
			tableViewer.setInput(controller.getData());
		} else {
			tableViewer.setComparator(new ConfigurationComparator());
			tableViewer.refresh();
		}
		for (SortNotificationListener listener : sortNotificationListeners) {
			listener.postSortEvent();
		}
	}

	private final List<SortNotificationListener> sortNotificationListeners = new java.util.concurrent.CopyOnWriteArrayList<SortNotificationListener>();
	private Customizeable customizeListener;

	@Override
	public void addSortNotificationListener(SortNotificationListener listener) {
		sortNotificationListeners.add(listener);
	}

	@Override
	public void removeSortNotificationListener(SortNotificationListener listener) {
		sortNotificationListeners.remove(listener);
	}

	/** The one who customizes the table (e.g. its columns) when the user asks for it; null for none. */
	public void setCustomizeListener(Customizeable customizeListener) {
		this.customizeListener = customizeListener;
	}

	public Customizeable getCustomizeListener() {
		return customizeListener;
	}

	/**
	 * Makes the rows sortable by the headers even where a content provider sorts them itself; the
	 * given sorter is kept for the content provider.
	 */
	public void enableSorting(Object sorter) {
		this.sortModel = sorter;
		if (sorter instanceof TableSortManager) {
			((TableSortManager<?>) sorter).addSortListener(new Runnable() {
				@Override
				public void run() {
					showSortOfConfiguration();
				}
			});
		}
	}

	/** Shows the sort column and direction of the configuration in the header and the rows in their order. */
	private void showSortOfConfiguration() {
		if (tableViewer == null || tableViewer.getTable().isDisposed()) {
			return;
		}
		Table table = tableViewer.getTable();
		int column = configuration.getColumnIndexToSort();
		if (column >= 0 && column < table.getColumnCount()) {
			table.setSortColumn(table.getColumn(column));
			SortDirection direction = configuration.getColumnSortDirection();
			table.setSortDirection(direction == null ? SWT.NONE : direction.getSwtDirection());
		}
		tableViewer.setComparator(null);
		tableViewer.refresh();
	}

	/** Lets the listener draw over the cells after SWT drew them. */
	public void addCellPaintListener(com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener<?> listener) {
		getTable().addListener(SWT.PaintItem, listener);
		getTable().redraw();
	}

	public void removeCellPaintListener(com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener<?> listener) {
		getTable().removeListener(SWT.PaintItem, listener);
	}

	public Object getSortModel() {
		return sortModel;
	}

	public void setInput(Object input) {
		tableViewer.setInput(input);
	}

	/**
	 * Shows the rows of the controller again.
	 */
	public void setItemCount(int count, boolean refreshData) {
		if (controller != null) {
			if (refreshData) {
				controller.refresh();
			}
			tableViewer.setInput(controller.getData());
		} else if (contentProvider != null) {
			// the content provider gives the rows (read from the data model, whatever the input)
			tableViewer.setInput(Integer.valueOf(count));
		} else if (tableViewer.getContentProvider() != null) {
			tableViewer.refresh();
		} else {
			tableViewer.getTable().setItemCount(count);
		}
	}

	@Override
	public ControlWrapperInterface<?, ?> getControlWrapper() {
		return new TableControlWrapper(getTable());
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getTypedDataObject(Object data) {
		return (T) data;
	}

	/** Shows the rows of the controller again, fetched anew (the model holds count rows now). */
	public void setItemCount(int count) {
		setItemCount(count, true);
	}

	/**
	 * Selects the next row whose shown text holds the text (case-insensitive), from the selected
	 * row on, or after (or before, not forward) it if next is set; wraps around at the end.
	 *
	 * @return whether a row was found
	 */
	public boolean find(String text, boolean forward, boolean next) {
		Table table = tableViewer.getTable();
		int count = table.getItemCount();
		if (text == null || count == 0 || configuration == null) {
			return false;
		}
		String lower = text.toLowerCase();
		int selected = table.getSelectionIndex();
		int start = selected < 0 ? (forward ? 0 : count - 1) : (next ? selected + (forward ? 1 : -1) : selected);
		for (int n = 0; n < count; n++) {
			int i = ((forward ? start + n : start - n) % count + count) % count;
			Object data = table.getItem(i).getData();
			if (data == null) {
				continue;
			}
			for (String label : configuration.getLabelsOfVisibleColumnsUntyped(data)) {
				if (label != null && label.toLowerCase().contains(lower)) {
					table.setSelection(i);
					tableViewer.setSelection(tableViewer.getSelection(), true);
					return true;
				}
			}
		}
		return false;
	}

	/** The index of the column in the table, -1 for <code>null</code> or a column of another table. */
	public int getColumnIndex(TableColumn column) {
		return column == null ? -1 : tableViewer.getTable().indexOf(column);
	}

	public void refresh() {
		if (controller != null) {
			controller.refresh();
			tableViewer.setInput(controller.getData());
		} else {
			tableViewer.refresh();
		}
	}

	/** Lays the columns out by the configuration again. */
	public void updateTableConfiguration(TableConfiguration<T> config) {
		this.configuration = config;
		Table table = tableViewer.getTable();
		table.setRedraw(false);
		try {
			for (TableColumn column : table.getColumns()) {
				column.dispose();
			}
			createColumns();
			tableViewer.refresh();
		} finally {
			table.setRedraw(true);
		}
	}

	public TableConfiguration<T> getConfiguration() {
		return configuration;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/** The table widget; made on first use, so it may be laid out before {@link #createTable}. */
	public Table getTable() {
		if (tableViewer == null) {
			tableViewer = new TableViewer(parent, style);
		}
		return tableViewer.getTable();
	}

	public Control getControl() {
		return tableViewer.getControl();
	}

	public boolean isDisposed() {
		return tableViewer == null || tableViewer.getTable().isDisposed();
	}

	/** Whether the table has the keyboard focus. */
	public boolean hasFocus() {
		return tableViewer.getTable().isFocusControl();
	}

	public int getSelectionCount() {
		return tableViewer.getTable().getSelectionCount();
	}

	public IStructuredSelection getSelection() {
		return tableViewer.getStructuredSelection();
	}

	@SuppressWarnings("unchecked")
	public List<T> getSelectedItems() {
		return new ArrayList<T>(getSelection().toList());
	}

	@SuppressWarnings("unchecked")
	public T getSelectedFirstItem() {
		return (T) getSelection().getFirstElement();
	}

	public void setSelectedItems(List<T> items) {
		tableViewer.setSelection(new StructuredSelection(items), true);
	}

	public void setSelectedItems(T[] items) {
		setSelectedItems(java.util.Arrays.asList(items));
	}

	public void setSelection(List<T> items) {
		setSelectedItems(items);
	}

	public void setSelectedItem(T item) {
		tableViewer.setSelection(item == null ? StructuredSelection.EMPTY : new StructuredSelection(item), true);
	}

	@Override
	public void setEmptySelection() {
		deselectAllItems();
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return tableViewer;
	}

	@Override
	public boolean isVisible() {
		return !isDisposed() && tableViewer.getTable().isVisible();
	}

	@Override
	public String getCopyData() {
		Table table = tableViewer.getTable();
		StringBuilder builder = new StringBuilder();
		List<Integer> columns = new ArrayList<Integer>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (configuration == null || i >= configuration.getColumnCount() || !configuration.getColumnAt(i).isHidden()) {
				columns.add(i);
			}
		}
		appendLine(builder, columns, i -> table.getColumn(i).getText());
		for (TableItem item : table.getSelection()) {
			appendLine(builder, columns, i -> item.getText(i));
		}
		return builder.toString();
	}

	private static void appendLine(StringBuilder builder, List<Integer> columns, IntFunction<String> cell) {
		for (int j = 0; j < columns.size(); j++) {
			if (j > 0) {
				builder.append('\t');
			}
			builder.append(cell.apply(columns.get(j)));
		}
		builder.append('\n');
	}

	public void setSelection(T item) {
		setSelectedItem(item);
	}

	/** Adds the manager's actions to the context menu and its keys to the table. */
	public void setItemManager(TableItemManager itemManager) {
		setItemManager(itemManager, new MenuManager());
	}

	/**
	 * Adds the manager's actions after the entries of the given context menu, and its keys to the
	 * table.
	 */
	public void setItemManager(final TableItemManager itemManager, MenuManager baseMenuManager) {
		this.itemManager = itemManager;
		itemManager.createActions();
		Table table = getTable();
		tableViewer.addSelectionChangedListener(itemManager);
		final IContributionItem[] baseItems = baseMenuManager.getItems();
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				for (IContributionItem item : baseItems) {
					manager.add(item);
				}
				itemManager.notifyMenuAboutToShow();
				for (IContributionItem item : itemManager.getContextMenuEntries().getItems()) {
					manager.add(item);
				}
			}
		});
		table.setMenu(menuManager.createContextMenu(table));
		if (!keysListening) {
			keysListening = true;
			table.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					if (VirtualTableComponent.this.itemManager != null) {
						IAction action = VirtualTableComponent.this.itemManager.getActionForKeyCode(event);
						if (action != null && action.isEnabled()) {
							action.run();
						}
					}
				}
			});
		}
	}

	/** A new context menu of the table, for the caller to fill. */
	public MenuManager createContextMenu() {
		MenuManager menuManager = new MenuManager();
		Table table = getTable();
		table.setMenu(menuManager.createContextMenu(table));
		return menuManager;
	}

	public void deselectAllItems() {
		tableViewer.setSelection(StructuredSelection.EMPTY);
	}

	public void selectAllItems() {
		tableViewer.getTable().selectAll();
	}

	public void setEnabled(boolean enabled) {
		tableViewer.getTable().setEnabled(enabled);
		if (itemManager != null) {
			itemManager.setEnabled(enabled);
		}
	}

	public boolean setFocus() {
		return tableViewer.getTable().setFocus();
	}

	public void setLayoutData(Object layoutData) {
		tableViewer.getTable().setLayoutData(layoutData);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		tableViewer.addSelectionChangedListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		tableViewer.removeSelectionChangedListener(listener);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		tableViewer.addDoubleClickListener(listener);
	}

	public int getItemCount() {
		return tableViewer.getTable().getItemCount();
	}

	/** Texts and images of the cells as the configuration gives them. */
	private class ConfigurationLabelProvider extends LabelProvider implements ITableLabelProvider {

		private final ImageManager imageManager = ImageManager.instance().createLocalManager(parent);

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			Image image = controller == null ? null : controller.getColumnImage(element, columnIndex);
			if (image == null) {
				image = configuration.getColumnImage(element, columnIndex);
			}
			if (image != null) {
				return image;
			}
			ImageReference ref = configuration.getImageReferenceForColumnUntyped(element, columnIndex);
			return ref == null ? null : imageManager.createImage(ref);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String text = controller == null ? null : controller.getColumnText(element, columnIndex);
			return text != null ? text : configuration.getTextForColumnUntyped(element, columnIndex);
		}
	}

	private class ConfigurationComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int c = configuration.compareUntyped(e1, e2, configuration.getColumnIndexToSort());
			return configuration.getColumnSortDirection() == SortDirection.Down ? -c : c;
		}
	}
}
