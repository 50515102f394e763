package com.dynatrace.diagnostics.server.shared.webservices.exceptions;

import com.dynatrace.diagnostics.sdk.LocalizedWebserviceException;

/**
 * Exception thrown if specified document type is not supported by a server application.
 */
public class UnacceptableTypeExtensionException extends LocalizedWebserviceException {
	/**
	 * Kept fixed so that serialized instances stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = -1178339524869164116L;
	
	public UnacceptableTypeExtensionException(String english, String localized) {
		super(english, localized);
	}
}
