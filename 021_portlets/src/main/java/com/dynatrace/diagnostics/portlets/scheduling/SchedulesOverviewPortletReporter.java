/*
 * Renders a schedules overview portlet as a report table. Only createPortletReportComponent does
 * any work; report, createXMLReport and createXMLSchema have empty bodies.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.scheduling.SchedulesOverviewTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SchedulesOverviewPortletReporter extends AbstractPortletReporter {
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		PortletConfig<?> config = portlet.getConfig();
		DataProviderInterface dataProvider = portlet.getDataProvider();
		ReportConfig reportConfig = config.getReportConfig();

		// Both the config and the data provider must have the overview types; any other portlet
		// gets null.
		if (config instanceof SchedulesOverviewPortletConfig && dataProvider instanceof SchedulesOverviewDataProvider) {
			SchedulesOverviewDataProvider overviewDataProvider = (SchedulesOverviewDataProvider) dataProvider;
			AnalyticsDataModel<TaskRecord> dataModel = overviewDataProvider.getDataModel();
			// The rows are the provider's current model data, which stays empty until a
			// CurrentSchedules response has been handled.
			List<?> data = dataModel.getData();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			TableConfiguration<?> tableConfig = (TableConfiguration) new SchedulesOverviewTableConfig();
			// The report's line limit per table and the portlet name are passed along with the
			// configuration and the rows.
			return ReportPartFactory.createTable(tableConfig, data, reportConfig.getNrLinesPerTable(), portlet.getName());
		}

		return null;
	}

	public void report(PortletInterface portlet, File report, ReportType type) {
	}

	public void createXMLReport(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
	}

	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
	}
}
