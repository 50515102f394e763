/*
 * CommunicationException used when connections are refused because of a session's status.
 */
package com.dynatrace.diagnostics.communication.tcp.exception;

import com.dynatrace.diagnostics.communication.tcp.session.SessionStatus;

public class NoConnectionsDueToInadequateSessionStateException extends CommunicationException {

	public NoConnectionsDueToInadequateSessionStateException(String message) {
		super(message);
	}
	
	public NoConnectionsDueToInadequateSessionStateException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message comes from the status's string form, e.g. status X gives "no connections
	 * available since session is in status X".
	 */
	public NoConnectionsDueToInadequateSessionStateException(SessionStatus sessionStatus) {
		super("no connections available since session is in status " + sessionStatus);
	}
	
}
