package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

/**
 * Pull based iterator for data read from a session. There is some meta data
 * available about a session which enables a session pull instance to skip parts
 * of a session during read. In order to speed up read and analysis of a
 * session, the corresponding purepath meta information can be retrieved via the
 * given reader provider.
 */

public interface SessionPullInterface extends SessionBasedPurePathMetadataDataProvider, PathSessionMetaDataProvider, 
SessionBasedNodeDataProvider, SessionBasedPurePathDataProvider, SessionBasedPurePathDataUpdater, Iterable<SessionPullInterface.SessionEvent>
{
	/**
	 * Passed as an EnumSet to readPath and readSession. According to the reset() javadoc, reset
	 * keeps these options in effect.
	 */
	public enum SessionReaderOptions {
		/**
		 * Use this flag to indicate that ExecPathNodes can be obtained using
		 * {@link SessionPullInterface#getExecPathNode()}.
		 */
		COLLECT_NODES,
		
		/**
		 * Use this flag to indicate that all nodes of linked sub paths can be
		 * skipped.
		 */
		IGNORE_SUB_PATHS, 
		
		/**
		 * Use this flag to indicate that we're not interested in nodes.
		 */
		SKIP_NODES
	}

	/**
	 * Values returned by nextEvent(). The skip methods' javadoc ties END_PATH and END_SUB_PATH to
	 * the end of the path being skipped.
	 */
	public enum SessionEvent
	{
		START_SESSION, END_SESSION,
		START_PATH, END_PATH,
		START_SUB_PATH, END_SUB_PATH, NODE,
		LINKED_PATH,
		SKIP
	}
	
	public ExecPathNodeSelectorMatcher createNodeMatcher( DefaultExecPathSelector pathIdSelector );
	
	/**
	 * Creates a new filter for the enumeration
	 * @param pathIdSelector
	 * @return the index of the new filter
	 */
	public int addNewNodeMatcher( DefaultExecPathSelector pathIdSelector );
	
	/**
	 * Enables an existing filter by its index
	 * @param index
	 */
	public boolean switchNodeMatcher( int index );
	
	public int getNodeMatcherCount();
	
	/**
	 * Can fail with either SerializationException or IOException, so callers must handle both.
	 */
	public SessionEvent nextEvent() throws SerializationException, IOException;
	
	/**
	 * Returns the narrower PurePathSessionInfo, unlike the AbstractSessionMetaData returned by
	 * PurePathSessionReaderInterface.getSessionInfo.
	 */
	public PurePathSessionInfo getSessionInfo();

	/**
	 * Returns current execution root paths.
	 * 
	 * Is set when {@link SessionEvent#START_PATH} is returned.
	 */
	public RootExecPathInterface getExecPath();

	/**
	 * If current execution path is linking an other path, this method will
	 * return its subpath.
	 * 
	 * @return the sub path or null if not linking another path
	 */
	public ExecPathInterface getSubPath();
	
	public ExecPathNodeInterface getSubPathLinkNode();

	public ExecPathNodeInterface getExecPathNode();

	public PathIdentifier getLinkedPathIdentifier();

	/**
	 * Aborts iteration over current execution path. Subsequent calls to
	 * {@link SessionPullInterface#nextEvent()} will take care to find the next
	 * root path in session data.
	 */
	public void skipRemainingPurePath();

	/**
	 * Entry point is current sub path. Exit point is last node of current sub
	 * path.
	 * 
	 * When last node of current sub path has been skipped, its
	 * {@link SessionEvent#END_SUB_PATH} event will be returned.
	 */
	public void skipPurePath();

	/**
	 * Entry point is current pure path. Exit point is last node of current pure
	 * path.
	 * 
	 * When last node of current pure path has been skipped, its
	 * {@link SessionEvent#END_PATH} event will be returned.
	 */
	public void skipRemainingExecPath();
	
	/**
	 * Skipping items (pure paths or nodes) not relevant for the reader.
	 */
	public void skipExecPath();

	public void skipLinkedPurePath();

	/**
	 * The marker is a path count, in the same units as getCurrentPurePathCount().
	 */
	public void setLastPurePathMarker( int count );
	
	/**
	 * The marker is a path count, in the same units as getCurrentPurePathCount().
	 */
	public void setFirstPurePathMarker( int count );

	/**
	 * Returns current pure path marker
	 */
	public int getCurrentPurePathCount();

	/**
	 * Reset to start reading the whole session again.
	 * Sensitive to enabled node matchers and set SessionReaderOptions. 
	 */
	public void reset();
	
	/**
	 * The provider through which purepath meta information is fetched. That meta information lets
	 * parts of the session be skipped during read.
	 */
	public void setSessionReaderProvider(SessionFileReaderProvider sessionFiles);

	public ExecPathNodeSelectorMatcher getNodeMatcher();

	public void printReadStatistics();

	@Override
	public boolean isCurrentlyReadingFromDisk();

	public void moveToBeginningOfLastPath();

	/** Skips to the last path of the last session for which reading hasn't started yet */
	public void skipRestOfCurrentIndividualSession();

	/** @return the maximum number of sessions which are read concurrently, this is a rough indicator of session memory usage */
	@Override
	public int getMaxConcurrentSessions();

}
