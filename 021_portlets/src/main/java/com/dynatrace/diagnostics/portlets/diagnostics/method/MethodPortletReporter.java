/*
 * Builds the report part for a method portlet as one table named "Methods". The table layout and
 * row limit come from the portlet's configuration, and the rows are the method records held in the
 * data provider's main model, so the caller and callee models are left out.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletReporter;

import java.io.File;
import java.util.List;

public class MethodPortletReporter extends AnalyticsPortletReporter {

	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		// Both casts assume the portlet uses a MethodPortletConfig and a MethodDataProvider; any
		// other type throws a ClassCastException here.
		MethodPortletConfig config = (MethodPortletConfig) portlet.getConfig();
		MethodDataModelConfig modelConfig = config.getDataModelConfig();
		ReportConfig reportConfig = config.getReportConfig();
		int linesPerTable = reportConfig.getNrLinesPerTable();

		MethodDataProvider dataProvider = (MethodDataProvider) portlet.getDataProvider();

		TableConfiguration<MethodCallRecord> tableConfiguration = modelConfig.getTableConfiguration();
		// The records are read from the main model as it stands at report time.
		MethodModel dataModel = dataProvider.getDataModel();
		List<MethodCallRecord> methodRecords = dataModel.getData();
		String tableName = "Methods";
		return ReportPartFactory.createTable(
						tableConfiguration,
						methodRecords, 
						linesPerTable, 
						tableName);
	}

	public void report(PortletInterface portlet, File report, ReportType reportType) {
	}
	
}
