/*
 * Holds stored session metadata for a refresh reply. The collection starts empty and is always
 * filled in place. setAvailableArtifacts replaces its contents and addAvailableArtifacts appends
 * to it; both ignore null and return whether the collection changed.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Response for {@link StoredSessionRefreshRequest}.
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class StoredSessionRefreshResponse extends InternalPortletResponse {
	private Collection<StoredSessionMetaData> availableArtifacts = new ArrayList<StoredSessionMetaData>();

	/**
	 * Initializes StoredSessionRefreshResponse object with the
	 * request specific identifier
	 */
	public StoredSessionRefreshResponse() {
		super(InternalRequestResponseIdentifier.StoredSessions);
	}

	/**
	 * Returns a collection of StoredSessionMetaData values.
	 */
	public Collection<StoredSessionMetaData> getAvailableArtifacts() {
		return this.availableArtifacts;
	}

	/**
	 * A null argument returns false and keeps the old contents. An empty argument clears the list
	 * and also returns false, because addAll changes nothing.
	 */
	public boolean setAvailableArtifacts(Collection<StoredSessionMetaData> someMetaData) {
		if(someMetaData == null) {
			return false;
		}
		this.availableArtifacts.clear();
		return this.availableArtifacts.addAll(someMetaData);
	}
	
	public boolean addAvailableArtifacts(StoredSessionMetaData someMetaData) {
		if(someMetaData == null) {
			return false;
		}
		// For this ArrayList, add returns true.
		return this.availableArtifacts.add(someMetaData);
	}
	
}
