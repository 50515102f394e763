/*
 * Extends the file-based registry with a concurrent map of sessions still being processed and
 * keeps the shared statistics in step with it. Adding a reference that was not present increments
 * the processing count and recomputes the total processing size by walking each entry's directory;
 * removing a present reference decrements the count and recomputes the size. Replacing an entry
 * under an existing reference changes neither. Metadata lookups fall back to the processing
 * entries when the base registry has no entry.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session registry that additionally keeps track of sessions that are still
 * being processed, using a Map from session reference to its cache entry.
 *
 */
public class FileBasedContinuousSessionRegistry extends FileBasedSessionRegistry implements ContinuousSessionRegistry {

	/**
	 * ConcurrentHashMap rejects null keys and values with NullPointerException, and its iteration
	 * is weakly consistent.
	 */
	private final ConcurrentHashMap<StoredSessionReference, ProcessingSessionCacheEntry<?>> processingSessions = new ConcurrentHashMap<>();

	@Override
	public ProcessingSessionCacheEntry<?> getProcessingSessionEntry(StoredSessionReference sessionReference) {
		return processingSessions.get(sessionReference);
	}

	@Override
	public void addProcessingSession(StoredSessionReference sessionReference, ProcessingSessionCacheEntry<?> entry) {
		// put returns the previous entry, so replacing an existing reference leaves the count
		// unchanged and skips the size recalculation.
		ProcessingSessionCacheEntry<?> old = processingSessions.put(sessionReference, entry);

		if (old == null) {
			statistics.incProcessingSessionCount();
			recalculateProcessingSessionSize();
		}
	}

	@Override
	public ProcessingSessionCacheEntry<?> removeProcessingSession(StoredSessionReference sessionReference) {
		ProcessingSessionCacheEntry<?> entry = processingSessions.remove(sessionReference);
		if (entry != null) {
			statistics.decProcessingSessionCount();
			recalculateProcessingSessionSize();
		}
		return entry;
	}

	@Override
	public Collection<ProcessingSessionCacheEntry<?>> getProcessingSessions() {
		// Live view backed by the map, not a copy.
		return processingSessions.values();
	}

	@Override
	public SessionManagerStatistics recalculateProcessingSessionSize() {
		// Walks every processing session directory on each call, so the cost grows with the number
		// of files; the total overwrites the processing size in the shared statistics, which are
		// also returned.
		long recalculatedSize = 0;
		for (ProcessingSessionCacheEntry<?> entry : processingSessions.values()) {
			long sessionSize = FileTools.calculateDirectorySize(entry.getMetaData().getDirectory());
			recalculatedSize += sessionSize;
		}
		statistics.updateProcessingSessionSize(recalculatedSize);
		return statistics;
	}

	@Override
	public long recalculateProcessingSessionSize(String systemProfileName) {
		long result = 0;
		for (ProcessingSessionCacheEntry<?> entry : processingSessions.values()) {
			StoredSessionMetaData metaData = entry.getMetaData();
			StoredSessionReference sessionReference = metaData.getSessionReference();
			// Exact, case-sensitive name match; only sessions of that profile are summed, and the
			// statistics are not changed.
			if (sessionReference.getSystemProfileName().equals(systemProfileName)) {
				long sessionSize = FileTools.calculateDirectorySize(metaData.getDirectory());
				result += sessionSize;
			}
		}
		return result;
	}

	@Override
	public StoredSessionMetaData getSessionMetaData(StoredSessionReference sessionReference) {
		// A session known to the base registry takes precedence over a processing entry for the
		// same reference.
		StoredSessionMetaData result = super.getSessionMetaData(sessionReference);
		if (result != null) {
			return result;
		}

		ProcessingSessionCacheEntry<?> entry = processingSessions.get(sessionReference);
		if (entry != null) {
			return entry.getMetaData();
		}

		return null;
	}

	@Override
	public final void forEachProcessingSessionEntry(ProcessingSessionEntryAction action) {
		// Weakly consistent iteration: entries added or removed during the walk may or may not be
		// passed to the action.
		for (ProcessingSessionCacheEntry<?> entry : processingSessions.values()) {
			action.apply(entry);
		}
	}

}
