/*
 * Builds the flat view: under the root, one AGENT-type matrix row and tree node per distinct
 * agent-and-host string, each collecting every dynamic measure reported for that agent. Rows that
 * are not dynamic measures are skipped.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyProducer;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DMMByAgentStructureBuilder extends
		AbstractTreeStructureBuilder<MeasureTableRow> {
	public static final String LABEL = "Flat";

	/**
	 * Handed to every row the builder creates; required, hence the null check.
	 */
	private ColumnKeyProducer columnKeyProducer;

	public DMMByAgentStructureBuilder(final ColumnKeyProducer columnKeyProducer) {
		if (columnKeyProducer == null) {
			throw new IllegalArgumentException("'columnKeyProducer' is null.");
		}
		this.columnKeyProducer = columnKeyProducer;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder#build(java.util.Collection, java.util.Collection, com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface, com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory)
	 */
	@Override
	public void build(Collection<MeasureTableRow> all,
			Collection<MeasureTableRow> filtered, TreeNodeInterface root,
			TreeNodeFactory<MeasureTableRow> treeNodeFactory) {
		// Cleared first so a rebuild does not stack new nodes beside old ones.
		root.removeAllChildren();
		Map<String, DynamicMeasureMatrixRow> map = new HashMap<String, DynamicMeasureMatrixRow>();
		for (MeasureTableRow row : all) {
			if (row.isDynamicMeasure()) {
				// Nodes appear in first-seen order: rows A@h/M1, B@h/M2, A@h/M3 give two nodes,
				// A@h holding M1 and M3 and B@h holding M2.
				DynamicMeasureMatrixRow dmmRow = map.get(row.getAgentAndHost());
				if (dmmRow == null) {
					dmmRow = new DynamicMeasureMatrixRow(DynamicMeasureMatrixRow.EntryType.AGENT, columnKeyProducer);
					map.put(row.getAgentAndHost(), dmmRow);
					TreeNodeInterface agentNode = treeNodeFactory.createNode(dmmRow);
					dmmRow.setNode(agentNode);
					agentNode.setName(row.getAgentAndHost());
					root.addChild(agentNode);
				}
				// Runs for new and existing rows alike, so every dynamic measure of an agent lands
				// in the same row.
				dmmRow.add(
						row.getChartSourceConfiguration(), 
						row.getMeasureSource(), 
						row.getSeries()
				);
			}			
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder#getLabel()
	 */
	@Override
	public String getLabel() {
		return LABEL;
	}
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder#getImage()
	 */
	@Override
	public ImageReference getImage() {
		// Icon shown for the flat layout, next to the label above.
		return ImageManager.instance().getImageReference("flat.gif"); //$NON-NLS-1$
	}

}
