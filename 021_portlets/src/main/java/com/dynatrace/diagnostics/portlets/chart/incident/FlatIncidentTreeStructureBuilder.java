/*
 * Builds a flat tree without a row level. For each source row that reports incidents, one new row
 * is made per incident record and attached straight to the root. The label "Flat" and a flat icon
 * identify the view.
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

public class FlatIncidentTreeStructureBuilder extends AbstractTreeStructureBuilder<IncidentTableRow> {

	@Override
	public void build(Collection<IncidentTableRow> all, Collection<IncidentTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<IncidentTableRow> treeNodeFactory) {
		for (IncidentTableRow row : all) {
			// Rows without incidents add nothing. Three rows holding 0, 2 and 1 incidents give the
			// root three children.
			if (row.hasIncidents()) {
				List<IncidentRecord> incidents = row.getIncidents();
				for (IncidentRecord incidentRecord : incidents) {
					IncidentTableRow incidentTableRow = new IncidentTableRow(incidentRecord);
					// Each incident row gets the configuration of the row it came from, because
					// that parent row has no node of its own in this view.
					incidentTableRow.setSourceConfig(row.getConfig());

					TreeNodeInterface incidentNode = treeNodeFactory.createNode(incidentTableRow);

					root.addChild(incidentNode);
				}
			}
		}
	}

	public int[] getColumnIndicesToHide() {
		return null;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("flat.gif");
	}

	@Override
	public String getLabel() {
		return "Flat";
	}

}
