/*
 * Contract for a report document: it supplies a component factory, collects components, renders
 * them to a file in a chosen output format, and is Closeable.
 */
package com.dynatrace.diagnostics.report.document;

import com.dynatrace.diagnostics.report.ComponentFactoryInterface;
import com.dynatrace.diagnostics.report.components.ReportComponentInterface;
import com.dynatrace.diagnostics.report.exception.ReportRenderException;

import java.io.Closeable;
import java.io.File;

/**
 * Interface for report documents.
 * 
 *
 */
public interface ReportDocumentInterface extends Closeable {

	public ComponentFactoryInterface getComponentFactory();
	
	public void addReportComponent(ReportComponentInterface component);
	
	/**
	 * The EmitterType selects the output format written to the file.
	 */
	public void createReport(File file, EmitterType type) throws ReportRenderException;
	
}
