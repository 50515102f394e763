/*
 * Holds the localized strings for the file-based session manager, filled from the message bundle
 * when the class is loaded.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.datacenter.filestore.manager.messages"; //$NON-NLS-1$

	/**
	 * Each public static field is assigned by NLS.initializeMessages from the bundle entry whose
	 * key equals the field name, so renaming a field means renaming its key as well.
	 */
	public static String FileBasedSessionManager_INCIDENT_FILE_SESSION_STATE_CHANGED;
	public static String FileBasedSessionManager_INCIDENT_FILE_SESSION_STATE_CHANGED_DESCRIPTION;
	public static String FileBasedSessionManager_INICDENT_FILE_SESSION_DELETED_METADATA_NOT_READABLE_DESCRIPTION;
	public static String FileBasedSessionManager_REANALYSIS_IN_PROGRESS;
	public static String FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_AUTOMATICALLY;
	public static String FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_INVALID_DESCRIPTION;
	public static String FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_NO_VALID_HEADER_DESCRIPTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder of static strings.
	 */
	private Messages() {
	}
}
