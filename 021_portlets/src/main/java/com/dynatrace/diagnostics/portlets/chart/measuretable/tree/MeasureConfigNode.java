/*
 * Tree node for a measure table row that keeps the row to report its parent configuration id.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;

import java.util.UUID;

public class MeasureConfigNode extends AbstractMeasureNode {

	private MeasureTableRow row;
	
	public MeasureConfigNode(MeasureTableRow data) {
		super(data);
		row = data;
	}
	
	public UUID getParentConfigurationId() {
		return row.getParentConfigurationId();
	}

}
