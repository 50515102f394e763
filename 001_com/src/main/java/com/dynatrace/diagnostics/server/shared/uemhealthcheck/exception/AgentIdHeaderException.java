package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

import org.apache.commons.httpclient.Header;

/**
 * Exception that is thrown when the agent id header is corrupted in the HTTP response.
 * 
 */
public class AgentIdHeaderException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private Header header;

	/**
	 * The header may be null; hasHeader tells callers whether one was passed in before they read
	 * it.
	 */
	public AgentIdHeaderException(Header header) {
		this.header = header;
	}
	
	public boolean hasHeader() {
		return this.header != null;
	}
	
	public Header getHeader() {
		return this.header;
	}
}
