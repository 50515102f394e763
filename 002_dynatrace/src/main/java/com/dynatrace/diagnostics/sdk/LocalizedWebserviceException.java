package com.dynatrace.diagnostics.sdk;

/**
 * An exception with an English message and a localized text for the web interface.
 */
public class LocalizedWebserviceException extends Exception implements LocalizedWebserviceExceptionInterface {

	private static final long serialVersionUID = 1L;

	private final String localizedMessageForWebinterface;

	public LocalizedWebserviceException(String message, String localizedMessageForWebinterface) {
		super(message);
		this.localizedMessageForWebinterface = localizedMessageForWebinterface;
	}

	@Override
	public String getLocalizedMessageForWebinterface() {
		return localizedMessageForWebinterface;
	}
}
