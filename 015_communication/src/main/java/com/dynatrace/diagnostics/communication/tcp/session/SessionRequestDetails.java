/*
 * Read-only details of a session request: the session id, the service id and the request type.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.progress.SessionRequestType;

import java.util.UUID;

public interface SessionRequestDetails {

	public UUID getSessionId();

	public ServiceId getServiceId();

	public SessionRequestType getSessionRequestType();

}
