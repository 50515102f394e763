/*
 * Contract for objects that rewrite stored entries of the sessions returned by
 * getAffectedSessions. They work either through a writer already open for the session or through a
 * new session file writer, with a reader of the current file passed alongside.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.IOException;
import java.util.Set;

public interface FileEntryUpdateInterface {
	public void updateUsingOpenWriter(StoredSessionReference sessionReference, ApplicationSessionWriter info, SessionFileReader currentReader) throws IOException;
	public void updateUsingNewWriter(StoredSessionReference sessionReference, SessionFileWriter newWriter, SessionFileReader currentReader) throws IOException;	
	public Set<StoredSessionReference> getAffectedSessions();
	public boolean needsReader();
	/**
	 * In the implementations shown, each of these calls returns a counter and sets it back to
	 * zero.
	 */
	public int getAndResetUpdatedRecordCount();
	public int getAndResetNonUpdatedRecordCount();
}
