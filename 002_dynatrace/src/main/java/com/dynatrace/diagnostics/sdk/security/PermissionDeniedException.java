package com.dynatrace.diagnostics.sdk.security;

import java.util.Arrays;

/**
 * Thrown when the user lacks one of the permissions an operation requires; the message names them.
 */
public class PermissionDeniedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param permissions the permissions the operation requires
	 */
	public PermissionDeniedException(Permission... permissions) {
		super("permission denied, required: " + Arrays.toString(permissions));
	}
}
