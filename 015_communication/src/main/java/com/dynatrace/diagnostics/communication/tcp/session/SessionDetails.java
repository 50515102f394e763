/*
 * Read-only view of a session's id, type and remote endpoint id.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import java.util.UUID;

public interface SessionDetails {

	public UUID getSessionId();

	public SessionType getType();

	public UUID getRemoteEndpointId();

}
