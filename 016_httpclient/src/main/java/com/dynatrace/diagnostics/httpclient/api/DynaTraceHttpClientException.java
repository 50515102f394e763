package com.dynatrace.diagnostics.httpclient.api;

import java.io.IOException;

/**
 * within the {@link DynaTraceHttpClient} occuring exceptions are wrapped and forwarded by this Exception.
 */
public class DynaTraceHttpClientException extends IOException {

	private static final long serialVersionUID = -3303569821101055361L;

	/**
	 * Creates an DynaTraceHttpClientException wiht detail message
	 * 
	 * @param message
	 */
	public DynaTraceHttpClientException(String message) {
		super(message);
	}

	/**
	 * Creates a DynaTraceHttpClientException with a cause
	 * 
	 * @param cause
	 */
	public DynaTraceHttpClientException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates a DynaTraceHttpClientException with cause and detail message
	 * 
	 * @param message
	 * @param cause
	 */
	public DynaTraceHttpClientException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a DynaTraceHttpClientException without detail message
	 */
	public DynaTraceHttpClientException() {
		super();
	}

}
