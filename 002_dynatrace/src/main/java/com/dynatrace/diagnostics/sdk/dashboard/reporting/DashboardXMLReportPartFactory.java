package com.dynatrace.diagnostics.sdk.dashboard.reporting;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.AbstractFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Writes the parts of a dashboard's XML report that dashlets share.
 */
public final class DashboardXMLReportPartFactory {

	private DashboardXMLReportPartFactory() {
	}

	/**
	 * Writes a data source as an element of the given name: the session (attributes "session" and
	 * "sessiontype") if one is given, and one "filter" element per active criterion of the filter
	 * that can be reported (attributes "type" and "summary") if a filter is given.
	 *
	 * @param session the session read; null to leave it out
	 * @param filterConfig the filter applied; null to leave it out
	 */
	public static void createDataSourceReport(XMLStreamWriter writer, String elementName, SessionReference session,
			AbstractFilterConfig filterConfig) throws XMLStreamException {
		writer.writeStartElement(elementName);
		if (session != null) {
			writer.writeAttribute("session", session.getAlias()); //$NON-NLS-1$
			writer.writeAttribute("sessiontype", String.valueOf(session.getType())); //$NON-NLS-1$
		}
		if (filterConfig != null) {
			for (AbstractFilterCriterion criterion : filterConfig.getActiveCriteria()) {
				if (!criterion.isReportable()) {
					continue;
				}
				writer.writeStartElement("filter"); //$NON-NLS-1$
				writer.writeAttribute("type", criterion.getTypeId()); //$NON-NLS-1$
				String summary = criterion.getSummary();
				if (summary != null) {
					writer.writeAttribute("summary", summary); //$NON-NLS-1$
				}
				writer.writeEndElement();
			}
		}
		writer.writeEndElement();
	}
}
