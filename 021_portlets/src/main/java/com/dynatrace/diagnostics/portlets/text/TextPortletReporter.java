/*
 * Turns a text portlet's configuration into a single text report component; report,
 * createXMLReport and createXMLSchema do nothing. createPortletReportComponent returns null when
 * the text is null or empty. Otherwise it strips every object-replacement placeholder and uses the
 * remaining text as both the displayed text and the CSV value.
 */
package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTextComponent;

import java.io.File;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Reporter for the Text Portlet. Creates a text report component from the
 * portlet's text.
 */
public class TextPortletReporter extends AbstractPortletReporter {

	private static final String ATTRIBUTE_STYLE = "style"; //$NON-NLS-1$
	private static final String STYLE_ITALIC = "italic"; //$NON-NLS-1$
	private static final String STYLE_RGB = "rgb"; //$NON-NLS-1$
	private static final String STYLE_PX = "px"; //$NON-NLS-1$
	private static final String STYLE_NORMAL = "normal"; //$NON-NLS-1$
	private static final String STYLE_BOLD = "bold"; //$NON-NLS-1$
	private static final String STYLE_COLOR = "color"; //$NON-NLS-1$
	private static final String STYLE_FONT_WEIGHT = "font-weight"; //$NON-NLS-1$
	private static final String STYLE_FONT_SIZE = "font-size"; //$NON-NLS-1$
	private static final String STYLE_FONT_STYLE = "font-style"; //$NON-NLS-1$
	private static final String STYLE_FONT_FAMILY = "font-family"; //$NON-NLS-1$
	private static final String SPAN_TAG_START = "<span"; //$NON-NLS-1$
	private static final String SPAN_TAG_END = "</span>"; //$NON-NLS-1$

	/** Placeholder for embedded images and objects inside text **/
	public static final char UNICODE_OBJECT_REPLACEMENT_CHAR = (char) 65532;
	public static final String UNICODE_OBJECT_REPLACEMENT = new String(new char[] { UNICODE_OBJECT_REPLACEMENT_CHAR });

	/** {@inheritDoc} */
	public void report(PortletInterface portlet, File directory, ReportType reportType) {
	}

	/** {@inheritDoc} */
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		TextPortletConfig config = (TextPortletConfig) portlet.getConfig();
		String thetext = config.getText();
		if (thetext == null || thetext.length() == 0) {
			return null;
		}
		// Placeholders are removed because the images they stand for are not carried into the
		// report.
		String text = thetext.replace(UNICODE_OBJECT_REPLACEMENT, ""); //$NON-NLS-1$
		ReportTextComponent textComponent = new ReportTextComponent(text);
		// The CSV export receives the same stripped text as the displayed component.
		textComponent.setCSVOverride(text);
		return textComponent;
	}

	/** {@inheritDoc} */
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter writer,
			Map<String, Object> parameters) throws XMLStreamException {
	}

	/** {@inheritDoc} */
	public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer,
			Map<String, Object> parameters) throws XMLStreamException {
	}

}
