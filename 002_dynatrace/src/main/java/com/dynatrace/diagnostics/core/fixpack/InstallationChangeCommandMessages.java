/*
 * Holds the translated message texts of the fixpack installation and its validation as public
 * static strings, filled once when the class loads. The static block first lets Eclipse NLS read
 * the properties bundle and assign each value to the field whose name equals its key. It then
 * passes the same bundle name and class to LocalizedServerStringsUtil twice. Callers only read the
 * fields; nothing here changes them after loading.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the fixpack installation. NLS fills each field from the key of the same
 * name.
 */
public class InstallationChangeCommandMessages extends NLS {

	/**
	 * Base name of the properties files; NLS turns the dots into path separators and also looks
	 * for locale-specific variants of it.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.fixpack.installationchangecommandmessages"; //$NON-NLS-1$

	/**
	 * Each field must stay public, static and non-final so NLS can assign it by reflection, and
	 * its name must match a key exactly; renaming a field means renaming its key too.
	 */
	public static String ChangeAgentRolloutCfgCommand_FAILED_TO_APPLY_ROLLOUT_CFG;
	public static String DeleteUpdateCommand_FAILED_DELETE_COMMAND_EXECUTION_MESSAGE;
	public static String InstallUpdateCommand_FAILED_TO_COPY_FILE_MESSAGE;
	public static String InstallUpdateCommand_MISSING_AGENTRES_MESSAGE;
	public static String FixpackInstallerContent_CORRUPTED_FIXPACK_MISSING_DESCRIPTION_ERORR_MESSAGE;
	public static String FixpackInstallerContent_CORRUPTED_FIXPACK_DESCRIPTION_PARSE_ERORR_MESSAGE;
	public static String FixpackValidator_CORRUPTED_FIXPACK_INSTALLATION_FILE_STATUS_MESSAGE;
	public static String FixpackValidator_INVALID_NAME_OF_FIXPACK_RESOURCE_STATUS_MESSAGE;
	public static String FixpackValidator_MISSING_TYPE_FIXPACK_RESOURCE_ERROR_MESSAGE;
	public static String FixpackValidator_MISSING_INSTANCE_TARGET_ERROR_MESSAGE;
	public static String FixpackValidator_MISSING_TARGET_DIRECTORY_FIXPACK_RESCOURCE_ERROR_MESSAGE;
	public static String FixpackValidator_MISSING_FIXPACK_RESOURCE_FILE_ERROR_MESSAGE;
	public static String FixpackValidator_UNVERSIONED_FIXPACK_RESOURCE_FILE_ERROR_MESSAGE;
	public static String FixpackValidator_VERSION_UTIL_BUNDLE_DOES_NOT_MATCH_ERROR_MESSAGE;
	public static String FixpackValidator_READING_FIXPACK_RESOURCE_FILE_ERROR_MESSAGE;
	public static String FixpackValidator_MINIMUM_REQUIRED_SERVER_VERSION_NOT_MATCHED_ERROR_MESSAGE;
	public static String FixpackValidator_FIXPACK_VERSION_MISMATCH_ERROR_MESSAGE;
	public static String FixpackValidator_INSTALLATION_FILE_NOT_FOUND_ERROR_MESSAGE;
	public static String FixpackValidator_READING_FIXPACK_FILE_ERROR_MESSAGE;
	public static String FixpackValidator_NO_FIXPACK_MANIFEST_ERROR_MESSAGE;
	public static String FixpackValidator_UNKNOWN_FIXPACK_VERSION_STATUS_MESSAGE;
	public static String FixpackValidator_FIXPACK_CURRENTLY_IN_USE_STATUS_MESSAGE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, InstallationChangeCommandMessages.class);
		LocalizedServerStringsUtil.initializeMessages(BUNDLE_NAME, InstallationChangeCommandMessages.class);
		LocalizedServerStringsUtil.initializeEnglishMessages(InstallationChangeCommandMessages.class);
	}

	/**
	 * No instances; the class only holds static fields.
	 */
	private InstallationChangeCommandMessages() {
	}
}
