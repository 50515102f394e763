/*
 * Signals a failure while rendering a report; it adds no state, and each constructor passes its
 * message and cause unchanged to ReportException.
 */
package com.dynatrace.diagnostics.report.exception;

/**
 * Thrown when some rendering exception occurred.
 */
public class ReportRenderException extends ReportException {

	/**
	 * Fixed serialization version for this exception class.
	 */
	private static final long serialVersionUID = 1L;

	public ReportRenderException() {
		super();
	}

	public ReportRenderException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportRenderException(String message) {
		super(message);
	}

	public ReportRenderException(Throwable cause) {
		super(cause);
	}

}
