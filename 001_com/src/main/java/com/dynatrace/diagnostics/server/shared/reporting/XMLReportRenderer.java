/*
 * Writes one XML file per call, streaming it through StAX: the dashlets are sorted by report
 * position, then the root element and the data source part are written, then each eligible
 * dashlet's reporter appends its own part to the same writer. The class has no fields, so nothing
 * carries over between calls. The image, template, parameter and cleanup hooks do nothing.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletReporterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.DashboardXMLReportPartFactory;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportRenderException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Renders a dashboard as XML: a "dashboardreport" element (attributes "name" and "description")
 * holding the dashboard's data source ("source") and, in report order, what each dashlet enabled
 * for reporting writes through its own XML reporter, with the layout of its tables.
 */
public class XMLReportRenderer implements ReportRenderer {

	/**
	 * reportIgnoreDashletIds is queried for each dashlet that passes the earlier checks, so it
	 * must not be null; ids are matched by their toString form.
	 */
	@Override
	public void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig, String reportFormat,
			File renderedReport, ReportType type, Collection<String> reportIgnoreDashletIds) throws ReportException {
		PortletInterface[] portlets = dashboard.getPortlets();
		// Sorts by ascending report position and is stable, so positions 3, 1, 1 end as 1, 1, 3
		// with the two 1s in their returned order. Each dashlet's own config and report config are
		// read here, before any of them is skipped.
		Arrays.sort(portlets, Comparator.comparingInt(p -> p.getConfig().getReportConfig().getReportPosition()));
		// One immutable entry shared by every reporter, asking each to include the layout of its
		// tables.
		Map<String, Object> parameters = Collections.<String, Object> singletonMap(XMLReportResult.PARAMETER_INCLUDE_LAYOUT, Boolean.TRUE);
		// try-with-resources closes the file stream on every path; the writer itself is closed
		// only on success.
		try (OutputStream out = new FileOutputStream(renderedReport)) {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"); //$NON-NLS-1$
			writer.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.writeStartElement("dashboardreport"); //$NON-NLS-1$
			// String.valueOf writes a null name as the text "null" rather than failing.
			writer.writeAttribute("name", String.valueOf(dashboardConfig.getName())); //$NON-NLS-1$
			// StAX attributes must follow the start element before any child content, so both
			// attributes come before the source part.
			if (dashboardConfig.getDescription() != null) {
				writer.writeAttribute("description", dashboardConfig.getDescription()); //$NON-NLS-1$
			}
			DashboardXMLReportPartFactory.createDataSourceReport(writer, "source", dashboardConfig.getSessionReference(), //$NON-NLS-1$
					dashboardConfig.getFilterConfig());
			for (PortletInterface portlet : portlets) {
				PortletReporterInterface reporter = portlet.getReporter();
				PortletConfig<?> config = dashboardConfig.getPortletConfigById(portlet.getId());
				// A dashlet is skipped if it has no reporter, no config in this dashboard config,
				// reporting disabled, or an ignored id.
				if (reporter == null || config == null || !config.getReportConfig().isEnabled()
						|| reportIgnoreDashletIds.contains(portlet.getId().toString())) {
					continue;
				}
				// Writes into the open root element; the reporter is expected to close every
				// element it opens.
				reporter.createXMLReport(portlet, writer, parameters);
			}
			writer.writeEndElement();
			// Ends the document after the root element is closed.
			writer.writeEndDocument();
			// Closing an XMLStreamWriter does not close the underlying stream, which the try block
			// closes.
			writer.close();
		} catch (IOException | XMLStreamException e) {
			// Only I/O and XML stream failures are wrapped; runtime exceptions from a reporter
			// pass through unwrapped.
			throw new ReportRenderException("Cannot write the XML report of dashboard '" + dashboardConfig.getName() + "'", e);
		}
	}

	/** The XML holds no images. */
	@Override
	public void setDefaultImages(byte[] brandingLogo, byte[] backgroundImage) {
	}

	/** The XML is written by the dashlets' reporters; there is no template. */
	@Override
	public void setTemplate(String templateName) {
	}

	/**
	 * The map is ignored; this renderer takes no parameters.
	 */
	@Override
	public void setParameters(Map<String, String> parameter) {
	}

	/**
	 * No state is held between reports, so there is nothing to release.
	 */
	@Override
	public void cleanup() {
	}
}
