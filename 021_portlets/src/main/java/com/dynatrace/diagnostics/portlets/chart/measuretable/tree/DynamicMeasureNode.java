package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;

/**
 * Tree Node data for a measure which was dynamically added via MeasureTable.
 *
 */
public class DynamicMeasureNode extends AbstractMeasureNode {

	/**
	 * Adds nothing over the base class; data must be non-null, as there.
	 */
	public DynamicMeasureNode(MeasureTableRow data) {
		super(data);
	}
}
