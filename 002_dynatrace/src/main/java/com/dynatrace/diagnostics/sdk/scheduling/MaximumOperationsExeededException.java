package com.dynatrace.diagnostics.sdk.scheduling;

import com.dynatrace.diagnostics.sdk.LocalizedWebserviceExceptionInterface;

/**
 * Too many operations of a kind (for instance dumps of an agent) run at once.
 */
public class MaximumOperationsExeededException extends Exception implements LocalizedWebserviceExceptionInterface {

	private static final long serialVersionUID = 1L;

	private final String localizedMessageForWebinterface;

	public MaximumOperationsExeededException(String message, String localizedMessageForWebinterface) {
		super(message);
		this.localizedMessageForWebinterface = localizedMessageForWebinterface;
	}

	@Override
	public String getLocalizedMessageForWebinterface() {
		return localizedMessageForWebinterface;
	}
}
