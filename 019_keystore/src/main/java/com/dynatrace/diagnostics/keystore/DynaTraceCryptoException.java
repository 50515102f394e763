package com.dynatrace.diagnostics.keystore;

/**
 * A certificate or key of the keystore could not be read, compared or stored.
 */
public class DynaTraceCryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DynaTraceCryptoException(String message) {
		super(message);
	}

	public DynaTraceCryptoException(String message, Throwable cause) {
		super(message, cause);
	}

	public DynaTraceCryptoException(Throwable cause) {
		super(cause);
	}
}
