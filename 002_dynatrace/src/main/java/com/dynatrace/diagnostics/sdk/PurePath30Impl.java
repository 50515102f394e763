package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.PurePath;

/**
 * Identifies a PurePath of an incident: its tag id, the agent (connection) it was recorded by,
 * the session it is stored in, and the server.
 */
public class PurePath30Impl implements PurePath {

	private final int tagId;
	private final int connectionId;
	private final String sessionId;
	private int serverId;

	public PurePath30Impl(int tagId, int connectionId, String sessionId) {
		this.tagId = tagId;
		this.connectionId = connectionId;
		this.sessionId = sessionId;
	}

	public int getTagId() {
		return tagId;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PurePath30Impl)) {
			return false;
		}
		PurePath30Impl other = (PurePath30Impl) obj;
		return tagId == other.tagId && connectionId == other.connectionId && java.util.Objects.equals(sessionId, other.sessionId);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(tagId, connectionId, sessionId);
	}
}
