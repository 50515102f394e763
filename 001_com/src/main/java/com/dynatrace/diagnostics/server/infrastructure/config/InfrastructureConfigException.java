package com.dynatrace.diagnostics.server.infrastructure.config;

/**
 * Exception thrown in case of some problems related to the infrastructure config.
 */
public class InfrastructureConfigException extends Exception {

	/**
	 * A fixed value keeps serialized instances readable while the fields of this class stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public InfrastructureConfigException() {
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param message message
	 */
	public InfrastructureConfigException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 *
	 * @param message message
	 * @param cause cause
	 */
	public InfrastructureConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 *
	 * @param cause cause
	 */
	public InfrastructureConfigException(Throwable cause) {
		super(cause);
	}
}
