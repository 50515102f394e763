/*
 * Signals a version above the highest supported one: the constructor passes the actual version to
 * the superclass, keeps the expected maximum and builds the message once, and getMessage returns
 * it.
 */
package com.dynatrace.diagnostics.util.modern;

import java.text.MessageFormat;

public class MaximalVersionMismatchException extends AbstractVersionMismatchException {

	private static final long serialVersionUID = 5415015464051851211L;

	private String message;
	private Version expected;

	public MaximalVersionMismatchException(Version expectedMaximalVersion, Version actual) {
		super(actual);

		this.expected = expectedMaximalVersion;

		// Doubled single quotes are MessageFormat escapes, so each version is printed inside
		// literal quotes.
		String MAXIMAL_VERSION_MISMATCH = "Version mismatch: Version ''{0}'' is not supported. The highest supported version is ''{1}''.";
		message = MessageFormat.format(MAXIMAL_VERSION_MISMATCH, actual, expectedMaximalVersion);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public Version getExpectedMaximalVersion() {
		return expected;
	}

}
