package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * An object cannot be read back in the way asked for.
 */
public class ResolutionException extends SerializationException {

	private static final long serialVersionUID = 1L;

	public ResolutionException(String message) {
		super(message);
	}
}
