/*
 * Provides a session manager that holds no state and touches no disk: every query answers with an
 * empty list, null, zero or false, and every mutator or listener method ignores its arguments.
 * Only two members depart from that pattern. isWritingAllowed reports true, and
 * createSessionUpdater builds a real SessionFileUpdater from the reader it is given. Since nothing
 * is stored, methods can be called in any order and repeated calls give the same answer, so
 * callers cannot rely on registration, rename or import results being visible later.
 */
package com.dynatrace.diagnostics.core.datacenter.storage;

import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DeletionResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.RemoteStoredSessionManagers;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionClosedForeverListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The class has no fields, so one instance can be shared between threads; no method reads or
 * writes shared data.
 */
public class DummyStoredSessionManager implements StoredSessionManagerInterface {

    /**
     * Does nothing, so no session list is scanned or refreshed.
     */
    @Override
    public void checkSessions() {
    }

    @Override
    public boolean deleteSession(final StoredSessionReference sessionReference) {
        // Reports failure for every reference, including null, because no session is ever known
        // here.
        return false;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#deleteSessions(com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface, java.util.Collection)
     */
    @Override
    public DeletionResult deleteSessions(final ProgressInfoInterface progressInfoInterface, final Collection<StoredSessionReference> sessions) {
        // Returns null rather than an empty DeletionResult, so a caller that reads the result must
        // check for null first; the progress object is never updated.
        return null;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getAvailableSessions(com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType, java.util.Collection)
     */
    @Override
    public List<? extends StoredSessionMetaData> getAvailableSessions(final SessionMetaDataInterface.StoredSessionType type, final Collection<? extends Predicate<StoredSessionMetaData>> filters) {
        // Collections.emptyList() is immutable, so a caller that adds to the returned list gets an
        // UnsupportedOperationException; the type and filters are ignored.
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getAvailableSessions(com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType)
     */
    @Override
    public List<? extends StoredSessionMetaData> getAvailableSessions(final SessionMetaDataInterface.StoredSessionType type) {
        // Same empty immutable list as the filtered overload; the session type has no effect.
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getCachedSessions(com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType, java.util.Collection)
     */
    @Override
    public List<StoredSessionMetaData> getCachedSessions(final SessionMetaDataInterface.StoredSessionType type, final Collection<? extends Predicate<StoredSessionMetaData>> filter) {
        // Gives an empty list, while synchronizeWithDisk with the same arguments gives null, so
        // code that switches between the two needs both checks.
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getDirectory()
     */
    @Override
    public File getDirectory() {
        // No session directory exists, so callers building paths from this value get null and must
        // guard against it.
        return null;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getTmpDir()
     */
    @Override
    public File getTmpDir() {
        // Like getDirectory, there is no temporary directory to return.
        return null;
    }

    @Override
	public FileSessionInterface<? extends StoredSessionMetaData> getFileSession(final StoredSessionReference sessionReference) {
        // Returns null instead of throwing SessionNotFoundException, so a missing session shows up
        // only as a null result.
        return null;
    }

	@Override
    public StoredSessionMetaData getSessionMetaData(final StoredSessionReference sessionReference) {
        // Null for every reference, matching resolveMetaData below.
        return null;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#calculateTotalSessionSize()
     */
    @Override
    public long calculateTotalSessionSize() {
        // Zero bytes, consistent with getAvailableSessions returning no sessions.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#calculateTotalSessionSize(java.lang.String)
     */
    @Override
    public long calculateTotalSessionSize(String string) {
        // The suffix argument is ignored, so every suffix totals zero.
        return 0;
    }

    @Override
    public StoredSessionMetaData renameSession(final StoredSessionReference sessionReference, final String myUUID, final String newName) throws IOException {
        // The rename is not performed and null is returned, so a caller cannot tell an unknown
        // session from a rename that did nothing.
        return null;
    }

	/**
	 * The new metadata is discarded, and no IOException is ever thrown despite the declaration.
	 */
	@Override
    public void updateSessionMetaData(final StoredSessionReference sessionReference, final StoredSessionMetaData newMetaData) throws IOException {
	}

	@Override
    public StoredSessionMetaData resolveMetaData(final StoredSessionReference sessionReference) {
	    // Null for every reference; getSessionMetaData gives the same answer.
	    return null;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#importSessions(com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface, java.io.File, java.util.Collection, com.dynatrace.diagnostics.core.datacenter.SessionUtils.ImportVersion)
	 */
	@Override
    public Collection<StoredSessionMetaData> importSessions(ProgressInfoInterface progressInfoInterface, File zipFile, Collection<SessionImportElement> sessionsToImport, SessionUtils.ImportVersion importVersion) throws IOException {
	    // The zip file is never opened and the elements are not read; the result is null, not an
	    // empty collection.
	    return null;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getStatistics(boolean)
	 */
	@Override
    public SessionManagerStatistics getStatistics(boolean withSessions) {
	    // The withSessions flag is ignored and no statistics object is built.
	    return null;
    }

	/**
	 * The reason is dropped, so isWritingAllowed stays true and getWritingNotAllowedReason stays
	 * null after this call.
	 */
	@Override
    public void setWritingAllowed(final DiskUsagePurgeResult.DiskspaceViolationReason reason) {
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#isWritingAllowed()
	 */
	@Override
    public boolean isWritingAllowed() {
	    // Always true because no reason is ever stored, so writers are never blocked by this
	    // manager.
	    return true;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getWritingNotAllowedReason()
	 */
	@Override
    public DiskUsagePurgeResult.DiskspaceViolationReason getWritingNotAllowedReason() {
	    // Null pairs with isWritingAllowed being true: there is never a reason that writing is not
	    // allowed.
	    return null;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getFreeSpace()
	 */
	@Override
    public long getFreeSpace() {
	    // Zero free bytes, although isWritingAllowed still reports true; callers that compare free
	    // space against a threshold see an empty disk.
	    return 0;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#registerProcessingSession(com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData, com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter)
	 */
	@Override
    public <T extends StoredSessionMetaData> StoredSessionMetaData registerProcessingSession(T metaData, BaseSessionFileWriter<T> sessionWriter) throws IOException {
	    // The writer is not kept and no reference is created; the null result gives the caller no
	    // reference to pass to finishProcessingSession.
	    return null;
    }

	@Override
    public StoredSessionMetaData convertSession(StoredSessionReference sessionReference, ProgressInfoInterface progressInfoInterface) throws IOException, SessionNotFoundException {
	    // No conversion happens and the progress object is never touched.
	    return null;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#synchronizeWithDisk(com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType, java.util.Collection)
	 */
	@Override
    public List<StoredSessionMetaData> synchronizeWithDisk(SessionMetaDataInterface.StoredSessionType type, Collection<? extends Predicate<StoredSessionMetaData>> filter) {
	    // Unlike getCachedSessions, this returns null, so iterating over the result without a null
	    // check throws NullPointerException.
	    return null;
    }

	@Override
    public boolean abortSession(StoredSessionReference sessionReference) throws SessionNotFoundException {
	    // Reports that nothing was aborted; no SessionNotFoundException is ever thrown.
	    return false;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#close()
	 */
	@Override
    public void close() {
	}

	/**
	 * There is no pending session to finalize, so the call completes without effect.
	 */
	@Override
    public void finishProcessingSession(StoredSessionReference sessionReference) throws IOException {
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getApplicationSessionResolver()
	 */
	@Override
    public ApplicationSessionResolverInterface getApplicationSessionResolver() {
	    // No resolver exists, so callers get null.
	    return null;
    }

	@Override
	public PurePathFileSession getPurePathSession(StoredSessionReference sessionReference) throws SessionNotFoundException {
	    // Returns null rather than throwing SessionNotFoundException.
	    return null;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getPurePathSessions(com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe, com.dynatrace.diagnostics.util.modern.Predicate, com.dynatrace.diagnostics.core.datacenter.SessionReadDirection)
	 */
	@Override
    public List<PurePathFileSession> getPurePathSessions(LocationIndependentTimeframe locationIndependentTimeframe, Predicate<StoredSessionMetaData> filter, SessionReadDirection sessionReadDirection) {
	    // Both overloads return null, not an empty list; the timeframe, filter and direction are
	    // not read.
	    return null;
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface#getPurePathSessions(com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe, java.util.Collection, com.dynatrace.diagnostics.core.datacenter.SessionReadDirection)
	 */
	@Override
    public List<PurePathFileSession> getPurePathSessions(LocationIndependentTimeframe locationIndependentTimeframe, Collection<Predicate<StoredSessionMetaData>> filter, SessionReadDirection sessionReadDirection) {
	    // Same null result as the single-predicate overload.
	    return null;
    }

	@Override
    public PurePathSessionInfo reAnalyzeSession(ProgressInfoInterface progressInfoInterface, StoredSessionReference sessionReference, DefaultExecPathSelector execPathSelector, boolean singleSession) throws PermissionDeniedException, IOException {
	    // Nothing is reanalyzed; the selector and the singleSession flag are ignored.
	    return null;
    }

	@Override
    public SessionFileUpdater createSessionUpdater(SessionFileReader sessionFileReader, boolean responseTimeInUs) throws SerializationException {
	    // Builds a new updater from the reader and the session info the reader supplies, passing
	    // the microsecond flag through unchanged. A null reader throws NullPointerException at
	    // getSessionInfo. Any SerializationException raised while the updater is built passes
	    // straight to the caller.
	    return new SessionFileUpdater(sessionFileReader, sessionFileReader.getSessionInfo(), responseTimeInUs);
    }

    /**
     * The remote managers are not stored, so later calls never reach them.
     */
    @Override
    public void setRemoteStoredSessionManagers(RemoteStoredSessionManagers remoteStoredSessionManagers) {
    }

    /**
     * No simple-data cache exists, so there is nothing to invalidate for the reference.
     */
    @Override
    public void invalidateSimpleDataCache(StoredSessionReference sessionReference) {

    }

	@Override
	public Map<String, Long> calculateTotalSessionSizePerSystemProfile() throws IOException {
		// Null instead of an empty map, so looking up a profile name in the result needs a null
		// check first.
		return null;
	}

	@Override
    public Map<String, Long> calculateTimeframeForAllSystemProfiles() throws IOException {
		// Same null result as the size-per-profile map.
		return null;
		
    }

	/**
	 * The listener is not registered, so it is never called.
	 */
	@Override
    public void addSessionClosedForeverListener(SessionClosedForeverListener listener) {
    }

	/**
	 * Removal has no effect because nothing was ever added.
	 */
	@Override
    public void removeSessionClosedForeverListener(SessionClosedForeverListener listener) {
    }

   /**
    * The size change is not recorded, so calculateTotalSessionSize still returns zero afterwards.
    */
   @Override
    public void finishedSessionSizeChanged(StoredSessionMetaData storedSessionMetaData, long size) {
    }



}
