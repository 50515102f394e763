/*
 * Keeps an in-memory index of stored sessions in two states: finished sessions, held as a file
 * session plus its metadata, and processing sessions, held as cache entries. A separate registry
 * reserves session names per stored-session type. Adding or removing entries in either state also
 * updates one shared statistics object. getSessionMetaData looks in the finished map first and
 * then in the processing map. No locking is done in this class.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class FileBasedSessionManagerCacheImpl implements FileBasedSessionManagerCache {

	/**
	 * Keyed by StoredSessionReference, while finishedFileSessions is keyed by SessionReference.
	 * removeFinishedSession removes from both maps with the same SessionReference, so both key
	 * types must match by equals for one session.
	 */
	private final Map<StoredSessionReference, StoredSessionMetaData> finishedSessionMetaData	= new HashMap<StoredSessionReference, StoredSessionMetaData>();
	private final Map<StoredSessionReference, ProcessingSessionCacheEntry<?>> processingSessionEntries = 
		new HashMap<StoredSessionReference, ProcessingSessionCacheEntry<?>>();
	private final Map<SessionReference, FileSessionInterface<?>> finishedFileSessions = new HashMap<SessionReference, FileSessionInterface<?>>();
	/** keeps the session names for each session type */
	private final Map<SessionMetaDataInterface.StoredSessionType, Map<String, SessionReference>> sessionNamesByType = new HashMap<SessionMetaDataInterface.StoredSessionType, Map<String, SessionReference>>();
	
	/**
	 * Counts finished sessions, counts processing sessions and holds the total processing size. It
	 * is updated only on the put and remove paths below, and purge leaves it unchanged.
	 */
	private SessionManagerStatistics statistics = new SessionManagerStatistics();
	
	public Map<SessionReference, FileSessionInterface<?>> getFinishedSessionsAsShallowCopy() {
		// Returns a new map holding the same session objects, so later puts or removes on the
		// cache do not show in it.
		return new HashMap<SessionReference, FileSessionInterface<?>>(finishedFileSessions);
	}

	public StoredSessionMetaData getFinishedSessionMetaData(StoredSessionReference reference) {
		return finishedSessionMetaData.get(reference);
	}

	public void put(StoredSessionReference sessionReference, FileSessionInterface<?> fileSession) {
		StoredSessionMetaData metaData = fileSession.getSessionMetaData();
		
		// Only a reference not seen before is counted. Putting the same reference twice replaces
		// the metadata and session without adding it to statistics again. The session name is not
		// reserved here; that is done through reserveSessionName.
		if (null == finishedSessionMetaData.put(sessionReference, metaData)) {
			statistics.addSession(metaData);
		}
		finishedFileSessions.put(sessionReference, fileSession);
	}

	public void updateSessionMetaData(StoredSessionReference reference, StoredSessionMetaData metaData) {
		// Unknown references are ignored, so no metadata entry can exist without a matching put.
		// Statistics are not touched.
		if (finishedSessionMetaData.containsKey(reference)) {
			finishedSessionMetaData.put(reference, metaData);
		}
	}

	public FileSessionInterface<?> removeFinishedSession(SessionReference reference) {
		FileSessionInterface<?> fileSession = finishedFileSessions.remove(reference);
		// Returns null for an unknown reference, which lets removeAll skip such references without
		// error.
		if (fileSession == null) {
			return null;
		}

		StoredSessionMetaData metaData = fileSession.getSessionMetaData();
		finishedSessionMetaData.remove(reference);
		
		// Requires that a name map already exists for the session's type, as created by
		// reserveSessionName. The name is removed whichever reference currently holds it.
		Map<String, SessionReference> sessionNames = sessionNamesByType.get(metaData.getType());
		sessionNames.remove(metaData.getName());						
		statistics.removeSession(metaData);
		return fileSession;
		
	}

	/**
	 * Each reference is removed in turn through removeFinishedSession, so statistics and name
	 * reservations stay in step.
	 */
	public void removeAll(Collection<SessionReference> references) {
		for (SessionReference reference : references) {
			removeFinishedSession(reference);
		}
	}

	public FileSessionInterface<?> getFinishedFileSession(SessionReference reference) {
		return finishedFileSessions.get(reference);
	}

	public Collection<FileSessionInterface<?>> getFileSessionsAsShallowCopy() {
		return new ArrayList<FileSessionInterface<?>>(finishedFileSessions.values());
	}
	
	/**
	 * Tries to reserve a unique session name in the list of the corresponding type.
	 *
	 * @param sessionDescriptor
	 *            The session name. Must not be <code>null</code>.
	 * @param sessionReference
	 *                The reference of the session that tries to acquire this session name. If this session name is 
	 *                already in use by different session, the name is not granted.
	 * @param type
	 *            The StoredSessionType of the current session.
	 * @return <code>true</code> if it was possible to reserve the session name,
	 *         <code>false</code> if the session name is already reserved.
	 */
	public boolean reserveSessionName(String sessionDescriptor, SessionReference sessionReference, SessionMetaDataInterface.StoredSessionType type) {
		Map<String, SessionReference> m = sessionNamesByType.get(type);
		if (m == null) {
			m = new HashMap<String, SessionReference>();
			sessionNamesByType.put(type, m);
		}
		
		SessionReference existingRef = m.get(sessionDescriptor);
		// The same reference may reserve its own name again. Example: if "A" is held by r1, a
		// request from r2 returns false and a repeat request from r1 returns true.
		if (existingRef != null && !existingRef.equals(sessionReference)) {
			return false;
		} else {
			m.put(sessionDescriptor, sessionReference);
			return true;
		}
	}
	
	/**
	 * Returns the session, which has reserved the given session name. If there
	 * is no session with this name, the method returns <code>null</code>.
	 */
	public SessionReference getSessionNameReservator(String sessionName, SessionMetaDataInterface.StoredSessionType type) {
		Map<String, SessionReference> m = sessionNamesByType.get(type);
		if (m == null) {
			return null;
		} else {
			return m.get(sessionName);
		}		
	}
	
	/**
	 * Clears finished sessions and all name reservations. Processing entries and statistics are
	 * kept.
	 */
	public void purge() {
		finishedSessionMetaData.clear();
		finishedFileSessions.clear();
		sessionNamesByType.clear();
	}

	public SessionManagerStatistics getStatistics() {
		return statistics;
	}

	public ProcessingSessionCacheEntry<?> getProcessingSessionEntry(
			StoredSessionReference reference) {
		return processingSessionEntries.get(reference);
	}

	public void putProcessingSession(StoredSessionReference reference,
			ProcessingSessionCacheEntry<?> entry) {
		// Only a new reference raises the count. Replacing an existing entry changes neither the
		// count nor the recalculated size.
		if (processingSessionEntries.put(reference, entry) == null) {
			statistics.incProcessingSessionCount();
			// The recalculation walks every processing entry's directory on disk, so its cost
			// grows with the number of entries.
			recalculateProcessingSessionSize();
		}
	}

	public ProcessingSessionCacheEntry<?> removeProcessingSession(
			StoredSessionReference reference) {
		ProcessingSessionCacheEntry<?> removeEntry = processingSessionEntries.remove(reference);
		if (removeEntry != null) {			
			statistics.decProcessingSessionCount();
			recalculateProcessingSessionSize();
		}
		return removeEntry;
	}
	
	public Collection<ProcessingSessionCacheEntry<?>> getProcessingSessionsAsShallowCopy() {
		return new ArrayList<ProcessingSessionCacheEntry<?>>(processingSessionEntries.values());
	}

	public StoredSessionMetaData getSessionMetaData(
			StoredSessionReference reference) {
		// When a reference is in both maps, the finished metadata wins.
		StoredSessionMetaData metaData = finishedSessionMetaData.get(reference);
		if (metaData != null) {
			return metaData;
		} else {
			ProcessingSessionCacheEntry<?> entry = processingSessionEntries.get(reference);
			if (entry == null) {
				return null;
			} else {
				return entry.getMetaData();
			}
		}
	}
	
	/**
	 * Sums the directory size of each processing entry. Example: directories of 10 and 30 bytes
	 * give 40. Returns the shared statistics object, not a copy.
	 */
	public SessionManagerStatistics recalculateProcessingSessionSize() {
		long sumProcessingSize = 0;
		for (ProcessingSessionCacheEntry<?> entry : processingSessionEntries.values()) {
			sumProcessingSize += FileTools.calculateDirectorySize(entry.getMetaData().getDirectory());
		}
		statistics.updateProcessingSessionSize(sumProcessingSize);
		return statistics;
	}

	public Collection<StoredSessionMetaData> getFinishedSessions() {
		// Live view backed by the map: later changes show through, and removing through it
		// bypasses statistics and name bookkeeping.
		return finishedSessionMetaData.values();
	}
	
	public Collection<ProcessingSessionCacheEntry<?>> getProcessingSessions() {
		// Live view of the processing map, with the same behaviour as getFinishedSessions.
		return processingSessionEntries.values();
	}

}
