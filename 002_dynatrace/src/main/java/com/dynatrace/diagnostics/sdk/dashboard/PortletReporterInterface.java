package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;

import java.io.File;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a dashlet into a report: as a layout component of the dashboard report, or as XML
 * (data and schema).
 */
public interface PortletReporterInterface {

	void report(PortletInterface portlet, File directory, ReportType reportType);

	/**
	 * @return the component that shows the dashlet in a report, or <code>null</code> if the
	 *         dashlet has nothing to report
	 */
	ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet);

	/** The data of the dashlet's chart as a table, put below the dashlet in a report; null if it shows no chart. */
	DataTableInterface getChartAsTable(PortletInterface portlet);

	void createXMLReport(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters)
			throws XMLStreamException;

	void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters)
			throws XMLStreamException;
}
