package com.dynatrace.diagnostics.sdk.sessions;

/**
 * Reference to the server itself as a session (server-wide data).
 */
public class ServerSessionReference extends LiveSessionReference implements Cloneable {

	public static final String SERVER_SESSION_ID = "server";

	public ServerSessionReference() {
	}

	@Override
	public SessionType getType() {
		return SessionType.server;
	}

	@Override
	public String getUniqueSessionId() {
		return SERVER_SESSION_ID;
	}
}
