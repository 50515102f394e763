package com.dynatrace.diagnostics.keystore;

import java.io.IOException;

/**
 * This exception indicates a more or less corrupted file
 */
class BrokenKeystoreFileException extends IOException {

	
	/**
	 * Being an IOException, this is caught by the IOException branch of
	 * DynatraceKeyStore.ensureKeystoreIsOpen, which restores from backup files instead of wrapping
	 * and rethrowing.
	 */
	private static final long serialVersionUID = -6244236996539371334L;

	/**
	 * Creates a new {@link BrokenKeystoreFileException} caused by another throwable
	 * @param ex the throwable to wrap
	 */
	BrokenKeystoreFileException(Exception ex) {
		super(ex);
	}

	/**
	 * Creates a new {@link BrokenKeystoreFileException} with a custom message
	 * @param message the message for this exception
	 */
	BrokenKeystoreFileException(String message) {
		super(message);
	}

	/**
	 * Creates a new {@link BrokenKeystoreFileException} with a custom message wrapping another exception
	 * @param message the message for this exception
	 * @param cause the cause that results in throwing this exception
	 */
	BrokenKeystoreFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
