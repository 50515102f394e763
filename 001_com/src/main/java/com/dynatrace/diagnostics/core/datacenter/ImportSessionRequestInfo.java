package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;

import java.io.File;
import java.util.Collection;

/**
 * Parameters of one session import request; there are no setters, so the fields only change in the
 * constructor.
 */
public class ImportSessionRequestInfo {
	
	/**
	 * The file of the imported session.
	 */
	private File sessionFile;

	/**
	 * The aspects of the session to import. @see SessionImportElement
	 */
	private Collection<SessionImportElement> importElements;
	
	/**
	 * Import format version.
	 */
	private SessionUtils.ImportVersion importVersion;

	
	/**
	 * Create import session request
	 * @param sessionFile session file
	 * @param importElements import elements
	 * @param importVersion version of the import format
	 */
	public ImportSessionRequestInfo(final File sessionFile, final Collection<SessionImportElement> importElements, final SessionUtils.ImportVersion importVersion) {

		// None of the arguments is checked for null.
		this.sessionFile = sessionFile;
		// The collection reference is stored as passed, so later changes by the caller are seen
		// through getImportElements.
		this.importElements = importElements;
		this.importVersion = importVersion;
	}
	
	/**
	 * value of the sessionFile parameter
	 * @return sessionFile
	 */
	public File getSessionFile() {
		return sessionFile;
	}
	
	/**
	 * Value of the parameter importElements
	 * @return
	 * see SessionImportElement
	 */
	public Collection<SessionImportElement> getImportElements() {
		return importElements;
	}
	
	/**
	 * Value of the parameter importVersion
	 * @return
	 */
	public SessionUtils.ImportVersion getImportVersion() {
		return importVersion;
	}
}
