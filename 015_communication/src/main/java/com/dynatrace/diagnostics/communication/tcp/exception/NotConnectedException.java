/*
 * CommunicationException that takes only a message, with no cause; serialVersionUID is fixed at 1.
 */
package com.dynatrace.diagnostics.communication.tcp.exception;

public class NotConnectedException extends CommunicationException {

	private static final long serialVersionUID = 1L;
	
	public NotConnectedException (String message){
		super(message);
	}
	
}
