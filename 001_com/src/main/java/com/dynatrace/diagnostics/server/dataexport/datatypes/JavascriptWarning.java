package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class JavascriptWarning extends BrowserClientError {
	/** Ctor. */
	public JavascriptWarning() {
		// Same shape as JavascriptInfo; only the Javascript_Warning type differs.
		this.type = ERROR_TYPE.Javascript_Warning;
	}
}
