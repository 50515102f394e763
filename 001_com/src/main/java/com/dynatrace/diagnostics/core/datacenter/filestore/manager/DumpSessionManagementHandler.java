/*
 * Handles dump-type sessions whose metadata is a main record stored as main.dtm in the session
 * directory. Loading reads the record through a reader from the I/O factory, takes its
 * DumpSessionInfo, stores the reader's write version as the file format version, and interns the
 * AgentInfo. Updating reads the record again, maps the session state to a completion byte, copies
 * the editable fields and the size and warnings, lets subclasses add fields, and writes the record
 * back with the reader's write version. Processing sessions are not supported, and terminated
 * sessions are reported as corrupt.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.DumpFileSession;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSessionParameter;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.util.modern.Cache;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipFile;

public abstract class DumpSessionManagementHandler extends SessionTypeDependentManagementHandler {

	protected final ResourceDumpIOFactoryInterface ioFactory;

	public DumpSessionManagementHandler(ResourceDumpIOFactoryInterface ioFactory) {
		this.ioFactory = ioFactory;
	}

	@Override
	public FileSessionInterface<?> createFileSession(StoredSessionMetaData metaData, int profileId,
			PurePathFileSessionParameter parameter) {
		return new DumpFileSession((DumpSessionInfo) metaData, profileId, ioFactory);
	}

	@Override
	public FileSessionInterface<?> createProcessingFileSession(StoredSessionMetaData metaData, int profileId,
			ProcessingSessionCacheEntry<? extends StoredSessionMetaData> entry,
			PurePathFileSessionParameter parameter) {
		// Thrown on every call; allowsReadingFromProcessingSession also returns false for this
		// handler.
		throw new UnsupportedInProgressSession("Processing File Session not supported for DumpSessions");
	}

	/**
	 * Hook that runs after the standard fields are copied and before the write, so an override can
	 * add fields or overwrite the copied ones; empty by default.
	 */
	protected void updateDumpMetaDataFile(DumpMainRecord mainRecord, StoredSessionMetaData metaData) {}

	@Override
	public void updateExistingSessionMetaDataFile(StoredSessionMetaData metaData) throws IOException {
		// A missing main file or a header that is too short both end the update silently, without
		// writing anything.
		if (!ResourceDumpFileAccess.getMainFile(metaData.getDirectory()).exists()) {
			// no main file, nothing to update
			return;
		}

		// check header
		if (!hasValidSessionHeader(metaData.getDirectory())) {
			// invalid header is ignored
			return;
		}

		// Take care to reuse same AgentInfo object
		internAgentInfo((DumpSessionInfo) metaData);

		// The reader is kept because its write version is reused when the record is written back.
		DumpMainRecordReader mainRecordReader = ioFactory.createResourceDumpMainReader();
		DumpMainRecord mainRecord = mainRecordReader.readMainRecord(metaData.getDirectory());

		// update dtm file
		switch (metaData.getState()) {

			// State to completion byte: corrupt 3, incomplete 2, finished 1, inprogress 0. Any
			// other state throws IllegalArgumentException before anything is written.
			case corrupt:
				mainRecord.setCompletionStatus((byte) 3);
				break;

			case incomplete:
				mainRecord.setCompletionStatus((byte) 2);
				break;

			case finished:
				mainRecord.setCompletionStatus((byte) 1);
				break;
			case inprogress:
				mainRecord.setCompletionStatus((byte) 0);
				break;
			default:
				throw new IllegalArgumentException("Unable to handle state " + metaData.getState());
		}

		// copy the editable meta data into the main record
		mainRecord.setDeletionLocked(metaData.isDeletionLocked());
		mainRecord.setName(metaData.getName());
		mainRecord.setDescription(metaData.getDescription());
		mainRecord.setLabels(metaData.getLabels());

		mainRecord.setSize(metaData.getSize());
		// The casts require the metadata to be a DumpSessionInfo; other metadata types throw
		// ClassCastException.
		mainRecord.setWarnings(((DumpSessionInfo) metaData).getWarnings());

		updateDumpMetaDataFile(mainRecord, metaData);

		// and persist it to the file system
		ioFactory.createResourceDumpMainWriter().writeMainRecord(mainRecord, mainRecordReader.getWriteVersion());
	}

	/**
	 * LRU cache created with capacity 20000 and shared by all handler instances; it is only
	 * touched inside the synchronized static internAgentInfo.
	 */
	private static Map<AgentInfo, AgentInfo> agentInfoCache = Cache.newLeastRecentlyUsedCache(20000);

	/**
	 * On a hit, the session info is switched to the instance already cached, so equal AgentInfo
	 * objects across sessions share one instance. On a miss, the given object becomes the cached
	 * instance. Matching relies on the equals and hashCode of AgentInfo.
	 */
	private synchronized static void internAgentInfo(DumpSessionInfo dumpInfo) {
		AgentInfo agentInfo = dumpInfo.getAgentInfo();
		AgentInfo agentInfoCacheHit = agentInfoCache.get(agentInfo);

		if (agentInfoCacheHit == null) {
			// miss
			agentInfoCache.put(agentInfo, agentInfo);
		} else {
			// hit
			dumpInfo.setAgentInfo(agentInfoCacheHit);
		}
	}

	@Override
	public final StoredSessionMetaData loadSessionMetaData(File sessionDirectory) throws IOException {
		DumpMainRecordReader metaReader = ioFactory.createResourceDumpMainReader();
		DumpMainRecord mainRecord = metaReader.readMainRecord(sessionDirectory);
		DumpSessionInfo dumpSessionInfo = mainRecord.getDumpInfo();
		// The reader's write version is recorded as the session's file format version.
		dumpSessionInfo.setFileFormatVersion(metaReader.getWriteVersion());

		internAgentInfo(dumpSessionInfo);

		return dumpSessionInfo;
	}

	@Override
	public boolean isValidSession(File sessionDirectory) {
		// Only checks that main.dtm exists; hasValidSessionHeader additionally requires the file
		// to be at least as long as a file header, so a zero-byte file passes here but fails
		// there.
		return new File(sessionDirectory, "main.dtm").exists();
	}

	@Override
	public boolean hasValidSessionHeader(File sessionDirectory) {
		File mainFile = MemoryDumpFileAccess.getMainFile(sessionDirectory);

		if (!mainFile.exists()) {
			return false;
		}

		if (mainFile.length() < FileHeader.getSize()) {
			return false;
		}

		return true;
	}

	@Override
	public SessionMetaDataInterface.State getTerminatedSessionState() {
		// Sessions of this type that were terminated are marked corrupt.
		return SessionMetaDataInterface.State.corrupt;
	}

	@Override
	public File getSessionMetaDataFile(File sessionLocation) throws IOException {
		return new File(sessionLocation, "main.dtm");
	}

	/**
	 * The archive and directory path are ignored, so the same name is returned for any entry.
	 */
	@Override
	public String getSessionMetaDataFileName(ZipFile archive, String directoryPath) throws IOException {
		return "main.dtm";
	}

	@Override
	public boolean allowsReadingFromProcessingSession() {
		return false;
	}

}
