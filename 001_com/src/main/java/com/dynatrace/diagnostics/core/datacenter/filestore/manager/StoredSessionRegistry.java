package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker.FinishedSessionSizeChangedListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Common interface for a session manager helper to track session states of stored
 * sessions.
 * 
 * NOTE: implementations must be threadsafe. Finished session state checks should be very fast.
 */
public interface StoredSessionRegistry extends FinishedSessionSizeChangedListener {
	
	/**
	 * the returned session meta data must be deep copied before returning it.
	 * if the session is not available it will return null
	 * 
	 * @return updated available session metadata. 
	 */
	StoredSessionMetaData getFinishedSessionMetaData(StoredSessionReference sessionRef);

	/**
	 * adds a copy of this session as available. The session is finished 
	 * 
	 * @param session to store. must not be null. report to the caller if the passed session already exist under this id. 
	 */
	void addFinishedSession(StoredSessionReference keyId, FileSessionInterface<? extends StoredSessionMetaData> session);
	
	/**
	 * removes the session from the available session map. must be done when a session get's deleted.
	 * 
	 * @param keyId of the session to remove.
	 * @return The removed FileSession. Or null if no session with this reference was referenced.
	 */
	FileSessionInterface<? extends StoredSessionMetaData> removeFinishedSession(StoredSessionReference keyId);
	
	/**
	 * get a session
	 * 
	 * @param keyId id of the session to fetch.
	 * @return FileSession file session object. Or null if it could not be found.
	 */
	FileSessionInterface<? extends StoredSessionMetaData> getFinishedFileSession(StoredSessionReference keyId);
	
	/**
	 * purges anything.
	 */
	void purge();
	
	/**
	 * get the statistics for this registry. The statistics is a kind of report
	 * what happens in this registry.
	 * 
	 * @return the statistics
	 */
	SessionManagerStatistics getStatistics();
	
	/**
	 * read the list of all available session info from our available session tracking map
	 * 
	 * @return mutable list of session metadata informations
	 */
	@Nonnull 
	Collection<StoredSessionMetaData> getFinishedSessions();
	
	/**
	 * read the list of all available session info from our available session tracking map
	 * while applying a set of filters to the list of sessions. 
	 * 
	 * @param filters the filters to apply to the sessions.
	 * 
	 * @return mutable list of session metadata informations
	 */
	@Nonnull
	Collection<StoredSessionMetaData> getFinishedSessions(Collection<? extends Predicate<StoredSessionMetaData>> filters);
	
	/**
	 * read the list of all available session info from our available session tracking map
	 * while applying a set of filters to the list of sessions. will only contain sessions of the
	 * type filter. null is allowed to match all types, non-null to only match that types.
	 * 
	 * @param sessionType filter to apply, or null to get everything
	 * @param additionalFilters the additional filters to apply to the sessions (type filter will be added automatically).
	 * 
	 * @return mutable list of session metadata informations
	 */
	@Nonnull
	Collection<StoredSessionMetaData> getFinishedSessions(SessionMetaDataInterface.StoredSessionType sessionType, Collection<? extends Predicate<StoredSessionMetaData>> additionalFilters);
	
	/**
	 * Convenience method to get the meta data of a StoredSessionInterface by the reference.
	 * @param keyRef reference to fetch the meta data for.
	 * @return available session metadata.
	 */
	StoredSessionMetaData getSessionMetaData(StoredSessionReference keyRef);
	
	/**
	 * Updates the meta data for the session specified by the reference/keyId.
	 * @param keyRef reference/keyId to update the meta data for
	 */
	void updateSessionMetaData(StoredSessionReference keyRef, StoredSessionMetaData metadata);
	
	
	/**
	 * Interface to perform callback operations on all finished session instances.
	 */
	public interface ForEachAction {
		
		/**
		 * Called once for each finished session in the registry. The iteration is restricted to
		 * minimize locking, so a callback should do little work per call. The session type
		 * parameter is unknown here, so only the generic FileSessionInterface methods apply.
		 */
		void apply(FileSessionInterface<?> fileSession);
		
	}
	
	/**
	 * For each method to call the callback's apply-method for every FileSession instance in this registy.
	 * This is a restricted for-each to minimize locks.
	 * 
	 * @param callback to apply for every stored session instance.
	 */
	public void forEachFinishedSession(ForEachAction callback);
}
