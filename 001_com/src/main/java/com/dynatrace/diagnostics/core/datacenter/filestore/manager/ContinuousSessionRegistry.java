/*
 * Session registry that also tracks sessions still being processed, keyed by session reference,
 * with lookup, add, remove, a callback walk over all entries, and size recalculation for all
 * entries or for one system profile name.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;

public interface ContinuousSessionRegistry extends StoredSessionRegistry {

	public ProcessingSessionCacheEntry<?> getProcessingSessionEntry(StoredSessionReference sessionReference);

	public void addProcessingSession(StoredSessionReference sessionReference, ProcessingSessionCacheEntry<?> entry);

	public ProcessingSessionCacheEntry<?> removeProcessingSession(StoredSessionReference sessionReference);

	public Collection<ProcessingSessionCacheEntry<?>> getProcessingSessions();

	public SessionManagerStatistics recalculateProcessingSessionSize();

	public long recalculateProcessingSessionSize(String systemProfileName);

	public void forEachProcessingSessionEntry(ProcessingSessionEntryAction action);

	/**
	 * Callback that forEachProcessingSessionEntry invokes once for each processing entry.
	 */
	public static interface ProcessingSessionEntryAction {

		void apply(ProcessingSessionCacheEntry<?> entry);

	}

}
