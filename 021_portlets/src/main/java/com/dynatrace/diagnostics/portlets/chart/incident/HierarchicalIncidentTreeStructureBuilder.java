/*
 * Builds a two-level tree. Each source row becomes a child of the root, and each of its incident
 * records is wrapped in a new row and nested under that row's node. Unlike the flat view, rows
 * without incidents still appear as childless nodes.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.List;

public class HierarchicalIncidentTreeStructureBuilder extends AbstractTreeStructureBuilder<IncidentTableRow> {

	@Override
	public void build(Collection<IncidentTableRow> all, Collection<IncidentTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<IncidentTableRow> treeNodeFactory) {
		for (IncidentTableRow row : all) {
			TreeNodeInterface ruleNode = treeNodeFactory.createNode(row);
			// The rule node is attached to the root before its incident children are added. For
			// rows holding 0 and 2 incidents, the root gets two children, and only the second of
			// them has two children of its own.
			root.addChild(ruleNode);
			if (row.hasIncidents()) {
				List<IncidentRecord> incidents = row.getIncidents();
				for (IncidentRecord incidentRecord : incidents) {
					IncidentTableRow incidentTableRow = new IncidentTableRow(incidentRecord);
					// Each incident row carries the configuration of the rule row it sits under.
					incidentTableRow.setSourceConfig(row.getConfig());

					TreeNodeInterface incidentNode = treeNodeFactory.createNode(incidentTableRow);

					ruleNode.addChild(incidentNode);
				}
			}
		}
	}

	public int[] getColumnIndicesToHide() {
		return null;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif");
	}

	@Override
	public String getLabel() {
		// IncidentChartDataModelConfig sets this label as the default view mode, so changing it
		// changes that default.
		return "Incidents Rule";
	}

}
