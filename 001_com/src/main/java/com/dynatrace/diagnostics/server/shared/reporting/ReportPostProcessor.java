package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;

import java.io.File;
import java.util.Properties;

/**
 * interface of report post processors working on a rendered report file.
 * 
 */
public interface ReportPostProcessor {
	
	/**
	 * called to post process a rendered report
	 *
	 * @param report report file
	 * @param parameter parameters for the post processing
	 * @throws ReportException the post processing of the report failed
	 */
	void process(File report, Properties parameter) throws ReportException;

	/** 
	 * clean up some resources postProcessor has allocated
	 */
	void cleanup();

}
