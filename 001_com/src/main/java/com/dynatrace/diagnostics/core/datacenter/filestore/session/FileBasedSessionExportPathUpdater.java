/*
 * Maps path identifiers from the source session to their storage locations in the target session
 * during an export, and repairs references stored before the target path existed. The writer's
 * listener reports every stored parent or child reference. When the referenced path is not yet in
 * the target session, a PathIdentifierFixupJob collecting those storage locations is queued under
 * the referenced identifier. pathWritten records the written path's target identifier and then
 * runs the jobs waiting on that path, which rewrite the stored references through the writer.
 * startSession registers this object as the writer's redirector. Both lookup maps are size-bounded
 * caches, and entries evicted from them are only logged.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StoredPathIdentifierListener;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.CacheListener;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

class FileBasedSessionExportPathUpdater implements PathIdentifierRedirector {
	private final static Logger LOGGER = LoggerFactory.make();
	private final static String CACHE_SIZE_PROPERTY = "com.dynatrace.diagnostics.session.exportUpdateCacheSize";
	/**
	 * Extra cache capacity added for each path depth level beyond the first; defaults to 1000000.
	 */
	private final static IntegerDebugProperty cacheSizeProperty = DebugFlagUtils.getIntegerProperty(CACHE_SIZE_PROPERTY, 1000000);
	/**
	 * Filled by recordTargetIdentifier and read by getTargetPathIdentifier; a miss there yields a
	 * placeholder identifier with file path id -1.
	 */
	private Map<PathIdentifier, PathIdentifier> targetPathIdentifiers = null;
	/**
	 * Keyed by the identifier of the path whose writing triggers the queued jobs.
	 */
	private Map<PathIdentifier, List<FixupJob>> pendingFixupJobs = null;
	private final SessionFileWriter sessionFileWriter;
	/**
	 * Only mode 1 (live update) enables visit-id fixups, and then only while updateLevel is at
	 * most 15.
	 */
	int updateMode;
	int updateLevel;
	/**
	 * Static, so warning throttling is shared by every updater instance and by both caches.
	 */
	private final static AtomicLong overflowLogTime = new AtomicLong(0L);

	public FileBasedSessionExportPathUpdater(SessionFileWriter sessionFileWriter, int updateMode, int updateLevel, int pathDepth) {
		this.sessionFileWriter = sessionFileWriter;
		this.updateMode = updateMode;
		this.updateLevel = updateLevel;

		initCaches(pathDepth);
		// Routes each reference the writer stores into recordPathReference, so references can be
		// queued until their target path is written.
		sessionFileWriter.setStoredPathIdentifierListener(new StoredPathIdentifierListener() {
			public void parentPathReferenceAdded(ProcessibleRootExecPath rootExecPath, PathIdentifier representedPathIdentfier, StoredSessionReference sessionReference, int pathLocation) {
				assert representedPathIdentfier != null; //root-paths are always assigned path-identifiers

				recordPathReference(representedPathIdentfier, sessionReference, pathLocation);
			}

			public void childPathReferenceAdded(PathIdentifier representedPathIdentifier, StoredSessionReference sessionReference, int pathLocation) {
				recordPathReference(representedPathIdentifier, sessionReference, pathLocation);
			}
		});
	}

	private final void initCaches(int maxRecursionDepth) {
		final int minCacheSize = 200000;
		// Example with the default property: a depth of 3 gives 200000 + (3 - 1) * 1000000 =
		// 2,200,000 entries. A depth of 0 or 1 gives the minimum of 200000.
		int fixupCacheSize = minCacheSize + (Math.max(1,maxRecursionDepth) - 1) * cacheSizeProperty.getValue();
		if (!cacheSizeProperty.isDefaultValue() )
			LOGGER.info("using export-update-cache size of "+ NumberFormat.getInstance().format(fixupCacheSize)+" due to property '"+CACHE_SIZE_PROPERTY+"'");

		CacheListener<PathIdentifier, PathIdentifier> pathCacheListener = new CacheListener<PathIdentifier, PathIdentifier>() {
			@Override
			public void onElementRemove(PathIdentifier pathIdentifier, PathIdentifier threadId) {
				LogUtil.logThrottledErrorMessage(LOGGER, Level.WARNING, overflowLogTime,
						"pathIdentifier cache overflow during session-exort, can be adjusted via '" + CACHE_SIZE_PROPERTY + "'");
			}
		};
		CacheListener<PathIdentifier, List<FixupJob>> fixupCacheListener = new CacheListener<PathIdentifier, List<FixupJob>>() {
			@Override
			public void onElementRemove(PathIdentifier pathIdentifier, List<FixupJob> pathIdentifierStorageLocations) {
				LogUtil.logThrottledErrorMessage(LOGGER, Level.WARNING, overflowLogTime,
						"fixup-job cache overflow during session-exort, can be adjusted via '" + CACHE_SIZE_PROPERTY + "'");
			}
		};

		// Both caches evict the oldest insertion once full. An evicted target identifier falls
		// back to the -1 placeholder, and evicted fixup jobs never run.
		targetPathIdentifiers = Cache.newLeastRecentlyInsertedCache(fixupCacheSize, pathCacheListener);
		pendingFixupJobs = Cache.newLeastRecentlyInsertedCache(fixupCacheSize, fixupCacheListener);
	}

	private final void recordPathReference(PathIdentifier referencedPathIdentifier, StoredSessionReference sessionReference, int pathLocation) {
		if (referencedPathIdentifier.getFilePathId() > 0 && referencedPathIdentifier.getSessionId() != null) {
			//already in target-session
			return;
		}

		// All references to the same path collect in the first PathIdentifierFixupJob; the match
		// is by exact class, so subclasses are ignored.
		List<FixupJob> fixupJobs = findFixupJobs(referencedPathIdentifier, PathIdentifierFixupJob.class);
		PathIdentifierFixupJob job = null;

		if (fixupJobs != null && !fixupJobs.isEmpty()) {
			job = (PathIdentifierFixupJob) fixupJobs.get(0);

			PathIdentifierStorageLocation lastStorageLocation = job.getLatestPathIdentifierStorageLocation();
			// Only the most recent location is compared, so a repeated report is skipped only when
			// it directly follows the identical one.
			if (lastStorageLocation.getStoredSessionReference().equals(sessionReference) && lastStorageLocation.getPathIdentifierLocation() == pathLocation) {
				//given path-relationship already recorded
				return;
			}
		} else {
			job = new PathIdentifierFixupJob(this, referencedPathIdentifier);
			try {
				// The early return above already excludes identifiers stored in any session, so
				// the immediate branch of enqueueFixupJob is never taken here.
				enqueueFixupJob(referencedPathIdentifier, job); //enqueued to be performed when the referenced path is written
			} catch (IOException e) {
				assert false : "updates that get planned for later (that are related to another path) will not be executed immediately --> no IOException can occur";
			}
		}
		// The job is held in the queue by reference, so adding the location after enqueueing still
		// reaches the job that runs later.
		job.addPathIdentifierStorageLocation(new PathIdentifierStorageLocation(referencedPathIdentifier, sessionReference, pathLocation));
	}

	private List<FixupJob> findFixupJobs(PathIdentifier referencedPathIdentifier, Class<?> fixupJobClass) {
		// Null means nothing is queued for this path; an empty result means jobs exist but none of
		// the requested class.
		List<FixupJob> fixupJobs = pendingFixupJobs.get(referencedPathIdentifier);
		if (fixupJobs == null) {
			return null;
		}

		List<FixupJob> filteredFixupJobs = new ArrayList<FixupJob>(2);
		for (FixupJob fixupJob : fixupJobs) {
			if (fixupJob.getClass().equals(fixupJobClass))
				filteredFixupJobs.add(fixupJob);
		}
		return filteredFixupJobs;
	}

	/**
	 * if the transactionStartPathIdentifier is null or already stored in the target session, the job is performed
	 * immediately, otherwise it is queued until the transactionStartPath is written to the file
	 */
	private final void enqueueFixupJob(PathIdentifier transactionStartPathIdentifier, FixupJob fixupJob) throws IOException {
		// A job runs at once when it has no start path or when that path already has a positive
		// file path id in the target session.
		if (transactionStartPathIdentifier == null || (transactionStartPathIdentifier.getFilePathId() > 0 && transactionStartPathIdentifier.getSessionId().equals(sessionFileWriter.getSessionReference().getUniqueSessionId()))) {
			//perform update immediately
			fixupJob.performFixup(null, sessionFileWriter);
			return;
		}

		List<FixupJob> fixupQueue = pendingFixupJobs.get(transactionStartPathIdentifier);
		if (fixupQueue == null) {
			fixupQueue = new ArrayList<FixupJob>(2);
			// Created on first use; jobs are appended and later run by pathWritten in insertion
			// order.
			pendingFixupJobs.put(transactionStartPathIdentifier, fixupQueue);
		}
		fixupQueue.add(fixupJob);
	}

	public PathIdentifier getTargetPathIdentifier(PathIdentifier pi) {
		PathIdentifier targetPathIdentifier = targetPathIdentifiers.get(pi);
		if (targetPathIdentifier != null)
			return targetPathIdentifier;

		targetPathIdentifier = new PathIdentifier(pi);
		// A file path id of -1 marks the path as not yet written; performLiveUpdate skips such
		// identifiers.
		targetPathIdentifier.setStorageLocation(sessionFileWriter.sessionReference.getUniqueSessionId(), -1);
		return targetPathIdentifier;
	}

	protected void startSession() {
		// After this call the writer maps identifiers through getRedirectedPathLocation.
		sessionFileWriter.setPathIdentifierRedirector(this);
	}

	protected void pathRead(ProcessibleRootExecPath rootExecPath) throws IOException {
		// Live update needs linked paths, mode 1 and an updateLevel of at most 15;
		// performLiveUpdate checks the mode and level again.
		if (rootExecPath.getLinkedPathsCount() > 0) {
			if (updateMode == 1) { //live-update?
				if (updateLevel <= 15) {
					VisitIdFixupJob.performLiveUpdate(rootExecPath, this);
				}
			}
		}
	}

	/**
	 * called for every written path; records its target identifier if it has linked paths and performs
	 * the fixup jobs waiting for it
	 */
	public void pathWritten(ProcessibleRootExecPath rootExecPath, int storageLocation) throws IOException {
		// Only paths with an uplink, end-user paths or paths with linked paths are recorded; other
		// paths resolve to the -1 placeholder.
		if (rootExecPath.hasUplink() || rootExecPath.isEndUserPath() || rootExecPath.getLinkedPathsCount() > 0) {
			recordTargetIdentifier(rootExecPath, storageLocation);
		}

		// Removing the entry makes the jobs run once. They run after recordTargetIdentifier, so a
		// job's lookup sees the location just recorded when the path was recorded above.
		List<FixupJob> fixupJobs = pendingFixupJobs.remove(rootExecPath.getPathIdentifier());
		if (fixupJobs != null) {
			for (FixupJob fixupJob : fixupJobs) {
				fixupJob.performFixup(rootExecPath, sessionFileWriter);
			}
		}
	}

	private PathIdentifier recordTargetIdentifier(ProcessibleRootExecPath rootExecPath, int storageLocation) {
		PathIdentifier pi = rootExecPath.getPathIdentifier();
		// A copy keeps the read path's own identifier unchanged; for example, an identifier
		// written at location 12 becomes a copy with the target session id and file path id 12.
		if (pi.getFilePathId() != storageLocation || !pi.getSessionId().equals(sessionFileWriter.sessionReference.getUniqueSessionId())) {
			pi = new PathIdentifier(pi);
			pi.setStorageLocation(sessionFileWriter.sessionReference.getUniqueSessionId(), storageLocation);
		}

		targetPathIdentifiers.put(pi, pi); // noop if value already exists
		return pi;
	}


	@Override
	public PathIdentifier getRedirectedPathLocation(PathIdentifier pathIdentifier) {
		// A null identifier is passed through unchanged.
		if (pathIdentifier == null)
			return pathIdentifier;
		return getTargetPathIdentifier(pathIdentifier);
	}

	private static abstract class FixupJob {
		protected FileBasedSessionExportPathUpdater updateHandler;
		protected PathIdentifier pathIdentifierToUpdate;

		public FixupJob(FileBasedSessionExportPathUpdater updateHandler, PathIdentifier pathIdentifierToUpdate) {
			this.updateHandler = updateHandler;
			this.pathIdentifierToUpdate = pathIdentifierToUpdate;
		}

		public abstract void performFixup(ProcessibleRootExecPath transactionStartPath, SessionFileWriter sessionWriter) throws IOException;
	}

	static class PathIdentifierFixupJob extends FixupJob {
		/**
		 * Places in the target session where a reference to this path was written and must be
		 * rewritten.
		 */
		private final List<PathIdentifierStorageLocation> storageLocations = new ArrayList<PathIdentifierStorageLocation>(2);

		public PathIdentifierFixupJob(FileBasedSessionExportPathUpdater updateHandler, PathIdentifier pathIdentifierToUpdate) {
			super(updateHandler, pathIdentifierToUpdate);
		}

		public PathIdentifierStorageLocation getLatestPathIdentifierStorageLocation() {
			if (storageLocations.size() == 0) {
				return null;
			}
			return storageLocations.get(storageLocations.size() - 1);
		}

		public void addPathIdentifierStorageLocation(PathIdentifierStorageLocation storageLocation) {
			storageLocations.add(storageLocation);
		}

		@Override
		public void performFixup(ProcessibleRootExecPath transactionStartPath, SessionFileWriter sessionWriter) throws IOException {
			for (PathIdentifierStorageLocation storageLocation : storageLocations) {
				// Every collected location gets the target identifier of the path just written,
				// and then the writer updates all of them in one call.
				storageLocation.updatePathIdentifier(updateHandler.getTargetPathIdentifier(transactionStartPath.getPathIdentifier()));
			}
			sessionWriter.updatePathIdentifiers(storageLocations);
		}
	}

	/**
	 * FixupJob that is only used for supporting proper visitIds during live-update.
	 */
	private static class VisitIdFixupJob extends FixupJob {
		private final long visitId;

		/**
		 * @param visitId has to be >= 1
		 */
		public VisitIdFixupJob(FileBasedSessionExportPathUpdater updateHandler, PathIdentifier transactionStartPathIdentifier, long visitId) {
			super(updateHandler, transactionStartPathIdentifier);
			this.visitId = visitId;
		}

		/**
		 * @param pathToRead needs to know its external linked paths
		 */
		public static void performLiveUpdate(ProcessibleRootExecPath pathToRead, FileBasedSessionExportPathUpdater updateHandler) throws IOException {
			if (updateHandler.updateMode != 1 || updateHandler.updateLevel > 15) {
				return;
			}

			List<PathIdentifier> linkedPaths = pathToRead.getLinkedPaths();
			if (linkedPaths == null)
				return;
			for (PathIdentifier queriedPathIdentifier : linkedPaths) {
				PathIdentifier linkedPathIdentifier = updateHandler.getTargetPathIdentifier(queriedPathIdentifier);
				if (linkedPathIdentifier.getFilePathId() <= 0)
					//linked-path not available for live update in target-session yet
					continue;

				// The same visit id is applied to every linked path that is already written; a
				// visit id of 0 queues nothing.
				long visitId = pathToRead.getVisitId();
				if (visitId >= 1)  {//visitId 0 is not exported
					// A null start identifier makes enqueueFixupJob run the job at once on the
					// already written linked path.
					updateHandler.enqueueFixupJob(null,  new VisitIdFixupJob(updateHandler, linkedPathIdentifier, visitId));
				}
			}
		}

		@Override
		public void performFixup(ProcessibleRootExecPath transactionStartPath, SessionFileWriter sessionWriter) throws IOException {
			// pathIdentifierToUpdate holds the linked path's target identifier, as set in
			// performLiveUpdate.
			sessionWriter.updatePurepathVisitId(pathIdentifierToUpdate, visitId);
		}
	}
}
