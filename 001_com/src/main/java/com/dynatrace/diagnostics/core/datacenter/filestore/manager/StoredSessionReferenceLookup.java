package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

/**
 * This is a helper class to perform lookups in maps/sets/collections with
 * {@link com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData}.  
 */
@IgnoredBySerializers("ANY")
final class StoredSessionReferenceLookup extends StoredSessionReference {

	/**
	 * The instance starts without an id. setKey must be called before it is used as a lookup key.
	 */
	public StoredSessionReferenceLookup() {
		super(null);
	}
	
	/**
	 * Sets the unique keyId of the used session
	 *
	 * @param keyId
	 *            the unique keyId to mark a session
	 */
	public void setKey(String keyId) {
		this.setSessionId(keyId);
	}

}
