package com.dynatrace.diagnostics.sdk.net;

/**
 * Exception for errors thrown with resolving domains from IP addresses
 */
public class FqdnResolutionException extends Exception {

	/**
	 * Exception is Serializable, so the version id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	public FqdnResolutionException(final String message) {
		super(message);
	}

	public FqdnResolutionException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
