package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import com.dynatrace.diagnostics.sdk.LocalizedWebserviceExceptionInterface;

/**
 * RepositoryException containing details for displaying in REST Clients 
 * - message should be provided English while localizedMessageForWebinterface
 * is going to be translated according to current locale of a user.
 */
public class RepositoryRestException extends RepositoryException 
		implements LocalizedWebserviceExceptionInterface {

	private String localizedMessageForWebinterface;
	private static final long serialVersionUID = 1L;

	public RepositoryRestException(String message, String localizedMessageForWebinterface) {
		super(message);
		// Checked only when assertions are enabled (-ea); otherwise null or empty text is stored
		// as given.
		assert (localizedMessageForWebinterface != null) && !localizedMessageForWebinterface.isEmpty();
		this.localizedMessageForWebinterface = localizedMessageForWebinterface;
	}

	/**
	 * Returns the localized text from the constructor, kept apart from the English message given
	 * to super.
	 */
	@Override
	public String getLocalizedMessageForWebinterface() {
		return localizedMessageForWebinterface;
	}
}
