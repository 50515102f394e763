package com.dynatrace.diagnostics.core.datacenter.storage;

import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCacheInvalidateListener;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DeletionResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.RemoteStoredSessionManagers;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionClosedForeverListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker.FinishedSessionSizeChangedListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The full session store. It adds deletion, rename, import, conversion, re-analysis and disk-space
 * control to the read access of StoredSessionAccessor. It also acts as listener for simple-data
 * cache invalidation and for size changes of finished sessions.
 */
public interface StoredSessionManagerInterface
		extends
			PurePathSessionSimpleDataCacheInvalidateListener, FinishedSessionSizeChangedListener, StoredSessionAccessor {
	
	/**
	 * No unit is declared with this value; check the code that waits on it before changing it.
	 */
	public static final int WAIT_FOR_SESSION_CLOSE_TIMEOUT = 70000;


	void checkSessions();

	/**
	 * Return a list of Available sessions from the Cache
	 *
	 * @return A {@link List} of sessions
	 */
	List<StoredSessionMetaData> getCachedSessions(SessionMetaDataInterface.StoredSessionType type, Collection<? extends Predicate<StoredSessionMetaData>> filter);




	/**
	 * Bulk deletion that reports progress through the given progress info; the per-session outcome
	 * is carried in the DeletionResult.
	 */
	DeletionResult deleteSessions(
			ProgressInfoInterface progressInfoInterface, Collection<StoredSessionReference> sessions);

	/**
	 * Deletes a session identified by the reference
	 *
	 * @return true on success
	 * @throws SessionNotFoundException 
	 */
	boolean deleteSession(StoredSessionReference sessionReference)
			throws SessionNotFoundException;
	
	/**
	 * Aborts an incomplete session
	 *
	 * @return true on success
	 * @throws SessionNotFoundException 
	 */
	boolean abortSession(StoredSessionReference sessionReference) throws SessionNotFoundException;



	/**
	 * The second parameter is called oldName here but myUUID in DummyStoredSessionManager.
	 * Implementations receive it by position, so keep the argument order stable.
	 */
	StoredSessionMetaData renameSession(
			StoredSessionReference sessionReference, String oldName,
			String newName) throws IOException, SessionNotFoundException;


	File getTmpDir();

	/**
	 * Replaces the stored metadata of a session; the name must stay (renames go through
	 * renameSession).
	 */
	void updateSessionMetaData(StoredSessionReference sessionReference, StoredSessionMetaData metaData)
			throws IOException, SessionNotFoundException;


	/**
	 * Imports only the selected elements from one zip file; importVersion chooses the SessionUtils
	 * import format.
	 */
	Collection<StoredSessionMetaData> importSessions(
			ProgressInfoInterface progressInfoInterface, File zipFile,
			Collection<SessionImportElement> sessionsToImport,
			SessionUtils.ImportVersion importVersion) throws IOException;

	/**
	 * Gets session file metadata and registers the session
	 * under a new reference in the SessionDir.
	 * After the {@link BaseSessionFileWriter} has been used to fill the file
	 * the caller <b>has to</b> call {@link #finishProcessingSession(StoredSessionReference)} in order to
	 * finalize the session and make it visible in the SessionDir.
	 */
	<T extends StoredSessionMetaData> StoredSessionMetaData registerProcessingSession(
			T processingSessionData, BaseSessionFileWriter<T> newSessionFileWriter) throws IOException;

	/**
	 * Resets the in memory state of a session after it has been
	 * filled with data by a {@link BaseSessionFileWriter}
	 * This operation makes the session visible to the outside.
	 */
	void finishProcessingSession(StoredSessionReference sessionReference) throws IOException;
	
	/**
	 * Converts a session to a new session.
	 * 
	 * @param sessionReference the reference of the session which should be converted.
	 * @param pii a progress info which gets updated during the conversion.
	 */
	StoredSessionMetaData convertSession(StoredSessionReference sessionReference, ProgressInfoInterface pii) throws IOException, SessionNotFoundException;
	
	/**
	 * @return the size of all sessions in Bytes
	 */
	long calculateTotalSessionSize();
	
	long calculateTotalSessionSize(String fileSuffix);
	
	/**
	 * Calculates the total session size per system profile
	 */
	Map<String, Long> calculateTotalSessionSizePerSystemProfile() throws IOException;
	
	
	/**
	 * Calculates the timeframe for all system profiles.
	 */
	public Map<String, Long> calculateTimeframeForAllSystemProfiles() throws IOException;

	/**
	 * Gets the amount of free space in the session dir
	 */
	long getFreeSpace();

	SessionManagerStatistics getStatistics(boolean includeSessions);

	/**
	 * Works together with getWritingNotAllowedReason and isWritingAllowed, which report the state
	 * this call sets.
	 */
	void setWritingAllowed(DiskUsagePurgeResult.DiskspaceViolationReason reason);

	DiskUsagePurgeResult.DiskspaceViolationReason getWritingNotAllowedReason();

	/**
	 * Will synchronize the session manager with the session dir
	 */
	List<StoredSessionMetaData> synchronizeWithDisk(SessionMetaDataInterface.StoredSessionType type, Collection<? extends Predicate<StoredSessionMetaData>> filter);

	ApplicationSessionResolverInterface getApplicationSessionResolver();

	/**
	 * Will run ReAnalyze on an existing session.
	 */
	PurePathSessionInfo reAnalyzeSession(ProgressInfoInterface progressInfoInterface,
			StoredSessionReference sessionReference, DefaultExecPathSelector execPathSelector,
			boolean responseTimeInUs) throws PermissionDeniedException, IOException;

	/**
	 * Return a new SessionUpdater for the given SessionReader
	 */
	SessionFileUpdater createSessionUpdater(SessionFileReader sessionReader, boolean convertResponseTimesToMicroSec) throws SerializationException;

    void setRemoteStoredSessionManagers(RemoteStoredSessionManagers remoteStoredSessionManagers);

    /**
     * Adds a listener which will be called when a session was closed forever.
     *
     * @param listener
     *            The listener to add
     */
    void addSessionClosedForeverListener(SessionClosedForeverListener listener);

    /**
     * Removes a listener which received calls when a session was closed forever.
     *
     * @param listener
     *            The listener to remove
     */
    void removeSessionClosedForeverListener(SessionClosedForeverListener listener);


}
