package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionChangedListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeViewerInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Base class to manage selections in a table if the input of the table are also shown in a chart.
 * In this case selections in the chart also affects the selected rows in the table and vice versa.
 *
 * To use this handler generate it with a table instance and create an instance which tells which record in the table
 * belongs to a piece in the chart and connect the table via its addSelectionChangedListener method
 * and the chart via its selectionAware {@link SelectionAware#addSelectionListener(com.dynatrace.diagnostics.portlets.chart.core.SelectionChangedListener)}
 * to this instance.
 *
 * @param <T> the type class of the record in the table.
 */
public abstract class AbstractChartAndTableSelectionHandler<T> implements ISelectionChangedListener, SelectionChangedListener {

	private SelectionAware selectionAware = null;
	private Runnable chartUpdateRunner;
	private VirtualRendererInterface<T> table;
	// set instead of table when the records are shown in a tree
	private TreeComponentInterface<T> tree;

	/**
	 * Generates a new instance to bind a table to a chart selection.
	 * @param table the table which is binded to the chart.
	 * @param selectionAware the {@link SelectionAware} instance of the chart.
	 * @param chartUpdateRunner a runnable which contains logic to update the chart presentation on a selection change.
	 */
	public AbstractChartAndTableSelectionHandler(VirtualRendererInterface<T> table, SelectionAware selectionAware, Runnable chartUpdateRunner) {
		this.table = table;
		this.selectionAware = selectionAware;
		this.chartUpdateRunner = chartUpdateRunner;
	}

	/**
	 * Generates a new instance to bind a tree to a chart selection.
	 * @param tree the tree which is binded to the chart.
	 * @param selectionAware the {@link SelectionAware} instance of the chart.
	 * @param chartUpdateRunner a runnable which contains logic to update the chart presentation on a selection change.
	 */
	public AbstractChartAndTableSelectionHandler(TreeComponentInterface<T> tree, SelectionAware selectionAware, Runnable chartUpdateRunner) {
		this.tree = tree;
		this.selectionAware = selectionAware;
		this.chartUpdateRunner = chartUpdateRunner;
	}

	/**
	 * Should return the id which is represented by the given 'record'
	 * @param record the record of a row
	 * @return an id which tells which graph in the chart is represented by this 'record' or null if unknown.
	 */
	protected abstract UUID getUUIDForRecord(T record);

	/**
	 * @return the list of data shown in the table.
	 */
	protected abstract List<T> getData();

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The chart listener is removed while its selection is rebuilt, so the select calls don't
		// echo back into selectionChanged(UUID[]) and overwrite the table. The chart is redrawn
		// once, after all rows are applied.
		List<T> selectedItems = tree != null ? tree.getSelectedItems() : table.getSelectedItems();
		selectionAware.removeSelectionListener(this);
		selectionAware.clearSelection();
		for (T entry : selectedItems) {
			UUID id = getUUIDForRecord(entry);
			// Rows without a chart id are left out of the chart selection.
			if (id != null)
				selectionAware.select(id);
		}
		selectionAware.addSelectionListener(this);
		chartUpdateRunner.run();
	}

	@Override
	public void selectionChanged(UUID[] selectedSources) {
		// An empty chart selection clears the table, with the table listener removed so the chart
		// is not cleared again in turn.
		if (selectedSources.length == 0 && tree != null) {
			tree.removeSelectionChangedListener(this);
			tree.setEmptySelection();
			tree.addSelectionChangedListener(this);
			return;
		}
		if (selectedSources.length == 0) {
			table.removeSelectionChangedListener(this);
			table.setEmptySelection();
			table.addSelectionChangedListener(this);
			return;
		}
		List<UUID> selection = Arrays.asList(selectedSources);
		List<T> selectedEntries = new ArrayList<T>();
		// Each row is checked with List.contains, so the cost grows with rows times selected ids.
		List<T> inputData = getData();
		for (T entry: inputData) {
			UUID id = getUUIDForRecord(entry);
			if (selection.contains(id))
				selectedEntries.add(entry);
		}
		// If no row matches the chart ids, the table selection is left unchanged rather than
		// cleared.
		if (!selectedEntries.isEmpty() && tree != null) {
			tree.removeSelectionChangedListener(this);
			tree.setSelectedObjects(selectedEntries, true);
			tree.addSelectionChangedListener(this);
		} else if (!selectedEntries.isEmpty()) {
			table.removeSelectionChangedListener(this);

			if (table instanceof TreeNodeViewerInterface) {
				((TreeNodeViewerInterface)table).setSelectedObjects(selectedEntries, true);
			} else {
				table.setSelectedItems(selectedEntries);
			}
			table.addSelectionChangedListener(this);
		}
	}

}
