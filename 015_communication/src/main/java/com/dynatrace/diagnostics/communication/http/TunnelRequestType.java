package com.dynatrace.diagnostics.communication.http;

/**
 * define possible return types/states for browsing the tunnel engine
 * 
 * 
 */
public enum TunnelRequestType {
	/**
	 * there is new data
	 */
	Data,
	/**
	 * the connection is closed
	 */
	Closed,
	/**
	 * something weird happened at transferring with the tunnel engine
	 */
	Error
}
