package com.dynatrace.diagnostics.report.document;

/**
 * Enumeration of available output types.
 *
 */
public enum EmitterType {

	/**
	 * The constant names are lower case, so name() returns that text; renaming a constant changes
	 * it.
	 */
	pdf, html, doc, xls, ppt, eps, csv
	
}
