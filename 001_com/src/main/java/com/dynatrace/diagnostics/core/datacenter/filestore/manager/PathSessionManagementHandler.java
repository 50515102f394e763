/*
 * Handles PurePath sessions stored as files. It builds PurePathFileSession objects both for stored
 * sessions and for sessions still being written, loads and rewrites the session-info header, and
 * judges whether a folder and its header are usable. After a crash it rebuilds the path count,
 * time range and visit id range from the stored paths. Header writes go through
 * updateExistingSessionMetaDataFile, which the crash repair also uses to persist a corrupt state.
 * A terminated session is reported as incomplete, and reading from a session that is still being
 * processed is allowed.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSessionParameter;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUtil;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.logging.Level;
import java.util.zip.ZipFile;

/**
 * A {@link SessionTypeDependentManagementHandler} for the path type of session.
 */
public class PathSessionManagementHandler extends SessionTypeDependentManagementHandler {

	@Override
	public FileSessionInterface<?> createFileSession(StoredSessionMetaData sessionInfo, int fileSessionIndex, PurePathFileSessionParameter fileSessionParams) {
      // Only PurePath session info is expected; with assertions off, a different type fails at the
      // cast instead.
      assert sessionInfo instanceof PurePathSessionInfo;
      PurePathSessionInfo pathSessionInfo = (PurePathSessionInfo) sessionInfo;
      return new PurePathFileSession(pathSessionInfo, fileSessionIndex, fileSessionParams);
	}
	
	@Override
	public FileSessionInterface<?> createProcessingFileSession(StoredSessionMetaData sessionInfo, int fileSessionIndex, ProcessingSessionCacheEntry<? extends StoredSessionMetaData> cacheEntry, PurePathFileSessionParameter fileSessionParams) {
		assert sessionInfo instanceof PurePathSessionInfo;
		// Unchecked cast: the entry is assumed to hold PurePath metadata and a PurePath writer.
		final ProcessingSessionCacheEntry<PurePathSessionInfo> pathCacheEntry = (ProcessingSessionCacheEntry<PurePathSessionInfo>) cacheEntry;

		// share a simple data cache with readers while the session is still being written
		final BaseSessionFileWriter<PurePathSessionInfo> sessionWriter = pathCacheEntry.getSessionWriter();
		// Only a SessionFileWriter gets a fresh cache and the entry as shared data, so the writer
		// and later readers see the same cache. For any other writer, the cache already stored in
		// the entry, possibly null, is used.
		if (sessionWriter instanceof SessionFileWriter) {
			SessionFileWriter sessionFileWriter = (SessionFileWriter) sessionWriter;
			final PurePathSessionSimpleDataCache simpleDataCache = new PurePathSessionSimpleDataCache(sessionInfo.getSessionReference(),
					fileSessionParams.getSimpleDataCacheInvalidateListener());
			pathCacheEntry.setSimpleDataCache(simpleDataCache);
			sessionFileWriter.setWriterReaderSharedData(pathCacheEntry);
		}
		
		// The cache is read back from the entry, so it is the one just created whenever the writer
		// branch ran.
		PurePathFileSession fileSession = new PurePathFileSession((PurePathSessionInfo) sessionInfo, fileSessionIndex, pathCacheEntry.getSimpleDataCache(), fileSessionParams);
		// Recorded on the entry so getExistingSession can return this session later instead of a
		// new one being built.
		pathCacheEntry.setSession(fileSession);
		
		return fileSession;
	}
	
	@Override
	public void updateExistingSessionMetaDataFile(StoredSessionMetaData sessionInfo) throws IOException {
		assert sessionInfo instanceof PurePathSessionInfo;
		PurePathSessionInfo purePathSessionInfo = (PurePathSessionInfo) sessionInfo;

		// Both checks return quietly without writing: an invalid folder or a header shorter than
		// 40 bytes leaves the files untouched and raises no error.
		if (!SessionFileUtil.isValidSessionDir(sessionInfo.getDirectory())) {
			return;
		}

		if (!hasValidSessionHeader(sessionInfo.getDirectory())) {
			return;
		}

		PurePathSessionUtils.createSessionInfoWriter(sessionInfo.getDirectory()).writeSessionInfo(purePathSessionInfo);
	}
	
	@Override
	public StoredSessionMetaData loadSessionMetaData(File sessionDir) throws IOException {
		return PurePathSessionUtils.loadSessionInfo(sessionDir);
	}
	
	@Override
	public boolean isValidSession(File sessionDir) {
		return SessionFileUtil.isValidSessionDir(sessionDir);
	}
	
	@Override
	public boolean hasValidSessionHeader(File sessionDir) {
		File sessionHeaderFile = PurePathSessionUtils.getSessionHeaderFile(sessionDir);
		if (!sessionHeaderFile.exists()){
			return false;
		} else if (sessionHeaderFile.length() >= 40) { // minimal size of header file
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public SessionMetaDataInterface.State getTerminatedSessionState() {
		return SessionMetaDataInterface.State.incomplete;
	}

	@Override
	public File getSessionMetaDataFile(File sessionDir) throws IOException {
		return PurePathSessionUtils.getSessionHeaderFile(sessionDir);
	}
	
	@Override
	public String getSessionMetaDataFileName(ZipFile zipFile, String entryName) throws IOException {
		return PurePathSessionUtils.getSessionHeaderFileName(zipFile, entryName);
	}

	@Override
	protected void updateSpecificSessionMetaDataAfterCrash(StoredSessionMetaData info) throws IOException {

		PurePathSessionInfo sessionInfo = (PurePathSessionInfo) info;

		// The reader is opened with null for its optional inputs and the non-analyzer reading
		// stats, and the finally block closes it however the method ends.
		SessionFileReader sessionReaderImpl =
				new SessionFileReader(info.getDirectory(), null, null, null, SessionReadingStats.nonAnalyzerReadingsStats(), null);
		try {
			int number_of_paths = sessionReaderImpl.pathCount();
			sessionInfo.setPurePathCount(number_of_paths);

			if (number_of_paths > 0) {
				// determine start and end time
				RootExecPathInfo firstRootPathInfo = sessionReaderImpl.resolvePathById(1, (SessionReadingOptions) null);
				RootExecPathInfo lastRootPathInfo = sessionReaderImpl.resolvePathById(number_of_paths, (SessionReadingOptions) null);
				if (firstRootPathInfo != null) {
					sessionInfo.setDataStartTime((long) firstRootPathInfo.getExecPath().getStartDate());
				}
				if (lastRootPathInfo != null) {
					// The end time is the last path's start plus its duration, floored, plus one;
					// for example, a start of 1000 and a duration of 250 give 1251.
					sessionInfo.setDataEndTime(
							(long) (Math.floor((long) lastRootPathInfo.getExecPath().getStartDate() + (long) lastRootPathInfo.getExecPath().getRootPath().getDuration()) + 1));
				}
			}

			// determine minimum and maximum visit id
			long minVisitId = Long.MAX_VALUE;
			long maxVisitId = Long.MIN_VALUE;
			boolean validValues = false;

			for (VisitIdentifier entry : sessionReaderImpl.searchVisits(null, false, null).getResultEntries()){
				validValues = true;
				maxVisitId = Math.max(maxVisitId, entry.getVisitID());
				minVisitId = Math.min(minVisitId, entry.getVisitID());
			}

			if (validValues == true) {
				sessionInfo.setMaxVisitID(maxVisitId);
				sessionInfo.setMinVisitID(minVisitId);
			}
		} catch (SerializationException | BufferUnderflowException pathReadException) {
			String logMessageTemplate = "Error reading path while updating session metadata. Setting session-state to corrupt";
			LoggerFactory.make().log(Level.WARNING, logMessageTemplate, pathReadException);

			// change session-state to corrupt
			sessionInfo.setState(SessionMetaDataInterface.State.corrupt);
			updateExistingSessionMetaDataFile(sessionInfo);

		} finally {
			sessionReaderImpl.close();
		}
		
	}

	/**
	 * Returns true, so this session type may be read while its writer is still active, the case
	 * createProcessingFileSession prepares for.
	 */
	@Override
	public boolean allowsReadingFromProcessingSession() {
		return true;
	}
		
}
