/*
 * Turns the PurePath portlet into report output. createPortletReportComponent builds a one-column
 * grid with seven slots and fills only the slots for the sections the portlet config currently
 * shows: the path table, the hot spots, and the details with the tree, API chart and contributors
 * table. The XML content and its schema cover only the main path table, and both use the same
 * PurePathTableConfig, so the column layout of the data matches the schema.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportSchemaResult;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.reporting.PortletXMLReportPartFactory;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletReporter;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Portlet reporter for the PurePath portlet.
 */
public class PurePathPortletReporter extends AnalyticsPortletReporter {

	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {

		PurePathPortletConfig config = (PurePathPortletConfig)portlet.getConfig();
		PurePathDataModelConfig modelConfig = config.getDataModelConfig();
		ReportConfig reportConfig = config.getReportConfig();
		// The line limit from the report config caps the path table, the tree table and the
		// contributors table alike; the level limit applies only to the tree.
		int linesPerTable = reportConfig.getNrLinesPerTable();
		int levelsPerTree = reportConfig.getNrLevelsPerTree();

        PurePathDataProvider dataProvider = (PurePathDataProvider) portlet.getDataProvider();
        TableConfiguration<PathInfo> purePathTableConfig = modelConfig.getPurePathTableConfig();
        TableConfiguration<NodeInfo> pureTreeTableConfig = modelConfig.getPureTreeTableConfig();
		
        PureNodeDataModel pureNodeDataModel = dataProvider.getPureNodeDataModel();
        TreeNodeInterface rootNode = pureNodeDataModel.getRootNode();

        PurePathDataModel dataModel = dataProvider.getDataModel();
        List<PathInfo> data = dataModel.getData();
        
        String tableName = "PurePaths";
		// The path table and the tree are both built here, before any visibility check, so they
		// are created even when their section is left out of the grid.
		ReportLayoutComponentInterface table = ReportPartFactory.createTable(purePathTableConfig, data, linesPerTable, tableName);
		String treeName = "PurePath";
		ReportLayoutComponentInterface tree = ReportPartFactory.createTreeTable(pureTreeTableConfig, rootNode, levelsPerTree, linesPerTable, treeName);
		
		// Slots are fixed: 1 path table, 2 spacer, 3 hot spots, 4 spacer, 5 tree, 6 API chart, 7
		// contributors. A hidden section leaves its slots empty rather than shifting later items
		// up.
		ReportGridComponent grid = new ReportGridComponent(1, 7);
		
		if (config.isShowingPurePaths()) {
			grid.setItem(table, 1, 1, ReportAlign.left);
			grid.setItem(new ReportSpacerComponent(1, ReportUnit.cm), 1, 2, ReportAlign.left);
		}
		// Hot spots are added only when the panel is shown and the report config prints images.
		// For example, with hot spots visible but printImages false, slots 3 and 4 stay empty.
		if (config.isShowingHotSpots() && config.getReportConfig().isPrintImages()) {
			ReportLayoutComponentInterface hotSpots = new HotSpotReporter().createReport(portlet);
			grid.setItem(hotSpots, 1, 3, ReportAlign.center);
			grid.setItem(new ReportSpacerComponent(1, ReportUnit.cm), 1, 4, ReportAlign.left);
		}
		if (config.isShowingDetails()) {
			grid.setItem(tree, 1, 5, ReportAlign.left);
	    	grid.setItem(APIChartReporter.createReport(portlet), 1, 6, ReportAlign.center);
	    	// Reads the node data model from the provider again; it is the same provider used for
	    	// the tree root above.
	    	ReportLayoutComponentInterface contributorsTable = ReportPartFactory.createTable(modelConfig.getPureNodeTableConfig(), dataProvider.getPureNodeDataModel().getData(), linesPerTable, "Contributors");
	    	grid.setItem(contributorsTable, 1, 7, ReportAlign.left);
		}
		
		return grid;
	}

	@Override
	public void report(PortletInterface portlet, File report, ReportType type) {
	}

	@Override
	protected void createXMLReportContent(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {

		PurePathPortletConfig config = (PurePathPortletConfig)portlet.getConfig();
		PurePathDataModelConfig modelConfig = config.getDataModelConfig();
		ReportConfig reportConfig = config.getReportConfig();
		PurePathDataProvider dataProvider = (PurePathDataProvider) portlet.getDataProvider();
        PurePathTableConfig purePathTableConfig = modelConfig.getPurePathTableConfig();
        PurePathDataModel dataModel = dataProvider.getDataModel();
        List<PathInfo> data = dataModel.getData();

		// This is true only when parameters is non-null, contains the layout key and maps it to
		// true; a null parameters map yields false.
		boolean includeLayout = parameters != null && parameters.containsKey(XMLReportResult.PARAMETER_INCLUDE_LAYOUT)
								&& (Boolean)parameters.get(XMLReportResult.PARAMETER_INCLUDE_LAYOUT);
		PortletXMLReportPartFactory.createDataTable(writer, reportConfig, purePathTableConfig, data, includeLayout);
	}

	@Override
	protected void createXMLContentSchema(PortletConfig<?> portletConfig, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {

		PurePathPortletConfig config = (PurePathPortletConfig)portletConfig;
		PurePathDataModelConfig modelConfig = config.getDataModelConfig();
		ReportConfig reportConfig = config.getReportConfig();
        PurePathTableConfig purePathTableConfig = modelConfig.getPurePathTableConfig();
		// Uses the schema result's layout key, so a caller enables layout separately for data and
		// for schema.
		boolean includeLayout = parameters != null && parameters.containsKey(XMLReportSchemaResult.PARAMETER_INCLUDE_LAYOUT)
								&& (Boolean)parameters.get(XMLReportSchemaResult.PARAMETER_INCLUDE_LAYOUT);
		PortletXMLReportPartFactory.createDataTableSchema(writer, reportConfig, purePathTableConfig, includeLayout);
	}
}
