package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSessionParameter;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

/**
 * Base class providing session type specific methods.
 */
public abstract class SessionTypeDependentManagementHandler {

	private static final Logger logger = Logger.getLogger(SessionTypeDependentManagementHandler.class.getName());

	/**
	 * Create a new FileSession object for the session described by the given session meta data.
	 * @param session
	 * @param updateInterval
	 * @param parameter 
	 */
	public abstract FileSessionInterface<?> createFileSession(StoredSessionMetaData session, int updateInterval,
			PurePathFileSessionParameter parameter);
	
		/**
	 * Create a new FileSession object for the processing session described by the given session meta data.
	 * @param session
	 * @param updateInterval
	 * @param processingCacheEntry
	 * @param parameter 
	 */
	public abstract FileSessionInterface<?> createProcessingFileSession(final StoredSessionMetaData session,
																		int updateInterval,
																		ProcessingSessionCacheEntry<? extends StoredSessionMetaData> processingCacheEntry,
																		PurePathFileSessionParameter parameter);

	/**
	 * Recreate the meta data file of the given session.
	 * @param session
	 * @throws IOException
	 */
	public abstract void updateExistingSessionMetaDataFile(StoredSessionMetaData session) throws IOException;

	/**
	 * Find the meta data file for the given session directory.
	 * @param directory
	 * @throws IOException
	 */
	public abstract File getSessionMetaDataFile(File directory) throws IOException;
	public abstract String getSessionMetaDataFileName(ZipFile file, String defaultSessionName) throws IOException;
	public abstract boolean isValidSession(File sessionDir);
	public abstract StoredSessionMetaData loadSessionMetaData(File sessionDir) throws IOException;
	public abstract boolean hasValidSessionHeader(File file);

	/**
	 * Delete the session described by the given meta data.
	 * @param meta
	 * @return whether the session directory is gone or empty afterwards
	 * @throws IOException
	 * @throws SessionNotFoundException
	 */
	public synchronized boolean deleteSession(final StoredSessionMetaData meta) throws IOException, SessionNotFoundException {
		final File metafile = this.getSessionMetaDataFile(meta.getDirectory());
		if(!metafile.exists()) {
			return true;
		}
		
		if(!metafile.delete()) {
			logger.log(Level.WARNING, "Unable to delete session '"+meta.getName()+"' stored in directory '"+meta.getDirectory()+
					"'. Perhaps the directory or one of the files is currently in use by another process");
			return false;
		}
		
		// if the session was deleted, also delete its directory
		final File sessionDir = meta.getDirectory();
		if ((sessionDir != null) && (sessionDir.isDirectory())) {
			FileTools.deleteDirectory(sessionDir);
			
			// Lists again because deleteDirectory may leave files behind. A null listing means the
			// directory is gone.
			File[] f = sessionDir.listFiles();
			return f == null || f.length == 0;
		}
		
		// The meta file was deleted but there was no session directory to clear.
		return false;
	}

	/**
	 * Update session meta data and the corresponding *.meta file after a system crash, e.g. mark the session as
	 * terminated, recalculate its size etc. The session might not have been finished properly, therefore we can never
	 * assume that needed values are set. The state, the size and the end timestamp (if not set) will be
	 * updated here. This method should be called while acquiring a lock on the session (i.e., in the context of
	 * initialization)
	 * 
	 * @param meta
	 */
	public final void updateSessionMetaDataAfterCrash(final StoredSessionMetaData meta) throws IOException {
		// State, size and end timestamp are set before the type-specific hook runs, so the hook
		// sees them. The meta file is written last.
		meta.setState(getTerminatedSessionState());
		meta.setSize(FileTools.calculateDirectorySize(meta.getDirectory()));
		// A negative end timestamp counts as unset.
		if (meta.getEndTimestamp() < 0) {
			meta.setEndTimestamp(System.currentTimeMillis());
		}

		// further, session type dependent post processing
		try {
			updateSpecificSessionMetaDataAfterCrash(meta);
		} catch (IOException e) {
			logger.log(Level.WARNING, String.format("Exception during metadata update of session %s", meta.getKeyId()), e);
		}

		updateExistingSessionMetaDataFile(meta);
	}

	public abstract SessionMetaDataInterface.State getTerminatedSessionState();
	
	/**
	 * @return true if the {@link FileSessionInterface} objects created by this handler (in createProcessingFileSession) allow read access to the processing session data,
	 * false otherwise 
	 */
	public abstract boolean allowsReadingFromProcessingSession();
	
	/**
	 * This method is called after a system crash to perform type specific updates concerning the session
	 * described by the given meta data.
	 * By default, nothing is done here, so use this method only if you need a different behavior.
	 * After this method has been called, the session meta data file will be updated, so only apply changes to the in memory object.
	 * @throws IOException 
	 */
	protected void updateSpecificSessionMetaDataAfterCrash(StoredSessionMetaData meta) throws IOException {
		// by default, nothing is done here
	}

}
