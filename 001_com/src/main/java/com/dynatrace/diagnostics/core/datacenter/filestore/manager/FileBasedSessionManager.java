/*
 * Keeps an in-memory registry of stored sessions whose data lives in per-session directories under
 * a storage directory. The registry holds two groups: sessions still being written, each kept as a
 * processing entry with its writer, and finished sessions, each backed by a file-session object.
 * Sessions enter through registerProcessingSession, the startup checkSessions scan,
 * synchronizeWithDisk rescans, or zip import, and finishProcessingSession moves them from
 * processing to finished. Deletion, renaming, re-analysis and format conversion change both the
 * registry and the directories, and each change is reported to remote managers when they are set.
 * Most changing methods synchronize on the manager, while metadata writes also take their own lock
 * and re-analysis uses one lock per session. A nested Builder checks the storage directory before
 * it builds the manager.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.AbstractFileSession;
import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionConfigSnapshot;
import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.DirectoryApplicationSessionFileProvider;
import com.dynatrace.diagnostics.core.datacenter.DumpFileSession;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils.ImportVersion;
import com.dynatrace.diagnostics.core.datacenter.VisitFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.FileBasedSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionRunnable;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats.SessionReadingStatType;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.ContinuousSessionRegistry.ProcessingSessionEntryAction;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult.DiskspaceViolationReason;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.StoredSessionRegistry.ForEachAction;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.FileBasedSessionConverter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUtil;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SubProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo.SessionOrigin;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.State;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.exceptions.FileSessionNotFoundException;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.modern.ByteProgressCalculator;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The storage directory, the file-session monitor, the per-type management handlers, the
 * type-handler provider and getAllSessionDirectories are inherited; the fields below add the
 * registries and the state for remote managers, disk limits and re-analysis.
 */
public class FileBasedSessionManager extends AbstractFileBasedSessionManager implements StoredSessionManagerInterface {
	
	// 10 seconds timeout when waiting on remotes for answers to
	// sessions*-requests.
	private static final int REMOTE_RESPONSE_TIMEOUT_MS = 10000;
	/**
	 * Boolean debug flag read through DebugFlagUtils, off by default. When it is on, processing
	 * removals and finished additions are logged at INFO and the registry statistics are dumped
	 * after startup registration, after a disk rescan and after finishing a processing session.
	 */
	private static final DebugFlag debugFlag = DebugFlagUtils
			.getBooleanFlag("com.dynatrace.diagnostics.debugSessionManagement",
					false); //$NON-NLS-1$
	// Whether corrupt sessions are deleted automatically, defaults to true
	private static final boolean autoDeleteCorruptSessions = Boolean.parseBoolean(System
			.getProperty(
					"com.dynatrace.diagnostics.autoDeleteCorruptSessions",
					"true"));
	
	/**
	 * All log output of the class goes through this logger, including the synchronization messages
	 * that the two helpers below pass on to the shared log utility.
	 */
	private final static Logger logger3 = Logger
			.getLogger(FileBasedSessionManager.class.getName());
	
	/**
	 * Name of the directory inside the session directory used to store plugins.
	 */
	public static final String SESSION_PLUGINS_PATH = "plugins";
	/**
	 * name of the agent runtime directory within the session directory.
	 */
	public static final String SESSION_AGENT_RUNTIME = "agentruntime";
	
	/** Lock file to prevent deleting the session */
	public static final String SESSION_LOCK_FILE_NAME = "session.lck";
	/** Lock file marking a session import in progress */
	public static final String SESSION_IMPORT_LOCK_FILE_NAME = "sessionimport.lck";
	/** Lock file to prevent deleting the session while converting */
	public static final String SESSION_CONVERSION_LOCK_FILE_NAME = "sessionconversion.lck";
	
	/**
	 * Holds processing entries and finished file sessions keyed by session reference, and answers
	 * metadata lookups and size statistics for both. Most accesses happen inside methods that
	 * synchronize on this manager, but getSessionMetaData reads it without the monitor.
	 */
	private final ContinuousSessionRegistry sessionRegistry = new FileBasedContinuousSessionRegistry();
	/**
	 * Tracks session names per type. A name is reserved whenever a session is added as processing
	 * or finished, and released whenever a finished session leaves the registry or the manager
	 * closes, so a rename can reuse the session's own old name. A clashing name is adjusted by the
	 * registry rather than rejected.
	 */
	private final SessionNameRegistry sessionNameRegistry = new SessionNameRegistry();
	
	/** directory for unpacking session file in a tmp dir */
	private final File tmpDir;
	
	/** lookup object for fetching sessions fast on demand */
	private final StoredSessionReferenceLookup sessionReferenceLookup = new StoredSessionReferenceLookup();
	/** interface for getting the application session */
	private ApplicationSessionResolverInterface applicationSessionResolver = null;
	/**
	 * Set after the first full scan by checkSessions or synchronizeWithDisk and never reset. Until
	 * it is set, getCachedSessions scans the disk instead of listing the registry.
	 */
	private boolean initialized = false;
	/**
	 * Null unless set through setRemoteStoredSessionManagers. Every notify, close and invalidate
	 * step checks for null, so without remotes all remote communication is skipped.
	 */
	private RemoteStoredSessionManagers remoteManagers;
	
	/**
	 * Serializes metadata updates in updateSessionMetaDataInternal, which is reachable from
	 * updateSessionMetaData without the instance monitor; it is a separate lock from the manager's
	 * monitor.
	 */
	private final Object sessionUpdateLock = new Object();
	/**
	 * Only handed to the disk-check worker in checkSessions; it is null when the builder was not
	 * given one.
	 */
	private final ServerIncidentFactory incidentFactory;
	
	/**
	 * Kind of change sent to remotes by notifyRemotes; of the three, only deleted waits for the
	 * remotes' answer.
	 */
	private static enum SessionChangedType {
		added, modified, deleted;
	}
	
	/**
	 * Routes a synchronization message to the shared log utility together with this class's
	 * logger.
	 */
	private static void logSyncInfo(Level level, String message) {
		FrontendBackendSessionSynchronizationLogUtil.logSyncInfo(
				logger3, level, message);
	}
	
	/**
	 * Same as the overload above, but also passes the exception so its stack trace is logged.
	 */
	private static void logSyncInfo(Level level, String message, Exception e) {
		FrontendBackendSessionSynchronizationLogUtil.logSyncInfo(
				logger3, level, message, e);
	}
	
	/**
	 * Accepts only PurePath sessions recorded continuously. The type is checked first, so the cast
	 * to PurePathSessionInfo only happens for purepath metadata and never throws
	 * ClassCastException for dump or visit sessions.
	 */
	public static final Predicate<StoredSessionMetaData> FILTER_CONTINUOUS_SESSIONS = new Predicate<StoredSessionMetaData>() {
		@Override
		public boolean eval(StoredSessionMetaData metaData) {
			if (metaData.getType() != StoredSessionType.purepath) return false;
			return ((PurePathSessionInfo) metaData).getSessionOrigin() == SessionOrigin.continuous_recording;
		}
		
	};
	
	/**
	 * Accepts every visit session, whatever its origin.
	 */
	public static final Predicate<StoredSessionMetaData> FILTER_VISIT_SESSIONS = new Predicate<StoredSessionMetaData>() {
		@Override
		public boolean eval(StoredSessionMetaData metaData) {
			return metaData.getType() == StoredSessionType.visit;
		}
		
	};
	
	/**
	 * Union of the two filters above: true for a continuously recorded PurePath session or for any
	 * visit session.
	 */
	public static final Predicate<StoredSessionMetaData> FILTER_CONTINUOUS_PUREPATH_OR_VISIT_SESSIONS = new Predicate<StoredSessionMetaData>() {
		@Override
		public boolean eval(StoredSessionMetaData metaData) {
			return FILTER_CONTINUOUS_SESSIONS.eval(metaData) || FILTER_VISIT_SESSIONS.eval(metaData);
		}
		
	};
	
	/**
	 * Close timeout in milliseconds for the file sessions created by this
	 * manager, configurable by system property.
	 */
	private static int getCloseTimeout() {
		// The system property is read again on each call, with a default of 10 * 60 * 1000 =
		// 600000 ms, which is ten minutes. A value that is not a number makes Integer.parseInt
		// throw NumberFormatException when addFinishedSession creates a file session.
		return Integer.parseInt(System.getProperty(
				"com.dynatrace.diagnostics.filestore.closeTimeout",
				"" + 10 * 60 * 1000));
	}
	
	/**
	 * Whether we are currently alowed to write files to the filesystem with this session
	 * manager. Writing might not be allowed when the disk is full e.g.
	 */
	private volatile DiskspaceViolationReason writingNotAllowedReason = null;
	
	/**
	 * One ReentrantLock per session reference. runExclusively creates them lazily and
	 * deleteSessionInternal drops them; the map itself is guarded by synchronizing on it rather
	 * than on the manager.
	 */
	private final Map<StoredSessionReference, Lock> reanalysisLocks = new HashMap<StoredSessionReference, Lock>();
	
	/**
	 * The temp directory is a fixed "sessionManager" subdirectory of the given base. It is not
	 * created here, and close deletes it recursively.
	 */
	protected FileBasedSessionManager(File dir, File tmpDirBase,
			MemoryDumpIOFactoryInterface memDumpIoFactory,
			ApplicationSessionResolverInterface applicationSessionResolver,
			ServerIncidentFactory incidentFactory) {
		super(dir, memDumpIoFactory);
		this.tmpDir = new File(tmpDirBase, "sessionManager");
		this.applicationSessionResolver = applicationSessionResolver;
		this.incidentFactory = incidentFactory;
	}
	
	/**
	 * Only a null type is rejected, so synchronizeWithDisk skips a directory only when
	 * SessionUtils.checkSessionType yields no type for it.
	 */
	@Override
	protected boolean handlesSessionOfType(StoredSessionType type) {
		return type != null; //all are handled
	}
	
	/**
	 * The assert requires the session directory to sit two levels below the storage directory, as
	 * in storage/profile/session. Metadata that is not yet inprogress is switched to inprogress;
	 * it then either takes over an existing finished file session or has that session removed and
	 * gets a fresh processing entry. In both cases the finally block writes the metadata back.
	 * Metadata that is already inprogress goes straight to addProcessingSession.
	 */
	@Override
	public synchronized <T extends StoredSessionMetaData> StoredSessionMetaData registerProcessingSession(
			T metaData, BaseSessionFileWriter<T> sessionWriter)
			throws IOException {
		assert metaData.getDirectory().getParentFile().getParentFile()
				.equals(getDirectory()) : metaData.getDirectory()
				.getParentFile().getParentFile() + " vs. " + getDirectory(); //$NON-NLS-1$
		// A state other than inprogress means a finished file session may already exist for the
		// same reference, and it must be reused or removed before the session is registered as
		// processing.
		if (metaData.getState() != State.inprogress) {
			StoredSessionReference sessionReference = metaData.getSessionReference();
			try {
				// temporarily set the state to inprogress
				metaData.setState(State.inprogress); 
				// Reuse needs both an existing finished session and a handler that allows reading
				// from a processing session. Otherwise the finished session is removed and its
				// name released before a new processing entry is added.
				FileSessionInterface<?> finishedSession = sessionRegistry
						.getFinishedFileSession(sessionReference);
				if (finishedSession != null
						&& this.getManagementHandler(metaData.getType())
							.allowsReadingFromProcessingSession()) {
					// reuse the finished file session for the processing session
					return moveFinishedToProcessing(finishedSession, metaData, sessionWriter);
				} else {
					/*
					 * there is no finished session file that can be reused,
					 * so the session is registered as a new processing session
					 */
					removeFinishedSession(sessionReference);
					return addProcessingSession(metaData, sessionWriter);
				}
			} finally {
				// Runs even when a branch above throws, so the inprogress state is stored. Through
				// updateSessionMetaDataInternal it reaches the file session, the registry and the
				// metadata file, and a modified message goes to the remotes.
				updateSessionMetaData(sessionReference, metaData);
			}
			
		} else {
			return addProcessingSession(metaData, sessionWriter);
		}
	}
	
	/**
	 * Does nothing without remotes. A reference that has no metadata gets it from the registry
	 * first, because the remotes receive references with metadata attached. A deleted session has
	 * no registry entry any more, so a deletion needs the metadata on the reference already, and
	 * otherwise IllegalStateException is thrown. Added and modified messages are sent without
	 * waiting. Deletions block for at most REMOTE_RESPONSE_TIMEOUT_MS, and a timeout or failure is
	 * only logged.
	 */
	private void notifyRemotes(SessionChangedType changedType,
			Collection<StoredSessionReference> sessionRefs) {
		if (remoteManagers == null) {
			return;
		}
		
		for (StoredSessionReference sessionRef : sessionRefs) {
			if (sessionRef.getSessionMetaData() == null) {
				if (changedType == SessionChangedType.deleted) {
					// metadata of a deleted session can't be looked up anymore
					throw new IllegalStateException("Tried to send session-" + //$NON-NLS-1$
							changedType.name()
							+ "-msg to frontend but metadata is null and can't " + //$NON-NLS-1$
							"be looked up because the session has already been deleted."); //$NON-NLS-1$
				}
				// For added and modified messages the session is still registered, so the lookup
				// is expected to succeed; a null still raises IllegalStateException before
				// anything is sent.
				StoredSessionMetaData metaFromRegistry = getSessionMetaData(sessionRef);
				if (metaFromRegistry == null) {
					throw new IllegalStateException("Tried to send session-" +//$NON-NLS-1$
							changedType.name()
							+ "-msg to frontend but metadata is null and " + //$NON-NLS-1$
							"couldn't be found in the registry."); //$NON-NLS-1$
				}
				sessionRef.setSessionMetaData(metaFromRegistry);
			}
		}
		logSyncInfo(INFO,
				"Sending sessions-" + changedType.name() + "-request to remotes."); //$NON-NLS-1$ //$NON-NLS-2$
		Future<Boolean> remoteResult = null;
		switch (changedType) {
		case added:
			remoteResult = remoteManagers.sessionsAdded(sessionRefs);
			break;
		case modified:
			remoteResult = remoteManagers.sessionsModified(sessionRefs);
			break;
		case deleted:
			remoteResult = remoteManagers.sessionsDeleted(sessionRefs);
			break;
		default:
			/* Nothing */
		}
		
		// only deletions wait for the response of the remotes
		long start = System.currentTimeMillis();
		// Only deletions wait. The log line states the limit in seconds: 10000 / 1000.0 gives
		// 10.0. With remotes set, the deleted branch of the switch always assigned remoteResult,
		// so it is non-null here.
		if (changedType == SessionChangedType.deleted) { 
			try {
				logSyncInfo(INFO, "Start waiting for sessions-" + //$NON-NLS-1$
						changedType.name() + "-response from remotes (timeout-limit: " + //$NON-NLS-1$
						REMOTE_RESPONSE_TIMEOUT_MS / (double) 1000 + " seconds)"); //$NON-NLS-1$
				remoteResult.get(REMOTE_RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				double sinceStart = (System.currentTimeMillis() - start) / 1000D;
				logSyncInfo(INFO, "Received sessions-" + changedType.name() + //$NON-NLS-1$
						"-response from remotes after " + sinceStart + " seconds."); //$NON-NLS-1$
			} catch (InterruptedException | ExecutionException e) {
				logSyncInfo(SEVERE, "Exception while waiting for session-" + //$NON-NLS-1$
						changedType.name() + "-reponse from remote.", e); //$NON-NLS-1$
			} catch (TimeoutException e) {
				logSyncInfo(WARNING, "Timeout while waiting for session-" + //$NON-NLS-1$
						changedType.name() + "-reponse from remote."); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Takes the finished file session out of the finished list and sets it as the existing session
	 * of a new processing entry. Size -1 marks the size as unknown until the session is finished
	 * again. The name is released here, and unlike addProcessingSession it is not reserved again,
	 * no added message goes to the remotes, and the monitor registration is left unchanged.
	 */
	private <T extends StoredSessionMetaData> StoredSessionMetaData moveFinishedToProcessing(
			FileSessionInterface<?> finishedSession,
			T metaData, BaseSessionFileWriter<T> sessionWriter) {
		StoredSessionReference sessionReference = metaData.getSessionReference();
		metaData.setSize(-1);
		// Non-null, because the caller found this finished session while holding the manager's
		// monitor, and this method runs inside that synchronized call.
		FileSessionInterface<?> removedSession = sessionRegistry.removeFinishedSession(sessionReference);
		sessionNameRegistry.releaseSessionName(removedSession.getSessionMetaData().getName(),
				removedSession.getSessionMetaData().getType());
		// When a processing entry already exists, the finished session is still removed, but no
		// second entry is created and the existing entry keeps its own writer.
		if (sessionRegistry.getProcessingSessionEntry(sessionReference) != null) {
			return metaData;
		}
		ProcessingSessionCacheEntry<T> entry = new ProcessingSessionCacheEntry<>(metaData, sessionWriter);
		entry.setSession(finishedSession);
		sessionRegistry.addProcessingSession(sessionReference, entry);
		return metaData;
	}
	
	/**
	 * Unknown references are ignored. Otherwise the session is added as finished with
	 * removeProcessingSession set to true, which drops the processing entry and, for types that
	 * allow reading while writing, reuses its file session.
	 */
	@Override
	public synchronized void finishProcessingSession(StoredSessionReference sessionReference)
			throws IOException {
		StoredSessionMetaData metaData = getSessionMetaData(sessionReference);
		if (metaData != null) {
			addFinishedSession(metaData, true);
		}
	}
	
	/**
	 * Tries the processing list first. The finished session is removed only when no processing
	 * entry existed, and that step throws when the reference is not found there either.
	 */
	private synchronized void removeSessionFromRegistries(
			StoredSessionReference sessionReference) throws SessionNotFoundException {
		if (removeProcessingEntry(sessionReference, true) == null) {
			removeFinishedSession(sessionReference);
		}
	}
	
	/**
	 * Removes the specified session from the list of sessions in progress. If
	 * requested, the existing file session of the entry is marked as not
	 * reusable.
	 */
	private ProcessingSessionCacheEntry<?> removeProcessingEntry(
			StoredSessionReference sessionReference, boolean reusableOnly) {
		final ProcessingSessionCacheEntry<?> entry = sessionRegistry
				.removeProcessingSession(sessionReference);
		if (entry != null) {
			// Returns null when the reference had no processing entry; callers use that to fall
			// back to removing a finished session.
			if (debugFlag.getValue()) {
				logger3.info("Removed session '" + //$NON-NLS-1$
						sessionReference.getUniqueSessionId()
						+ " from processing sessions"); //$NON-NLS-1$
			}
			if (reusableOnly && entry.getExistingSession() != null) {
				entry.getExistingSession().setReusable(false);
			}
		}
		return entry;
	}
	
	/**
	 * Looks the session up without a retry, so a reference unknown to both lists throws instead of
	 * starting a disk rescan. The assert expects a positive size, meaning a finished session whose
	 * size was worked out. After removal the name is released and the monitor unregisters the
	 * session with true, which the debug log describes as closing existing readers.
	 */
	private FileSessionInterface<?> removeFinishedSession(
			StoredSessionReference sessionReference) throws SessionNotFoundException {
		final FileSessionInterface<?> fileSession = getFileSessionInternal(
				sessionReference, false);
		final StoredSessionMetaData metaData = fileSession.getSessionMetaData();
		assert metaData.getSize() > 0 : "Did not expect to have an empty " + //$NON-NLS-1$
				"session in removeFinishedSession, but found 0 size for " //$NON-NLS-1$
				+ "session: " + metaData.getName(); //$NON-NLS-1$
		FileSessionInterface<?> finishedSession = sessionRegistry
				.removeFinishedSession(sessionReference);
		// make sure the name is now unreserved
		sessionNameRegistry.releaseSessionName(
				finishedSession.getSessionMetaData().getName(),
				finishedSession.getSessionMetaData().getType());
		getFileSessionMonitor().unregisterSession(sessionReference, true);
		if (debugFlag.getValue()) {
			logger3.info("Removed session '" + metaData.getName() + "' (" + //$NON-NLS-1$ //$NON-NLS-2$
					metaData.getKeyId()
					+ ") from finished sessions. Closed existing readers"); //$NON-NLS-1$
		}
		return fileSession;
	}
	
	/**
	 * Requires the inprogress state. A reference that is already processing is returned unchanged,
	 * with no second name reservation and no notification. Otherwise the size is set to -1
	 * (unknown while writing), the name is reserved and may be adjusted and saved, the entry is
	 * registered, and the remotes are told that a session was added.
	 */
	private synchronized <T extends StoredSessionMetaData> StoredSessionMetaData addProcessingSession(
			T metaData, BaseSessionFileWriter<T> sessionWriter)
			throws IOException {
		if (metaData.getState() != State.inprogress) {
			throw new IllegalStateException("Illegal state " + //$NON-NLS-1$
					metaData.getState());
		}
		StoredSessionReference sessionReference = metaData.getSessionReference();
		
		if (sessionRegistry.getProcessingSessionEntry(sessionReference) != null) {
			// the session is already in the processing sessions
			return metaData;
		}
		metaData.setSize(-1);
		reserveSessionName(metaData);
		ProcessingSessionCacheEntry<T> entry = new ProcessingSessionCacheEntry<>(metaData, sessionWriter);
		sessionRegistry.addProcessingSession(sessionReference, entry);
		notifyRemotes(SessionChangedType.added, Collections.singletonList(sessionReference));
		return metaData;
	}
	
	/**
	 * Returns null for corrupt metadata, whose directory is deleted. Returns the metadata
	 * unchanged if the reference is already finished, and otherwise the metadata it just
	 * registered. The state must be finished or incomplete by this point. A size of zero or less
	 * is worked out from the directory and saved before the file session is created or reused. No
	 * remote notification is sent here; callers that need one send it themselves.
	 */
	private synchronized StoredSessionMetaData addFinishedSession(
			StoredSessionMetaData metaData, boolean removeProcessingSession) 
					throws IOException {
		if (debugFlag.getValue()) {
			logger3.info("Adding session '" + metaData.getName() + "', type=" //$NON-NLS-1$ //$NON-NLS-2$
					+ metaData.getType() + ", state=" + metaData.getState()//$NON-NLS-1$ 
					+ " to session manager!"); //$NON-NLS-1$
		}
		if (deleteIfCorrupt(metaData)) {
			return null;
		}
		assertFinishedOrIncomplete(metaData);
		// The key is derived from the session directory, not taken from the metadata's own
		// reference, so a session found on disk and one registered earlier with the same path map
		// to the same entry.
		StoredSessionReference sessionReference = StoredSessionMetaData
				.createSessionReference(metaData.getDirectory());
		
		if (sessionRegistry.getFinishedSessionMetaData(sessionReference) != null) {
			// the session is present
			return metaData;
		}
		SessionTypeDependentManagementHandler sessionHandler = getManagementHandler(metaData.getType());
		FileSessionInterface<?> reusedFileSession = null;
		if (removeProcessingSession) {
			// When removing an existing processing session, reuse its file
			// session for the finished session if possible
			final ProcessingSessionCacheEntry<?> processingEntry = removeProcessingEntry(
					sessionReference, !sessionHandler.allowsReadingFromProcessingSession());
			// When the type forbids reading during processing, removeProcessingEntry is asked to
			// mark the old file session not reusable, and that session is dropped. Otherwise the
			// entry's existing file session, which may be null, becomes the finished session's
			// file session.
			if (processingEntry != null
					&& sessionHandler.allowsReadingFromProcessingSession()) {
				reusedFileSession = processingEntry.getExistingSession();
			}
		}
		reserveSessionName(metaData);
		// A size of 0, or -1 as set while processing, triggers a full directory-size calculation.
		// For example, a directory holding files of 3 MiB and 1 MiB gives 4194304 bytes, which is
		// then stored in the registry and in the metadata file.
		if (metaData.getSize() <= 0) {
			long size = FileTools.calculateDirectorySize(metaData.getDirectory());
			metaData.setSize(size);
			updateSessionMetaDataInternal(sessionReference, reusedFileSession, metaData);
		}
		FileSessionInterface<?> fileSession = reusedFileSession;
		// A new file session is created, with the configured close timeout, only when nothing was
		// reused, and only that new session is registered with the monitor here.
		if (fileSession == null) {
			DefaultPurePathFileSessionParameter params = new DefaultPurePathFileSessionParameter(
					metaData.getSystemProfileId(),
					applicationSessionResolver, this);
			 fileSession = sessionHandler.createFileSession(metaData,
					getCloseTimeout(), params);
			getFileSessionMonitor().registerSession(sessionReference,
					fileSession);
		}
		sessionRegistry.addFinishedSession(sessionReference, fileSession);
		// statistics are only up to date after adding the session
		if (debugFlag.getValue() && removeProcessingSession) {
			SessionManagerStatistics stats = sessionRegistry.getStatistics();
			stats.dumpStatistics();
		}
		
		return metaData;
	}
	
	/**
	 * Any other state, such as inprogress or corrupt, throws IllegalStateException before anything
	 * is registered.
	 */
	private void assertFinishedOrIncomplete(StoredSessionMetaData metaData) {
		if (metaData.getState() != State.finished
				&& metaData.getState() != State.incomplete) {
			throw new IllegalStateException("Can't handle session " + //$NON-NLS-1$
					metaData + " with state '" + metaData.getState() + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * For corrupt metadata the whole session directory is deleted, whatever the
	 * autoDeleteCorruptSessions setting, and true is returned, so addFinishedSession returns null
	 * without touching the registries.
	 */
	private boolean deleteIfCorrupt(StoredSessionMetaData metaData) {
		if (metaData.getState() == State.corrupt) {
			FileTools.deleteDirectory(metaData.getDirectory());
			logger3.warning("Session '" + metaData.getName() //$NON-NLS-1$
					+ "' stored in directory '" //$NON-NLS-1$
					+ metaData.getDirectory().getAbsolutePath()
					+ "' is corrupted"); //$NON-NLS-1$
			logger3.info("Deleting session '" + metaData.getName() + "'"); //$NON-NLS-1$//$NON-NLS-2$
			return true;
		}
		return false;
	}
	
	/**
	 * When the name registry had to change the name to keep it unique, the changed metadata is
	 * written back to the session's metadata file so the disk and the registry hold the same name.
	 */
	private void reserveSessionName(StoredSessionMetaData metaData) throws IOException {
		if (sessionNameRegistry.reserveSessionNameAndAdjustMetaDataIfNameChanged(metaData)) {
			// we had to adjust the name, update metadata
			this.getManagementHandler(metaData.getType()).updateExistingSessionMetaDataFile(metaData);
		}
	}
	
	/**
	 * Brings the registry in line with the session directories. Finished sessions whose directory
	 * is gone are unregistered and their names released. Unknown directories with a valid session
	 * and header are loaded and added as finished. Every known or newly added session that passes
	 * the type and the filters is returned. Processing entries are never dropped here, because
	 * only finished references are collected at the start. Also marks the manager initialized.
	 */
	@Override
	public synchronized List<StoredSessionMetaData> synchronizeWithDisk(
			StoredSessionType type,
			Collection<? extends Predicate<StoredSessionMetaData>> metaDataFilters) {
		long timeStart = System.currentTimeMillis();
		
		// collect the finished sessions; every session still found on disk
		// is removed from this list again
		final Collection<StoredSessionReference> finishedSessions = new ArrayList<>();
		this.sessionRegistry.forEachFinishedSession(new ForEachAction() {
			@Override
			public void apply(FileSessionInterface<?> session) {
				finishedSessions.add(session.getSessionReference());
			}
		});
		List<File> unknownSessions = new ArrayList<File>();
		List<StoredSessionMetaData> result = new ArrayList<StoredSessionMetaData>();
		int sessionCount = 0;
		// first, look up all sessions on disk and remove them from the list of
		// sessions which we copied initially
		for (File sessionFile : this.getAllSessionDirectories()) {
			++sessionCount;
			// The one lookup object is given each directory's key id in turn and used only for
			// this registry query, so no reference object is built per directory.
			this.sessionReferenceLookup.setKey(StoredSessionMetaData
					.createKeyId(sessionFile));
			StoredSessionMetaData metaData = this.sessionRegistry
					.getSessionMetaData(this.sessionReferenceLookup);
			if (metaData == null) {
				unknownSessions.add(sessionFile);
			} else {
				// Found on disk, so it is taken off the list of sessions to unregister; it is
				// returned only if it also passes acceptSession.
				finishedSessions.remove(metaData.getSessionReference());
				if (acceptSession(metaData, type, metaDataFilters)) {
					result.add(metaData);
				}
			}
		}
		
		// Anything left in the list is registered as finished but has no directory any more. The
		// monitor unregisters these with false, unlike the true used when deleting sessions.
		if (!finishedSessions.isEmpty()) {
			// remove known sessions from the finished sessions list which are
			// not on disk any longer
			this.getFileSessionMonitor().unregisterSessions(
					finishedSessions, false);
			for (StoredSessionReference ref : finishedSessions) {
				FileSessionInterface<?> session = sessionRegistry.removeFinishedSession(ref);
				sessionNameRegistry.releaseSessionName(session.getSessionMetaData().getName(),
						session.getSessionMetaData().getType());
			}
		}
		
		// if we have unknown sessions, read the unknown session information
		for (File sessionFile : unknownSessions) {
			try {
				// A directory is loaded only when its type is known and the handler accepts both
				// the directory and its header. Otherwise it is skipped without a log message and
				// stays unknown, so the next scan checks it again.
				StoredSessionType theType = SessionUtils
						.checkSessionType(sessionFile);
				if (handlesSessionOfType(theType)) {
					SessionTypeDependentManagementHandler sessionManagementHandler = this
							.getManagementHandler(theType);
					if (sessionManagementHandler
							.isValidSession(sessionFile)
							&& sessionManagementHandler
									.hasValidSessionHeader(sessionFile)) {
						StoredSessionMetaData metaData = sessionManagementHandler
								.loadSessionMetaData(sessionFile);
						// removeProcessingSession is true, so a processing entry for the same
						// directory gives way to the finished session. A null return means the
						// session was corrupt and its directory has already been deleted.
						metaData = this.addFinishedSession(metaData, true);
						if (metaData != null && this.acceptSession(metaData, type, metaDataFilters)) {
							result.add(metaData);
						}
					}
				}
			} catch (UnsupportedOperationException e) {
				// An unsupported session only logs its message, while other failures are logged
				// with the stack trace; either way the scan goes on with the next directory.
				logger3.warning(e.getMessage());
			} catch (Exception e) {
				logger3.log(Level.WARNING,
						"Could not read session info from dir " + sessionFile, //$NON-NLS-1$
						e);
			}
		}
		
		if (logger3.isLoggable(Level.FINE)) {
			logger3.fine("Read " + sessionCount + " sessions. Time required: " //$NON-NLS-1$ //$NON-NLS-2$
					+ (System.currentTimeMillis() - timeStart));
		}
		if (debugFlag.getValue()) {
			SessionManagerStatistics stats = sessionRegistry.getStatistics();
			stats.dumpStatistics();
		}
		// Set even when some directories failed to load, so later listings come from the registry.
		this.initialized = true;
		
		return result;
	}
	
	/**
	 * Served by getCachedSessions, which lists the registry once the manager is initialized and
	 * scans the disk only before that.
	 */
	@Override
	public List<? extends StoredSessionMetaData> getAvailableSessions(
			StoredSessionType type, Collection<? extends Predicate<StoredSessionMetaData>> metaDataFilters) {
		return getCachedSessions(type, metaDataFilters);
	}
	
	/**
	 * Passes no filters, so only the type restricts the result.
	 */
	@Override
	public List<? extends StoredSessionMetaData> getAvailableSessions(StoredSessionType type) {
		return getCachedSessions(type, null);
	}
	
	/**
	 * Before the first scan this delegates to synchronizeWithDisk, which loads from disk. After
	 * that, finished sessions are listed first and processing ones after them, both checked by
	 * acceptSession with the same type and filters. The returned list is new on each call.
	 */
	@Override
	public synchronized List<StoredSessionMetaData> getCachedSessions(StoredSessionType type,
			Collection<? extends Predicate<StoredSessionMetaData>> metaDataFilters) {
		if (!this.initialized) {
			return synchronizeWithDisk(type, metaDataFilters);
		}
		List<StoredSessionMetaData> result = new ArrayList<StoredSessionMetaData>();
		for (StoredSessionMetaData metaData : this.sessionRegistry
				.getFinishedSessions()) {
			if (this.acceptSession(metaData, type, metaDataFilters)) {
				result.add(metaData);
			}
		}
		for (ProcessingSessionCacheEntry<?> entry : this.sessionRegistry
				.getProcessingSessions()) {
			StoredSessionMetaData metaData = entry.getMetaData();
			if (this.acceptSession(metaData, type, metaDataFilters)) {
				result.add(metaData);
			}
		}
		return result;
	}
	
	/**
	 * Asks the remotes to close the sessions, unregisters them locally, waits at most 70 seconds
	 * in total for the remotes, then deletes each session and records every reference as deleted
	 * or not deleted. Only deleted references are announced to the remotes, and only when a close
	 * request was sent.
	 */
	@Override
	public DeletionResult deleteSessions(ProgressInfoInterface pi, Collection<StoredSessionReference> sessions) {
		// An empty collection returns an empty result early, which also keeps the progress-step
		// division below from dividing by zero.
		if (sessions.isEmpty()) {
			return new DeletionResult();
		}
		Future<Boolean> remoteResult = null;
		if (remoteManagers != null) {
			logSyncInfo(INFO, "Sending session-close request to remotes to enable deletion."); //$NON-NLS-1$
			remoteResult = remoteManagers.closeSessions(sessions);
		}
		long remoteOperationStart = System.currentTimeMillis();
		//will unregister the session and close the reader
		getFileSessionMonitor().unregisterSessions(sessions, true);
		
		waitForRemoteClose(remoteResult, remoteOperationStart);
		
		int progress = 0;
		// Integer division: three sessions give a step of 33, so progress reads 0, 33 and 66
		// before the final setProgress(100). More than 100 sessions give a step of 0, so progress
		// stays at 0 until the end.
		int progressStep = 100 / sessions.size();
		int deletedIndex = 1;
		DeletionResult result = new DeletionResult();
		for (StoredSessionReference sessionReference : sessions) {
			try {
				if (pi != null) pi.setProgress(progress, "Deleting session " + deletedIndex + " of " + sessions.size()); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					// A cancel stops further deletions, but each remaining reference is still
					// visited and recorded as not deleted, so the result covers every input
					// reference.
					if (pi != null && pi.isCanceled()) {
						logger3.info("Session deletion cancelled by the user"); //$NON-NLS-1$
						result.addNotDeleted(sessionReference);
						continue;
					}
					// false means the directory still holds a valid session after the delete
					// attempt.
					if (!deleteSessionInternal(sessionReference)) {
						result.addNotDeleted(sessionReference);
					} else {
						result.addDeleted(sessionReference);
					}
				} catch (SessionNotFoundException ex) {
					logger3.log(Level.WARNING, "Could not delete session " + sessionReference, ex); //$NON-NLS-1$
					result.addNotDeleted(sessionReference);
				}
			} finally {
				// In the finally block, so the counter and the progress advance for cancelled and
				// failed sessions too.
				progress += progressStep;
				deletedIndex++;
			}
		}
		if (pi != null) {
			pi.setProgress(100);
		}
		
		// deleteSessionInternal sets the metadata on the references, which
		// the remotes need to be notified
		
		if (remoteManagers != null && remoteResult != null) {
			notifyRemotes(SessionChangedType.deleted, result.getDeleted());
		}
		
		return result;
	}
	
	/**
	 * Single-session form of deleteSessions: a remote close request, local unregistering, a
	 * bounded wait, the delete, and a deleted message when it succeeded. A reference that was no
	 * longer registered also counts as deleted.
	 */
	@Override
	public boolean deleteSession(StoredSessionReference sessionReference)
			throws SessionNotFoundException {
		Future<Boolean> remoteResult = null;
		if (remoteManagers != null) {
			logSyncInfo(INFO, "Sending session-close request to remotes to enable deletion."); //$NON-NLS-1$
			Set<StoredSessionReference> toClose = Collections.singleton(sessionReference);
			remoteResult = remoteManagers.closeSessions(toClose);
		}
		long remoteOperationStart = System.currentTimeMillis();
		//will unregister the session and close the reader
		getFileSessionMonitor().unregisterSession(sessionReference, true);
		
		waitForRemoteClose(remoteResult, remoteOperationStart);
		
		boolean deleted = deleteSessionInternal(sessionReference);
		
		if (deleted) {
			notifyRemotes(SessionChangedType.deleted, Collections.singletonList(sessionReference));
		}
		
		return deleted;
	}
	
	/**
	 * Wait for results of closing sessions on remotes before deleting the
	 * sessions.
	 */
	private void waitForRemoteClose(Future<Boolean> remoteResult,
			long remoteCloseStart) {
		if (remoteManagers != null && remoteResult != null) {
			// The budget is 7 × 10000 = 70000 ms counted from the request, so time already spent
			// unregistering locally is subtracted: 5000 ms of local work leaves 65000 ms. Math.max
			// holds the timeout at 0 once the budget is used up, and Future.get with 0 then times
			// out at once unless the result is ready.
			long timeSinceRequest = System.currentTimeMillis() - remoteCloseStart;
			try {
				logSyncInfo(INFO, "Waiting for session-close response from remotes to enable deletion."); //$NON-NLS-1$
				// wait at most 70 seconds since the request was sent
				remoteResult.get(Math.max(0, 7 * REMOTE_RESPONSE_TIMEOUT_MS -
						timeSinceRequest), TimeUnit.MILLISECONDS);
				logSyncInfo(INFO, "Received close-response after " + //$NON-NLS-1$
						(System.currentTimeMillis() - remoteCloseStart) / 1000D
						+ " seconds."); //$NON-NLS-1$
			} catch (TimeoutException e) {
				logSyncInfo(WARNING, "Timeout while waiting for remote " + //$NON-NLS-1$
						"session-close result."); //$NON-NLS-1$
			} catch (InterruptedException | ExecutionException e) {
				logSyncInfo(SEVERE, "Exception while waiting for remote " + //$NON-NLS-1$
						"session-close result", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Returns true if the session has been deleted or was not present
	 */
	private synchronized boolean deleteSessionInternal(
			StoredSessionReference sessionReference)
					throws SessionNotFoundException {
		// Any writer still running for the session is aborted before the registries and the
		// directory are touched; abortSession returns false and does nothing for finished
		// sessions.
		abortSession(sessionReference);
		StoredSessionMetaData metaData = getSessionMetaData(sessionReference);
		if (metaData == null) {
			// session already deleted
			return true;
		}
		// The reference keeps the metadata so notifyRemotes can still send a deleted message after
		// the registry entry is gone.
		if (sessionReference.getSessionMetaData() == null) {
			sessionReference.setSessionMetaData(metaData);
		}
		if (removeProcessingEntry(sessionReference, true) == null) {
			removeFinishedSession(sessionReference);
		}
		// drop the reanalysis lock of the session
		synchronized (reanalysisLocks) {
			// Drops the per-session lock so the map keeps no entries for deleted sessions; a
			// re-analysis that already holds the old lock object keeps holding it.
			reanalysisLocks.remove(sessionReference);
		}
		SessionTypeDependentManagementHandler managementHandler = this
				.getManagementHandler(metaData.getType());
		try {
			// When the handler reports failure or throws IOException, the result falls back to
			// whether the directory still looks like a valid session, so a directory that no
			// longer passes isValidSession counts as deleted.
			if (managementHandler.deleteSession(metaData)) {
				return true;
			}
		} catch (IOException e) {
			logger3.log(Level.WARNING, "Unable to fully delete " + //$NON-NLS-1$
					"session '" + metaData.getName() + //$NON-NLS-1$
					"' stored in directory '" //$NON-NLS-1$
					+ metaData.getDirectory() + "'", e); //$NON-NLS-1$
		}
		return !managementHandler.isValidSession(metaData.getDirectory());
	}
	
	/**
	 * Only the registry lookup runs under the monitor, and the writer is aborted outside it.
	 * Returns true when a processing entry existed, and false for finished or unknown sessions.
	 */
	@Override
	public boolean abortSession(StoredSessionReference sessionReference)
			throws SessionNotFoundException {
		ProcessingSessionCacheEntry<?> cacheEntry = null;
		synchronized (this) {
			cacheEntry = sessionRegistry.getProcessingSessionEntry(sessionReference);
		}
		if (cacheEntry != null) {
			abortProcessingSession(cacheEntry.getMetaData(),
					cacheEntry.getSessionWriter());
			return true;
		}
		// no processing session to abort
		return false;
	}
	
	/**
	 * Abort the session belonging to the passed metadata (without it having to
	 * be registered in the session manager yet)
	 */
	private void abortProcessingSession(StoredSessionMetaData metaData,
			BaseSessionFileWriter<?> sessionWriter) {
		// The writer is aborted before the monitor is taken; the state change and the rewrite of
		// the metadata file then happen under the monitor. A failed rewrite leaves the changed
		// state in memory and only logs a warning.
		sessionWriter.abort();
		synchronized (this) {
			SessionTypeDependentManagementHandler managementHandler = this
					.getManagementHandler(metaData.getType());
			// adjust the state of the session to the terminated state, if any
			State theState = managementHandler.getTerminatedSessionState();
			// A handler without a terminated state (null) leaves the state as it is, but the
			// metadata file is rewritten anyway.
			if (theState != null) {
				metaData.setState(theState);
			}
			try {
				managementHandler.updateExistingSessionMetaDataFile(metaData);
			} catch (IOException e) {
				logger3.warning("Unable to adapt state of session " + //$NON-NLS-1$
						metaData.getName() + " (id=" + metaData.getKeyId() //$NON-NLS-1$
						+ ") to " + metaData.getState()); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Nothing is cleared locally; the call is only forwarded to the remotes, and without remotes
	 * it does nothing.
	 */
	@Override
	public void invalidateSimpleDataCache(
			StoredSessionReference sessionReference) {
		if (remoteManagers != null) {
			remoteManagers.invalidatePurePathSessionSimpleDataCache(sessionReference);
		}
	}
	
	/**
	 * Rejects sessions in progress. Removes the finished session, sets the new name and
	 * description on its metadata, reserves the name (which may be adjusted), writes the metadata
	 * file, adds the session back without touching processing entries, and tells the remotes about
	 * the change. The old name is released first, so renaming to the same name with only a new
	 * description keeps the name.
	 */
	@Override
	public synchronized StoredSessionMetaData renameSession(
			StoredSessionReference sessionReference, String name,
			String description) throws IOException, SessionNotFoundException {
		if (getSessionMetaData(sessionReference).getState() == State.inprogress) {
			throw new IllegalStateException("Unable to rename a session " + //$NON-NLS-1$
					"while it is in progress"); //$NON-NLS-1$
		}
		StoredSessionMetaData metaData = removeFinishedSession(sessionReference)
				.getSessionMetaData();
		metaData.setName(name);
		metaData.setDescription(description);
		reserveSessionName(metaData);
		// update the session's meta data of the file, too, which is
		// the same we pass to the file session
		this.getManagementHandler(metaData.getType()).updateExistingSessionMetaDataFile(metaData);
		StoredSessionMetaData newMetaData = addFinishedSession(metaData, false);
		notifyRemotes(SessionChangedType.modified,
				Collections.singletonList(metaData.getSessionReference()));
		return newMetaData;
	}
	
	/**
	 * Startup path: a disk-check worker scans the storage directory, given the lock-file names,
	 * the type handlers and the autoDeleteCorruptSessions setting, and returns metadata that is
	 * added as finished without touching processing entries. A failure while registering one
	 * session is logged and the loop continues. Marks the manager initialized, so later listings
	 * come from the registry.
	 */
	@Override
	public synchronized void checkSessions() {
		logger3.info("Initializing stored session manager, storage " + //$NON-NLS-1$
				"directory: " + this.getDirectory().getAbsolutePath()); //$NON-NLS-1$
		long start = System.currentTimeMillis();
		final StoredSessionDiskCheckWorker diskCheck = new StoredSessionDiskCheckWorker(
				SESSION_LOCK_FILE_NAME,
				SESSION_CONVERSION_LOCK_FILE_NAME,
				this.sessionTypeHandlerProvider,
				this.getDirectory(),
				autoDeleteCorruptSessions,
				incidentFactory);
		final List<StoredSessionMetaData> sessions = diskCheck
				.checkSessions();
		long registerStart = System.currentTimeMillis();
		for (StoredSessionMetaData metaData : sessions) {
			try {
				addFinishedSession(metaData, false);
			} catch (IOException e) {
				logger3.log(Level.SEVERE,
						"Error during session-registration.", e); //$NON-NLS-1$
			}
		}
		logger3.log(Level.FINE, "time for registering sessions: " //$NON-NLS-1$
				+ (System.currentTimeMillis() - registerStart) + " ms"); //$NON-NLS-1$
		logger3.info("Initialized " + sessions.size() + " sessions. Time " + //$NON-NLS-1$ //$NON-NLS-2$
				"required: " + (System.currentTimeMillis() - start) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
		if (debugFlag.getValue()) {
			SessionManagerStatistics stats = sessionRegistry.getStatistics();
			stats.dumpStatistics();
		}
		this.initialized = true;
	}
	
	@Override
	public File getTmpDir() {
		return tmpDir;
	}
	
	/**
	 * Not synchronized; reads straight from the registry and returns null for an unknown
	 * reference.
	 */
	@Override
	public StoredSessionMetaData getSessionMetaData(
			StoredSessionReference reference) {
		return this.sessionRegistry.getSessionMetaData(reference);
	}
	
	/**
	 * Renames are refused here: a differing name throws IllegalArgumentException, and renames must
	 * go through renameSession, which reserves the name again. getFileSession may start a full
	 * disk rescan when the reference is not in the finished list. When no file session can be had,
	 * the metadata is still stored with a null file session.
	 */
	@Override
	public void updateSessionMetaData(StoredSessionReference reference,
			StoredSessionMetaData metaData) throws IOException,
			SessionNotFoundException {
		FileSessionInterface<?> fileSession = null;
		try {
			fileSession = this.getFileSession(reference);
			StoredSessionMetaData existingMetaData = fileSession.getSessionMetaData();
			if (!existingMetaData.getName().equals(metaData.getName())) {
				throw new IllegalArgumentException("It is not allowed to " + //$NON-NLS-1$
						"rename a session by updating the metadata. Use the " + //$NON-NLS-1$
						"specific 'renameSession' method of the " + //$NON-NLS-1$
						"FileBasedSessionManager! existName = " + //$NON-NLS-1$
						existingMetaData.getName() + ", newName = " + //$NON-NLS-1$
						metaData.getName());
			}
		} catch (SessionNotFoundException | UnsupportedInProgressSession ex) {
			// the file session might not be available right now; the
			// metadata is updated without it
		}
		updateSessionMetaDataInternal(reference, fileSession, metaData);
	}
	
	/**
	 * Pushes the new metadata into the file session of the matching type, the processing entry if
	 * there is one, the registry and the metadata file, all under sessionUpdateLock so concurrent
	 * updates apply one after another. The modified message to the remotes is sent after the lock
	 * is released. An unlisted type throws IllegalArgumentException, but only when a file session
	 * is present.
	 */
	private void updateSessionMetaDataInternal(StoredSessionReference reference,
			FileSessionInterface<?> fileSession,
			StoredSessionMetaData metaData) throws IOException {
		synchronized (this.sessionUpdateLock) {
			if (fileSession != null) {
				switch (metaData.getType()) {
				// All dump-like types share the DumpFileSession update; the assert checks that
				// their metadata is DumpSessionInfo when assertions are enabled.
				case memdump_extended:
				case memdump_selective:
				case memdump_simple:
				case threaddump:
				case sampling:
					assert metaData instanceof DumpSessionInfo;
					((DumpFileSession) fileSession)
							.updateSessionMetaData((DumpSessionInfo) metaData);
					break;
				case purepath:
					assert metaData instanceof PurePathSessionInfo;
					((PurePathFileSession) fileSession)
							.updateSessionMetaData((PurePathSessionInfo) metaData);
					break;
				case visit:
					assert metaData instanceof VisitSessionInfo;
					((VisitFileSession) fileSession)
							.updateSessionMetaData((VisitSessionInfo) metaData);
					break;
				default:
					throw new IllegalArgumentException(
							"Unable to update metadata for session type " //$NON-NLS-1$
									+ metaData.getType());
				}
			}
			ProcessingSessionCacheEntry processingSessionCacheEntry = this.sessionRegistry
					.getProcessingSessionEntry(reference);
			if (processingSessionCacheEntry != null) {
				processingSessionCacheEntry.updateMetaData(metaData);
			}
			sessionRegistry.updateSessionMetaData(reference, metaData);
			getManagementHandler(metaData.getType()).updateExistingSessionMetaDataFile(metaData);
		}
		notifyRemotes(SessionChangedType.modified,
				Collections.singletonList(metaData.getSessionReference()));
	}
	
	/**
	 * Allows one retry: if the reference is not found, the disk is rescanned and the finished list
	 * checked again.
	 */
	@Override
	public FileSessionInterface<?> getFileSession(StoredSessionReference sessionReference)
			throws SessionNotFoundException {
		return getFileSessionInternal(sessionReference, true);
	}
	
	/**
	 * Lookup order: the finished file session first, then a processing entry of a path-based type,
	 * then, with retry, a rescan and a second finished lookup. For a processing path-based
	 * session, the entry's existing file session is returned while it is open. If it is missing,
	 * not an AbstractFileSession, or closed forever, a new processing file session is created and
	 * registered with the monitor. Processing entries of other types fall through to the not-found
	 * handling.
	 */
	private FileSessionInterface<?> getFileSessionInternal(StoredSessionReference sessionReference,
			boolean retry) throws SessionNotFoundException {
		FileSessionInterface<?> finishedFileSession = sessionRegistry.getFinishedFileSession(sessionReference);
		if (finishedFileSession != null) return finishedFileSession;
		ProcessingSessionCacheEntry<?> processingEntry = sessionRegistry.getProcessingSessionEntry(sessionReference);
		if (processingEntry != null) {
			//Create a transient file session for path based sessions that are not finished yet
			StoredSessionMetaData metaData = processingEntry.getMetaData();
			if (metaData instanceof PathBasedSessionInfo) {
				FileSessionInterface<?> processingSession = processingEntry.getExistingSession();
				if (processingSession == null || !(processingSession instanceof AbstractFileSession)
						|| ((AbstractFileSession) processingSession).isClosedForever()) {
					SessionTypeDependentManagementHandler managementHandler = this
							.getManagementHandler(metaData.getType());
					final DefaultPurePathFileSessionParameter paramters = new DefaultPurePathFileSessionParameter(
							metaData.getSystemProfileId(),
							this.applicationSessionResolver, this);
					// A fixed 60000 ms, much shorter than the configurable close timeout that
					// finished sessions get (600000 ms by default).
					int timeout = 60000;
					FileSessionInterface<?> session = managementHandler.createProcessingFileSession(
							metaData, timeout, processingEntry, paramters);
					getFileSessionMonitor().registerSession(sessionReference, session);
					return session;
				} else {
					return processingSession;
				}
			}
		}
		// The rescan may move the session into the finished list. If it does not, the exception
		// carries a reason taken from any processing entry, so a session that is still being
		// written reports processing, importing or converting.
		if (retry) {
			// the session is not in the finished session list, synchronize the list and try again
			synchronizeWithDisk(null, null);
			finishedFileSession = sessionRegistry.getFinishedFileSession(sessionReference);
			if (finishedFileSession == null) {
				throw new FileSessionNotFoundException(
						getNotFoundReason(sessionReference), sessionReference.getUserSessionId());
			}
			return finishedFileSession;
		} else {
			throw new FileSessionNotFoundException(
					getNotFoundReason(sessionReference), sessionReference.getUserSessionId());
		}
	}
	
	/**
	 * Returns unknown when there is no processing entry. Otherwise it returns importing or
	 * converting when the directory shows an aborted import or conversion, checked in that order,
	 * and processing in all other cases. A directory that passes both checks therefore reports
	 * importing.
	 */
	private FileSessionNotFoundException.Reason getNotFoundReason(StoredSessionReference sessionReference) {
		FileSessionNotFoundException.Reason reason = FileSessionNotFoundException.Reason.unknown;
		ProcessingSessionCacheEntry<?> processingEntry = sessionRegistry.getProcessingSessionEntry(sessionReference);
		if (processingEntry == null) {
			return reason;
		}
		StoredSessionMetaData metaData = processingEntry.getMetaData();
		if (metaData != null) {
			if (SessionUtils.checkSessionImportAborted(metaData.getDirectory())) {
				reason = FileSessionNotFoundException.Reason.importing;
			} else if (SessionUtils.checkSessionConversionAborted(metaData.getDirectory())) {
				reason = FileSessionNotFoundException.Reason.converting;
			} else {
				reason = FileSessionNotFoundException.Reason.processing;
			}
		}
		return reason;
	}
	
	/**
	 * Shutdown order: writing is disabled with quota_exceeded as the reason, every processing
	 * writer is aborted, the base class closes, each finished file session is closed with
	 * close(true), and then both registries are emptied and the temp directory deleted. The
	 * writing flag is never reset here, so isWritingAllowed stays false afterwards unless
	 * setWritingAllowed(null) is called.
	 */
	@Override
	public synchronized void close() {
		// disable writing to the filesystem and abort all sessions which are
		// currently in progress
		this.setWritingAllowed(DiskUsagePurgeResult.DiskspaceViolationReason.quota_exceeded);
		final Collection<ProcessingSessionCacheEntry<?>> processingEntries = new ArrayList<ProcessingSessionCacheEntry<?>>();
		this.sessionRegistry.forEachProcessingSessionEntry(new ProcessingSessionEntryAction() {
			@Override
			public void apply(ProcessingSessionCacheEntry<?> section) {
				processingEntries.add(section);
			}
		});
		for (ProcessingSessionCacheEntry<?> entry : processingEntries) {
			logger3.warning("Forcing processing session " + entry.getMetaData().getKeyId() + //$NON-NLS-1$
					" to close because it has not been finished before timeout. It might be corrupted."); //$NON-NLS-1$
			this.abortProcessingSession(entry.getMetaData(),
					entry.getSessionWriter());
		}
		super.close();
		// close all existing FileSession objects
		Collection<FileSessionInterface<?>> closingSessions = new ArrayList<FileSessionInterface<?>>();
		this.sessionRegistry.forEachFinishedSession(new ForEachAction() {
			@Override
			public void apply(FileSessionInterface<?> session) {
				closingSessions.add(session);
			}
		});
		for (FileSessionInterface<?> session : closingSessions) {
			try {
				// A close failure for one file session is logged, and the loop goes on with the
				// rest before the registries are purged.
				session.close(true);
			} catch (IOException e) {
				logger3.warning("Unable to close file session: name=" + //$NON-NLS-1$
						session.getSessionMetaData().getName() + ", directory=" + //$NON-NLS-1$
						session.getSessionMetaData().getDirectory());
			}
		}
		// now clear the registry
		this.sessionRegistry.purge();
		this.sessionNameRegistry.releaseAllSessionNames();
		if (this.tmpDir != null) {
			FileTools.deleteDirectory(this.tmpDir);
		}
	}
	
	/**
	 * Works only for registered PurePath sessions. The work runs under the session's re-analysis
	 * lock: a job reads the session and may produce an updater holding rewritten data. On success
	 * the session leaves the registries, the update is activated, the metadata is refreshed if the
	 * data changed, and a PurePath rescan registers the session again. The update files are
	 * deleted in every case. When another re-analysis holds the lock, the job does not run and an
	 * error goes to the progress info; the current metadata is returned either way.
	 */
	@Override
	public PurePathSessionInfo reAnalyzeSession(ProgressInfoInterface progressInfo, final StoredSessionReference sessionReference,
			final DefaultExecPathSelector selector, final boolean calculateTimeseries)
			throws PermissionDeniedException, IOException {
		StoredSessionMetaData metaData = getSessionMetaData(sessionReference);
		if (metaData == null) {
			final FileSessionNotFoundException.Reason notFoundReason;
			// getNotFoundReason reads processing entries from the registry, so it runs under the
			// manager's monitor even though the rest of this method does not.
			synchronized (this) {
				notFoundReason = getNotFoundReason(sessionReference);
			}
			throw new FileSessionNotFoundException(notFoundReason, sessionReference.getUserSessionId());
		}
		if (metaData.getType() != StoredSessionType.purepath) {
			throw new IllegalArgumentException("Only PurePath sessions can be re-analyzed"); //$NON-NLS-1$
		}
		final ProgressInfoInterface pii = progressInfo;
		this.runExclusively(progressInfo, sessionReference, new FileSessionRunnable() {
			@Override
			public void run() throws IOException {
				PurePathFileSession session = getPurePathSession(sessionReference);
				ReanalyzeSessionJob job = new ReanalyzeSessionJob(FileBasedSessionManager.this, pii, selector, calculateTimeseries);
				session.executeSessionJob(job, SessionReadingStats.getStats(SessionReadingStatType.ReAnalyze));
				SessionFileUpdater sessionUpdater = job.getSessionUpdater();
				if (sessionUpdater == null) return; // no updater was created
				try {
					if (sessionUpdater.isUpdateSuccessful()) {
						// Copy data to session
						try {
							// The session is taken out of both registries before activateUpdate
							// touches its files; a SessionNotFoundException means it was already
							// removed in the meantime and is ignored.
							removeSessionFromRegistries(sessionReference);
						} catch (SessionNotFoundException e) {
							// session has been deleted in the meanwhile
						}
						boolean sessionDataUpdated = sessionUpdater.activateUpdate();
						if (sessionDataUpdated) {
							updateSessionMetaData(sessionReference, sessionUpdater.getSessionInfo());
						}
						//Re-register session with registry
						synchronizeWithDisk(StoredSessionType.purepath, null);
					}
				} finally {
					// remove the temporary update files
					sessionUpdater.deleteUpdateFiles();
				}
			}
		});
		// get session meta data - it might have been updated in the meanwhile
		return (PurePathSessionInfo) getSessionMetaData(sessionReference);
	}
	
	/**
	 * Gets or creates the session's lock under the map's monitor, then uses tryLock, so a second
	 * caller returns at once instead of waiting. The runnable runs with the lock held, and the
	 * lock is released in finally even when IOException is thrown. progressInfoInterface must not
	 * be null when the lock is busy, because the error is reported on it.
	 */
	private void runExclusively(ProgressInfoInterface progressInfoInterface, StoredSessionReference sessionReference,
			final FileSessionRunnable runnable) throws IOException {
		Lock reanalysisLock;
		synchronized (this.reanalysisLocks) {
			reanalysisLock = this.reanalysisLocks.get(sessionReference);
			if (reanalysisLock == null) {
				reanalysisLock = new ReentrantLock();
				reanalysisLocks.put(sessionReference, reanalysisLock);
			}
		}
		// The lock is reentrant, so a thread that already holds it can run another exclusive step
		// for the same session without blocking.
		if (reanalysisLock.tryLock()) {
			try {
				runnable.run();
			} finally {
				reanalysisLock.unlock();
			}
		} else {
			final String msg = TextUtils.merge(Messages.FileBasedSessionManager_REANALYSIS_IN_PROGRESS, new Object[] { sessionReference });
			logger3.info(msg);
			progressInfoInterface.error(msg);
		}
	}
	
	/**
	 * Imports the given sessions from a zip file.
	 */
	@Override
	public Collection<StoredSessionMetaData> importSessions(
			ProgressInfoInterface pi,
			File zipFile,
			Collection<SessionImportElement> sessionImportElements,
			ImportVersion currentVersion) throws IOException {
		// Progress setup: when every element has a positive size, progress counts kilobytes of the
		// total size and each session gets a sub-range matching its size. If any size is zero or
		// less, the overall range is 100 and each session gets an equal share. pi may be null, in
		// which case no progress is reported.
		SubProgressInfoDelegator subProgressInfoDelegator = null;
		boolean useByteProgress = true;
		if (pi != null) {
			// get the overall uncompressed size to allow percentage progress.
			// If for some sessions,
			// the uncompressed size is not known, fall back to the number of
			// sessions, and
			// report progress based on the number of finished sessions.
			long overallSize = 0;
			for (SessionImportElement importElement : sessionImportElements) {
				long size = importElement.getMetaData().getSize();
				if (size <= 0) {
					useByteProgress = false;
					break;
				}
				overallSize += size;
			}
			if (useByteProgress) {
				pi.startProgress(ByteProgressCalculator.getLengthKB(overallSize));
			} else {
				pi.startProgress(100);
			}
		}
		long lengthCounter = 0;
		int importedSessionCounter = 0;
		// Equal share per session in the fallback mode: four sessions give 25.0, so the second
		// session's sub-range starts at (int)(25.0 * 1) = 25 and is 25 wide. An empty element list
		// gives Infinity here, but then the loop body never runs.
		double sessionProgress = 100 / (double) sessionImportElements.size();
		ZipFile zipped = null;
		List<ZipEntry> zipEntries = new ArrayList<ZipEntry>();
		try {
			Collection<StoredSessionMetaData> importedSessions = new ArrayList<StoredSessionMetaData>(
					sessionImportElements.size());
			// The entry list is built once and passed to every unzip call below, so the zip's
			// entries are listed a single time for the whole import.
			zipped = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> enumeration = zipped.entries();
			while (enumeration.hasMoreElements()) {
				zipEntries.add(enumeration.nextElement());
			}
			for (SessionImportElement importElement : sessionImportElements) {
				StoredSessionMetaData metaData = importElement.getMetaData();
				final boolean overwriteExisting = importElement.isOverridesExistingSession();
				long importedLength = metaData.getSize();
				if (pi != null) {
					pi.setProgressMessage("[" + (importedSessionCounter + 1) //$NON-NLS-1$
							+ " of " + sessionImportElements.size() //$NON-NLS-1$
							+ "] Session: " + importElement.getMetaData().getName() //$NON-NLS-1$
							+
							" (" + SessionMetaDataInterface.StoredSessionType.getName(importElement.getMetaData() //$NON-NLS-1$
									.getType())
							+ ")"); //$NON-NLS-1$
					// Byte mode: each sub-range starts at the kilobyte total of the sessions
					// before it and is as wide as this session's size, so the ranges line up one
					// after another up to the overall total.
					if (useByteProgress) {
						subProgressInfoDelegator = new SubProgressInfoDelegator(
								pi,
								ByteProgressCalculator
										.getLengthKB(lengthCounter),
								ByteProgressCalculator.getLengthKB(importedLength));
						lengthCounter += importedLength;
					} else {
						subProgressInfoDelegator = new SubProgressInfoDelegator(
								pi,
								(int) (sessionProgress * importedSessionCounter),
								(int) sessionProgress);
					}
					subProgressInfoDelegator.setProgress(0);
				}
				// A null name or description ends the whole import with IllegalArgumentException;
				// sessions imported earlier in the loop stay registered, and the finally block
				// still closes the zip.
				if (metaData.getName() == null
						|| metaData.getDescription() == null) {
					throw new IllegalArgumentException(
							"The session name and description are not allowed to be null"); //$NON-NLS-1$
				}
				// create the session directory and import the session;
				// sessions whose directory can't be created are skipped
				File sessionDirectory;
				// Creating the directory can fail when a valid session exists and overwriting is
				// off, when an existing session cannot be deleted, when mkdirs fails, or when the
				// lock files already exist; each of these only skips this element.
				try {
					sessionDirectory = createImportDirectory(zipFile,
							metaData, currentVersion, overwriteExisting);
				} catch (IOException e) {
					logger3.warning("Could not create session directory for " + //$NON-NLS-1$
							"session " + metaData.getName() + ": " + //$NON-NLS-1$ //$NON-NLS-2$
							e.getMessage());
					continue;
				}
				// Both lock files were created by createImportDirectory. They are removed after
				// the unzip whether it succeeds, fails or is cancelled, with deleteOnExit as the
				// fallback when deletion fails.
				File lockFile = new File(sessionDirectory, SESSION_LOCK_FILE_NAME);
				File importLockFile = new File(sessionDirectory, SESSION_IMPORT_LOCK_FILE_NAME);
				boolean unzipCanceled = false;
				try {
					// Unzip the session
					File versionedSessionFile = SessionUtils.unzipSession(metaData, zipFile,
							zipped, metaData.getKeyId(), this.getDirectory(),
							subProgressInfoDelegator, zipEntries);
					// A null result counts as a cancel when the sub-progress reports one;
					// otherwise the key id was not found in the zip and an IOException is thrown,
					// which the catch below handles.
					if (versionedSessionFile == null) {
						if (subProgressInfoDelegator != null
								&& subProgressInfoDelegator.isCanceled()) {
							unzipCanceled = true;
						} else {
							throw new IOException("An exception occurred while " + //$NON-NLS-1$
									"unziping the session file. The file '" + metaData.getKeyId() + //$NON-NLS-1$
									"' cannot be found within zip file '" + //$NON-NLS-1$
									zipFile.getAbsolutePath() + "'"); //$NON-NLS-1$
						}
					} else {
						// The type is read back from the unzipped directory, the supplied metadata
						// is written into it, and then it is loaded again from disk, so the
						// registered metadata is what the files now hold.
						SessionTypeDependentManagementHandler managementHandler = this
								.getManagementHandler(SessionUtils
										.checkSessionType(versionedSessionFile
												.getParentFile()));
						managementHandler.updateExistingSessionMetaDataFile(metaData);
						//Load the meta data and add the session
						StoredSessionMetaData loadedMetaData = managementHandler
								.loadSessionMetaData(versionedSessionFile.getParentFile());
						// removeProcessingSession is false. The added message is sent here because
						// addFinishedSession itself never notifies the remotes.
						importedSessions.add(addFinishedSession(loadedMetaData, false));
						notifyRemotes(SessionChangedType.added,
								Collections.singletonList(loadedMetaData.getSessionReference()));
					}
				} catch (Throwable e) {
					if (!importLockFile.delete()) {
						importLockFile.deleteOnExit();
					}
					if (!lockFile.delete()) {
						lockFile.deleteOnExit();
					}
					if (pi != null && pi.isCanceled()) {
						logger3.info("User aborted import of session '" + //$NON-NLS-1$
								metaData.getName() + "' to directory '" + //$NON-NLS-1$
								sessionDirectory.getAbsolutePath()
								+ "'. Deleting directory"); //$NON-NLS-1$
						FileTools.deleteDirectory(sessionDirectory);
						return importedSessions;
					}
					throw e;
				}
				if (!importLockFile.delete()) {
					importLockFile.deleteOnExit();
				}
				if (!lockFile.delete()) {
					lockFile.deleteOnExit();
				}
				// A cancel noticed after this element stops the loop, and this element's directory
				// is deleted.
				if (pi != null && pi.isCanceled()) {
					logger3.info("User aborted import of session '" + //$NON-NLS-1$
							metaData.getName() + "' to directory '" + //$NON-NLS-1$
							sessionDirectory.getAbsolutePath()
							+ "'. Deleting directory"); //$NON-NLS-1$
					FileTools.deleteDirectory(sessionDirectory);
					break;
				}
				// Cancelled unzips do not advance the counter, so in the fallback mode the next
				// element's sub-range starts at the same offset.
				if (!unzipCanceled) {
					importedSessionCounter++;
				}
			}
			return importedSessions;
		} finally {
			// The zip is closed and the progress set to 100 on every exit, including exceptions
			// and early returns.
			if (zipped != null) {
				zipped.close();
			}
			if (pi != null) {
				pi.setProgress(100);
			}
		}
	}
	
	/**
	 * Places the session under storage/profile/session id, taking the profile and id from the last
	 * two names of the metadata's directory. When mkdirs fails because the directory exists and
	 * overwriting is off, an existing valid session raises IOException, while a leftover that is
	 * not a valid session is reused. With overwriting on, the registered session is deleted first
	 * and the directory recreated. Both lock files must be new, so a directory that still holds
	 * them fails. The metadata's directory is then set to the new location.
	 */
	private synchronized File createImportDirectory(File zipFile,
			StoredSessionMetaData metaData, ImportVersion version,
			boolean overwriteExisting) throws IOException {
		File sessionDirectory = metaData.getDirectory();
		String sessionId = sessionDirectory.getName();
		String profileName = sessionDirectory.getParentFile().getName();
		if (profileName == null) {
			throw new IllegalArgumentException("Unable to get profile name for " //$NON-NLS-1$
					+ "session of version " + version); //$NON-NLS-1$
		}
		sessionDirectory = SessionUtils.createSessionDirectory(this.getDirectory(),
				profileName, sessionId);
		if (!sessionDirectory.mkdirs()) {
			if (!overwriteExisting) {
				if (this.getManagementHandler(metaData.getType()).isValidSession(sessionDirectory)) {
					throw new IOException("Unable to create session " + //$NON-NLS-1$
							"directory '" //$NON-NLS-1$
							+ sessionDirectory.getAbsolutePath()
							+ "'. Perhaps the session already exists"); //$NON-NLS-1$
				}
			} else {
				try {
					// deleteSession runs the remote close and notify cycle, and it also treats a
					// session that is not registered as deleted.
					if (!this.deleteSession(metaData.getSessionReference())) {
						throw new IOException("Unable to delete existing " +//$NON-NLS-1$
								"session " + metaData.getSessionReference().getUserSessionId() + //$NON-NLS-1$
								". Perhaps the file is currently used " + //$NON-NLS-1$
								"by another process. The new session has " + //$NON-NLS-1$
								"not been imported. Delete directory '" + //$NON-NLS-1$
								sessionDirectory.getAbsolutePath() + "' " + //$NON-NLS-1$
								"and import the session again."); //$NON-NLS-1$
					}
					if (!sessionDirectory.exists()) {
						if (!sessionDirectory.mkdirs()) {
							throw new IOException("Unable to create " + //$NON-NLS-1$
									"target directory for imported " + //$NON-NLS-1$
									"session: " + //$NON-NLS-1$
									sessionDirectory.getAbsolutePath());
						}
					}
				} catch (SessionNotFoundException ex) {
					// A SessionNotFoundException is only logged, and the import goes on into the
					// existing directory, which is then checked only by the lock-file creation
					// below.
					logger3.log(Level.WARNING, "Unable to unregister " + //$NON-NLS-1$
							"previously existing session " + metaData.getName() + " (" + //$NON-NLS-1$ //$NON-NLS-2$
							metaData.getKeyId()
							+ ")", ex); //$NON-NLS-1$
				}
			}
		}
		File lockFile = new File(sessionDirectory, SESSION_LOCK_FILE_NAME);
		if (!lockFile.createNewFile()) {
			throw new IOException("Unable to create session lock"); //$NON-NLS-1$
		}
		File importLockFile = new File(sessionDirectory, SESSION_IMPORT_LOCK_FILE_NAME);
		if (!importLockFile.createNewFile()) {
			throw new IOException("Unable to create session import lock"); //$NON-NLS-1$
		}
		metaData.setDirectory(sessionDirectory);
		return sessionDirectory;
	}
	
	/**
	 * Only finished or incomplete sessions are handled; other states log a warning and return. An
	 * unregistered session throws SessionNotFoundException. metaData.setSize receives sizeToAdd as
	 * the session's size, and the registry's statistics get the same value. Failures while
	 * updating are logged, not thrown.
	 */
	@Override
	public synchronized void finishedSessionSizeChanged(
			StoredSessionMetaData metaData, long sizeToAdd) throws SessionNotFoundException {
		boolean rightState = (metaData.getState() == State.finished || metaData
				.getState() == State.incomplete);
		if (!rightState) {
			logger3.log(Level.WARNING,
					"Tried to update session's metadata because its size has changed "
							+ "but the session was in state: "
							+ metaData.getState() + ". Session: " + metaData);
			return;
		}
		if (getSessionMetaData(metaData.getSessionReference()) == null) {
			// The session is not registered (anymore)
			throw new SessionNotFoundException(metaData.getSessionReference());
		}
		try {
			metaData.setSize(sizeToAdd);
			this.updateSessionMetaData(metaData.getSessionReference(), metaData);
			this.sessionRegistry.finishedSessionSizeChanged(metaData, sizeToAdd);
		} catch (IOException | IllegalStateException ex) {
			logger3.log(Level.WARNING,
					"Error while updating metadata of session due to detected size change.", ex); //$NON-NLS-1$
		}
	}
	
	/**
	 * Works out the processing-session sizes again, since their metadata holds -1 while they are
	 * written, then stores the volume's free space in the statistics and returns the total session
	 * size from them.
	 */
	@Override
	public synchronized long calculateTotalSessionSize() {
		long start = System.currentTimeMillis();
		SessionManagerStatistics stats = this.sessionRegistry.recalculateProcessingSessionSize();
		stats.updateDiskSpace(getFreeSpace());
		if (debugFlag.getValue()) {
			logger3.info("Finished size calculation of processing sessions. Number of processing sessions: " //$NON-NLS-1$
					+ stats.getProcessingSessionCount()
					+ ", time elapsed: " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return stats.getTotalSessionSize();
	}
	
	/**
	 * Per profile, the result is the processing size worked out now plus the finished size already
	 * held in the statistics.
	 */
	@Override
	public synchronized long calculateTotalSessionSize(String profileName) {
		SessionManagerStatistics stats = this.sessionRegistry.getStatistics();
		return this.sessionRegistry.recalculateProcessingSessionSize(profileName)
				+ stats.getFinishedSessionSize(profileName);
	}
	
	/**
	 * One entry per application session, keyed by its config name; the map is empty without a
	 * resolver. When two application sessions share a name, only the last value stays in the map.
	 */
	@Override 
	public Map<String,Long> calculateTotalSessionSizePerSystemProfile() throws IOException {
		final Map<String,Long> sizePerProfile = new HashMap<>();
		if (this.applicationSessionResolver != null) {
			Collection<ApplicationSessionInterface> apps = this.applicationSessionResolver.getAllApplicationSessions();
			for (ApplicationSessionInterface app : apps) {
				String profileName = app.getApplicationConfig().getName();
				sizePerProfile.put(profileName, this.calculateTotalSessionSize(profileName));
			}
		}
		return sizePerProfile;
	}
	
	/**
	 * Each value is the profile's earliest begin timestamp among continuously recorded PurePath
	 * sessions, or -1 when the profile has none.
	 */
	@Override 
	public Map<String,Long> calculateTimeframeForAllSystemProfiles() throws IOException {
		final Map<String,Long> sizePerProfile = new HashMap<>();
		if (this.applicationSessionResolver != null) {
			Collection<ApplicationSessionInterface> apps = this.applicationSessionResolver.getAllApplicationSessions();
			for (ApplicationSessionInterface app : apps) {
				String profileName = app.getApplicationConfig().getName();
				sizePerProfile.put(profileName, getEarliestContinuousTimestamp(profileName));
			}
		}
		return sizePerProfile;
	}
	
	/**
	 * Scans finished and processing sessions alike. -1 serves as the marker for no match yet, so
	 * the first match always sets the value; begin times 500 and 200 give 200. Profile ids are
	 * compared exactly, including case.
	 */
	private long getEarliestContinuousTimestamp(String profileName) {
		long minStartTimestamp = -1;
		//Finished sessions
		Collection<StoredSessionMetaData> cachedStoredSessions = this.sessionRegistry.getFinishedSessions();
		for (StoredSessionMetaData storedSessionMetaData : cachedStoredSessions) {
			if (storedSessionMetaData instanceof PurePathSessionInfo && 
					((PurePathSessionInfo) storedSessionMetaData).getSessionOrigin() == SessionOrigin.continuous_recording &&
					storedSessionMetaData.getSystemProfileId().equals(profileName)) {					
				if (minStartTimestamp == -1) {
					minStartTimestamp = storedSessionMetaData.getBeginTimestamp();
				}
				else {
					if (minStartTimestamp > storedSessionMetaData.getBeginTimestamp()) {
						minStartTimestamp = storedSessionMetaData.getBeginTimestamp();
					}
				}					
			}
		}	
		//Processing sessions
		Collection<ProcessingSessionCacheEntry<?>> processingEntries = this.sessionRegistry.getProcessingSessions();
		for (ProcessingSessionCacheEntry<?> entry : processingEntries) {
			if (entry.getMetaData() instanceof PurePathSessionInfo &&
					(((PurePathSessionInfo)entry.getMetaData()).getSessionOrigin() == SessionOrigin.continuous_recording) && 
					entry.getMetaData().getSystemProfileId().equals(profileName)) {
				if (minStartTimestamp == -1) {
					minStartTimestamp = entry.getMetaData().getBeginTimestamp();
				}
				else {
					if (minStartTimestamp > entry.getMetaData().getBeginTimestamp()) {
						minStartTimestamp = entry.getMetaData().getBeginTimestamp();
					}
				}	
			}
		}
		return minStartTimestamp;
	}
	
	/**
	 * Same lookup as getSessionMetaData, without the monitor and with null for an unknown
	 * reference.
	 */
	@Override
	public StoredSessionMetaData resolveMetaData(StoredSessionReference ref) {
		return getSessionMetaData(ref);
	}
	
	/**
	 * Returns the registry's statistics object. With detailed statistics, the count and size of
	 * finished sessions locked against deletion are written into it first; processing sessions are
	 * never counted as locked.
	 */
	@Override
	public synchronized SessionManagerStatistics getStatistics(boolean detailedStatistics) {
		SessionManagerStatistics stats = this.sessionRegistry.getStatistics();
		if (detailedStatistics) {
			// we have to fetch all sessions there
			Collection<StoredSessionMetaData> sessions = this.sessionRegistry
					.getFinishedSessions();
			int lockedCount = 0;
			long lockedSize = 0;
			for (StoredSessionMetaData session : sessions) {
				if (session.isDeletionLocked()) {
					lockedCount++;
					lockedSize += session.getSize();
				}
			}
			stats.updateLockedSessionCount(lockedCount);
			stats.updateLockedSessionSize(lockedSize);
		}
		return stats;
	}
	
	/**
	 * A non-null reason forbids writing and null allows it again; the field is volatile, so
	 * readers without the monitor see the latest value.
	 */
	@Override
	public void setWritingAllowed(DiskspaceViolationReason reason) {
		this.writingNotAllowedReason = reason;
	}
	
	@Override
	public boolean isWritingAllowed() {
		return getWritingNotAllowedReason() == null;
	}
	
	@Override
	public DiskspaceViolationReason getWritingNotAllowedReason() {
		return writingNotAllowedReason;
	}
	
	/**
	 * Usable bytes on the storage directory's volume, as reported by File.getUsableSpace, which
	 * returns 0 when the path names no partition.
	 */
	@Override
	public long getFreeSpace() {
		return getDirectory().getUsableSpace();
	}
	
	/**
	 * Converts a PurePath session to the current format. The original directory is moved to a new
	 * session directory, which is registered and renamed with its old format version in the name.
	 * An empty directory holding a conversion lock is recreated at the original place, and the
	 * data is copied back from the moved session by a converter. The conversion lock is removed in
	 * finally.
	 */
	@Override
	public StoredSessionMetaData convertSession(StoredSessionReference sessionReference,
			ProgressInfoInterface progressInfoInterface) throws IOException, SessionNotFoundException {
		File sessionConversionLockFile = null;
		try {
			FileSessionInterface<?> fileSession = this.getFileSession(sessionReference);
			StoredSessionMetaData metaData = fileSession.getSessionMetaData();
			// Captured before the session is moved, so the cleanup decision below uses the origin
			// the session had at the start.
			boolean wasContinuousSessionOrigin = metaData.isContinuousRecordingSession();
			if (metaData.getType() != StoredSessionType.purepath) {
				throw new IllegalArgumentException(
						"Session conversion is not supported for session of type '" //$NON-NLS-1$
								+ metaData.getType() + "'"); //$NON-NLS-1$
			}
			// get the application config name for the moved session dir, so we
			// can create a session dir
			File applicationConfigFile = SessionFileUtil.getApplicationConfigFile(metaData
					.getDirectory());
			String mvdName = SessionFileUtil.getApplicationConfigName(applicationConfigFile);
			File originalSessionDir = metaData.getDirectory();
			File tempDir = null;
			StoredSessionReference tmpSessionReference;
			synchronized (this) {
				// Everything from this check up to the rename of the moved copy runs under the
				// manager's monitor, so no other synchronized operation can act on the registry in
				// between.
				if (!this.isWritingAllowed()) {
					throw new IllegalStateException("Unable to start session " + //$NON-NLS-1$
							"conversion. Writing not allowed as diskspace limit is exceeded."); //$NON-NLS-1$
				}
				sessionConversionLockFile = new File(originalSessionDir,
						SESSION_CONVERSION_LOCK_FILE_NAME);
				// An existing lock means a conversion is already running. The variable is cleared
				// first so the finally block does not delete the other conversion's lock.
				if (sessionConversionLockFile.exists()) {
					sessionConversionLockFile = null;
					throw new IllegalStateException("Unable to start session " + //$NON-NLS-1$
							"conversion. This session is already converting."); //$NON-NLS-1$
				}
				// The file session is closed for good before its directory is moved, and the
				// rescan below then registers the moved directory as a finished session.
				fileSession.closeForever(true);
				// move the session data to a new session directory
				tempDir = FileBasedSessionWriter.renameToNewSessionDir(
						this.getDirectory(), mvdName, metaData.getDirectory());
				tmpSessionReference = StoredSessionMetaData.createSessionReference(tempDir);
				
				SessionFileUtil.getApplicationConfigFile(tempDir);
				
				// synchronize the folder location -> the moved session
				// needs to be added to the tracked session list in order
				// to read data from it later on
				synchronizeWithDisk(null, null);
				
				// mkdirs recreates the original path. If it still does not exist, the moved data
				// is renamed back and an IOException reports whether that restore worked.
				originalSessionDir.mkdirs();
				if (!originalSessionDir.exists()) {
					if (!tempDir.renameTo(originalSessionDir)) {
						throw new IOException("Unable to rename directory '" //$NON-NLS-1$
								+ tempDir + "' back to the original " + //$NON-NLS-1$
								"directory '" + originalSessionDir //$NON-NLS-1$
								+ "'. Original session located at '" //$NON-NLS-1$
								+ tempDir + "'"); //$NON-NLS-1$
					} else {
						throw new IOException("Unable to create new directory '" //$NON-NLS-1$
								+ originalSessionDir
								+ "'. Backup session restored"); //$NON-NLS-1$
					}
				}
				// The lock is created only after the original directory exists again; failing here
				// leaves the moved copy at tempDir, as the message says.
				if (!sessionConversionLockFile.createNewFile()) {
					throw new IOException("Unable to create session conversion lock. Original " + //$NON-NLS-1$
									"session located at '" + tempDir + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				FileSessionInterface<?> managedFileSession = this
						.getFileSession(tmpSessionReference);
				managedFileSession.getSessionMetaData();
				notifyRemotes(SessionChangedType.added,
						Collections.singletonList(tmpSessionReference));
				// rename the moved session to mark it as the original version
				String originalSessionName = metaData.getName();
				String newSessionName = null;
				// Sessions without a file format version are labelled "(2.x)", so "Load Test"
				// becomes "Load Test (2.x)"; otherwise the version's UI string goes in the
				// brackets.
				if (metaData.getFileFormatVersion() == null) {
					newSessionName = originalSessionName + " (2.x)"; //$NON-NLS-1$
				} else {
					newSessionName = originalSessionName + " (" //$NON-NLS-1$
							+ metaData.getFileFormatVersion()
							.getVersionUIString() + ")"; //$NON-NLS-1$
				}
				this.renameSession(tmpSessionReference, newSessionName,
						metaData.getDescription());
			}
			// read the session data
			fileSession = this.getFileSession(tmpSessionReference);
			// now, let's copy the data into the original session directory
			StoredSessionMetaData tmpMetaData = fileSession.getSessionMetaData();
			PurePathFileSession tmpFileSession = (PurePathFileSession) fileSession;
			FileBasedSessionConverter migrationSessionWriter = new FileBasedSessionConverter(
					tmpFileSession, tmpFileSession.getSessionMetaData(),
					tmpFileSession.getMethodApiMaps());
			File tmpSessionZipFile = tmpMetaData.getDirectory();
			ApplicationSessionConfigSnapshot.upgrade(
					new DirectoryApplicationSessionFileProvider(tmpSessionZipFile),
					originalSessionDir);
			// The selector covers both the session's own time range and its data range: begin
			// 1000, data start 900, end 5000 and data end 5200 select 900 to 5200.
			DefaultExecPathSelector sessionSelector = new DefaultExecPathSelector();
			sessionSelector.setTimeframe(new CustomTimeframe(Math.min(metaData
					.getBeginTimestamp(), metaData.getDataStartTime()), Math
					.max(metaData.getEndTimestamp(), metaData.getDataEndTime())));
			sessionSelector.setMode(ExecPathSelector.Mode.timeSelection);
			PurePathSessionInfo newMetaData = migrationSessionWriter.copy(
					tmpFileSession.getApplicationConfig(), originalSessionDir,
					metaData.getName(), metaData.getDescription(),
					sessionSelector, progressInfoInterface, this, true);
			// notify the remotes about the converted session
			if (newMetaData != null) {
				notifyRemotes(SessionChangedType.modified, Collections.singletonList(newMetaData
						.getSessionReference()));
			}
			// Only continuously recorded sessions get this cleanup. On a cancel, a partly
			// converted session is deleted and the moved copy gets its original name back; on
			// success the moved copy is deleted. Other sessions keep both the converted session
			// and the renamed copy.
			if (wasContinuousSessionOrigin) {
				if (progressInfoInterface.isCanceled()) {
					if (newMetaData != null) {
						// cleanup the session
						this.deleteSession(newMetaData.getSessionReference());
						// restore the session name for continuous recording
						this.renameSession(tmpSessionReference, metaData.getName(),
								metaData.getDescription());
					}
				} else {
					// delete the temp session
					this.deleteSession(tmpSessionReference);
				}
			}
			return newMetaData;
		} finally {
			if (progressInfoInterface != null) {
				progressInfoInterface.setProgress(100);
			}
			//Delete the session conversion lock
			if (sessionConversionLockFile != null) {
				if (!sessionConversionLockFile.delete()) {
					sessionConversionLockFile.deleteOnExit();
				}
			}
		}
	}
	
	/** sort session based on session time - use the begin time here */
	public static void sortSessions(List<StoredSessionMetaData> sessions,
			final SessionReadDirection direction) {
		// Sorts in place by begin timestamp, ascending for every direction except Backward, which
		// reverses the comparison. Collections.sort is stable, so sessions with equal timestamps
		// keep their order.
		Collections.sort(sessions, new Comparator<StoredSessionMetaData>() {
			@Override
			public int compare(StoredSessionMetaData s1,
					StoredSessionMetaData s2) {
				int result = CompareUtils.compareLong(s1.getBeginTimestamp(),
						s2.getBeginTimestamp());
				switch (direction) {
				case Backward:
					return -result;
				default:
					return result;
				}
			}
		});
	}
	
	@Override
	public ApplicationSessionResolverInterface getApplicationSessionResolver() {
		return this.applicationSessionResolver;
	}
	
	/**
	 * The updater starts from the reader's session info, and its flag says whether new serializers
	 * are used while updating.
	 */
	@Override
	public SessionFileUpdater createSessionUpdater(SessionFileReader sessionFileReader,
			boolean newSerializersDuringUpdate) throws SerializationException {
		return new SessionFileUpdater(sessionFileReader,
				sessionFileReader.getSessionInfo(), newSerializersDuringUpdate);
	}
	
	/**
	 * Called by the builder after construction; null turns off all remote communication.
	 */
	@Override
	public void setRemoteStoredSessionManagers(RemoteStoredSessionManagers remoteManagers) {
		this.remoteManagers = remoteManagers;
	}
	
	/**
	 * Ignored when the monitor or the listener is null; the remove method below follows the same
	 * rule.
	 */
	@Override
	public void addSessionClosedForeverListener(SessionClosedForeverListener listener) {
		FileSessionMonitor fileSessionMonitor = getFileSessionMonitor();
		if (fileSessionMonitor != null && listener != null) {
			fileSessionMonitor.addCloseSessionForeverListener(listener);
		}
	}
	
	@Override
	public void removeSessionClosedForeverListener(SessionClosedForeverListener listener) {
		FileSessionMonitor fileSessionMonitor = getFileSessionMonitor();
		if (fileSessionMonitor != null && listener != null) {
			fileSessionMonitor.removeCloseSessionForeverListener(listener);
		}
	}
	
	/**
	 * Matches sessions of one system profile by name, ignoring case. A PurePath session with no
	 * PurePaths and hasDcRumData false, or a visit session without visits, counts as empty and is
	 * rejected unless includeEmptySessions is set. Other types never count as empty. profileName
	 * must not be null, since eval calls equalsIgnoreCase on it.
	 */
	public static class StoredSessionFilterByApplication implements Predicate<StoredSessionMetaData> {
		String profileName = null;
		boolean includeEmptySessions;
		
		public StoredSessionFilterByApplication(String applicationName) {
			this(applicationName, false);
		}
		
		public StoredSessionFilterByApplication(final String profileName, boolean includeEmptySessions) {
			this.profileName = profileName;
			this.includeEmptySessions = includeEmptySessions;
		}
		
		@Override
		public boolean eval(StoredSessionMetaData metaData) {
			boolean isEmpty = false;
			StoredSessionType type = metaData.getType();
			if (type == StoredSessionType.purepath) {
				isEmpty = ((PurePathSessionInfo) metaData).getPurePathCount() <= 0
						&& !((PurePathSessionInfo) metaData).hasDcRumData();
			} else if (type == StoredSessionType.visit) {
				isEmpty = !((VisitSessionInfo) metaData).containsVisits();
			}
			if (isEmpty && !includeEmptySessions) return false;
			return this.profileName.equalsIgnoreCase(metaData.getSystemProfileId());
		}
	}
	
	/**
	 * Collects the factory, the resolver, optional remotes and an optional incident factory. build
	 * checks the storage directory and creates it if needed, constructs the manager through the
	 * overridable hook, and attaches the remotes. Each constructor requires its given arguments to
	 * be non-null; the one it does not take stays null.
	 */
	public static class Builder {
		/**
		 * Unchecked. The message is kept in its own field and returned by toString, while
		 * getMessage from the superclass returns null because no message is passed to super.
		 */
		public static class InvalidConfigurationException extends RuntimeException {
			private static final long serialVersionUID = 8443273589890309903L;
			private final String message;
			
			public InvalidConfigurationException(String message) {
				this.message = message;
			}
			
			@Override
			public String toString() {
				return this.message;
			}
		}
		
		private final MemoryDumpIOFactoryInterface memoryDumpIOFactory;
		private final ApplicationSessionResolverInterface sessionResolver;
		private RemoteStoredSessionManagers remoteManagers;
		protected ServerIncidentFactory incidentFactory;
		
		public Builder(MemoryDumpIOFactoryInterface memoryDumpIOFactory, ApplicationSessionResolverInterface sessionResolver) {
			this.memoryDumpIOFactory = Objects.requireNonNull(memoryDumpIOFactory);
			this.sessionResolver = Objects.requireNonNull(sessionResolver);
		}
		
		public Builder(MemoryDumpIOFactoryInterface memoryDumpIOFactory) {
			this.memoryDumpIOFactory = Objects.requireNonNull(memoryDumpIOFactory);
			this.sessionResolver = null;
		}
		
		public Builder(ApplicationSessionResolverInterface sessionResolver) {
			this.sessionResolver = Objects.requireNonNull(sessionResolver);
			this.memoryDumpIOFactory = null;
		}
		
		public Builder withRemoteManagers(RemoteStoredSessionManagers remoteManagers) {
			this.remoteManagers = remoteManagers;
			return this;
		}
		
		public Builder withIncidentFactory(ServerIncidentFactory incidentFactory) {
			this.incidentFactory = incidentFactory;
			return this;
		}
		
		/**
		 * Checking happens before construction, so a bad directory throws
		 * InvalidConfigurationException without any manager being created.
		 */
		public StoredSessionManagerInterface build(File directory, File serverTmpDir) throws InvalidConfigurationException {
			validateDirectories(directory);
			StoredSessionManagerInterface sessionManager = build(directory, serverTmpDir, this.memoryDumpIOFactory, this.sessionResolver);
			if (this.remoteManagers != null) {
				sessionManager.setRemoteStoredSessionManagers(this.remoteManagers);
			}
			return sessionManager;
		}
		
		/**
		 * Subclasses can override this to build another manager type; the incident factory comes
		 * from the builder's field rather than from a parameter.
		 */
		protected StoredSessionManagerInterface build(File directory, File serverTmpDir,
				MemoryDumpIOFactoryInterface memoryDumpIOFactory, ApplicationSessionResolverInterface sessionResolver) {
			return new FileBasedSessionManager(directory, serverTmpDir, memoryDumpIOFactory, 
					sessionResolver, incidentFactory);
		}
		
		/**
		 * A missing directory is created. The check fails if the path is still not a directory, or
		 * if no file can be created in it.
		 */
		private void validateDirectories(File directory) throws InvalidConfigurationException {
			if( !ensureDirectoryExists(directory)) {
				throw new InvalidConfigurationException(directory.getAbsolutePath() + " is not a directory.");
			}
			if(!isWritableDirectory(directory)) {
				throw new InvalidConfigurationException("Cannot write in directory: " + directory.getAbsolutePath());
			}
		}
		
		/**
		 * The result of mkdirs is ignored and isDirectory decides, so a directory created by
		 * someone else at the same time also passes.
		 */
		private boolean ensureDirectoryExists(File directory) {
			if(!directory.exists()) {
				directory.mkdirs();
			}
			return directory.isDirectory();
		}
		
		private boolean isWritableDirectory(File directory) {
			return FileTools.canCreateFileInDirectory(directory);
		}
		
	}
	
}
