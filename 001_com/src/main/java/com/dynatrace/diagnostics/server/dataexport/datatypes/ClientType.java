package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Tells whether an exported visit came from a browser or a mobile client.
 */
public enum ClientType {
	browser, mobile;
}
