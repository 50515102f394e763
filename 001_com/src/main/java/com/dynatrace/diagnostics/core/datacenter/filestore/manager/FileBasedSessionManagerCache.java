package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;
import java.util.Map;

/**
 * Interface describing the cache for a session manager.
 */
public abstract interface FileBasedSessionManagerCache {

	/**
	 *  Returns a copy of the complete cache
	 */
	public Map<SessionReference, FileSessionInterface<? extends StoredSessionMetaData>> getFinishedSessionsAsShallowCopy();

	/**
	 * count = finished.size()
	 */
	public abstract Collection<StoredSessionMetaData> getFinishedSessions();
	
	/**
	 * recalculateProcessingSessionSize returns this same type after correcting processing sizes.
	 */
	public abstract SessionManagerStatistics getStatistics();

	/**
	 * Retrieves metaData for given reference
	 * @param sessionReference {@link StoredSessionReference} to get metaData for
	 * @return metaData or null in case of no cache hit
	 */
	public abstract StoredSessionMetaData getSessionMetaData(StoredSessionReference sessionReference);

	/**
	 * Updates the MetaData of given reference with the given metaData
	 * @param sessionReference {@link StoredSessionReference} to update metaData for
	 * @param metaData the new metaData
	 * @throws IllegalArgumentException in case the session was already finished 
	 * @throws IllegalStateException in case session was not in processing cache
	 */
	public abstract void updateSessionMetaData(StoredSessionReference sessionReference, StoredSessionMetaData metaData);

	/**
	 * Looks only in the processing cache. Finished sessions are reached through
	 * getFinishedFileSession.
	 */
	public abstract ProcessingSessionCacheEntry<?> getProcessingSessionEntry(StoredSessionReference sessionReference);

	/**
	 *  WRITE access. DO NOT CHANGE CACHE STRUCTURE:<br>
	 *  call removeAll once for all sessionReferences!!!!
	 */
	public abstract void putProcessingSession(StoredSessionReference sessionReference, ProcessingSessionCacheEntry<?> tuple);

	/**
	 *  WRITE access. DO NOT CHANGE CACHE STRUCTURE:<br>
	 *  call removeAll once for all sessionReferences!!!!
	 */
	public abstract ProcessingSessionCacheEntry<?> removeProcessingSession(StoredSessionReference session);

	/**
	 * Provides a shallow copy of processingCamInfo (= collection of {@link ProcessingSessionCacheEntry})<br>
	 * ** avoiding ConcurrentModificationException **
	 */
	public abstract Collection<ProcessingSessionCacheEntry<?>> getProcessingSessionsAsShallowCopy();

	/**
	 * Same entries as getProcessingSessionsAsShallowCopy, but without the copy that the copy's
	 * documentation says avoids ConcurrentModificationException.
	 */
	public abstract  Collection<ProcessingSessionCacheEntry<?>> getProcessingSessions();

	/**
	 *  WRITE access. DO NOT CHANGE CACHE STRUCTURE:<br>
	 *  call removeAll once for all sessionReferences!!!!
	 */
	public abstract void put(StoredSessionReference session, FileSessionInterface<? extends StoredSessionMetaData> fileSession);

	/**
	 *  WRITE access. DO NOT CHANGE CACHE STRUCTURE:<br>
	 *  call removeAll once for all sessionReferences!!!!
	 */
	public abstract FileSessionInterface<? extends StoredSessionMetaData> removeFinishedSession(SessionReference sessionReference);

	/**
	 *  WRITE access. DO NOT CHANGE CACHE STRUCTURE:<br>
	 *  call removeAll once for all sessionReferences!!!!
	 */
	public abstract void removeAll(Collection<SessionReference> sessionReferenceList);

	/**
	 * purges outdated sessions and sessions belonging to missing profiles
	 */
	public abstract void purge();
	
	/**
	 * Gets OS-specifics fileHandle of given session
	 */
	public abstract FileSessionInterface<? extends StoredSessionMetaData> getFinishedFileSession(SessionReference sessionReference);

	/**
	 * Method returns {@link FileSessionInterface} from finished sessions cache.
	 */
	public abstract Collection<FileSessionInterface<? extends StoredSessionMetaData>> getFileSessionsAsShallowCopy();

	/**
	 * This method enables reservation of session names for import/export.
	 * <br>
	 * Such names are valid for deletion of the appropriate session if the former dies.
	 * 
	 * 
	 * @param sessionName			raw session name w/o timestamps
	 * @param reservator
	 * @param sessionType
	 * 
	 */
	public abstract boolean reserveSessionName(String sessionName, SessionReference reservator,
			SessionMetaDataInterface.StoredSessionType sessionType);

	/**
	 * Checks whether given filename-session is being reserved.
	 * 
	 * @param sessionName 	raw session name w/o timestamps
	 * @param sessionType
	 */
	public abstract SessionReference getSessionNameReservator(String sessionName, SessionMetaDataInterface.StoredSessionType sessionType);

	/**
	 * Diskspace is still reserved during process.
	 * <p>
	 * Corrects mistakes of broken processing jobs
	 * </p>
	 */
	public abstract SessionManagerStatistics recalculateProcessingSessionSize();

}
