/*
 * Mirrors the stored sessions known to a remote backend on a frontend that may not write to the
 * store. A sync fetches the backend's session references, compares them with the locally
 * registered ones, creates file sessions for new references, removes and closes forever the
 * dropped ones, and applies metadata updates to the sessions present on both sides. Each new file
 * session goes into the session registry and the file session monitor together, and lookups answer
 * from the registry. Most public methods synchronize on this manager, so a sync never overlaps a
 * query or the close step.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.common.ApplicationConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.DumpFileSession;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.VisitFileSession;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class FrontendFileBasedSessionManager extends AbstractFileBasedSessionManager implements StoredSessionAccessor {

	private static final int closeTimeout;
	private final ApplicationConfigProviderProvider applicationConfigProviderProvider;
	private final RulesetProvider rulesetProvider;
	private final FileBasedSessionRegistry sessionRegistry = new FileBasedSessionRegistry();
	private final MetaDataRectifier metaDataRectifier;
	private final RemoteStoredSessionManager remoteSessionManager;

	static {
		// Close timeout in milliseconds handed to every created file session; a non-integer system
		// property makes parseInt throw and class initialization fail.
		closeTimeout = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.filestore.closeTimeout", "600000")); // 10 minutes
	}

	private static final Logger logger = Logger.getLogger(FrontendFileBasedSessionManager.class.getName());
	private static void logSyncInfo(Level level, String text) {
		FrontendBackendSessionSynchronizationLogUtil.logSyncInfo(logger, level, text);
	}
	private static void logSyncInfoWithException(Level level, String text, Exception exc) {
		FrontendBackendSessionSynchronizationLogUtil.logSyncInfo(logger, level, text, exc);
	}
	
	public FrontendFileBasedSessionManager(File baseDir, MemoryDumpIOFactoryInterface dumpIO, @Nonnull RemoteStoredSessionManager remote,
			@Nonnull ApplicationConfigProviderProvider applicationConfigProviderProvider, RulesetProvider rulesetProvider) {
		// MetaDataRectifier is built after super so it can use the handler provider and directory
		// set up by the parent constructor.
		super(baseDir, dumpIO);
		
		this.remoteSessionManager = Objects.requireNonNull(remote);
		this.applicationConfigProviderProvider = Objects.requireNonNull(applicationConfigProviderProvider);
		this.rulesetProvider = rulesetProvider;
		this.metaDataRectifier = new MetaDataRectifier(this.sessionTypeHandlerProvider, this.getDirectory());
	}

	synchronized public void init() throws IOException {
		logSyncInfo(Level.INFO, "Initializing stored session manager, fetching stored sessions from backend.");
		try {
			syncWithBackend();
		} catch (IOException ex) {
			logSyncInfoWithException(Level.SEVERE, "Failure during initialization: Could not fetch stored sessions from backend.", ex);
			// The failure is logged at SEVERE, which always passes the sync log filter, and then
			// rethrown to the caller.
			throw ex;
		}
	}
	
	synchronized public void syncWithBackend() throws IOException {
		// Local references are taken from the registry's metadata. Example: backend {A, B} and
		// local {B, C} give added [A], dropped [C] and still [B].
		List<StoredSessionReference> activeReferences = fetchBackendSessionReferences();
		activeReferences = Collections.unmodifiableList(activeReferences);
		Set<StoredSessionReference> ourReferences = this.getSessionReferences();
		ourReferences = Collections.unmodifiableSet(ourReferences);
		
		List<StoredSessionReference> added = new ArrayList<StoredSessionReference>(activeReferences);
		added.removeAll(ourReferences);
		// Passing false suppresses the per-session INFO messages during a full sync; warnings are
		// still written.
		sessionsAdded(added, false);
		
		List<StoredSessionReference> dropped = new ArrayList<StoredSessionReference>(ourReferences);
		dropped.removeAll(activeReferences);
		sessionsRemoved(dropped, false);
		
		List<StoredSessionReference> still = new ArrayList<StoredSessionReference>(ourReferences);
		still.retainAll(activeReferences);
		sessionsModified(still, false);
	}
	
	private List<StoredSessionReference> fetchBackendSessionReferences() throws IOException {
		Stopwatch timer = Stopwatch.createStarted();
		final List<StoredSessionReference> sessionReferences = remoteSessionManager.getStoredSessionReferences();
		timer.stop();
		
		final StringBuilder sb = new StringBuilder();
		sb.append("Fetched ");
		sb.append(sessionReferences.size());
		sb.append(" sessions from backend in ");
		// Converts milliseconds to seconds as a double, so 1500 ms is logged as 1.5 seconds.
		sb.append((double)timer.elapsed(TimeUnit.MILLISECONDS) / 1000);
		sb.append(" seconds.");

		// Logged straight to the logger, so this line does not depend on the sync debug flag.
		logger.log(Level.INFO, sb.toString());

		return sessionReferences;
	}
	
	private void applyMetaDataUpdate(StoredSessionReference sessionReference, FileSessionInterface<?> obsoleteFile, StoredSessionMetaData update) throws IOException {
		
		if (obsoleteFile != null) {
			// The metadata type picks which file session class the obsolete file is cast to; the
			// asserts check that the update class matches when assertions are enabled.
			switch (update.getType()) {
			case memdump_simple:
			case memdump_selective:
			case memdump_extended:
			case threaddump:
			case sampling:
				assert (update instanceof DumpSessionInfo);
				((DumpFileSession)obsoleteFile).updateSessionMetaData((DumpSessionInfo)update);
				break;
			case purepath:
				assert (update instanceof PurePathSessionInfo);
				PurePathSessionInfo pp = (PurePathSessionInfo) update;
				((PurePathFileSession)obsoleteFile).updateSessionMetaData(pp);
				break;
			case visit:
				assert (update instanceof VisitSessionInfo);
				((VisitFileSession)obsoleteFile).updateSessionMetaData((VisitSessionInfo)update);
				break;
			default:
				// IllegalArgumentException is unchecked, so it passes through the IOException
				// handler in sessionsModified and ends that call.
				throw new IllegalArgumentException("Unable to update metadata for session type " + update.getType());
			}
		}
		
		// Runs even when obsoleteFile is null, but the registry only replaces metadata for
		// references it already holds.
		this.sessionRegistry.updateSessionMetaData(sessionReference, update);
	}
	
	protected void addSession(StoredSessionReference sessionReference, FileSessionInterface<?> file) {
		assert (sessionReference.getSessionMetaData() != null && sessionReference.getSessionMetaData().getState() != SessionMetaDataInterface.State.corrupt);
		// Registry first, then the monitor, so the file session can be found by lookups before the
		// timer task starts closing it.
		this.sessionRegistry.addFinishedSession(sessionReference, file);
		this.getFileSessionMonitor().registerSession(sessionReference, file);
	}
	
	synchronized public void sessionsAdded(Collection<StoredSessionReference> sessions) {
		this.sessionsAdded(sessions, true);
	}
	
	synchronized protected void sessionsAdded(Collection<StoredSessionReference> sessions, boolean log) {
		for (StoredSessionReference sessionReference : sessions) {
			assert (sessionReference.getSessionMetaData() != null): "[Sync] Session metadata must not be null - serialization/deserialization error?";
			
			// Rectification runs before the checks below so they read the reference after its
			// metadata has been rectified.
			this.getMetaDataRectifier().rectify(sessionReference);

			if (!handlesSessionOfType(sessionReference.getStoredSessionType()))
				continue;
			
			// Corrupt sessions are skipped with a SEVERE message, and already known references are
			// skipped with a WARNING, so neither is registered twice.
			if (sessionReference.getSessionMetaData().getState() == SessionMetaDataInterface.State.corrupt) {
				logSyncInfo(Level.SEVERE, "Skipped adding of corrupt session " + sessionReference.getAlias());
				continue;
			} else if (this.sessionRegistry.getFinishedSessionMetaData(sessionReference) != null) {
				logSyncInfo(Level.WARNING, "Tried to add already known session!: " + sessionReference.getUniqueSessionId());
				continue;
			}
			
			StoredSessionMetaData metaData = sessionReference.getSessionMetaData();
			final String systemProfileId = metaData.getSystemProfileId();
			// Each session gets an application config provider for its own system profile, bundled
			// with the ruleset provider into the file session parameter.
			final ApplicationConfigProvider applicationConfigProvider = this.applicationConfigProviderProvider.createApplicationConfigProvider(systemProfileId);
			final FrontendPurePathFileSessionParameter info = new FrontendPurePathFileSessionParameter(applicationConfigProvider, this.rulesetProvider);
			final FileSessionInterface<?> file = this.getManagementHandler(sessionReference.getStoredSessionType()).createFileSession(metaData, closeTimeout, info);
			
			this.addSession(sessionReference, file);
			if (log)
				logSyncInfo(Level.INFO, "Added session: " + sessionReference.getUniqueSessionId());
		}
	}
	
	/**
	 * Unsynchronized wrapper; the two-argument overload it calls takes the lock.
	 */
	public void sessionsRemoved(Collection<StoredSessionReference> sessions) {
		sessionsRemoved(sessions, true);
	}
	
	synchronized protected void sessionsRemoved(Collection<StoredSessionReference> sessions, boolean log) {
		for (StoredSessionReference sessionReference : sessions) {
			assert (sessionReference.getSessionMetaData() != null): "[Sync] Session metadata must not be null - serialization error? Sessionref: " + sessionReference.toString();
			
			if (!handlesSessionOfType(sessionReference.getStoredSessionType()))
				continue;
			
			// Removes the registry entry and its statistics before the monitor step, and warns if
			// the reference was not registered.
			FileSessionInterface<?> fsi = this.sessionRegistry.removeFinishedSession(sessionReference);
			if (fsi == null) {
				logSyncInfo(Level.WARNING, "Tried to remove unknown session: " + sessionReference.getUniqueSessionId());
			} else if (log) {
				logSyncInfo(Level.INFO, "Removed session: " + sessionReference.getUniqueSessionId());
			}
			
			// Runs even for unknown references, so the monitor closes any files it still holds for
			// them and close-forever listeners are notified.
			this.getFileSessionMonitor().unregisterSession(sessionReference, true);
		}
	}
	
	public void sessionsModified(Collection<StoredSessionReference> sessions) {
		sessionsModified(sessions, true);
	}
	
	synchronized protected void sessionsModified(Collection<StoredSessionReference> sessions, boolean log) {
		for (StoredSessionReference sessionReference : sessions) {
			assert (sessionReference.getSessionMetaData() != null): "[Sync] Session metadata must not be null - serialization error?";
			
			this.getMetaDataRectifier().rectify(sessionReference);

			if (!handlesSessionOfType(sessionReference.getStoredSessionType()))
				continue;
			
			// Only sessions already in the registry are updated; unknown references are skipped
			// with a warning.
			FileSessionInterface<?> oldFile = this.sessionRegistry.getFinishedFileSession(sessionReference);
			if (oldFile == null) {
				logSyncInfo(Level.WARNING, "Tried to update metadata of unknown session: " + sessionReference.getUniqueSessionId());
				continue;
			}
			
			try {
				applyMetaDataUpdate(sessionReference, oldFile, sessionReference.getSessionMetaData());
				if (log)
					logSyncInfo(Level.INFO, "Updated metadata of session: " + sessionReference.getUniqueSessionId() + "(" + sessionReference.getSessionMetaData().getName() + ")" );
			} catch (IOException exc) {
				// An IOException for one session is logged and the loop continues with the next
				// session.
				logSyncInfoWithException(Level.WARNING, "Unable to update session metadata of session " + sessionReference.getUniqueSessionId(), exc);
			}
		}
	}
	
	@Override
	synchronized public StoredSessionMetaData getSessionMetaData(StoredSessionReference sessionReference) {
		return this.sessionRegistry.getSessionMetaData(sessionReference);
	}
	
	@Override
	synchronized public StoredSessionMetaData resolveMetaData(StoredSessionReference sessionReference) {
		return getSessionMetaData(sessionReference);
	}
	
	@Override
	synchronized public List<? extends StoredSessionMetaData> getAvailableSessions(SessionMetaDataInterface.StoredSessionType type,
			Collection<? extends Predicate<StoredSessionMetaData>> filters) {
		Collection<StoredSessionMetaData> sessions = this.sessionRegistry.getFinishedSessions(type, filters);
		// Copied into a new list; a null type or null filters leave that filter out.
		return new ArrayList<StoredSessionMetaData>(sessions);
	}

	@Override
	synchronized public List<? extends StoredSessionMetaData> getAvailableSessions(SessionMetaDataInterface.StoredSessionType type) {
		return this.getAvailableSessions(type, null);
	}

	@Override
	synchronized public FileSessionInterface<?> getFileSession(StoredSessionReference sessionReference) throws SessionNotFoundException {
		FileSessionInterface<?> fsi = this.sessionRegistry.getFinishedFileSession(sessionReference);
		if (fsi == null) {
			throw new SessionNotFoundException(sessionReference);
		}

		return fsi;

	}

	@Override
	public boolean isWritingAllowed() {
		// The frontend only mirrors the backend and never writes to the store.
		return false;
	}

	@Override
	synchronized public void close() {
		// Purging runs before the parent close so that all files are closed forever while the
		// registry still lists them.
		this.purgeAll();
		super.close();
	}

	private void purgeAll() {
		// References must be collected before the registry is purged, because they are read from
		// the registry's metadata.
		this.unregisterAllFinishedSessions();
		
		this.sessionRegistry.purge();
	}

	private void unregisterAllFinishedSessions() {
		final Collection<StoredSessionMetaData> finishedSessions = this.sessionRegistry.getFinishedSessions();
		final List<StoredSessionReference> finishedSessionReferences = new ArrayList<StoredSessionReference>();

		for (StoredSessionMetaData session : finishedSessions) {
			finishedSessionReferences.add(session.getSessionReference());
		}
		
		this.getFileSessionMonitor().unregisterSessions(finishedSessionReferences, true);
	}
	
	synchronized public boolean closeSessions(Collection<StoredSessionReference> sessions) {
		boolean ok = true;

		// Closes each known session forever; references the registry does not know are skipped,
		// and registry and monitor entries stay as they are.
		for (StoredSessionReference sessionRef : sessions) {
			try {
				FileSessionInterface<?> file = this.getFileSession(sessionRef);
				
				try {
					file.closeForever(true);
				} catch (IOException exc) {
					logger.log(Level.WARNING, "Unable to close session " + sessionRef, exc);
					// One failed close makes the result false, but the remaining sessions are
					// still closed.
					ok = false;
				}
			} catch (SessionNotFoundException exc) {
				// unknown sessions are skipped
			}
		}
		
		return  ok;
	}

	synchronized public void invalidateSimpleDataCache(StoredSessionReference sessionRef) {
		FileSessionInterface<?> fileSession = this.sessionRegistry.getFinishedFileSession(sessionRef);
		// Only purepath sessions have a simple data cache; other types and unknown references are
		// ignored.
		if (fileSession != null
				&& fileSession.getSessionMetaData().getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
			((PurePathFileSession) fileSession).invalidateSimpleDataCache();
		}
	}
	
	protected Set<StoredSessionReference> getSessionReferences() {
		// Built fresh on each call from the session reference inside each registered metadata
		// entry.
		final Set<StoredSessionReference> sessionReferences = new HashSet<StoredSessionReference>();

		for (StoredSessionMetaData session : this.sessionRegistry.getFinishedSessions()) {
			sessionReferences.add(session.getSessionReference());
		}
		
		return sessionReferences;
	}
	
	protected MetaDataRectifier getMetaDataRectifier() {
		return this.metaDataRectifier;
	}
}
