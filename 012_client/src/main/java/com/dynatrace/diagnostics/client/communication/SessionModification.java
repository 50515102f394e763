/*
 * Base for a Runnable session change that carries the stored session's metadata and a collection
 * of disallowed names; each subclass supplies run() and reads both values through the getters.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.util.Collection;

public abstract class SessionModification implements Runnable {

	/**
	 * Both fields stay null until their setters are called, so run() must handle null.
	 */
	private StoredSessionMetaData metaData = null;
	private Collection<String> disallowedNames = null;

	public Collection<String> getDisallowedNames() {
		return disallowedNames;
	}

	public void setDisallowedNames(Collection<String> disallowedNames) {
		this.disallowedNames = disallowedNames;
	}

	public StoredSessionMetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(StoredSessionMetaData metaData) {
		this.metaData = metaData;
	}
	
}
