/*
 * Base for writers that store a session's data, tying their life cycle to a stored-session
 * manager. The constructor keeps the manager only when the session directory's grandparent is the
 * manager's directory. Otherwise the writer runs without one, and finishSession updates metadata
 * through SessionUtils instead. Callers call initialize before writing, which checks that writing
 * is allowed and registers the session. They then call close, which lets the subclass release its
 * resources and then unregisters the session.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.serapi.DiskQuotaExceededException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseSessionWriter<T extends StoredSessionMetaData> {

	private T metaData;
	private StoredSessionManagerInterface sessionManager;
	
	private volatile boolean initialized;

	abstract protected Logger getLogger();
	
	public BaseSessionWriter(StoredSessionManagerInterface sessionManager, T sessionMetaData) throws IOException {
		if (sessionManager == null) {
			throw new IllegalArgumentException("No session manager passed!");
		}
		
		this.metaData = sessionMetaData;
		
		// A session directory fewer than two levels deep makes getParentFile return null, and this
		// line throws instead of falling back to no manager.
		if (sessionMetaData.getDirectory().getParentFile().getParentFile().equals(sessionManager.getDirectory())) {
			this.sessionManager = sessionManager;

			// sessionManager.registerProcessingSession will be invoked during initialization!
			checkWritingAllowed();
		}
	}

	private void checkWritingAllowed() throws IOException {
		if (sessionManager != null && !sessionManager.isWritingAllowed()) {
			// session writing currently not allowed
			throw new DiskQuotaExceededException("Session writing currently not allowed: " + sessionManager.getWritingNotAllowedReason(), Messages.SESSION_WRITING_NOT_ALLOWED);
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public void initialize() throws IOException {
		// Repeat calls do nothing, so the session is registered with the manager once per
		// initialize and close cycle.
		if (initialized) {
			return;
		}

		checkWritingAllowed();
		
		// register for session writing
		if (sessionManager != null) {
			sessionManager.registerProcessingSession(metaData, this);
		}
		
		initialized = true;
	}

	/**
	 * Store session information into session directory.
	 */
	public void finishSession(T sessionMetaData) throws IOException {
		// update session meta data and mark session as finished
		if (sessionManager != null) {
			try {
				sessionManager.updateSessionMetaData(sessionMetaData.getSessionReference(), sessionMetaData);
			} catch(SessionNotFoundException e) {
				// session was removed
				getLogger().log(Level.WARNING, "Unable to find session " + sessionMetaData.getSessionReference().getAlias() + " (" + sessionMetaData.getSessionReference().getUniqueSessionId() + ")", e);
				// The missing session is rethrown unchecked, so callers get a RuntimeException
				// rather than an IOException here.
				throw new RuntimeException(e);
			}
		} else {
			SessionUtils.getSessionManagementHandler(sessionMetaData.getType()).updateExistingSessionMetaDataFile(sessionMetaData);
		}
	}
	
	public final void close() throws IOException {
		try {
			closeInternal();
		} finally {
			// This sits in finally, so the session is handed back to the manager even when
			// closeInternal throws.
			if (sessionManager != null && metaData != null) {
				sessionManager.finishProcessingSession(metaData.getSessionReference());
			}

			// Resetting the flag lets a later initialize check writing and register the session
			// again.
			initialized = false;
		}
	}
	
	protected abstract void closeInternal() throws IOException;

	public abstract File getDirectory();
	
	public T getMetaData() {
		return metaData;
	}

	public abstract void abort();
}
