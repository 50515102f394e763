package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

/**
 * Exception that is thrown when the configuration for the health
 * check is not valid
 * 
 */
public class ConfigInvalidException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it propagates without throws clauses on the callers.
	 */
	public ConfigInvalidException(String message) {
		super(message);
	}

}
