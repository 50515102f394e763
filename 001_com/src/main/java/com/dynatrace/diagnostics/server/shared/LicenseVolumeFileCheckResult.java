/*
 * Lists the possible outcomes of checking a license volume file, with OK as the one success value;
 * each outcome carries a fixed lowercase English phrase and a display text taken from Messages.
 */
package com.dynatrace.diagnostics.server.shared;

public enum LicenseVolumeFileCheckResult {

	OK("ok", Messages.LicenseVolumeFileCheckResult_VOLUME_OK),
	VERSION_CONFLICT("version conflict", Messages.LicenseVolumeFileCheckResult_VOLUME_VERSION_CONFLICT),
	LICENSE_NUMBER_MISMATCH("license number mismatch", Messages.LicenseVolumeFileCheckResult_VOLUME_LICENSE_NUMBER_MISMATCH),
	INVALID_ACTIVATION_KEY("invalid activation key", Messages.LicenseVolumeFileCheckResult_VOLUME_INVALID_ACTIVATION_KEY),
	ALREADY_USED("volume already in use", Messages.LicenseVolumeFileCheckResult_VOLUME_ALREADY_USED),
	NO_VOLUME_FILE("no volume in file", Messages.LicenseVolumeFileCheckResult_NO_VOLUME)
	;
	
	/**
	 * Fixed phrase written into the code, unlike displayMessage, which is read from Messages when
	 * the constant is created.
	 */
	private final String exceptionMessage;
	private final String displayMessage;
	
	LicenseVolumeFileCheckResult(String exceptionMessage, String displayMessage) {
		this.exceptionMessage = exceptionMessage;
		this.displayMessage = displayMessage;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
	public String getDisplayMessage() {
		return displayMessage;
	}
	
}
