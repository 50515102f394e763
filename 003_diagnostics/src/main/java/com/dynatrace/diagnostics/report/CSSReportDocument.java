package com.dynatrace.diagnostics.report;

import java.io.File;

import org.eclipse.birt.report.model.api.SessionHandle;

/**
 * This report document will create report-design-files which use an external stylesheet file.
 * 
 * @see ReportDocument
 */
public class CSSReportDocument extends ReportDocument {

	private CSSComponentFactory cssComponentFactory;

	CSSReportDocument(final SessionHandle sessionHandle, final File styleSheet) {
		super(sessionHandle);
		// handle is set by the superclass constructor, so this must follow super(sessionHandle).
		cssComponentFactory = new CSSComponentFactory(handle, styleSheet);
	}

	@Override
	public com.dynatrace.diagnostics.report.ComponentFactoryInterface getComponentFactory() {
		// Hands out the CSS-aware factory, so every component made through this document shares
		// the added stylesheet.
		return cssComponentFactory;
	}

}
