/*
 * Groups incidents under two fixed top-level nodes, "Open Incidents" and "Closed Incidents", for
 * the "Incident State" view. build turns each incident of every row in all into its own row and
 * node. It files the node under the open group when the new row has a pending incident and under
 * the closed group otherwise. It also collects the incidents into that group's row. After filling,
 * each group is labelled with its child count. The filtered argument is not read.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.List;

public class IncidentStateTreeStructureBuilder extends AbstractTreeStructureBuilder<IncidentTableRow> {

	@Override
	public void build(Collection<IncidentTableRow> all,
			Collection<IncidentTableRow> filtered, TreeNodeInterface root,
			TreeNodeFactory<IncidentTableRow> treeNodeFactory) {

		// Group rows override getState to return ok, so group headers show ok severity whatever
		// their incidents are.
		IncidentTableRow openIncidentsData = new IncidentTableRow() {
			@Override
			public ThresholdState getState() {
				return ThresholdState.ok;
			}			
		};

		IncidentTableRow closedIncidentsData = new IncidentTableRow() {
			@Override
			public ThresholdState getState() {
				return ThresholdState.ok;
			}			
		};
		
		TreeNodeInterface openIncidentsNode = treeNodeFactory.createNode(openIncidentsData);
		TreeNodeInterface closedIncidentsNode = treeNodeFactory.createNode(closedIncidentsData);
		
		root.addChild(openIncidentsNode);
		root.addChild(closedIncidentsNode);
		
		// Rows without incidents contribute nothing; each incident of a row becomes a separate
		// single-incident row.
		for (final IncidentTableRow row : all) {
			if(row.hasIncidents()) {
				List<IncidentRecord> incidents = row.getIncidents();
				for (IncidentRecord incidentRecord : incidents) {
					final IncidentTableRow incidentTableRow = new IncidentTableRow(incidentRecord);
					// The new row takes its source config from the row it came from.
					incidentTableRow.setSourceConfig(row.getConfig());
					final TreeNodeInterface incidentNode = treeNodeFactory.createNode(incidentTableRow);
					// The pending check is made on the new single-incident row, not on the
					// original row.
					if(incidentTableRow.hasPendingIncident()) {
						openIncidentsNode.addChild(incidentNode);
						openIncidentsData.getIncidents().addAll(
								incidentTableRow.getIncidents());
					} else {
						closedIncidentsNode.addChild(incidentNode);
						closedIncidentsData.getIncidents().addAll(
								incidentTableRow.getIncidents());
					}
				}
			}
		}

		// Groups are named after the loop so the counts are final. For example, three open
		// incidents give "Open Incidents (3)", and an empty group gives "Closed Incidents (0)".
		setName("Open Incidents", openIncidentsNode);
		setName("Closed Incidents", closedIncidentsNode);
	}
	
	private void setName(String name, TreeNodeInterface node) {
		final IncidentTableRow row = (IncidentTableRow) node.getData();
		int childrenCount = node.getChildrenCount();
		final StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(" (");
		sb.append(childrenCount);
		sb.append(")");
		row.setName(sb.toString());
		// The identifier is the bare name without the count, so tree state keyed on it stays the
		// same when counts change.
		row.setIdentifier(name);
	}
	
	
	public int[] getColumnIndicesToHide() {
		return null;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("refresh_agents.gif");
	}

	@Override
	public String getLabel() {
		// The reporter matches this label against the table configuration's view mode to pick this
		// builder.
		return "Incident State";
	}
	
}
