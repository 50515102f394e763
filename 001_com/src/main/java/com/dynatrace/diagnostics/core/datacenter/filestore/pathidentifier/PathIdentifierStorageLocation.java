/*
 * Pairs a PathIdentifier with the stored session it belongs to and an int location inside that
 * session. setData makes instances mutable, so one object can be refilled. Equality and hashing
 * use only the location and the session's unique id, never the path identifier.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

/**
 * Small storage location that identifies a path identifier inside a stored session.
 */
public class PathIdentifierStorageLocation {

	private PathIdentifier pathIdentifier;
	private StoredSessionReference storedSessionReference;
	private int pathLocation;
	
	public PathIdentifierStorageLocation(PathIdentifier pathIdentifier, StoredSessionReference storedSessionReference,
			int pathIdentifierLocation) {
		setData(pathIdentifier, storedSessionReference, pathIdentifierLocation);
	}

	/**
	 * Final, so the constructor always runs this body. Changing the location while the object is a
	 * hash key leaves it in the wrong bucket.
	 */
	public final void setData(PathIdentifier pathIdentifier, StoredSessionReference storedSessionReference, int pathIdentifierLocation) {
		this.pathIdentifier = pathIdentifier;
		this.storedSessionReference = storedSessionReference;
		this.pathLocation = pathIdentifierLocation;
	}
	
	@Override
	public int hashCode() {
		// Uses the location alone, which agrees with equals. Objects at the same location in
		// different sessions share a hash.
		return pathLocation;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathIdentifierStorageLocation other = (PathIdentifierStorageLocation) obj;
		if (pathLocation != other.pathLocation)
			return false;
		// Sessions are compared by getUniqueSessionId, so two distinct reference objects for the
		// same session count as equal.
		if (storedSessionReference == null) {
			if (other.storedSessionReference != null)
				return false;
		} else if (other.storedSessionReference == null
				|| !storedSessionReference.getUniqueSessionId().equals(other.storedSessionReference.getUniqueSessionId()))
			return false;
		return true;
	}
	
	public StoredSessionReference getStoredSessionReference() {
		return storedSessionReference;
	}
	
	public PathIdentifier getPathIdentifier() {
		return pathIdentifier;
	}
	
	public int getPathIdentifierLocation() {
		return pathLocation;
	}
	
	/**
	 * Updates the path identifier. It must hold that the given path identifier is equals to the previous
	 * one, but that it has a more concrete location.
	 */
	public void updatePathIdentifier(PathIdentifier pathIdentifier) {
		// These checks run only with assertions enabled; otherwise any identifier is accepted.
		assert(this.pathIdentifier.equals(pathIdentifier)) : "A path identifier can only be updated with the same PathIdentifier that has a more concrete location";
		assert(pathIdentifier.getSessionId() != null);
		assert(pathIdentifier.getFilePathId() > 0);
		this.pathIdentifier = pathIdentifier;
	}
}
