/*
 * Builds the printable report layout for a thread dump portlet. createPortletReportComponent takes
 * the three table configurations from the portlet's data model config and the three data models
 * from its data provider. It turns each pair into a report table capped by the report config's
 * lines-per-table, then stacks the tables in a one-column grid with spacers between them. The file
 * report and the XML report and schema methods write nothing, so only the layout component carries
 * thread dump content.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.io.File;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Reports the thread monitors to the specified file in the specified report format.<br>
 */
public class ThreadDumpPortletReporter extends AbstractPortletReporter {

	
	/**
	 * Does nothing for the Thread Dumps Portlet.
	 * @param portlet Portlet which created the report
	 * @param report File where the report shall be stored
	 * @param reportType Type of the report to create
	 */
	@Override
	public void report(PortletInterface portlet, File report, ReportType reportType) {
	}

	/**
	 * The casts below expect a ThreadDumpPortletConfig and a ThreadDumpDataProvider; a portlet
	 * with other types fails here with a ClassCastException.
	 */
	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		// Get the necessary data from the portlet and portlet data
		ThreadDumpPortletConfig portletConfig = (ThreadDumpPortletConfig)portlet.getConfig();
		ThreadDumpDataModelConfig dataModelConfig = portletConfig.getDataModelConfig();
		ReportConfig reportConfig = portletConfig.getReportConfig();
		// This single row limit is applied to all three tables.
		int nrLinesPerTable = reportConfig.getNrLinesPerTable();
		
		ThreadDumpDataProvider threadDumpDataProvider = (ThreadDumpDataProvider)portlet.getDataProvider();
		ThreadDumpContentTableConfig contentTableConfig = dataModelConfig.getThreadDumpContentTableConfig();
		ThreadDumpMonitorTableConfig monitorTableConfig = dataModelConfig.getThreadDumpMonitorTableConfig();
		ThreadDumpStackTableConfig stackTableConfig = dataModelConfig.getThreadDumpStackTableConfig();

		ThreadDumpDataModel threadDumpModel = threadDumpDataProvider.getDataModel();
		// Each model's data must be paired with the table config of the same kind, because each
		// config reads its own element type: content, stack frames or monitors.
		AnalyticsDataModel<Object> contentModel = threadDumpModel.getContentModel();
		AnalyticsDataModel<ThreadMonitorInfo> monitorsModel = threadDumpModel.getMonitorModel();
		AnalyticsDataModel<ThreadStackFrameInfo> stackTraceModel = threadDumpModel.getStackTraceModel();
		
		// Reassigned before each table is built, so each table gets its own heading.
		String title;
		
		// Table for Content
		title = "Threads";
		ReportLayoutComponentInterface contentTable = ReportPartFactory.createTable(contentTableConfig, 
				contentModel.getData(), nrLinesPerTable, title);
		
		// Table for Stack Trace
		title = "Thread Stack";
		ReportLayoutComponentInterface stackTraceTable = ReportPartFactory.createTable(stackTableConfig, 
				stackTraceModel.getData(), nrLinesPerTable, title);

		// Table for monitors
		title = "Monitors";
		ReportLayoutComponentInterface monitorsTable = ReportPartFactory.createTable(monitorTableConfig, 
				monitorsModel.getData(), nrLinesPerTable, title);
		
		// Create Table Grid
		ReportGridComponent reportGridComponent = new ReportGridComponent(1, 5);
		// The grid is one column by five rows, and items are placed at column 1, rows 1 to 5:
		// threads, spacer, stack, spacer, monitors. Adding a table means growing the grid's row
		// count to match.
		reportGridComponent.setItem(contentTable,1,1,ReportAlign.left);
		// One-centimeter spacer separating the threads table from the stack table.
		reportGridComponent.setItem(new ReportSpacerComponent(1, ReportUnit.cm),1,2,ReportAlign.left);
		reportGridComponent.setItem(stackTraceTable,1,3,ReportAlign.left);
		reportGridComponent.setItem(new ReportSpacerComponent(1, ReportUnit.cm),1,4,ReportAlign.left);
		reportGridComponent.setItem(monitorsTable,1,5,ReportAlign.left);
		
		return reportGridComponent;
	}

	/**
	 * Empty, so this portlet adds nothing to an XML report stream.
	 */
	@Override
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter xmlWriter, Map<String, Object> additionalData)
			throws XMLStreamException {
	}

	/**
	 * Empty as well, so no schema elements are written for this portlet.
	 */
	@Override
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter xmlWriter, Map<String, Object> additionalData)
			throws XMLStreamException {
	}
	
}
