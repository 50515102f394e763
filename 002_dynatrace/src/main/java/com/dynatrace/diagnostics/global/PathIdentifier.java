package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.Serializable;

/**
 * Identifies a PurePath by the id of the agent that started it and its tag id. Where the path is
 * stored, if known, is carried along: the session and the id of the path in that session's
 * files. The storage location is not part of the identity, so it can be filled in while the
 * identifier is a key in a map.
 */
public class PathIdentifier implements Comparable<PathIdentifier>, Serializable {

	private static final long serialVersionUID = 1L;

	private int agentId = -1;
	private int tagId = -1;
	private String sessionId;
	private int filePathId = -1;

	public PathIdentifier() {
	}

	public PathIdentifier(int agentId, int tagId) {
		this.agentId = agentId;
		this.tagId = tagId;
	}

	public PathIdentifier(int agentId, int tagId, String sessionId, int filePathId) {
		this(agentId, tagId);
		this.sessionId = sessionId;
		this.filePathId = filePathId;
	}

	public PathIdentifier(PathIdentifier other) {
		this(other.agentId, other.tagId, other.sessionId, other.filePathId);
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setIdentifier(int agentId, int tagId) {
		this.agentId = agentId;
		this.tagId = tagId;
	}

	/**
	 * @return the unique id of the session the path is stored in, <code>null</code> if not known
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the id of the path in its session's files, negative if not known
	 */
	public int getFilePathId() {
		return filePathId;
	}

	public void setStorageLocation(String sessionId, int filePathId) {
		this.sessionId = sessionId;
		this.filePathId = filePathId;
	}

	public boolean isStorageLocationKnown() {
		return sessionId != null && filePathId >= 0;
	}

	/**
	 * @return true if the path was given to its session but never written there: its session is
	 *         known, its file path id is 0
	 */
	public boolean isPathDisposedBeforeStorage() {
		return sessionId != null && filePathId == 0;
	}

	/**
	 * @return a reference to the stored session the path is in
	 */
	public StoredSessionReference createStoredSessionReference() {
		return new StoredSessionReference(sessionId);
	}

	@Override
	public int compareTo(PathIdentifier other) {
		int result = Integer.compare(agentId, other.agentId);
		return result != 0 ? result : Integer.compare(tagId, other.tagId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PathIdentifier)) {
			return false;
		}
		PathIdentifier other = (PathIdentifier) obj;
		return agentId == other.agentId && tagId == other.tagId;
	}

	@Override
	public int hashCode() {
		return 31 * agentId + tagId;
	}

	@Override
	public String toString() {
		return "agentId=" + agentId + ", tagId=" + tagId + (sessionId != null ? ", session=" + sessionId + ", filePathId=" + filePathId : "");
	}
}
