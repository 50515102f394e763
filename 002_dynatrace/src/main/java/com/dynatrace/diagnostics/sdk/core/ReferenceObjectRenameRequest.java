package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.UUID;

/**
 * Asks to rename a reference object from its old key id to a new one.
 */
public class ReferenceObjectRenameRequest implements Cloneable {

	private SessionReference sessionReference;
	private UUID originalRevision;
	private ReferenceObjectInterface.ReferenceObjectType referenceObjectType;
	private int runtimeId;
	private String oldKeyId;
	private String newKeyId;
	private boolean broadcastRename;

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	/**
	 * @return the revision of the object that holds the reference, as the requester knows it
	 */
	public UUID getOriginalRevision() {
		return originalRevision;
	}

	public void setOriginalRevision(UUID originalRevision) {
		this.originalRevision = originalRevision;
	}

	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return referenceObjectType;
	}

	public void setReferenceObjectType(ReferenceObjectInterface.ReferenceObjectType referenceObjectType) {
		this.referenceObjectType = referenceObjectType;
	}

	public int getRuntimeId() {
		return runtimeId;
	}

	public void setRuntimeId(int runtimeId) {
		this.runtimeId = runtimeId;
	}

	public String getOldKeyId() {
		return oldKeyId;
	}

	public void setOldKeyId(String oldKeyId) {
		this.oldKeyId = oldKeyId;
	}

	public String getNewKeyId() {
		return newKeyId;
	}

	public void setNewKeyId(String newKeyId) {
		this.newKeyId = newKeyId;
	}

	/**
	 * @return <code>true</code> if the rename is told to the other connected clients
	 */
	public boolean isBroadcastRename() {
		return broadcastRename;
	}

	public void setBroadcastRename(boolean broadcastRename) {
		this.broadcastRename = broadcastRename;
	}

	@Override
	public ReferenceObjectRenameRequest clone() {
		try {
			return (ReferenceObjectRenameRequest) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
