/*
 * Checked base exception for REST integration errors; every constructor passes its message and
 * cause unchanged to Exception.
 */
package com.dynatrace.diagnostics.server.service.exceptions;

public class RESTIntegrationException extends Exception {

	private static final long serialVersionUID = 8977215066446183208L;

	public RESTIntegrationException() {
		super();
	}

	public RESTIntegrationException(String message) {
		super(message);
	}

	public RESTIntegrationException(Throwable cause) {
		super(cause);
	}

	public RESTIntegrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
