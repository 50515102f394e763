package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * Sessions may not be written now, as the disk space for sessions is used up.
 */
public class DiskQuotaExceededException extends SerializationException {

	private static final long serialVersionUID = 1L;

	/** The message for the user. */
	private final String localizedMessage;

	public DiskQuotaExceededException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	@Override
	public String getLocalizedMessage() {
		return localizedMessage != null ? localizedMessage : getMessage();
	}
}
