/*
 * Builds a one-level incident tree: each row in the complete collection becomes a direct child of
 * the root, and the filtered collection is ignored. The view is offered under the label "Severity"
 * with an incident icon.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

public class ConfigurationIncidentTreeStructureBuilder extends AbstractTreeStructureBuilder<IncidentTableRow> {

	@Override
	public void build(Collection<IncidentTableRow> all, Collection<IncidentTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<IncidentTableRow> treeNodeFactory) {
		// Rows are added in the collection's iteration order, and an empty collection leaves the
		// root with no children.
		for (IncidentTableRow row : all) {
			root.addChild(treeNodeFactory.createNode(row));
		}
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
