package com.dynatrace.diagnostics.report.exception;

/**
 * Base class of the exceptions thrown while building or rendering a report.
 */
public class ReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportException() {
		super();
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportException(String message) {
		super(message);
	}

	public ReportException(Throwable cause) {
		super(cause);
	}

}
