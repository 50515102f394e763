/*
 * Rewrites business transaction data inside a session that is already stored.
 * updateBusinessTransactionData rewrites each pure path's meta index entry in place right away.
 * For paths that belong to a visit, it also gathers per-visit state in visitUpdates.
 * finalizeVisitBtUpdate then rewrites the visit index entries from that state and empties the map,
 * so it must run after all updateBusinessTransactionData calls of a batch. The constructor marks
 * the writer as started and records the session size from the file named by version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.memory.IntSet;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import gnu.trove.set.hash.TLongHashSet;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionFileUpdaterFileWriter extends SessionFileWriter {
	private static Logger logger = Logger.getLogger(SessionFileUpdaterFileWriter.class.getName());

	/**
	 * Visit id to gathered update state; filled by updateBusinessTransactionData and drained by
	 * finalizeVisitBtUpdate.
	 */
	private final Map<Long, VisitUpdateObject> visitUpdates = new HashMap<Long, VisitUpdateObject>();

	/**
	 * Everything needed to rewrite one visit's index entries once all its pure paths have been
	 * updated.
	 */
	static class VisitUpdateObject {
		final long visitId;
		final VisitMetaIndex metaIndex = new VisitMetaIndex();
		/**
		 * btDataRef of every updated path of this visit; a path added twice is kept once.
		 */
		final TLongHashSet btDataRefs = new TLongHashSet();
		/**
		 * Positions in the visit index file where this visit's entries lie; each one gets its own
		 * fixup in finalizeVisitBtUpdate.
		 */
		final IntSet storagePositions = new IntSet(1);

		public VisitUpdateObject(long visitID) {
			this.visitId = visitID;
			// Keeps the meta index's own visitID equal to visitId.
			metaIndex.visitID = visitID;
		}
	}

	public SessionFileUpdaterFileWriter(File sessionDirectory, String version, ApiStringMap apiStringMap, PurePathSessionInfo purePathSessionInfo, StoredSessionManagerInterface sessionprovider)
			throws IOException, UnsupportedVersionException {
		super(sessionDirectory, apiStringMap, true, sessionprovider, purePathSessionInfo);
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "process configuration changes on " + purePathSessionInfo.getName());
		}

		writerState = SessionFileWriter.WriterState.SESSION_STARTED;
		// File.length() gives 0 when the file named by version does not exist, so the recorded
		// size is 0 then.
		purePathSessionInfo.setSize(new File(sessionDirectory, version).length());
	}

	/**
	 * Overridden as a no-op, so the base class performs no check of the directory.
	 */
	@Override
	protected void validateTargetDirectory(File path, PurePathSessionInfo sessionInfo) {
		// Do nothing.
	}

	/**
	 * No-op; the fixups are instead performed explicitly by updateBusinessTransactionData and
	 * finalizeVisitBtUpdate.
	 */
	@Override
	protected void performFixup() {
	}

	/**
	 * For each gathered visit, it builds the storage locations from the visit's path BT refs and
	 * lets VisitPoolFileEntry1.handleVisitRelatedBts update the visit meta index. It then rewrites
	 * the entry at every recorded storage position. With no gathered visits only the clear runs.
	 */
	public void finalizeVisitBtUpdate() throws IOException {
		// Reused across visits; each loop puts under getSessionReference(), so an equal reference
		// replaces the previous visit's locations before handleVisitRelatedBts sees the map.
		Map<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> sessionMap = new HashMap<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations>(2);
		for (VisitUpdateObject visitUpdateObject : visitUpdates.values()) {
			VisitMetadataProvider.SingleSessionVisitStorageLocations visitStorageLocations = new VisitMetadataProvider.SingleSessionVisitStorageLocations();
			visitStorageLocations.addServerSidePathBtPositions(visitUpdateObject.btDataRefs.toArray());
			sessionMap.put(getSessionReference(), visitStorageLocations);
			VisitPoolFileEntry1.handleVisitRelatedBts(visitUpdateObject.metaIndex, sessionMap, getEmitters());
			IntSet storagePositions = visitUpdateObject.storagePositions;
			for (int pos : storagePositions.getAll()) {
				visitsMetaIndexPool.performFixup(visitUpdateObject.metaIndex, pos, deferredPoolWritersArray, PoolFileEntryInterface.PoolFileEntryFixupType.VisitIndexBts);
			}
		}
		// Empties the map so the next batch starts with no visits.
		visitUpdates.clear();
	}

	/**
	 * update business transaction information on stored session pure paths
	 */
	synchronized public void updateBusinessTransactionData(RootExecPathInfo rootExecPathInfo, List<BusinessTransactionData> businessTransactionDatas) throws IOException {
		// The new BT list is set on the path's meta index and then written back in place at its
		// extendedDataRef in the extended path index pool.
		ProcessibleRootExecPath processibleRootExecPath = rootExecPathInfo.getExecPath().getRootPath();
		// update meta index files
		rootExecPathInfo.metaIndex.setBusinessTransactions(businessTransactionDatas);
		extendedPathIndexPool
				.performFixup(rootExecPathInfo.metaIndex, rootExecPathInfo.metaIndex.extendedDataRef, deferredPoolWritersArray, PoolFileEntryInterface.PoolFileEntryFixupType.PurePathBTs);
		// update visit index
		VisitInterface visitInterface = processibleRootExecPath.getVisit();
		// Paths without a visit only get the path index fixup above.
		if (visitInterface != null) {
			VisitUpdateObject visitUpdateObject = visitUpdates.get(visitInterface.getVisitID());
			// The first path seen for a visit creates its state and emits the visit's BT data into
			// the BT pool once, keeping the write position; later paths of the same visit reuse
			// that state.
			if (visitUpdateObject == null) {
				visitUpdateObject = new VisitUpdateObject(visitInterface.getVisitID());
				visitUpdates.put(visitInterface.getVisitID(), visitUpdateObject);
				visitUpdateObject.metaIndex.visitBtWritePos = businessTransactionDataPool.emit(visitInterface.getVisitBusinessTransactionData());
			}
			SessionStorageVisitContext context = visitInterface.getProcessingContext(SessionStorageVisitContext.class);
			// The assert only fires with assertions enabled; otherwise a missing context just
			// leaves no storage position, so no visit index entry is rewritten for it.
			assert context != null : "SessionStorageVisitContext is null";
			if (context != null) visitUpdateObject.storagePositions.add(context.getStoragePosition().getPositionInFile());
			visitUpdateObject.btDataRefs.add(rootExecPathInfo.metaIndex.btDataRef);
		}
	}
}
