/*
 * Exposes the localized labels and descriptions for the repository data import settings as static
 * string fields. When the class is first loaded, its static initializer asks the Eclipse NLS
 * helper to read the messages properties bundle. The helper then assigns each public static String
 * field the value whose key equals that field's name.
 */
package com.dynatrace.diagnostics.server.interfaces.repository;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Class that allows to get the internationalized messages from the messages.properties file.
 * </p>
 */
public class Messages extends NLS {
	
	/**
	 * Dotted base name of the properties bundle, which NLS resolves to messages.properties in this
	 * package, plus any locale-specific variants that exist.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.interfaces.repository.messages"; //$NON-NLS-1$

	/**
	 * Each field name is also its lookup key in the bundle, so renaming a field without renaming
	 * its key leaves the field without its translated text. RepoDataImportConfig reads these
	 * LABEL_ and DESCR_ pairs when it builds its property list.
	 */
	public static String RepoDataImportConfig_DESCR_SOURCE_PROFILE_NAME;
	public static String RepoDataImportConfig_DESCR_DURATION_HIGH;
	public static String RepoDataImportConfig_DESCR_CONFIG_DATA_IMPORTER;
	public static String RepoDataImportConfig_DESCR_DURATION_INCIDENT;
	public static String RepoDataImportConfig_DESCR_DURATION_LOW;
	public static String RepoDataImportConfig_DESCR_DURATION_MID;
	public static String RepoDataImportConfig_DESCR_DURATION_PERCENTILE;
	public static String RepoDataImportConfig_DESCR_INCIDENT_DATA_IMPORTER;
	public static String RepoDataImportConfig_DESCR_MAX_TASK_EXECUTION;
	public static String RepoDataImportConfig_DESCR_MEASUREMENTS_DATA_IMPORTER;
	public static String RepoDataImportConfig_DESCR_PERCENTILE_DATA_IMPORTER;
	public static String RepoDataImportConfig_DESCR_REF_TIMESTAMP;
	public static String RepoDataImportConfig_DESCR_SPLITTING_DATA_IMPORTER;
	public static String RepoDataImportConfig_DESCR_STEPSIZE_HIGH;
	public static String RepoDataImportConfig_DESCR_STEPSIZE_INCIDENT;
	public static String RepoDataImportConfig_DESCR_STEPSIZE_LOW;
	public static String RepoDataImportConfig_DESCR_STEPSIZE_MID;
	public static String RepoDataImportConfig_DESCR_STEPSIZE_PERCENTILE;
	public static String RepoDataImportConfig_LABEL_SOURCE_PROFILE_NAME;
	public static String RepoDataImportConfig_LABEL_CONFIG_DATA_IMPORTER;
	public static String RepoDataImportConfig_LABEL_DURATION_HIGH;
	public static String RepoDataImportConfig_LABEL_DURATION_INCIDENT;
	public static String RepoDataImportConfig_LABEL_DURATION_LOW;
	public static String RepoDataImportConfig_LABEL_DURATION_MID;
	public static String RepoDataImportConfig_LABEL_DURATION_PERCENTILE;
	public static String RepoDataImportConfig_LABEL_INCIDENT_DATA_IMPORTER;
	public static String RepoDataImportConfig_LABEL_MAX_TASK_EXECUTION;
	public static String RepoDataImportConfig_LABEL_MEASUREMENTS_DATA_IMPORTER;
	public static String RepoDataImportConfig_LABEL_PERCENTILE_DATA_IMPORTER;
	public static String RepoDataImportConfig_LABEL_REF_TIMESTAMP;
	public static String RepoDataImportConfig_LABEL_SPLITTING_DATA_IMPORTER;
	public static String RepoDataImportConfig_LABEL_STEPSIZE_HIGH;
	public static String RepoDataImportConfig_LABEL_STEPSIZE_INCIDENT;
	public static String RepoDataImportConfig_LABEL_STEPSIZE_LOW;
	public static String RepoDataImportConfig_LABEL_STEPSIZE_MID;
	public static String RepoDataImportConfig_LABEL_STEPSIZE_PERCENTILE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instances are made; the class is used only through its static fields.
	 */
	private Messages() {
	}
}
