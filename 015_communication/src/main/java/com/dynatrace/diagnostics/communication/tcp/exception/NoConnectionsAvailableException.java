/*
 * Signals that no connections are available; both constructors pass the message and optional cause
 * to CommunicationException.
 */
package com.dynatrace.diagnostics.communication.tcp.exception;

public class NoConnectionsAvailableException extends CommunicationException {

	public NoConnectionsAvailableException(String message) {
		super(message);
	}
	
	public NoConnectionsAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
