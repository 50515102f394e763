package com.dynatrace.diagnostics.global;

/**
 * A PurePath named from outside the client: agent and tag id, the id of the session it is stored
 * in and the id of the server that holds it (-1 if not known).
 */
public class ExternalPathIdentifier extends PathIdentifier {

	private static final long serialVersionUID = 1L;

	private String sessionID;
	private int serverID = -1;

	public ExternalPathIdentifier() {
	}

	public ExternalPathIdentifier(int agentId, int tagId, String sessionID, int serverID) {
		super(agentId, tagId);
		this.sessionID = sessionID;
		this.serverID = serverID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}
}
