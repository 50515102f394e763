/*
 * Holds the localized texts for plugin, fixpack and deployment messages as public static String
 * fields, filled once when the class is loaded. The static block first runs Eclipse NLS over the
 * properties bundle named by BUNDLE_NAME, which assigns each field from the key with the same
 * name, then passes the same bundle name and class to two LocalizedServerStringsUtil calls.
 * Callers read the fields directly. The class is never instantiated.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for plugin installation.
 */
public class PluginInstallationMessages extends NLS {
	// Bundle id without PLUGIN information.
	public static final String OSGI_BUNDLE_PREFIX =
		"com.dynatrace.diagnostics.server.shared";

	/**
	 * NLS resolves this dotted base name to a properties file path in the package, for example the
	 * plugininstallationmessages properties file next to this class, plus any locale variants it
	 * finds.
	 */
	private static final String BUNDLE_NAME = OSGI_BUNDLE_PREFIX
			+ ".plugininstallationmessages";

	/**
	 * NLS assigns each of these fields by exact name, so renaming a field means renaming its key
	 * in every properties file. The fields must stay public, static and non-final, or NLS cannot
	 * assign them.
	 */
	public static String DeploymentManager_ERROR_MESSAGE;
	public static String DeploymentManager_ERROR_MESSAGE_BUNDLE_RESOLUTION_FAILED;
	public static String DeploymentManager_ERROR_MESSAGE_CONFLICTING_PLUGIN_METAINFORMATION;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_CREATE_TARGET_DIRECTORY;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_CREATE_TARGET_PATH;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_CREATE_UNIQUE_BUNDLE_NAME;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_DELETE_INSTALLATION_DIR;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_DELETE_TEMP_INSTALLATION_DIR;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_EXECUTE_APPLICATOR_AFTER;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_EXECUTE_APPLICATOR_BEFORE;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_INSTALL_SENSOR_PACK;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_READ_LICENSE;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_STORE_LICENSE;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_RENAME_DIR;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_UPDATE_SYSTEM_PROFILE;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_INSTALL_SYSTEM_PROFILE;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_STORE_DASHBOARD;
	public static String DeploymentManager_ERROR_MESSAGE_INTERNAL_ERROR;
	public static String DeploymentManager_ERROR_MESSAGE_MANIFEST_FILE_INVALID;
	public static String DeploymentManager_ERROR_MESSAGE_NEWER_PLUGIN_VERSION_DETECTED;
	public static String DeploymentManager_ERROR_MESSAGE_NO_INSTANCE_INFORMATION_IN_BUNDLE;
	public static String DeploymentManager_ERROR_MESSAGE_NO_INSTANCE_INFORMATION_IN_PLUGIN_METAINFORMATION;
	public static String DeploymentManager_ERROR_MESSAGE_NO_METAINFORMATION_FOR_INSTANCE;
	public static String DeploymentManager_ERROR_MESSAGE_NO_PLUGIN_METAINFORMATION;
	public static String DeploymentManager_ERROR_MESSAGE_PATCH_EDITION_NOT_SUPPORTED;
	public static String DeploymentManager_ERROR_MESSAGE_PATCH_VERSION_TOO_OLD;
	public static String DeploymentManager_ERROR_MESSAGE_PLUGIN_INVALID_NO_META_INFORMATION;
	public static String DeploymentManager_ERROR_MESSAGE_RESOURCE_PACK_CONTAINS_AGENTRES;
	public static String DeploymentManager_ERROR_MESSAGE_RESOURCE_PACK_TOO_NEW;
	public static String DeploymentManager_ERROR_MESSAGE_RESOURCE_WITH_INVALID_TARGET_PATH;
	public static String DeploymentManager_ERROR_MESSAGE_SERVER_TOO_OLD;
	public static String DeploymentManager_ERROR_MESSAGE_NO_PERMISSIONS;
	public static String DeploymentManager_ERROR_MESSAGE_FAILED_TO_EXECUTE_DEPLOYMENT_REQUEST;
	public static String DeploymentManager_ERROR_MESSAGE_MISSING_BUNDLE_VERSION;
	public static String DeploymentManager_ERROR_MESSAGE_MISMATCHING_BUNDLE_VERSION;
	public static String DeploymentManager_ERROR_MESSAGE_RESTART_PENDING;
	public static String DeploymentManager_ERROR_MESSAGE_INVALID_PLUGIN_TYPE;
	public static String DeploymentManager_EXCEPTION_FILE_NO_VALID_FIXPACK;
	public static String DeploymentManager_EXCEPTION_FILE_NO_VALID_PLUGIN;
	
	/**
	 * The fixpack entries follow the same naming rule as the DeploymentManager error entries
	 * above, so their keys must match these field names exactly.
	 */
	public static String DeploymentManager_FIXPACK_FOLDER_CREATION_FAILED;
	public static String DeploymentManager_FIXPACK_INSTALLATION_ERROR;
	public static String DeploymentManager_FIXPACK_INSTALLATION_WITH_OUTDATED_BOOTSTRAP_AGENTS_ERROR;
	public static String DeploymentManager_FIXPACK_VALIDATION_ERROR;
	public static String DeploymentManager_FIXPACK_INSTALLATION_CANCELLED_MESSAGE;
	public static String DeploymentManager_WRITING_FIXPACK_INSTALLATION_FILES_ERROR_MESSAGE;

	static {
		// Initialize resource bundle.
		NLS.initializeMessages(BUNDLE_NAME, PluginInstallationMessages.class);
		
		// These calls run after the NLS pass and use the same bundle name and class.
		// ProgressMessages makes only these two calls and has no NLS pass.
		LocalizedServerStringsUtil.initializeMessages(BUNDLE_NAME, PluginInstallationMessages.class );
		LocalizedServerStringsUtil.initializeEnglishMessages(PluginInstallationMessages.class);
	}

	/**
	 * Private, because the class only carries static fields.
	 */
	private PluginInstallationMessages() {
	}

}
