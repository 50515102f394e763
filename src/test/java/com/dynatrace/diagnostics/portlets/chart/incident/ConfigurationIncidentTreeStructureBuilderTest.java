/*
 * Feeds two empty IncidentTableRow objects to ConfigurationIncidentTreeStructureBuilder, with a
 * root made by DefaultTreeNodeFactory. It checks that both rows become direct children of the root
 * and that the first child holds the first row.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationIncidentTreeStructureBuilderTest {

	@Test
	void eachRowIsShownUnderTheRoot() {
		List<IncidentTableRow> rows = Arrays.asList(new IncidentTableRow(), new IncidentTableRow());
		TreeNodeFactory<IncidentTableRow> factory = new DefaultTreeNodeFactory<IncidentTableRow>();
		TreeNodeInterface root = factory.createRoot();

		// The same list is passed as both row arguments.
		new ConfigurationIncidentTreeStructureBuilder().build(rows, rows, root, factory);

		assertEquals(2, root.getChildrenCount());
		// Only the first child's data is checked, by equality with the first row.
		assertEquals(rows.get(0), root.getChild(0).getData());
	}
}
