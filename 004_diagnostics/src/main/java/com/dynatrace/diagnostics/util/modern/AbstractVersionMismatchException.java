package com.dynatrace.diagnostics.util.modern;

/**
 * Thrown when a version lies outside the supported range; subclasses tell which bound is broken.
 */
public abstract class AbstractVersionMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Version actual;

	protected AbstractVersionMismatchException(Version actual) {
		this.actual = actual;
	}

	public Version getActualVersion() {
		return actual;
	}
}
