/*
 * Checked subtype of RESTIntegrationException for failed preconditions, so callers can catch it
 * apart from other integration errors; each constructor forwards message and cause unchanged.
 */
package com.dynatrace.diagnostics.server.service.exceptions;

public class RESTIntegrationPreconditionFailedException extends RESTIntegrationException {

	private static final long serialVersionUID = 1734711089573781128L;

	public RESTIntegrationPreconditionFailedException() {
		super();
	}

	public RESTIntegrationPreconditionFailedException(String message) {
		super(message);
	}

	public RESTIntegrationPreconditionFailedException(Throwable cause) {
		super(cause);
	}

	public RESTIntegrationPreconditionFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}
