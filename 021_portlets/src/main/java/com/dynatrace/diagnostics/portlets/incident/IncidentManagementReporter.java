/*
 * Renders the incident overview portlet into reports, once as a layout table component and once as
 * an XML data table. Both paths read the records from the portlet's data provider and skip any
 * null record, or any record lacking a session reference, rule config reference or incident
 * record, before handing the rest to the shared report factories. Both paths use the table
 * configuration from the portlet's data model config, so the output columns are those of that
 * table configuration.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.reporting.PortletXMLReportPartFactory;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class IncidentManagementReporter extends AnalyticsPortletReporter {

	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		// The casts assume the portlet carries this config type and an
		// IncidentManagementDataProvider; any other type throws ClassCastException.
		IncidentManagementPortletConfig config = (IncidentManagementPortletConfig) portlet.getConfig();
		IncidentManagementDataModelConfig modelConfig = config.getDataModelConfig();
		ReportConfig reportConfig = config.getReportConfig();
		int linesPerTable = reportConfig.getNrLinesPerTable();
		IncidentManagementDataProvider dataProvider = (IncidentManagementDataProvider) portlet.getDataProvider();
		TableConfiguration<IncidentManagementRecord> tableConfiguration = modelConfig.getTableConfiguration();
		IncidentManagementDataModel dataModel = dataProvider.getDataModel();
		List<IncidentManagementRecord> incidentManagementRecords = dataModel.getData();

		// drop incomplete records before rendering
		Iterator<IncidentManagementRecord> iter = incidentManagementRecords.iterator();
		while (iter.hasNext()) {
			IncidentManagementRecord record = iter.next();
			if (record == null || record.getSessionReference() == null || record.getRuleConfigReference() == null
					|| record.getIncidentRecord() == null) {
				iter.remove();
			}
		}

		String tableName = "Incidents Overview";
		// The remaining records become one table, using the report config's lines-per-table
		// setting and the fixed title.
		return ReportPartFactory.createTable(tableConfiguration, incidentManagementRecords,
				linesPerTable, tableName);
	}

	@Override
	protected void createXMLReportContent(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters)
			throws XMLStreamException {
		AnalyticsPortletConfig<?, ?> config = (AnalyticsPortletConfig<?, ?>) portlet.getConfig();
		DataProviderInterface dataProvider = portlet.getDataProvider();
		TableConfiguration<?> tableConfig = ((AnalyticsDataModelConfig<?>) config.getDataModelConfig()).getTableConfiguration();
		// Layout is included only when the map is non-null, has the key, and its value is true; a
		// null map gives false.
		boolean includeLayout = parameters != null && parameters.containsKey(XMLReportResult.PARAMETER_INCLUDE_LAYOUT)
				&& (Boolean) parameters.get(XMLReportResult.PARAMETER_INCLUDE_LAYOUT);

		// Same completeness test as the layout path, but records are copied into a new list
		// instead of being removed from the model's data.
		Object[] objects = dataProvider.getDataModel().getDataObjects();
		List<IncidentManagementRecord> list = new ArrayList<IncidentManagementRecord>();
		for (Object object : objects) {
			if (object != null) {
				IncidentManagementRecord record = (IncidentManagementRecord) object;
				if (record.getSessionReference() != null && record.getRuleConfigReference() != null
						&& record.getIncidentRecord() != null) {
					list.add(record);
				}
			}
		}

		PortletXMLReportPartFactory.createDataTable(writer, config.getReportConfig(), tableConfig, list, includeLayout);
	}

}
