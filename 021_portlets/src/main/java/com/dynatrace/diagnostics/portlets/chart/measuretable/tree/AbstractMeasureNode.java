/*
 * Wraps a measure table row as a tree node, exposing it both as untyped node data and as the typed
 * row.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;

/**
 * Generic Tree Node data for the MeasureTable.
 *
 */
public abstract class AbstractMeasureNode extends VirtualTreeNode<Object> {

	private MeasureTableRow data;

	public AbstractMeasureNode(MeasureTableRow data) {
		setName(data.getName());
		this.data = data;
	}

	@Override
	public Object getData() {
		return data;
	}

	public MeasureTableRow getRowData() {
		return data;
	}

	@Override
	public String getName() {
		// Reads the name from the row on each call, so later changes to the row's name show here
		// even after the constructor's setName.
		return data.getName();
	}
}
