package com.dynatrace.diagnostics.sdk.core;

/**
 * Asks to rename an object of the CMDB configuration from one key id to another.
 */
public class CmdbObjectRenameRequest {

	private ReferenceObjectInterface.ReferenceObjectType cmdbType;
	private String oldKeyId;
	private String newKeyId;

	public ReferenceObjectInterface.ReferenceObjectType getCmdbType() {
		return cmdbType;
	}

	public void setCmdbType(ReferenceObjectInterface.ReferenceObjectType cmdbType) {
		this.cmdbType = cmdbType;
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
}
