/*
 * Holds a session file, the elements to import from it, and the import version so they can travel
 * together to a session import. Its fields are assigned only in the constructor and are read
 * through getters.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;

import java.io.File;
import java.util.Collection;

public class ImportSessionRequest {

	private File sessionFile;
	private Collection<SessionImportElement> importElements;
	private SessionUtils.ImportVersion importVersion;
	
	public ImportSessionRequest(File sessionFile, Collection<SessionImportElement> importElements, SessionUtils.ImportVersion importVersion) {
		this.sessionFile = sessionFile;
		this.importElements = importElements;
		this.importVersion = importVersion;
	}

	public File getSessionFile() {
		return sessionFile;
	}
	
	public Collection<SessionImportElement> getImportElements() {
		return importElements;
	}
	
	public SessionUtils.ImportVersion getImportVersion() {
		return importVersion;
	}
}
