package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A part of a portlet (its configuration, data provider, viewer, handler, table) could not be
 * created.
 */
public class PortletInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortletInitializationException(String message) {
		super(message);
	}

	public PortletInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
