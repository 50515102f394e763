package com.dynatrace.diagnostics.core.datacenter.storage;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaDataResolver;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Read-side access to stored sessions: lookup of sessions, metadata and PurePath sessions by
 * reference, type or timeframe. StoredSessionManagerInterface adds deletion, import and lifecycle
 * operations on top.
 */
public interface StoredSessionAccessor extends StoredSessionMetaDataResolver, RequestResponseHandlerAdapter {
	

	/**
	 * Return a new FileSession for the specified session reference
	 *
	 * @throws SessionNotFoundException 
	 */
	FileSessionInterface<? extends StoredSessionMetaData> getFileSession(StoredSessionReference sessionReference) throws SessionNotFoundException;
	
	/**
	 * Return a list of available sessions
	 *
	 * @return A {@link List} of sessions
	 */
	List<? extends StoredSessionMetaData> getAvailableSessions(SessionMetaDataInterface.StoredSessionType type, Collection<? extends Predicate<StoredSessionMetaData>> filter);
	
	/**
	 * Return a list of available sessions
	 *
	 * @return A {@link List} of sessions
	 */
	List<? extends StoredSessionMetaData> getAvailableSessions(SessionMetaDataInterface.StoredSessionType type);
	
	/**
	 * Return a new PurePathFileSession for the specified session reference
	 *
	 * @throws SessionNotFoundException 
	 */
	PurePathFileSession getPurePathSession(StoredSessionReference sessionReference) throws SessionNotFoundException;

	/**
	 * Return a list of purePath sessions which overlap with the timeframe
	 */
	List<PurePathFileSession> getPurePathSessions(LocationIndependentTimeframe timeframe, Predicate<StoredSessionMetaData> filter, SessionReadDirection readDirection);
	
	/**
	 * Return a list of purePath sessions which overlap with the timeframe
	 */
	List<PurePathFileSession> getPurePathSessions(LocationIndependentTimeframe timeframe, Collection<Predicate<StoredSessionMetaData>> filter, SessionReadDirection readDirection);
	
	
	/**
	 * Return the meta data for the specified session reference.
	 */
	StoredSessionMetaData getSessionMetaData(final StoredSessionReference sessionReference);
	
	/**
	 * In StoredSessionManagerInterface the reason for a false result is available through
	 * getWritingNotAllowedReason.
	 */
	boolean isWritingAllowed();

    void close();
    
	/**
	 * @return the sessionDir
	 */
	File getDirectory();

}
