package com.dynatrace.diagnostics.sdk.core;

import java.util.UUID;

/**
 * The answer to a {@link ReferenceObjectRenameRequest}: a state, the key id the object has now
 * and the new revision of the object that holds the reference.
 */
public class ReferenceObjectRenameResponse {

	private int state;
	private String newKeyId;
	private UUID newRevision;

	/**
	 * @return 1 if the object was renamed
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getNewKeyId() {
		return newKeyId;
	}

	public void setNewKeyId(String newKeyId) {
		this.newKeyId = newKeyId;
	}

	public UUID getNewRevision() {
		return newRevision;
	}

	public void setNewRevision(UUID newRevision) {
		this.newRevision = newRevision;
	}
}
