package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;
import java.util.concurrent.Future;

/**
 * Each notification returns a Future whose Boolean reports the outcome across nodes.
 */
public interface RemoteStoredSessionManagers {

	/**
	 * close given sessions on all nodes
	 * @param sessionReferences collection of {@link StoredSessionReference}s to be closed
	 */
	Future<Boolean> closeSessions(Collection<StoredSessionReference> sessionReferences);

	/**
	 * 
	 * @param sessionReferences collection of {@link StoredSessionReference}s deleted
	 */
	Future<Boolean> sessionsDeleted(Collection<StoredSessionReference> sessionReferences);

	/**
	 * 
	 * @param sessionReferences
	 *            collection of {@link StoredSessionReference}s of newly created sessions
	 */
	Future<Boolean> sessionsAdded(Collection<StoredSessionReference> sessionReferences);

	/**
	 * 
	 * @param sessionReferences
	 *            collection of {@link StoredSessionReference}s of sessions which have been reanalyzed
	 */
	Future<Boolean> sessionsModified(Collection<StoredSessionReference> sessionReferences);

	/**
	 * This one returns no Future, so callers cannot wait for it.
	 */
	void invalidatePurePathSessionSimpleDataCache(StoredSessionReference session);
}
