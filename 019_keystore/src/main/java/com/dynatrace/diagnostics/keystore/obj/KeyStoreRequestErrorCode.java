package com.dynatrace.diagnostics.keystore.obj;

/**
 * Outcome of a keystore request as it goes on the wire: codes below {@link #NO_ERROR} are errors.
 */
public enum KeyStoreRequestErrorCode {

	NO_ERROR(0),
	UNKNOWN_ERROR(-1),
	ANALYSIS_SERVER_NOT_CONNECTED(-2);

	private final int error;

	private KeyStoreRequestErrorCode(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

	/**
	 * @return the constant of the code; a code no constant has is an {@link #UNKNOWN_ERROR}
	 */
	public static KeyStoreRequestErrorCode forCode(int error) {
		for (KeyStoreRequestErrorCode code : values()) {
			if (code.error == error) {
				return code;
			}
		}
		return UNKNOWN_ERROR;
	}
}
