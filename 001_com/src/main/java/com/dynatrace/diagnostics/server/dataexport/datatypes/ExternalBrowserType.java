package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Says which browser attribute an external browser info name holds.
 */
public enum ExternalBrowserType {
	TYPE,
	FAMILY,
	MAJOR_VERSION;
}
