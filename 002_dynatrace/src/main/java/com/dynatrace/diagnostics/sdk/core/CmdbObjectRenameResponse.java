package com.dynatrace.diagnostics.sdk.core;

/**
 * The answer to a {@link CmdbObjectRenameRequest}: how it went and the key id the object has now.
 */
public class CmdbObjectRenameResponse {

	private int state;
	private String newKeyId;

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
}
