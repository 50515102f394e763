/*
 * Handles visit sessions for the session manager. It creates VisitFileSession objects and checks,
 * loads and rewrites the session header through VisitSessionUtil. After a crash it recomputes the
 * visit count and the lowest and highest visit id by reading the stored visits back. If the visits
 * cannot be read, it marks the session corrupt and persists that state.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSessionParameter;
import com.dynatrace.diagnostics.core.datacenter.VisitFileSession;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.DefaultVisitSessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.VisitSessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.VisitSessionUtil;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.zip.ZipFile;

/**
 * Management handler for visit sessions.
 */
public class VisitSessionManagmentHandler extends SessionTypeDependentManagementHandler {

	@Override
	public FileSessionInterface<?> createFileSession(StoredSessionMetaData metadata, int sessionIndex, PurePathFileSessionParameter pathFileSessionConfig) {
		// The asserts run only with assertions enabled; otherwise a non-visit metadata object
		// fails at the cast with ClassCastException.
		assert metadata instanceof VisitSessionInfo;
		return new VisitFileSession((VisitSessionInfo)metadata, pathFileSessionConfig, sessionIndex);
	}
	
	@Override
	public FileSessionInterface<?> createProcessingFileSession(StoredSessionMetaData metadata, int sessionIndex,
			ProcessingSessionCacheEntry<? extends StoredSessionMetaData> cacheEntry,
			PurePathFileSessionParameter pathFileSessionConfig) {
		// A processing session is the same VisitFileSession, registered in the cache entry before
		// it is returned.
		FileSessionInterface result = createFileSession(metadata, sessionIndex, pathFileSessionConfig);
		cacheEntry.setSession(result);
		return result;
	}

	@Override
	public void updateExistingSessionMetaDataFile(StoredSessionMetaData metadata) throws IOException {
		assert metadata instanceof VisitSessionInfo;
		VisitSessionInfo visitSessionInfo = (VisitSessionInfo)metadata;
		// Nothing is written, and no error is reported, when the directory is not a valid visit
		// session or its header is missing or too short.
		if (!VisitSessionUtil.isValidVisitSessionDir(visitSessionInfo.getDirectory()))
			return;
		if (!hasValidSessionHeader(metadata.getDirectory()))
			return;
		VisitSessionUtil.createSessionInfoWriter(visitSessionInfo.getDirectory()).writeSessionInfo(visitSessionInfo);
	}
	
	
	@Override
	protected void updateSpecificSessionMetaDataAfterCrash(StoredSessionMetaData sessionMetaData) throws IOException {
		// Null metadata fails fast with NullPointerException before the reader is opened.
		VisitSessionInfo visitSessionInfo = (VisitSessionInfo) Objects.requireNonNull(sessionMetaData);
		VisitSessionFileReader visitSessionMetaDataReader = new DefaultVisitSessionFileReader(visitSessionInfo.getDirectory(), null);
		try {
			int totalVisits = visitSessionMetaDataReader.visitCount();
			visitSessionInfo.setNumVisits(totalVisits);
			// Ids are scanned only when at least one visit is counted. The start values are
			// sentinels that the first id replaces.
			if (totalVisits > 0) {
				long minVisitId = Long.MAX_VALUE;
				long maxVisitId = Long.MIN_VALUE;
				boolean hasVisitIdUpdate = false;
				VisitSearchResult searchResultAll = visitSessionMetaDataReader.searchVisits(null, false, null);
				if (searchResultAll != null) {
					// Example: ids 5, 9 and 3 give min 3 and max 9. With a null or empty result,
					// the stored min and max stay unchanged.
					for (VisitIdentifier id : searchResultAll.getResultEntries()) {
						hasVisitIdUpdate = true;
						maxVisitId = Math.max(maxVisitId, id.getVisitID());
						minVisitId = Math.min(minVisitId, id.getVisitID());
					}
					if (hasVisitIdUpdate) {
						visitSessionInfo.setMaxVisitId(maxVisitId);
						visitSessionInfo.setMinVisitId(minVisitId);
					}
				}
			}
		} catch (SerializationException | BufferUnderflowException ex) {
			LoggerFactory.make().log(Level.WARNING, "Error reading visits while updating session metadata. Setting session-state to corrupt", ex);
			visitSessionInfo.setState(SessionMetaDataInterface.State.corrupt);
			updateExistingSessionMetaDataFile(visitSessionInfo);
		} finally {
			// The reader is closed on every path, including after the corrupt state has been
			// written.
			visitSessionMetaDataReader.close();
		}
	}
	

	
	@Override
	public File getSessionMetaDataFile(File sessionDirectory) throws IOException {
		return VisitSessionUtil.getSessionHeaderFile(sessionDirectory);
	}

	@Override
	public String getSessionMetaDataFileName(ZipFile sessionZipFile, String entryName) throws IOException {
		// The name is fixed; neither the archive nor the entry name is consulted.
		return "metaSession.dtsf";
	}

	@Override
	public boolean isValidSession(File sessionDir) {
		return VisitSessionUtil.isValidVisitSessionDir(sessionDir);
	}

	@Override
	public StoredSessionMetaData loadSessionMetaData(File sessionDirectory) throws IOException {
		return VisitSessionUtil.loadSessionInfo(sessionDirectory);
	}

	@Override
	public boolean hasValidSessionHeader(File sessionDirectory) {
		File sessionInfoFile = VisitSessionUtil.getSessionHeaderFile(sessionDirectory);
		// a header file shorter than 16 bytes is treated as invalid
		if (sessionInfoFile.exists() && sessionInfoFile.length() >= 16)
			return true;
		return false;
	}

	@Override
	public SessionMetaDataInterface.State getTerminatedSessionState() {
		// Visit sessions that end abnormally are reported as incomplete rather than corrupt.
		return SessionMetaDataInterface.State.incomplete;
	}

	@Override
	public boolean allowsReadingFromProcessingSession() {
		return true;
	}
}
