/*
 * Holds a session file together with the ImportVersion to import it under. Both are set in the
 * constructor and only read through getters.
 */
package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;

public class ImportDumpRequest {

	private File sessionFile;
	private SessionUtils.ImportVersion importVersion;

	public ImportDumpRequest(File sessionFile, SessionUtils.ImportVersion importVersion) {
		this.sessionFile = sessionFile;
		this.importVersion = importVersion;
	}

	public File getSessionFile() {
		return sessionFile;
	}

	public SessionUtils.ImportVersion getImportVersion() {
		return importVersion;
	}
}
