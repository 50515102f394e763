/*
 * Mutable holder that pairs a stored session type with an import format version. It is filled
 * either through the two-argument constructor or through the setters after the no-argument
 * constructor.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;

public class ImportTypeAndVersion {
	private SessionMetaDataInterface.StoredSessionType type;
	/**
	 * Starts as unknown, so an instance built without arguments reports unknown rather than null,
	 * while type stays null until it is set.
	 */
	private SessionUtils.ImportVersion version = SessionUtils.ImportVersion.unknown;

	public ImportTypeAndVersion() {
	}

	public ImportTypeAndVersion(SessionMetaDataInterface.StoredSessionType type, SessionUtils.ImportVersion version) {
		this.type = type;
		this.version = version;
	}

	public void setType(SessionMetaDataInterface.StoredSessionType type) {
		this.type = type;
	}

	public void setVersion(SessionUtils.ImportVersion version) {
		this.version = version;
	}

	public SessionMetaDataInterface.StoredSessionType getType() {
		return this.type;
	}

	public SessionUtils.ImportVersion getVersion() {
		return this.version;
	}
}
