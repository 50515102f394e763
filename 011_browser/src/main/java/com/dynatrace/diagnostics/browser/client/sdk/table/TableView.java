/*
 * Wraps a virtual SWT table fed by a TableModel, together with a search box whose text either
 * jumps to matching rows or, after a short delay, sets the model's text filter. The constructor
 * builds a controller that reads the model's filtered data and passes it to the table component,
 * which is created inside the search box factory. It also subscribes to the model, so each model
 * change calls refresh. Refresh keeps the selected items, re-sorts through the controller, resets
 * the virtual row count to the filtered size and restores the selection. Sorting, selection and
 * tooltip calls mostly pass through to the component, the controller or the configuration.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.browser.client.sdk.SearchBox;
import com.dynatrace.diagnostics.browser.client.sdk.SearchTarget;
import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponentFactory;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponents;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableView<T> {

	private final TableModel<T> model;
	private final TableConfigurationEx<T> config;
	private final VirtualTableComponent<T> component;
	private final TableControllerEx<T> controller;
	private final SearchableComponent<VirtualTableComponent<T>> searchableTable;
	private final Table table;
	/**
	 * Null until setSummaryTooltipProvider is called, and createDetailsContent needs it set.
	 */
	private SummaryDetailsProvider<T> detailsProvider;

	public TableView(Composite parent, int style, TableConfigurationEx<T> config) {
		this(parent, style, config, new TableModel<T>(config));
	}

	public TableView(Composite parent, int style, TableConfigurationEx<T> config, TableModel<T> model) {
		this.config = config;
		this.model = model;

		// The controller must exist before createTableSearchable runs, because the table factory
		// attaches it to the new component.
		this.controller = new TableControllerEx<T>(config, model);
		this.searchableTable = createTableSearchable(parent, style, config, controller, model.getTextFilter());
		// The component is created inside the factory callback during createTableSearchable and is
		// only read back from the wrapper here.
		this.component = searchableTable.getComponent();

		this.table = component.getTable();

		// Every model change, including text filter changes from the search box, reaches the table
		// through refresh, so callers do not need to refresh after changing the model.
		model.addChangeListener(new TableModelChangeListener<T>() {

			@Override
			public void modelChanged(TableModel<T> model) {
				refresh();
			}
		});
	}

	public TableModel<T> getModel() {
		return model;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		component.addSelectionChangedListener(listener);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		component.addDoubleClickListener(listener);
	}

	public void refresh() {
		// The selection is read before sorting and resizing so the same objects can be reselected
		// after their rows move.
		List<T> selection = component.getSelectedItems();
		controller.sort();
		// The virtual table shows exactly as many rows as the filtered list holds, and those rows
		// come from the controller's getModelData.
		component.setItemCount(model.getFilteredData().size());
		component.setSelection(selection);
	}

	public void showFilterConfigDialog() {
		TableCustomFilterDialog<T> dialog = new TableCustomFilterDialog<T>(component, model.getCustomFilter());
		dialog.open();
	}

	public boolean hasTableFilterRules() {
		return model.hasTableFilterRules();
	}

	public List<T> getSelection() {
		return component.getSelectedItems();
	}

	public int getSelectionCount() {
		return table.getSelectionCount();
	}

	public void deselectAllItems() {
		component.deselectAllItems();
	}

	/**
	 * Walks the rows in order and compares row data by identity (==), not equals. On the first
	 * match it clears the selection, scrolls to the row and selects its index. If no row holds t,
	 * the selection is left unchanged.
	 */
	public void highlight(T t) {
		int i = 0;
		for (TableItem item : table.getItems()) {
			if (item.getData() == t) {
				table.deselectAll();
				table.showItem(item);
				table.select(i);
				break;
			}

			i++;
		}
	}

	public void addColumnPaintListener(final int columnIndex, final TableColumnPaintListener<T> listener) {

		// The listener fires for every painted cell. Only cells in columnIndex are passed on,
		// using the column's current width and the event's height.
		table.addListener(SWT.PaintItem, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (event.index == columnIndex) {
					Item item = (Item) event.item;
					@SuppressWarnings("unchecked")
					T data = (T) item.getData();
					listener.paintColumn(data, event.gc, event.x, event.y, table.getColumn(columnIndex).getWidth(), event.height);
				}
			}
		});
	}

	public Table getTable() {
		return table;
	}

	public void setSummaryTooltipProvider(SummaryDetailsProvider<T> detailsProvider) {
		// An empty array means no column is excluded from the tooltip.
		setSummaryTooltipProvider(detailsProvider, new int[]{});
	}

	public void setSummaryTooltipProvider(SummaryDetailsProvider<T> detailsProvider, int[] ignoreColumns) {
		// Stored so that createDetailsContent uses the same provider as the tooltip.
		this.detailsProvider = detailsProvider;

		SummaryTooltip.setTooltip(component, config, detailsProvider, ignoreColumns);
	}

	public void createDetailsContent(T data) {
		// Throws NullPointerException if setSummaryTooltipProvider was never called.
		detailsProvider.createDetailsContent(table, data, config);
	}

	public SearchableComponent<VirtualTableComponent<T>> getSearchableTable() {
		return searchableTable;
	}

	public Control getControl() {
		return searchableTable.getControl();
	}

	private SearchableComponent<VirtualTableComponent<T>> createTableSearchable(Composite parent, final int style, final TableConfiguration<T> config, final VirtualTableController<T> controller,
			final TableTextFilter<T> textFilter) {

		// A one-element array lets the anonymous factory pass the created component back out. The
		// final return reads slot 0, so it relies on the factory having run during
		// createSearchableComponent.
		final VirtualTableComponent[] tableComponent = new VirtualTableComponent[1];
		SearchBox searchBox = UiComponents.createSearchableComponent(new UiComponentFactory<Control>() {

			@Override
			public Table create(Composite parent) {
				// Clears the SWT.BORDER bit from the caller's style before the table is created.
				tableComponent[0] = new VirtualTableComponent(parent, style & ~SWT.BORDER);
				tableComponent[0].createTable(config);
				tableComponent[0].setVirtualTableController(controller);
				return tableComponent[0].getTable();
			}
		}, new SearchTarget(true) {

			// Holds the latest search text, which the delayed filter task reads when it finally
			// runs.
			private String text;
			private final Runnable applyFilterTask = new Runnable() {

				public void run() {
					// Null or empty text clears the filter instead of setting an empty one.
					if (text != null && !"".equals(text)) { //$NON-NLS-1$
						textFilter.set(text);
					} else {
						textFilter.clear();
					}
				}
			};


			@Override
			public boolean find(String text) {
				this.text = text;
				// Records the text and searches. It differs from findNext only in its last
				// argument.
				return tableComponent[0].find(text, true, false);
			}

			@Override
			public void filter(String text) {
				this.text = text;

				/*
				 * When filtering, we take care not to stress the filter and thus introduce a delay
				 */
				Display display = Display.getCurrent();
				// A negative delay cancels any pending run of the same Runnable, and the next call
				// schedules a new one. If "a", "ab", "abc" are typed quickly, the filter is
				// applied only once, with "abc", 200 ms after the last key. Display.getCurrent()
				// is null off the UI thread, so this must run on it.
				display.timerExec(-1, applyFilterTask);
				display.timerExec(200, applyFilterTask);
			}

			@Override
			public boolean findNext(String text) {
				return tableComponent[0].find(text, true, true);
			}

			@Override
			public boolean findPrevious(String text) {
				return tableComponent[0].find(text, false, true);
			}
		}, parent);

		return new SearchableComponent<VirtualTableComponent<T>>(tableComponent[0], searchBox);
	}

	/**
	 * Controller whose rows are the model's filtered data, so sorting and row lookup follow the
	 * current filters.
	 */
	private static class TableControllerEx<T> extends VirtualTableController<T> {

		private final TableModel<T> model;

		TableControllerEx(TableConfigurationEx<T> config, TableModel<T> model) {
			super(config);
			this.model = model;
		}

		@Override
		public List<T> getModelData() {
			// Returns a fresh empty list when no model is present.
			return model == null ? new ArrayList<T>() : model.getFilteredData();
		}

	}

	public TableConfigurationEx<T> getConfiguration() {
		return config;
	}

	public void setSelection(T selection) {
		component.setSelectedItem(selection);
	}

	public void sort(int columnIndex, TableColumnComponent.SortDirection direction) {
		// Stores the column and direction in the configuration first, so it matches the sort the
		// controller then performs.
		config.setTableSorting(columnIndex, direction);
		controller.sort(columnIndex, direction);
	}

	public void setSelectedItems(T[] items) {
		component.setSelectedItems(items);
	}

	public void setSelection(List<T> selection) {
		component.setSelection(selection);
	}

	public void reloadConfig() {
		component.updateTableConfiguration(config);
	}

	public int getSortIndex() {
		// Translates the table's sort column widget into a column index through the component.
		return component.getColumnIndex(table.getSortColumn());
	}

	public TableColumnComponent.SortDirection getSortDirection() {
		// Maps SWT.UP and SWT.DOWN to the matching direction. Any other value, such as no sort,
		// returns null.
		int d = table.getSortDirection();
		if (d == SWT.UP) {
			return TableColumnComponent.SortDirection.Up;
		} else if (d == SWT.DOWN) {
			return TableColumnComponent.SortDirection.Down;
		}
		return null;
	}
}
