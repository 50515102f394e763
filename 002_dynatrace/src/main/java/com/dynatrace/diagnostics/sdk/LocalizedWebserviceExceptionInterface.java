package com.dynatrace.diagnostics.sdk;

/**
 * An exception that carries, besides its English message, a text for the web interface in the
 * user's language.
 */
public interface LocalizedWebserviceExceptionInterface {

	String getLocalizedMessageForWebinterface();
}
