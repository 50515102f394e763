/*
 * Turns the matrix portlet's current rows into a report table. The data model's rows are built
 * into a virtual tree by a structure builder chosen from the table config's view mode. The data of
 * the tree's nodes is then collected in sub-path order and passed to ReportPartFactory with the
 * report's lines-per-table limit and the title Dynamic Measures.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix;

import com.dynatrace.diagnostics.portlets.chart.matrix.table.DMMTreeStructureBuilderFactory;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DynamicMeasureMatrixPortletReporter extends AbstractPortletReporter {

	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		final DynamicMeasureMatrixPortletDataProvider dp = (DynamicMeasureMatrixPortletDataProvider) portlet.getDataProvider();

		final DynamicMeasureMatrixTableConfig tableConfig =dp.getTableConfig();
		
		final TreeNodeFactory nodeFactory = new VirtualTreeNodeFactory();
		final TreeNodeInterface root = nodeFactory.createRoot();

		DMMTreeStructureBuilderFactory structureBuilderFactory = new DMMTreeStructureBuilderFactory(tableConfig);
		// The builder is picked by the view mode label; a label the factory does not match yields
		// null.
		TreeStructureBuilder<MeasureTableRow> structureBuilder = structureBuilderFactory.createByLabel(tableConfig.getViewMode());
		// Null from the label lookup falls back to grouping by agent group.
		if (structureBuilder == null) {
			structureBuilder = structureBuilderFactory.createByAgentGroupBuilder();
		}
		structureBuilder.build(dp.getDataModel().getRowData(), dp.getDataModel().getRowData(), root, nodeFactory);

		// The sub-path gives the tree's nodes as a flat sequence, which becomes the row order of
		// the report table.
		final List<TreeNodeInterface> subPath = root.getSubPath();

		final List<Object> list = new ArrayList<>(subPath.size());
		for (TreeNodeInterface treeNodeInterface : subPath) {
			final Object data = treeNodeInterface.getData();
			// Nodes without data are skipped, so the table holds only nodes that carry a value.
			if (data != null) {
				list.add(data);
			}
		}
		
		ReportConfig reportConfig = portlet.getConfig().getReportConfig();
		String tableName = "Dynamic Measures";
		// The report config's lines-per-table value is handed to the table factory together with
		// the table config and the flattened row list.
		return ReportPartFactory.createTable(tableConfig, list, reportConfig.getNrLinesPerTable(), tableName);
	}

	@Override
	public void report(PortletInterface portlet, File report, ReportType type) {
	
	}

	@Override
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
				
	}

	@Override
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
		
	}

}
