/*
 * Signals a version below the lowest supported one: the constructor passes the actual version to
 * the superclass, keeps the expected minimum and builds the message once, and getMessage returns
 * it.
 */
package com.dynatrace.diagnostics.util.modern;

import java.text.MessageFormat;

public class MinimalVersionMismatchException extends AbstractVersionMismatchException {

	private static final long serialVersionUID = 2787927488828676842L;

	private String message;
	private Version expected;

	public MinimalVersionMismatchException(Version expectedMinimalVersion, Version actual) {
		super(actual);

		this.expected = expectedMinimalVersion;

		// Doubled single quotes are MessageFormat escapes, so each version is printed inside
		// literal quotes.
		String MINIMAL_VERSION_MISMATCH = "Version mismatch: Version ''{0}'' is not supported. The lowest supported version is ''{1}''.";
		message = MessageFormat.format(MINIMAL_VERSION_MISMATCH, actual, expectedMinimalVersion);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public Version getExpectedMinimalVersion() {
		return expected;
	}

}
