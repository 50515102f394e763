/*
 * Builds the printable report layout for the incident chart portlet. createPortletReportComponent
 * reads the portlet's data model, model configuration and report configuration, then assembles a
 * one-column grid. When images are to be printed, row 1 holds a nested grid of 600 by 100 PNG
 * chart images: one per series when charts are split, or a single one otherwise. The incident
 * table goes below the images. Its rows are ordered by the tree builder whose label matches the
 * table configuration's view mode.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig.ChartColor;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartPlotter;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartPlotter.ImageType;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.IncidentChartDataset;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.RootTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNodeFactory;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class IncidentChartPortletReporter extends AbstractPortletReporter {

	public IncidentChartPortletReporter() {
    }
	
	@Override
	public void report(PortletInterface portlet, File report, ReportType type) {
	}

	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		// The data model and model config are cast to the incident-specific types, so the
		// portlet's data provider must supply IncidentChartDataModel and
		// IncidentChartDataModelConfig or a ClassCastException follows.
		IncidentChartDataModel dataModel = (IncidentChartDataModel) portlet.getDataProvider().getDataModel();
		Collection<IncidentTableRow> data = dataModel.getData();
		IncidentChartDataModelConfig modelConfig = (IncidentChartDataModelConfig) portlet.getDataProvider().getDataModelConfig();
		IncidentChartTableConfiguration tableConfiguration = modelConfig.getTableConfiguration();
		ReportConfig reportConfig = portlet.getConfig().getReportConfig();
		
		// Passed unchanged to ReportPartFactory.createTable when the table is built below.
		int linesPerTable = reportConfig.getNrLinesPerTable();
		
		IncidentChartDataset dataset = dataModel.getDataset();
		boolean printImages = reportConfig.isPrintImages();
		// Without a dataset nothing is rendered and the method returns null, even when incident
		// rows exist.
		if(null != dataset) {
			ReportGridComponent grid = null;
			List<ChartSeriesDataset> datasets = new ArrayList<ChartSeriesDataset>(0);
			// One column. With images there are two rows: the images in row 1 and the table in row
			// 2. Without images there is one row, for the table alone.
			grid = new ReportGridComponent(1, printImages ? 2 : 1);
	
			if(printImages) {
				// With split charts each series becomes its own image. For example, three series
				// give three images stacked in rows 1 to 3 of the nested grid.
				if(dataset.getConfig().isSplitCharts()) {
					List<ChartSeriesDataset> seriesDatasets = dataset.createSeriesDataset();
					datasets.addAll(seriesDatasets);
				} else {
					datasets.add(dataset);
				}
				
				int y;
				// The outer background of the printed charts is set to white (255,255,255); all
				// other colors are left as the fresh config holds them.
				ChartColorsConfig colorsConfig = new ChartColorsConfig();
				colorsConfig.putColor(ChartColor.OUTER_BACK_COLOR, new RgbColor(255,255,255));
		
		    	ReportGridComponent imageGrid = new ReportGridComponent(1, datasets.size());
				// Grid rows are 1-based, so y runs from 1 to the list size while the list is read
				// at y-1.
				for (y=1; y<=datasets.size(); y++) {
		    		ChartSeriesDataset seriesDataset = datasets.get(y-1);
		    		byte[] image = ChartPlotter.getInstance().createImage(seriesDataset, colorsConfig, ImageType.png, 600, 100);
					
					ReportImageSection imageSection = new ReportImageSection("", image);
					imageGrid.setItem(imageSection, 1, y, ReportAlign.left);
				}
		    	
		    	grid.setItem(imageGrid, 1, 1, ReportAlign.left);
			}
			
			// When data is null, the grid keeps only the images, or stays empty when images are
			// off.
			if(null != data) {
				@SuppressWarnings("unchecked")
				List<AbstractTreeStructureBuilder<IncidentTableRow>> asList = Arrays.asList(
						new FlatIncidentTreeStructureBuilder(),
						new HierarchicalIncidentTreeStructureBuilder(),
						new SeverityIncidentTreeStructureBuilder(),
						new IncidentStateTreeStructureBuilder()
						);
				
				TreeStructureBuilder<IncidentTableRow> builder = null;
				
				// Every builder is checked, so the last one whose label equals the view mode wins.
				// If none matches, builder stays null and no table is added.
				for (AbstractTreeStructureBuilder<IncidentTableRow> abstractTreeStructureBuilder : asList) {
					if(tableConfiguration.getViewMode().equals(abstractTreeStructureBuilder.getLabel())) {
						builder = abstractTreeStructureBuilder;
					}
				}
		
				if(builder != null) {
					TreeNode root = new RootTreeNode();
					// The tree is built from all rows under a fresh root, with null for the
					// filtered collection. The nodes from getSubPath then supply the table rows,
					// in the order it returns them.
					builder.build(data, null, root, new VirtualTreeNodeFactory<IncidentTableRow>());
					List<TreeNodeInterface> subPath = root.getSubPath();
					List<IncidentTableRow> input = new ArrayList<IncidentTableRow>(subPath.size());
					for (TreeNodeInterface node : subPath) {
						// Node data is cast to IncidentTableRow. This holds for the grouping nodes
						// too, since IncidentStateTreeStructureBuilder creates its group nodes
						// from IncidentTableRow objects.
						IncidentTableRow row = (IncidentTableRow) node.getData();
						input.add(row);
					}
					
					ReportLayoutComponentInterface table = ReportPartFactory.createTable(tableConfiguration, input, linesPerTable, "Incidents", false);
					// The table goes below the images, or in row 1 when no images are printed.
					grid.setItem(table, 1, printImages ? 2 : 1, ReportAlign.left);
				}
			}
			
			// The grid is returned even when it holds neither images nor a table.
			return grid;
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter#createXMLReport(com.dynatrace.diagnostics.sdk.dashboard.PortletInterface, javax.xml.stream.XMLStreamWriter, java.util.Map)
	 */
	@Override
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter#createXMLSchema(com.dynatrace.diagnostics.sdk.dashboard.PortletInterface, javax.xml.stream.XMLStreamWriter, java.util.Map)
	 */
	@Override
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer,
	        Map<String, Object> parameters) throws XMLStreamException {
	}


}
