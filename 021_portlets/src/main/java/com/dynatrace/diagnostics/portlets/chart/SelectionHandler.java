/*
 * Keeps the selection of a measure table and a SelectionAware source of configuration UUIDs in
 * step, in both directions. Before each side pushes a selection to the other, it removes itself as
 * a listener on that side and adds itself back afterwards, so the change does not echo back as a
 * new event. A table change also runs the chart update runnable.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionChangedListener;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This class is responsible for synchronizing the
 * {@link SelectionAware} selection with the
 * {@link TreeComponentInterface} selection.
 */
public class SelectionHandler implements ISelectionChangedListener, SelectionChangedListener {

    /**
     * The source of the selection.
     */
    private SelectionAware selectionAware = null;

    /**
     * The table, where the selection is forwarded to.
     */
    private TreeComponentInterface<MeasureTableRow> measureTable = null;

    /**
     * Tree that is walked to find the rows matching a UUID selection.
     */
    private TreeNodeInterface measureTree;

    /**
     * Run after each table-driven selection change to redraw the chart.
     */
    private Runnable chartUpdateRunner;

    /**
     * Default constructor.
     * 
     * @param measureTable
     *            The table that must be updated when the
     *            {@link SelectionAware} selection changes.
     */
    public SelectionHandler(TreeComponentInterface<MeasureTableRow> measureTable, Runnable chartUpdateRunner, TreeNodeInterface measureTree, SelectionAware selectionAware) {
        this.measureTable = measureTable;
        this.selectionAware = selectionAware;
        this.measureTree = measureTree;
        this.chartUpdateRunner = chartUpdateRunner;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent selectionchangedevent) {
        /* update selected sources */
        Collection<MeasureTableRow> selectedObjects = measureTable.getSelectedObjects();
        // Detaching first keeps the select calls below from firing the UUID listener, which would
        // write back into the table.
        selectionAware.removeSelectionListener(this);
        // The source is rebuilt from scratch, so an empty table selection clears it completely.
        selectionAware.clearSelection();
        for (MeasureTableRow row : selectedObjects) {
            selectionAware.select(row.getParentConfigurationId());
        }
        // Re-attached before the chart update, so later source changes reach the table again.
        selectionAware.addSelectionListener(this);
        /* update chart */
        chartUpdateRunner.run();
    }

    @Override
    public void selectionChanged(UUID[] selectedSources) {
        // An empty source selection empties the table selection, again with this listener
        // detached.
        if (selectedSources.length == 0) {

            measureTable.getSelectionProvider().removeSelectionChangedListener(this);
            measureTable.setEmptySelection();
            measureTable.getSelectionProvider().addSelectionChangedListener(this);
        }
        else {

            /*
             * iterate the model and select every row whose parent
             * configuration is one of the selected sources
             */
            List<TreeNodeInterface> selectedNodes = new ArrayList<>();
            // Wrapping as a list gives contains() for the per-node membership check.
            List<UUID> selection = Arrays.asList(selectedSources);
            // Every node of the tree is visited; only nodes holding a MeasureTableRow whose parent
            // configuration id is selected are collected.
            for (TreeNodeInterface node : measureTree) {
                Object data = node.getData();
                if (data instanceof MeasureTableRow) {
                    // cast to row
                    if (selection.contains(((MeasureTableRow) data).getParentConfigurationId())) {
                        selectedNodes.add(node);
                    }
                }
            }

            // If no row matches, the table keeps its current selection rather than being cleared.
            if (!selectedNodes.isEmpty()) {

                measureTable.getSelectionProvider().removeSelectionChangedListener(this);
                // Nodes are revealed before they are selected, so selected rows inside collapsed
                // branches become visible.
                measureTable.reveal(selectedNodes);
                measureTable.getSelectionProvider().setSelection(new StructuredSelection(selectedNodes));
                measureTable.getSelectionProvider().addSelectionChangedListener(this);
            }
        }
    }
}
