/*
 * Reporter that produces no output for the cockpit: it returns no report component, and the file,
 * XML report and XML schema methods leave their targets untouched.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;

import java.io.File;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CockpitNewReporter extends AbstractPortletReporter {
	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		return null;
	}

	@Override
	public void report(PortletInterface portlet, File report, ReportType type) {
	}

	@Override
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> sessionAlias2ReportMap) throws XMLStreamException {
	}

	@Override
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> sessionAlias2XMLReportSchemaMap)
			throws XMLStreamException {
	}
}
