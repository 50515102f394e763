package com.dynatrace.diagnostics.communication.tcp.session;

/**
 * Selects the sessions a message goes to.
 */
public enum SessionFilter {

	/** the sessions of clients */
	CLIENT_RELATED
}
