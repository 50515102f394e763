/*
 * Keeps the global agent portlet out of reporting: each reporting hook returns without writing
 * anything, and the report component factory returns null.
 */
package com.dynatrace.diagnostics.portlets.realtime.global;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;

import java.io.File;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Portlet reporter for the global agent portlet; it produces no report
 * content.
 */
public class GlobalAgentPortletReporter extends AbstractPortletReporter {	
	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		// Null here means no layout component is offered for this portlet.
		return null;
	}

	/**
	 * Writes no files under baseDir, whatever the report type.
	 */
	@Override
	public void report(PortletInterface portlet, File baseDir, ReportType reportType) {
	}

	/**
	 * Writes nothing to the stream, so the XML report gets no content from this portlet.
	 */
	@Override
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter xmlStreamWriter,
			Map<String, Object> ctx) throws XMLStreamException {
	}

	/**
	 * Likewise adds nothing to the XML schema.
	 */
	@Override
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter xmlStreamWriter,
			Map<String, Object> ctx) throws XMLStreamException {
	}

}
