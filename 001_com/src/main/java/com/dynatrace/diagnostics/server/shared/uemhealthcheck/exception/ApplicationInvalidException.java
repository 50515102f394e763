package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

/**
 * Exception that is thrown if the chosen application for the health check is not valid
 * 
 */
public class ApplicationInvalidException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unchecked, so it propagates without throws clauses on the callers.
	 */
	public ApplicationInvalidException(String msg) {
		super(msg);
	}

}
