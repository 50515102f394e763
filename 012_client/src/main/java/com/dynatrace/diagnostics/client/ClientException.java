package com.dynatrace.diagnostics.client;

/**
 * An error of the client whose message is shown to the user as it stands (see AbstractJob).
 */
public class ClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ClientException(String message) {
		super(message);
	}
}
