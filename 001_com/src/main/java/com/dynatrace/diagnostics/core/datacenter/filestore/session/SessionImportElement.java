/*
 * Pairs a stored session's metadata with a flag telling whether importing it replaces a session
 * that already exists.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

public class SessionImportElement {
	private StoredSessionMetaData metaData;
	/**
	 * The constructor always overwrites this default.
	 */
	private boolean overridesExistingSession = false;

	public SessionImportElement(StoredSessionMetaData metaData, boolean overridesExistingSession) {
		super();
		this.metaData = metaData;
		this.overridesExistingSession = overridesExistingSession;
	}

	public StoredSessionMetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(StoredSessionMetaData metaData) {
		this.metaData = metaData;
	}

	public boolean isOverridesExistingSession() {
		return overridesExistingSession;
	}

	public void setOverridesExistingSession(boolean overridesExistingSession) {
		this.overridesExistingSession = overridesExistingSession;
	}
}
