package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * A table that shows records of type T by a table configuration: its widget, the selected
 * records and the selected rows as text.
 */
public interface VirtualRendererInterface<T> extends com.dynatrace.diagnostics.sdk.ui.components.TableComponentInterface<T> {

	Table getTable();

	Control getControl();

	void setLabelProvider(IBaseLabelProvider labelProvider);

	boolean isDisposed();

	boolean isVisible();

	boolean setFocus();

	ISelectionProvider getSelectionProvider();

	void addSelectionChangedListener(ISelectionChangedListener listener);

	void removeSelectionChangedListener(ISelectionChangedListener listener);

	int getSelectionCount();

	List<T> getSelectedItems();

	/** The first selected record; null if none is selected. */
	T getSelectedFirstItem();

	void setSelectedItems(List<T> items);

	/** Selects no row. */
	void setEmptySelection();

	/** Shows the given number of rows again; fetches the rows anew when asked to. */
	void setItemCount(int count, boolean refreshData);

	void updateTableConfiguration(TableConfiguration<T> config);

	/** The listener is told before and after the rows are sorted by a column. */
	void addSortNotificationListener(com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener);

	void removeSortNotificationListener(com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener listener);

	/** The listener is told of clicks on the column headers. */
	void addSelectionListenerToColumns(SelectionListener listener);

	/** The selected rows as text: the column headers, then one line per row, cells by tabs. */
	String getCopyData();
}
