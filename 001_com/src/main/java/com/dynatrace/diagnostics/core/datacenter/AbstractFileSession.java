package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionTypeDependentManagementHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.BaseSessionFileReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.FileSessionReaderProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.util.ExportSingleSessionResult;

import java.io.File;
import java.io.IOException;

/**
 * Base for sessions stored as files on disk. It holds the session meta data, the close timeout and
 * the reusable flag, and leaves export and reader creation to subclasses.
 */
public abstract class AbstractFileSession<T extends StoredSessionMetaData> implements FileSessionInterface<T> {
	private T sessionMetaData;
	private final int closeTimeout;
	/**
	 * Volatile so that isClosedForever sees the flag without locking, while closeForever sets it
	 * under the instance lock.
	 */
	private volatile boolean closedForever;
	private StoredSessionReference sessionReference = null;
	private boolean reusable = true;
	
	public AbstractFileSession( T sessionMetaData, int closeTimeout ) {
		this.sessionMetaData = sessionMetaData;
		this.closeTimeout = closeTimeout;
		// Taken once at construction. updateSessionMetaData does not refresh it, so it keeps the
		// reference of the first meta data.
		sessionReference = sessionMetaData.getSessionReference();
	}

	/**
	 * @return true if session was closed forever and cannot be used anymore.
	 */
	public boolean isClosedForever() {
		return closedForever;
	}

	@Override
	public int getCloseTimeout() {
		return closeTimeout;
	}

	@Override
	public StoredSessionReference getSessionReference() {
		return sessionReference;
	}
	
	@Override
	public synchronized boolean closeForever(boolean force) throws IOException {
		// Set before close is called, so the session stays marked as closed forever even if close
		// throws.
		closedForever = true;
		return close(force);
	}

	/**
	 * @return the system profile name
	 */
	public String getSystemProfileName() throws IOException {
		// The profile name is the parent folder of the session directory, so the layout must be
		// <profile>/<session>.
		return getSessionMetaData().getDirectory().getParentFile().getName();
	}

	@Override
	public T getSessionMetaData() {
		return sessionMetaData;
	}

	@Override
	public void updateSessionMetaData(T sessionMetaData) {
		this.sessionMetaData = sessionMetaData;
	}

	
	protected File createSessionExportDirectory(final File exportTempDir,
			DefaultExecPathSelector execPathSelector) throws IOException {
		File sysProfileDir = new File(exportTempDir, getSystemProfileName());
		File result = new File(sysProfileDir, sessionMetaData
				.getDirectory().getName());
		// mkdirs also returns false when the directory already exists, so exporting the same
		// session twice into one temp dir fails.
		if (!result.mkdirs()) {
			throw new IOException("The directory required for session export '"
					+ result.getAbsolutePath() + "' cannot be created!");
		}
		return result;
	}
	
	/**
	 * Exports the session into a new directory below the given temporary
	 * directory.
	 * 
	 * <p>
	 * If <code>name</code> and/or <code>description</code> param is not
	 * <code>null</code>, the meta data file of the exported session is
	 * updated.
	 * </p>
	 * 
	 * @param pii
	 *            progress info.
	 * @param execPathSelector
	 *            execution path selector
	 * @param exportTempDir
	 *            temporary directory to export to.
	 * @param name
	 *            if not null, the session will be exported with the given name.
	 * @param description
	 *            if not null, the session will be exported with the given
	 *            description.
	 * @return the export result, containing the session export directory
	 * @throws IOException
	 */
	@Override
	public final ExportSingleSessionResult export(ProgressInfoInterface pii, DefaultExecPathSelector execPathSelector,
			final File exportTempDir, String name /* nullable */, String description /* nullable */)
			throws IOException {
		// Holds the live meta data only until it is reloaded from the export. Name and description
		// are changed on that exported copy, never on this session.
		StoredSessionMetaData metaData = getSessionMetaData();
		File sessionWorkingDir = createSessionExportDirectory(exportTempDir, execPathSelector);
		// Must have written the meta data file into sessionWorkingDir, because the block below
		// loads it from there.
		exportInternal(pii, execPathSelector, sessionWorkingDir);
		if (name != null || description != null) {
			SessionTypeDependentManagementHandler sessionHandler = SessionUtils.getSessionManagementHandler(metaData.getType());
			// read fresh meta data
			metaData = sessionHandler.loadSessionMetaData(sessionWorkingDir);
			// update with name or description
			if (name != null) {
				metaData.setName(name);
			}
			if (description != null) {
				metaData.setDescription(description);
			}
			// write meta data
			sessionHandler.updateExistingSessionMetaDataFile(metaData);
		}
		return new ExportSingleSessionResult(sessionWorkingDir);
	}
	
	/**
	 * Exports the session files into the given directory.
	 * 
	 * @param pii
	 *            progress info.
	 * @param execPathSelector
	 *            execution path selector
	 * @param sessionDirectory
	 *            directory to export to.
	 */
	protected abstract void exportInternal(ProgressInfoInterface pii, DefaultExecPathSelector execPathSelector,
			File sessionDirectory) throws IOException;

	public abstract BaseSessionFileReaderInterface<T> createSessionFileReader(
			SessionReadingStats sessionReadingStats) throws IOException;

	/**
	 * Creates and returns new {@link BaseSessionFileReaderInterface} instance for this {@link FileSessionInterface}.
	 */
	public abstract BaseSessionFileReaderInterface<T> createSessionFileReader(SessionReadingStats sessionReadingStats, FileSessionReaderProvider sessionReaderProvider) throws IOException;

	@Override
	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	@Override
	public boolean isReusable() {
		return reusable;
	}

}
