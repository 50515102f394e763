/*
 * Session lookup failure as an IOException. A null session reference produces the detail message
 * "null".
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.io.IOException;

public class SessionNotFoundException extends IOException {

	private static final long serialVersionUID = 1412530585796826255L;

	public SessionNotFoundException() {
	}

	public SessionNotFoundException(SessionReference sessionReference) {
		super(sessionReference == null ? "null" : sessionReference.toString());
	}

	public SessionNotFoundException(String message) {
		super(message);
	}
}
