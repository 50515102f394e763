package com.dynatrace.diagnostics.server.shared.exceptions;

/**
 *
 * Thrown when a session cannot be provided; the {@link Reason} tells why.
 * 
 */
public class FileSessionNotFoundException extends SessionNotFoundException {

	private static final long serialVersionUID = 1412530585796826256L;
	public enum Reason {
		unknown,
		processing,
		importing,
		converting
	}
	private Reason reason;
	private String userSessionId;

	/**
	 * Uses the superclass no-arg constructor, so the detail text comes only from getMessage.
	 */
	public FileSessionNotFoundException(Reason reason, String userSessionId) {
		this.reason = reason;
		this.userSessionId = userSessionId;
	}

	public Reason getReason() {
		return reason;
	}

	/**
	 * Returns a human readable detail message.
	 * 
	 * @return a human readable message.
	 */
	@Override
	public String getMessage() { //TODO: error messages should be translated to user's language
		// Built from reason and session id on every call. A null reason throws
		// NullPointerException in the switch, and unknown falls through to the default text.
		switch (reason) {
		case processing:
			return "Unable to get session " + userSessionId +
				". The session is in state 'processing'";
		case importing:
			return "Unable to get session " + userSessionId +
				". The session is currently imported. Please wait until the import process has finished";
		case converting:
			return "Unable to get session " + userSessionId +
				". The session is currently converted to the latest session format. Please wait until the conversion process has finished";

		default:
			return "Unable to find session " + userSessionId;
		}
	}

}
