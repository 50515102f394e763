package com.dynatrace.diagnostics.communication.tcp.progress;

/**
 * LongTermRequestListener treats every value other than CUSTOM as a long-term request.
 */
public enum SessionRequestType {

	/**
	 * indicates if a request's execution is potentially long-running - the
	 * communication manager usually submits this type of request to a second
	 * stage executor in order to reply to PING requests from the client.
	 */
	LONGTERM,


	/**
	 * custom request. the server should not reply to ping requests from the client.
	 */
	CUSTOM;
}
