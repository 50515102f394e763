package com.dynatrace.diagnostics.server.shared.exceptions;

import java.io.IOException;

/**
 * Thrown when a handler of PurePaths (e.g. a session writer) fails to take a session, path or node.
 */
public class PathHandlerException extends IOException {

	private static final long serialVersionUID = 1L;

	public PathHandlerException(String message) {
		super(message);
	}

	public PathHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
