package com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier;

import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;

import java.util.Collection;

/**
 * Updates the storage locations of path identifiers.
 */
public interface PathIdentifierStorageLocationUpdater {

	/**
	 * Updates the path identifiers for the given storage locations.
	 */
	public void updatePathIdentifiers(Collection<PathIdentifierStorageLocation> pathLocations);
}
