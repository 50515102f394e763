/*
 * Signals that an update's bundles could not be loaded; loadUpdate catches it and marks the update
 * as failed.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

class UpdateLoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	UpdateLoadingException(String msg, Throwable cause) {
		super(msg, cause);
	}

	UpdateLoadingException(String failedToOpenMessage) {
		super(failedToOpenMessage);
	}

}
