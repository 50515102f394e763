/*
 * Holds localized message strings. At class initialization, NLS.initializeMessages fills each
 * public static String field from the bundle named by BUNDLE_NAME, matching bundle keys to field
 * names.
 */
package com.dynatrace.diagnostics.server.shared.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves locale-specific variants from this name.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.util.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle. Renaming a field without renaming its key
	 * leaves that field without its bundle text.
	 */
	public static String MeasureConfigurationUtils_BUSINESS_TRANSACTIONS_RULES;
	public static String MeasureConfigurationUtils_INCIDENT_RULES_LABEL;
	public static String MeasureConfigurationUtils_MEASURES_LABEL;
	public static String MeasureConfigurationUtils_PRECONFIGURED_BUSINESS_TRANSACTION_ERROR_DETETECTION_STATUS_MESSAGE;
	public static String MeasureConfigurationUtils_PRECONFIGURED_BUSINESS_TRANSACTION_STATUS_MESSAGE;
	public static String MeasureConfigurationUtils_PRECONFIGURED_MEASURE_ERROR_DETETECTION_STATUS_MESSAGE;
	public static String MeasureConfigurationUtils_PRECONFIGURED_MEASURE_STATUS_MESSAGE;
	public static String RepositoryConfig_DBMS_DB2;
	public static String RepositoryConfig_DBMS_EMBEDDED;
	public static String RepositoryConfig_DBMS_ORACLE;
	public static String RepositoryConfig_DBMS_POSTGRE_SQL;
	public static String RepositoryConfig_DBMS_SQL_SERVER;
	
	public static String TransactionConfigurationUtils_ErrorDetectionMeasureForBusinessTransaction;
	public static String TransactionConfigurationUtils_violationMeasurePrefix;
	public static String RepositoryConfig_MIN_SUPPORTED_DBMS_VERSION_MESSAGE;
	public static String RepositoryConfigurationComponent_ERROR_REPOSITORY_DBMS_NOT_SUPPORTED;
	public static String RepositoryConfigurationComponent_ERROR_VALIDATE_TESTCONNECTION;
	
	public static String DbAgentName_WHY_INVALID;
	public static String FlywayRepositorySchema_PENDING_MIGRATIONS;
	public static String Repository_PROGRESS_CHECK_ANOTHER_SERVER;
	public static String Repository_PROGRESS_CHECK_UTF16;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class is used only through its static fields.
	 */
	private Messages() {
	}
}
