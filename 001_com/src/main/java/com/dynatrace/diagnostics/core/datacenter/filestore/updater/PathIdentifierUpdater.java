/*
 * Rewrites stored path identifiers session by session. The constructor groups the storage
 * locations by their stored session reference. Each update call looks up the given session and, if
 * it has locations, passes the whole list to the open application writer or to the new session
 * file writer. It then adds the list size to a counter that getAndResetUpdatedRecordCount reads
 * and zeroes.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathIdentifierUpdater implements FileEntryUpdateInterface {

	private Map<StoredSessionReference, List<PathIdentifierStorageLocation>> locationsBySession;
	private int updatedRecordCount = 0;

	/**
	 * The list must not be null. Within each session's list, locations keep the order in which
	 * they were given.
	 */
	public PathIdentifierUpdater(List<PathIdentifierStorageLocation> locations) {
		locationsBySession = new HashMap<>();
		StoredSessionReference currentSessionRef;

		for (PathIdentifierStorageLocation currentStorageLoc : locations) {
			currentSessionRef = currentStorageLoc.getStoredSessionReference();
			List<PathIdentifierStorageLocation> currentSessionLocations = locationsBySession.get(currentSessionRef);
			if (currentSessionLocations == null) {
				currentSessionLocations = new ArrayList<>();
				locationsBySession.put(currentSessionRef, currentSessionLocations);
			}
			currentSessionLocations.add(currentStorageLoc);
		}
	}

	@Override
	public void updateUsingNewWriter(StoredSessionReference sessionReference, SessionFileWriter newWriter, SessionFileReader currentReader) throws IOException {
		List<PathIdentifierStorageLocation> currentSessionLocations = locationsBySession.get(sessionReference);
		if (currentSessionLocations != null) {

			// A session with no locations is left untouched and adds nothing to the count.
			newWriter.updatePathIdentifiers(currentSessionLocations);

			updatedRecordCount += currentSessionLocations.size();
		} 
	}

	@Override
	public void updateUsingOpenWriter(StoredSessionReference sessionReference, ApplicationSessionWriter appSessionWriter, SessionFileReader currentReaderForBackup) throws IOException {
		List<PathIdentifierStorageLocation> currentSessionLocations = locationsBySession.get(sessionReference);
		if (currentSessionLocations != null) {

			appSessionWriter.updatePathIdentifiers(currentSessionLocations);

			updatedRecordCount += currentSessionLocations.size();
		}
	}

	@Override
	public Set<StoredSessionReference> getAffectedSessions() {
		// Every session that had at least one location, as a live view of the map's keys.
		return locationsBySession.keySet();
	}

	@Override
	public boolean needsReader() {
		// Neither update method touches the reader passed in.
		return false;
	}

	@Override
	public int getAndResetUpdatedRecordCount() {
		int currentUpdCnt = updatedRecordCount;
		updatedRecordCount = 0;
		return currentUpdCnt;
	}

	/**
	 * Every location handed to a writer counts as updated, so this always reports 0.
	 */
	@Override
	public int getAndResetNonUpdatedRecordCount() {
		// Not Relevant
		return 0;
	}

}
