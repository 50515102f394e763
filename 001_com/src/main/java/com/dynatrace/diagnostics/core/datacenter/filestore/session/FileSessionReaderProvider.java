package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.VisitFileSessionInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Acts as callback interface for a FileSessionReader
 * 
 */
public interface FileSessionReaderProvider {

	/**
	 * Opens a separate reader for the given path session.
	 */
	public SessionFileReader openIndividualSessionReader(PurePathFileSession session) throws IOException;

	/**
	 * Opens a separate reader for the given visit session.
	 */
	public VisitSessionFileReader<?> openIndividualSessionReader(VisitFileSessionInterface<?> session) throws IOException;

	/**
	 * Returns the visit reader already open for this reference, or creates one when none exists.
	 */
	public VisitSessionFileReader<?> getOrCreateVisitSessionReader(StoredSessionReference sessionReference) throws IOException;

	/**
	 * is called after an individual session reader has been closed.
	 * 
	 * @param individualFileSessionInterface null value must be tolerated!
	 */
	public void moveSessionFromAutoCloseToManualClose(@Nullable BaseSessionFileReaderInterface<?> individualFileSessionInterface);

	/**
	 * is called after an individual session reader becomes used again
	 * 
	 * @param individualFileSessionInterface null value must be tolerated!
	 */
	public void moveSessionFromManualCloseToAutoClose(@Nullable BaseSessionFileReaderInterface<?> individualFileSessionInterface);




}
