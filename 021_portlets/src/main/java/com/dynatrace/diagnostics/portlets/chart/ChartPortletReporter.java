/*
 * Builds the report output of a chart portlet from its data provider. createPortletReportComponent
 * prepares a chart configuration and rebinds the provider's series data to it. For HTML, PDF and
 * CSV reports it hands both to createHTMLPDF. That method renders optional chart images into a
 * grid and flattens the measure table rows through a tree builder into a table, combining the two
 * when images exist. The other entry points write nothing.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableConfiguration;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.portlets.chart.measuretable.tree.MeasureTreeStructureBuilderFactory;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypeId;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Creates the report components of the chart portlet from the data held by
 * ChartPortletDataProvider.
 */
public class ChartPortletReporter extends AbstractPortletReporter {

	/**
	 * Writes nothing to the given file; this class produces its output as layout components.
	 */
	@Override
	public void report(PortletInterface portletInterface, File report, ReportType reportType) {
	}

	/**
	 * This method performs the main part of report generation for end users.
	 * It associates following together:
     *  - User's selection of data range
     *  - Chart configuration (how chart graphs will look like) e.g. colors, diagram type, etc
     *  - Template for measure table
     *  - Current builder for tree view
	 */
	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		// Assumes the portlet's data provider is a ChartPortletDataProvider. Any other provider
		// fails on this cast.
		ChartPortletDataProvider dataProvider = (ChartPortletDataProvider) portlet.getDataProvider();

		MeasureTableConfiguration measureTableConfiguration = dataProvider.getDataModelConfig().getMeasureTableConfiguration();
		ReportConfig reportConfig = portlet.getConfig().getReportConfig();

		ChartConfiguration chartConfiguration = dataProvider.getDataModelConfig().getChartConfiguration();
        ChartTypeId chartTypeId = chartConfiguration.getChartType().getId();
        // Traffic light and meter charts get a legend forced to the bottom that shows measure,
        // host and agent but not aggregation, scale or unit. The change is made on a deep copy so
        // the portlet's own configuration is not altered.
        if (chartTypeId == ChartTypeId.TrafficLightChart || chartTypeId == ChartTypeId.MeterChart) {
        	try {
        	chartConfiguration = (ChartConfiguration) chartConfiguration.deepCopy();
        	chartConfiguration.setShowLegend(true);
        	chartConfiguration.getLegendComposition().setMeasure(true);
        	chartConfiguration.getLegendComposition().setHost(true);
        	chartConfiguration.getLegendComposition().setAgent(true);
        	chartConfiguration.getLegendComposition().setAggregation(false);
        	chartConfiguration.getLegendComposition().setScale(false);
        	chartConfiguration.getLegendComposition().setUnit(false);
	        chartConfiguration.setLegendPosition(LegendPosition.Bottom);
        	}
        	catch (ObjectCopyException ex) {
        		// If copying fails, the original configuration is used as it is, without the
        		// legend changes.
        		Logger.getLogger(ChartPortletReporter.class.getName()).
        			log(Level.WARNING, "Faile to copy Configuration - using original one", ex);
        	}
        }
        
        // The series are wrapped in a new dataset bound to the possibly modified configuration.
        // With no data, an empty dataset with the default chart timeframe and server timestamp 0
        // is used.
        ChartSeriesDataset data = dataProvider.getDataModel().getData();
        if (null == data) {
        	data = new ChartSeriesDataset(new ArrayList<>(0), chartConfiguration, Timeframes.getDefaultChartTimeframe(), 0L);
        } else {
        	data = new ChartSeriesDataset(data.getDoubleChartSeries(), chartConfiguration, data.getTimeframe(),
        			data.getServerTimeStamp());
        }

		ReportType reportType = reportConfig.getParent().getReportType();
        ReportLayoutComponentInterface chartComponent = null;
		// Only HTML, PDF and CSV reports produce a component. Every other report type returns
		// null.
		switch(reportType) {
		case HTML:
		case PDF:
		case CSV:
			chartComponent = createHTMLPDF(chartConfiguration, data, measureTableConfiguration, reportConfig, dataProvider);
			break;
		default:
			break;
		
		}
		return chartComponent;
	}
	 private ReportLayoutComponentInterface createHTMLPDF(ChartConfiguration chartConfiguration, 
	            ChartSeriesDataset data, MeasureTableConfiguration measureTableConfiguration, ReportConfig reportConfig,
	            ChartPortletDataProvider dataProvider) {
		 	
			ReportGridComponent chartGrid = null;
			// Chart images are rendered only when the report config asks for them. Otherwise
			// chartGrid stays null and only the table is returned.
			if (reportConfig.isPrintImages()) {
		        List<Chart<ChartSeriesDataset>> chartList = ChartFactory.createReportChartFromConfig(chartConfiguration, data);
		        
				ChartType.Dimension preferedReportSize = chartConfiguration.getChartType().getPreferedReportSize();
				chartGrid = new ReportGridComponent(1, chartList.size());

				int preferredWidth  = preferedReportSize.getWidth();
				int preferredHeight = preferedReportSize.getHeight();
				// Landscape documents swap the preferred width and height.
				if (reportConfig.getParent().getOrientation() == ReportDocumentOrientation.landscape) {
					int tmp = preferredHeight;
					preferredHeight = preferredWidth;
					preferredWidth = tmp;
				}
		
		        int idx = 1;
				for (Chart<ChartSeriesDataset> chart : chartList) {
					// rechart runs before getImage so each PNG is drawn from the dataset it was
					// created with.
					chart.rechart();
					byte[] imageData = chart.getImage(preferredWidth, preferredHeight, Chart.ImageType.png);
		
					ReportImageSection imageSection = new ReportImageSection(chartConfiguration.getTitle(), imageData);
		
					// Images fill the grid at index 1 and then successive indices starting from 1,
					// one per chart, each titled with the chart title.
					chartGrid.setItem(imageSection, 1, idx++, ReportAlign.center);
				}
			}
			
			List<MeasureTableRow> rowData = dataProvider.getDataModel().getRowData();

	        if (rowData == null) {
	            rowData = Collections.emptyList();
	        }
	        // The tree builder is chosen by the table's view mode label, with a fallback to the
	        // hierarchical measure builder.
	        String builderName = measureTableConfiguration.getViewMode();
	        TreeStructureBuilder<MeasureTableRow> structureBuilder = MeasureTreeStructureBuilderFactory.getByLabel(builderName);
	        // no builder is known under the configured label
	        if (structureBuilder == null) {
	            // default tree structure builder
	            structureBuilder = MeasureTreeStructureBuilderFactory.createHierarchicalMeasure();
	        }
	        DefaultTreeNodeFactory<MeasureTableRow> nodeFactory = new DefaultTreeNodeFactory<MeasureTableRow>();
	        TreeNodeInterface root = nodeFactory.createRoot();
	        // The rows are built into a tree under a fresh root. getSubPath then fixes the table's
	        // row order.
	        structureBuilder.build(rowData, null, root, nodeFactory);
	        List<TreeNodeInterface> subPath = root.getSubPath();
	        List<MeasureTableRow> tableData = new ArrayList<MeasureTableRow>(subPath.size());
	        for (TreeNodeInterface treeNodeInterface : subPath) {
	            @SuppressWarnings("unchecked")
	            MeasureTableRow row = (MeasureTableRow) treeNodeInterface.getData();
	            tableData.add(row);
	        }
			String tableName="Measures";		
			// The table is named "Measures" and split using the report's lines-per-table setting.
			ReportLayoutComponentInterface measureTable = ReportPartFactory.createTable(measureTableConfiguration, tableData,reportConfig.getNrLinesPerTable(), tableName, false);
	
			// no chart images, the table alone is the result
			if (null == chartGrid) {
				return measureTable;
			}
			
			// The combined result has the chart grid centered at (1,1) and the table left-aligned
			// at (1,2).
			ReportGridComponent outer = new ReportGridComponent(1, 2);
			outer.setItem(chartGrid, 1, 1, ReportAlign.center);
			outer.setItem(measureTable, 1, 2, ReportAlign.left);
			
			return outer;
		}
	
	/**
	 * Writes nothing to the XML stream.
	 */
	public void createXMLReport(PortletInterface portletInterface,
			XMLStreamWriter writer, Map<String, Object> parameters)
			throws XMLStreamException {
	}

	/**
	 * Writes no schema to the XML stream.
	 */
	public void createXMLSchema(PortletInterface portletInterface,
			XMLStreamWriter writer, Map<String, Object> parameters)
			throws XMLStreamException {
	}

}
