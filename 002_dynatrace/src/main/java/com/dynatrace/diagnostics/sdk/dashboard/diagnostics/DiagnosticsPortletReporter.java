package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import java.io.File;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;

/**
 * Base of the reporters of the diagnostics dashlets: their report is built from the dashlet's
 * configuration and data, and their XML schema from the configuration alone.
 */
public abstract class DiagnosticsPortletReporter extends AbstractPortletReporter {

	/** Diagnostics dashlets write no files of their own; their report parts are built on request. */
	@Override
	public void report(PortletInterface portlet, File directory, ReportType reportType) {
	}

	@Override
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
		createXMLSchema(portlet.getConfig(), writer, parameters);
	}

	/** Writes the schema of the dashlet's XML report part, which depends on its configuration only. */
	public abstract void createXMLSchema(PortletConfig<?> config, XMLStreamWriter writer, Map<String, Object> parameters)
			throws XMLStreamException;

	/** Whether the report parameters ask for the layout of the tables to be written too. */
	protected static boolean isIncludeLayoutParamSet(Map<String, Object> parameters) {
		return parameters != null && Boolean.TRUE.equals(parameters.get(XMLReportResult.PARAMETER_INCLUDE_LAYOUT));
	}
}
