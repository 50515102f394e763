/*
 * Builds a tree that groups incidents by severity: three group nodes (severe, warning,
 * information) under the root, each with one child node per incident record of that severity taken
 * from every rule row in all. The group rows are blank IncidentTableRows whose getState is
 * overridden, so their severity icon shows the group's level. Their incident lists collect the
 * grouped records. Once every record is placed, each group's name is set to its label followed by
 * its number of children.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.List;

public class SeverityIncidentTreeStructureBuilder extends AbstractTreeStructureBuilder<IncidentTableRow> {

	@Override
	public void build(Collection<IncidentTableRow> all, Collection<IncidentTableRow> filtered, TreeNodeInterface root,
			TreeNodeFactory<IncidentTableRow> treeNodeFactory) {

		// Anonymous subclasses fix each group's threshold state, because a blank row would
		// otherwise report the ok state.
		IncidentTableRow severeData = new IncidentTableRow() {

			@Override
			public ThresholdState getState() {
				return ThresholdState.severe;
			}

		};
		IncidentTableRow warningData = new IncidentTableRow() {

			@Override
			public ThresholdState getState() {
				return ThresholdState.warning;
			}

		};

		IncidentTableRow infoData = new IncidentTableRow() {

			@Override
			public ThresholdState getState() {
				return ThresholdState.informational;
			}

		};

		TreeNodeInterface severeNode = treeNodeFactory.createNode(severeData);
		TreeNodeInterface warningNode = treeNodeFactory.createNode(warningData);
		TreeNodeInterface infoNode = treeNodeFactory.createNode(infoData);

		// The three groups are always added in this order, even when a group ends up empty.
		root.addChild(severeNode);
		root.addChild(warningNode);
		root.addChild(infoNode);

		for (final IncidentTableRow row : all) {
			if (!row.hasIncidents()) {
				continue;
			}

			List<IncidentRecord> incidents = row.getIncidents();
			for (IncidentRecord incidentRecord : incidents) {
				// Each record gets a new record row that carries the parent rule's config, so the
				// label provider can choose the overlay from the rule's chart source.
				IncidentTableRow incidentTableRow = new IncidentTableRow(incidentRecord);
				incidentTableRow.setSourceConfig(row.getConfig());
				TreeNodeInterface incidentNode = treeNodeFactory.createNode(incidentTableRow);

				Severity severity = incidentRecord.getSeverity();

				switch (severity) {
				case informational:
					// Adding through getIncidents() reaches the backing list, because group rows
					// are never filtered here.
					infoData.getIncidents().add(incidentRecord);
					infoNode.addChild(incidentNode);
					break;
				case warning:
					warningData.getIncidents().add(incidentRecord);
					warningNode.addChild(incidentNode);
					break;
				case severe:
					severeData.getIncidents().add(incidentRecord);
					severeNode.addChild(incidentNode);
					break;
				// Records with any severity other than the three listed get no node in the tree.
				default:
					break;
				}
			}
		}

		// Names are set after the loop so that the counts are final; for example, two warning
		// records give the name "Warning (2)" and the identifier "Warning".
		setName("Severe", severeNode);
		setName("Warning", warningNode);
		setName("Information", infoNode);
	}

	/**
	 * The count covers direct children only, which here is one per incident record in the group.
	 */
	private void setName(String name, TreeNodeInterface node) {
		IncidentTableRow row = (IncidentTableRow) node.getData();
		int childrenCount = node.getChildrenCount(); // only direct children
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(" ");
		sb.append("(");
		sb.append(childrenCount);
		sb.append(")");
		row.setName(sb.toString());
		row.setIdentifier(name);
	}

	public int[] getColumnIndicesToHide() {
		return null;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("incident.png");
	}

	@Override
	public String getLabel() {
		return "Severity";
	}

}
