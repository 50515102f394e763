package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class JavascriptInfo extends BrowserClientError {
	/** Ctor. */
	public JavascriptInfo() {
		// Adds no fields. Only the Javascript_Info type tells it apart from other
		// BrowserClientError kinds.
		this.type = ERROR_TYPE.Javascript_Info;
	}
}
