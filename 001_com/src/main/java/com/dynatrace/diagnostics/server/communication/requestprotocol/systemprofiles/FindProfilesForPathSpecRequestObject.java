/*
 * Mutable holder with public fields for a session ID string and two int IDs; the no-argument
 * constructor leaves sessionID null and both ints at zero.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

/**
 * FindProfilesForPathSpecRequestObject
 * 
 * Container for system profile request data.
 * 
 */
public class FindProfilesForPathSpecRequestObject {
	public String sessionID;
	public int agentID, tagID;

	public FindProfilesForPathSpecRequestObject(String sessionID, int agentID, int tagID) {
		this.sessionID = sessionID;
		this.agentID = agentID;
		this.tagID = tagID;
	}

	public FindProfilesForPathSpecRequestObject() {
	}
}
