package com.dynatrace.diagnostics.portlets.resources;

/**
 * User-facing message and column-title string constants.
 */
public final class MessageConstants extends MessageConstantsClient {

	public static final String COLUMN_HEADER_TRANSACTIONS_CONFIGURATION_TABLE_CONFIG_NAME = "Name";

    public static final String COLUMN_INCIDENT_RULE_EDIT_ACTION = "Action";
    public static final String COLUMN_INCIDENT_RULE_EDIT_AGGREGATE = "Aggregate";
    public static final String COLUMN_INCIDENT_RULE_EDIT_CONCAT = "Logic";
    public static final String COLUMN_INCIDENT_RULE_EDIT_CONDITION = "Measure and Condition";
    public static final String COLUMN_INCIDENT_RULE_EDIT_POINTINTIME = "Execution";
    public static final String COLUMN_INCIDENT_RULE_EDIT_SEVERITY = "Action Severity";
    public static final String COLUMN_INCIDENT_RULE_EDIT_SMART_ALERT = "Smart Alert";

    public static final String COLUMN_INCIDENT_RULE_EDIT_THRESHOLD_SEVERITY = "Threshold Severity";

	/**
	 * These carry the same texts as the incident rule columns "Aggregate" and "Logic" but are
	 * separate constants, so renaming one table's column does not affect the other.
	 */
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_AGGREGATE = "Aggregate";
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_FUNCTION = "Function";
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_VERIFICATION = "Verification";
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_CONCAT = "Logic";

	// column values for Presentation - Sensor types (checkbox table)
	public static final String COLUMN_SENSOR_TYPES_CONFIGURATION = "Sensor Pack";
	public static final String COLUMN_SENSOR_TYPES_CONFIGURATION_GROUP = "Category";

	public static final String CONTEXTMENU_SENSORCONFIG_CREATEMETHODRULES = "Create Method Sensor Rules...";

	/**
	 * Confirm messages
	 */
    public static final String CONFIRM_DEACTIVATE_LICENSE = "Do you really want to deactivate the license?";
    /**
     * This ends mid-sentence with no punctuation, so whoever shows it must append the object and
     * the closing mark.
     */
    public static final String CONFIRM_DELETE = "Are you sure you want to delete";
    public static final String CONFIRM_DELETE_LICENSE = "Do you really want to deactivate and delete the license?";
    public static final String CONFIRM_DELETE_MEASURE = "Do you really want to delete the Measure, related detail data will be affected?";
    /**
     * When {0} is an Integer with no format type, MessageFormat uses the locale's number format.
     * In an English locale, 1500 prints as "1,500". Callers pick this plural text or the singular
     * CONFIRM_DELETE_MEASURE above themselves.
     */
    public static final String CONFIRM_DELETE_MEASURES = "Do you really want to delete {0} Measures, related detail data will be affected?";
    public static final String CONFIRM_DELETE_MEASURES_WITH_MONITOR = "Deleting the Monitors will also remove Measures. Do you really want to delete {0} Measures, related detail data will be affected?";
    public static final String CONFIRM_DELETE_TRANSACTION = "Do you really want to delete the Transaction, related data will be affected?";
    public static final String CONFIRM_DELETE_SENSORTYPE = "Do you really want to delete these Sensor Packs?";
    /**
     * MessageFormat reads a doubled quote '' as one literal apostrophe, so the file name is shown
     * as 'report.xml'. A single quote here would instead start a quoted section and suppress the
     * {0} substitution.
     */
    public static final String CONFIRM_FILE_EXISTS = "File ''{0}'' already exists.\nDo you want to replace it?";
    public static final String CONFIRM_RESET_WARNING_DIALOGS_MESSAGE = "Do you really want to reset all warnings?";
    public static final String CONFIRM_DELETE_PLUGIN = "Are you sure you want to delete the Plugin ''{0}'' ({1}) version {2}? The plugin could be currently in use and deleting it may obstruct other functionality.";
    /**
     * Same wording as CONFIRM_DELETE_PLUGIN plus a fourth argument {3}. {3} is placed after the
     * line break, so a multi-line dependency list starts on its own line.
     */
    public static final String CONFIRM_DELETE_DEPENDENCY_PLUGIN = "Are you sure you want to delete the Plugin ''{0}'' ({1}) version {2}? The plugin could be currently in use and deleting it may obstruct other functionality. Following plugins depend on it and will no longer work after removal: \n{3}";
    public static final String CONFIRM_REMOVE_PLUGIN_PROJECT = "You have selected to delete the Plugin ''{0}'' ({1}) version {2}.\nDo you also want to delete the Plugin directory, including all Plugin files?";
    public static final String CONFIRM_RENAME_SYSTEM_PROFILE = "Session will be cleared. Do you want to proceed?";
    public static final String CONFIRM_INSTALL_PLUGIN = "Are you sure you want to import the Plugin ''{0}'' with version {1} from ''{2}''?";
    public static final String CONFIRM_UPGRADE_PLUGIN = "A Plugin with the same ID is already installed. Upgrade the Plugin ''{0}'' from version {1} to {2}?";
    public static final String CONFIRM_REPLACE_PLUGIN_WITH_SAME_VERSION = "A Plugin with the same ID and version is already installed. Replace the Plugin ''{0}'' with version {1}?";

    public static final String CONFIRM_DOWNGRADE_PLUGIN = "A Plugin with the same ID and higher version is already installed. Downgrade the Plugin ''{0}'' from version {1} to {2}?";

    public static final String CONFIRM_DELETE_INCIDENTS = "Do you really want to delete the selected incidents?";
    public static final String CONFIRM_DELETE_INCIDENT_RULE = "Do you really want to delete the selected incidents rules?";

    /** Constants used for dialogs */
    //general
	public static final String DIALOG_ADD_DASHLET_TITLE = "Add Dashlet";
	public static final String DIALOG_MESSAGE_FILTER = "Specify how the data has to be filtered before it is sent to clients.";


    public static final String DIALOG_DESCRIPTION_SELECT_DASHLET_DATA_SOURCE_PAGE = "Please select the data source for the new Dashlet. The data source can also be changed after the Dashlet has been added to the Dashboard.";
	/**
	 * Argument 2 is formatted with the number pattern "##", so it gets no grouping separator, no
	 * fraction digits and no zero padding. For example, 7 prints as "7" (not "07") and 1234 prints
	 * as "1234". The other nine arguments use MessageFormat's default formatting for their types.
	 */
	public static final String DIALOG_ABOUT_TEXT = "{0}\nVersion: {1}.{2,number,##} ({3}) {4}, built on {5}\n{6}, {7}, {8}\n\n{9}";
    public static final String DIALOG_ABOUT_THIRD_PARTY_TEXT = "This product includes software developed by the\nApache Software Foundation http://www.apache.org/";
	public static final String DIALOG_ABOUT_TITLE = "About {0}";
	public static final String DIALOG_CLASS_BROWSER_MESSAGE_CLASSES = "Browse for known packages and classes";
	public static final String DIALOG_CLASS_BROWSER_MESSAGE_METHODS = "Browse for known methods in your packages and classes";
	public static final String DIALOG_CLASS_BROWSER_MESSAGE_TECHNOLOGYY_FILTERED = "Data was filtered due to technology mismatch.\nRequested technology ''{0}'' is not provided by the selected agent instance.";
	public static final String DIALOG_CLASS_RULE_CONFIGURATION_MESSAGE_CLASS_EDIT_MULTI = "Edit selected Class Rules";
	public static final String DIALOG_CLASS_RULE_CONFIGURATION_MESSAGE_CLASS_EDIT_SINGLE = "Edit this Class Rule";
	public static final String DIALOG_CLASS_RULE_CONFIGURATION_MESSAGE_CLASS_NEW = "Add a new Class Rule";
	public static final String DIALOG_COLLECTOR_TITLE_RESTART = "Restart {0}";
	public static final String DIALOG_COLLECTOR_TITLE_STOP = "Stop {0}";
	public static final String DIALOG_COLLECTOR_RESTART_ERROR = "The {0} could not be started.";
	public static final String DIALOG_COLLECTOR_STOP_ERROR = "The {0} could not be stopped.";
	public static final String DIALOG_CONFIRM_CLEAR_CURRENT_LIVE_SESSION = "Do you really want to clear the current Live Session of the System Profile";
	public static final String DIALOG_CONFIRM_CLEAR_LIVE_SESSION = "Clear Live Session";
	public static final String DIALOG_CONFIRM_CLEARING_CACHE_UNEXPECTED_APPLICATION_BEHAVIOR = "Clearing the cache might result in unexpected application behavior. It is advised to restart the {0} afterwards. Do you want to continue and delete the cache files?";
	/**
	 * Three arguments: a start and an end are placed on their own line, and {2} follows after the
	 * final line break.
	 */
	public static final String DIALOG_CONFIRM_DELETE_ALL_MEASUREMENTS_INCIDENTS = "Do you really want to delete all measurements and incidents from \n{0} to {1}\nfor the following System Profile(s) from your repository?\n{2}";
	public static final String DIALOG_CONFIRM_DELETE_METHOD = "Delete Method";
	public static final String DIALOG_CONFIRM_DELETE_METHOD_PARENT = "Deleting the method ''{0}'' would lead to delete parent class ''{1}'' as well.\n\nDo you want to proceed deleting?";
	/**
	 * Holds the same text as CONFIRM_FILE_EXISTS, but the two are independent constants. Editing
	 * one leaves the other unchanged.
	 */
	public static final String DIALOG_CONFIRM_FILE_ALREADY_EXISTS_REPLACE_IT = "File ''{0}'' already exists.\nDo you want to replace it?";
	public static final String DIALOG_CONFIRM_LAYOUT_OF_CLIENT_WINDOWS_RESET_TO_DEFAULT = "The layout and size of all client windows will be reset to default values.\nDo you want to continue and restore the defaults?";
	public static final String DIALOG_CONFIRM_RESET_TO_DEFAULT = "Do you really want to restore defaults?";
	public static final String DIALOG_CONFIRM_MEASUREMENTS_AND_INCIDENTS_DELETION = "Measurements and Incidents Deletion";
	public static final String DIALOG_CONFIRM_NO_SELECTION_MADE = "No selection made. Do you want to continue?";
	/**
	 * The trailing line break leaves room for a list of System Profiles to be appended after this
	 * text. The same applies to DIALOG_CONFIRM_DISABLE_REPOSITORY_ACCESS.
	 */
	public static final String DIALOG_CONFIRM_REMOVE_SYSTEM_PROFILES_DATA_FROM_REPOSITORY = "Do you really want to remove the repository data of the following System Profile(s):\n";
	public static final String DIALOG_CONFIRM_DISABLE_REPOSITORY_ACCESS = "Do you want to disable the repository access for the deleted System Profile(s):\n";
	public static final String DIALOG_CONFIRM_RESTORE_THE_DEFAULT_SYMBOL = "Would you like to restore the default symbol for '";
	/**
	 * {0} and {1} are two separate arguments. {1} is placed inside parentheses after {0}.
	 */
	public static final String DIALOG_CONFIRM_SESSION_ALREADY_IMPORTED = "Session file {0} ({1}) is already imported. Do you want to replace it?";
	public static final String DIALOG_CONFIRM_SYSTEM_PROFILE_REMOVAL = "System Profile Removal";
	public static final String DIALOG_CONFIRM_REPOSITORY_ACCESS = "Repository Access";
	public static final String DIALOG_CONFIRM_NO_SOURCES_AVAILABLE = "No source files are available, a standard source template will be generated. Do you really want to check out this plugin?";
    public static final String DIALOG_CONFIRM_DELETE_INCIDENTS = "Delete Incidents";
    public static final String DIALOG_CONFIRM_DELETE_INCIDENT_RULE = "Delete Incident Rule";
    public static final String DIALOG_CONFIRM_REANALYZE_SESSION = "This session has to be reanalyzed before any data can be displayed. Are you sure?";
	public static final String DIALOG_DIRECTORY_NOT_FOUND_TEXT = "The specified directory does not exist. Should it be created?";
	public static final String DIALOG_DIRECTORY_CREATION_FAILED_TEXT = "Failed to create the specified directory. Please check permissions of the enclosing directory.";
	public static final String DIALOG_CREATE_PLUGIN_DIR_CHOOSER = "Choose an empty directory for the new Plugin";
	public static final String DIALOG_DONTSHOWAGAIN_CHANGING_INSTRUMENTATION_OF_SENSOR_TAKES_EFFECT_AFTER_RESTART = "Changing the instrumentation state of this sensor will only take effect after your application is restarted. Please note that Hot Sensor Placement will not be performed for this sensor.";
	public static final String DIALOG_DONTSHOWAGAIN_EDIT_DYNAMIC_MEASURE = "Your selection contains a dynamically generated measure, which can not be configured. Would you like to configure its measure template instead?";
	public static final String DIALOG_DONTSHOWAGAIN_ENABLING_DISABLING_SYNCHRONIZATION_RESTART = "Enabling/Disabling Synchronization Diagnostics will only take effect after your application is restarted.";
	public static final String DIALOG_DONTSHOWAGAIN_FONT_SYMBOL_SETTINGS_CHANGED_RESTART = "Please note that the font and symbol settings changes will only take effect after {0} is restarted.";
	public static final String DIALOG_DONTSHOWAGAIN_CLIENT_MODE_SETTINGS_CHANGED_RESTART = "Please note that the Client Mode change will only take effect after {0} is restarted.";
	public static final String DIALOG_DONTSHOWAGAIN_MEASURE_PICKER_SESSION_CHANGED = "Added series from sessions other than the dashlet default session will not be automatically updated when dashlet data source changes.";
	public static final String DIALOG_DONTSHOWAGAIN_MEMORY_SETTINGS_CHANGED_RESTART = "Please note that the memory settings will only take effect after {0} is restarted.";
	/**
	 * Arguments {2} and {4} name buttons and are wrapped in '' pairs, which show up as single
	 * apostrophes around them. The remaining arguments are substituted without quotes.
	 */
	public static final String DIALOG_DONTSHOWAGAIN_MEMORY_SETTINGS_WARNING = "The memory settings for the {0} ''{1}'' are not in the recommended range. Press ''{2}'' to open the {3} preferences to change the memory settings or ''{4}'' to adjust the memory settings to the recommended values.";
	public static final String DIALOG_DONTSHOWAGAIN_VIEWER_STORE_PROFILE = "The Storage of System Profiles is not supported in Viewer Mode.";
	/**
	 * Four distinct arguments. Any translation or rewording must keep all of {0} to {3} or their
	 * values are dropped.
	 */
	public static final String DIALOG_REQUIRES_SERVER_RESTART_INFO_MESSAGE = "The new {0} for {1} ''{2}'' will only take effect after a restart of the {3}.";
	/**
	 * {0} and {1} are separate arguments, even if a caller passes the same value for both.
	 */
	public static final String DIALOG_RESTART_SERVER_ADDON = "Do you want to restart the {0} now or apply the changed preferences on the next restart of the {1}?";
	public static final String DIALOG_RESTART_SERVER_MEMORY_CHANGED = "Do you want to restart the {0} now or apply the changed memory settings on the next restart of the {1}?";
	public static final String DIALOG_DWARNING_MEMORY_SENSOR_RULES_UPDATE = "Changes to Memory Sensor Rules will only take effect after your application is restarted.";
	public static final String DIALOG_DWARNING_METHOD_SENSOR_RULES_UPDATE_JAVA = "Changes to Method Sensor Rules will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
	public static final String DIALOG_DWARNING_METHOD_SENSOR_RULES_UPDATE_DOTNET = "Changes to Method Sensor Rules will only take effect after your application is restarted.";
	public static final String DIALOG_ERROR_SESSION_NAME_EXISTS = "A Session with the name ''{0}'' already exists. The name of a Session needs to be unique.";
	public static final String DIALOG_ERROR_CHOOSE_EMPTY_DIRECTORY = "Please choose an empty directory.";
	/**
	 * This text has plain single quotes and no placeholders. If it were passed through
	 * MessageFormat, the quotes would be consumed and vanish from the output.
	 */
	public static final String DIALOG_ERROR_DASHBOARDS_NEEDS_TO_BE_SAVED = "'Dashboard Location' as data source requires the dashboard to be saved first.";
	public static final String DIALOG_ERROR_CANNOT_CREATE_TASK = "Creating Task of type ''{0}'' failed.";
	public static final String DIALOG_ERROR_CONNECT_REPOSITORY = "Connect Repository";
	public static final String DIALOG_ERROR_DEPLOY_LICENSE = "Failed to deploy license file on {0} ''{1}''.";
	public static final String DIALOG_ERROR_EXPORT_PROFILE = "Cannot export System Profile Configuration";
	/**
	 * The trailing ": " expects the file name to be concatenated directly after it.
	 */
	public static final String DIALOG_ERROR_FAILED_TO_LOAD_FILE = "Failed to load file: ";
	/**
	 * The $NON-NLS-1$ marker tells Eclipse string-externalization tooling to skip this literal. It
	 * must stay on the same line as the literal it belongs to.
	 */
	public static final String DIALOG_ERROR_IMAGE_CANNOT_BE_CONVERTED = "The selected image cannot be converted to store within the application profile."; //$NON-NLS-1$
	/**
	 * Ends with "is " so that a size value can be appended. The text itself carries no limit.
	 */
	public static final String DIALOG_ERROR_IMAGE_NOT_VALID = "The selected image is not a valid file or the image is too large.\nThe maximum image size is "; //$NON-NLS-1$
	public static final String DIALOG_ERROR_IMAGE_NOT_VALID_FORMAT = "The selected image has not a valid image format or the\nimage format is not supported."; //$NON-NLS-1$
	public static final String DIALOG_ERROR_IMPORT_SESSION_DATA = "Failed to import Session Data.";
	public static final String DIALOG_ERROR_IMPORT_SESSION_NOT_VALID = "Cannot import Session file {0}. File is not a valid Session.";
	public static final String DIALOG_ERROR_INTERNAL = "An internal system error occurred.";
	public static final String DIALOG_ERROR_INVALID_OUTPUTFILE = "The export file name is not valid. Please choose a existing file to overwrite\nor specify a correct file name.";
	public static final String DIALOG_ERROR_OVERWRITE_OUTPUTFILE = "Specified output file will overwrite existing file with the same name.";
    public static final String DIALOG_ERROR_JAVAC_NOT_FOUND = "The Java compiler could not be located.";
    public static final String DIALOG_ERROR_LOG_IN_FAILED_USER_NAME_PASSWORD_INCORRECT = "The log in failed because the specified user name or password is incorrect.\nPlease try again.";
	public static final String DIALOG_ERROR_LOG_IN_FAILED_WS_NOT_SUPPORTED = "The log in failed because the embedded server does not support remote clients.";
	public static final String DIALOG_ERROR_NO_AGENT_SETTINGS_CONFIGURATION = "There is no agent settings configuration available for agent";
	public static final String DIALOG_ERROR_NO_PAGE_CONTENT_SPECIFIED = "No page content specified";
	public static final String DIALOG_ERROR_NO_QUERY_SPECIFIED = "No query specified";
	public static final String DIALOG_ERROR_NO_TIMER_NAME_SPECIFIED = "No timer name specified";
	public static final String DIALOG_ERROR_NO_URI_SPECIFIED = "No URI specified";
	public static final String DIALOG_ERROR_PATH_EMPTY = "Path cannot be empty.";
	public static final String DIALOG_ERROR_READ_SESSION_FILE = "Cannot read Session file {0}.";
	public static final String DIALOG_ERROR_UNKNOWN_IMPORT_TYPE = "Cannot import {0}. Unknown type.";
	public static final String DIALOG_ERROR_REPORTMANAGER_NOT_INITIALIZED = "Reporting not available - ReportManager not initialized";
	public static final String DIALOG_ERROR_SAVING_PREFERENCES = "Cannot save settings";
	public static final String DIALOG_ERROR_SELECTEDITEM_NULL = "Selection is not valid. Please select a valid item.";
	public static final String DIALOG_ERROR_SELECTEDITEM_NULL_TITLE = "Invalid Selection";
	public static final String DIALOG_ERROR_STARTUP = "Startup Error";
	public static final String DIALOG_ERROR_SHUTDOWN = "Shutdown Error";
	/**
	 * {0} and {1} are independent arguments, so a caller may pass different texts for the name
	 * used in each sentence.
	 */
	public static final String DIALOG_ERROR_STARTUP_CHECK_LOG = "An error occurred during {0} startup. Please check log files to locate the problem. {1} will exit now.";
	public static final String DIALOG_ERROR_SHUTDOWN_CHECK_LOG = "An error occurred during {0} shutdown. Please check log files to locate the problem. {1} will exit now.";
	public static final String DIALOG_ERROR_TITLE_GENERATE_REPORT = "Generate Report";
	public static final String DIALOG_ERROR_VALID_SYSTEMPROFILE = "Please select a valid system profile.";
	public static final String DIALOG_ERROR_VALID_TYPE = "Please select a valid type.";
	/**
	 * Double quotes need no escaping in MessageFormat, unlike single quotes, so the file name
	 * appears as "name".
	 */
	public static final String DIALOG_ERROR_WRITE_FILE = "The File \"{0}\" could not be written.";
    public static final String DIALOG_ERROR_AGENT_PICKER_MESSAGE = "Please select any agent configuration";
	public static final String DIALOG_EXPORT_SESSION_PURE_PATHS_SESSION = "All {0} in session";
	public static final String DIALOG_EXPORT_SESSION_PURE_PATHS_VIEW = "All {0} in view";
	/**
	 * Ends with ": " so a count or item list can follow directly after it.
	 */
	public static final String DIALOG_EXPORT_SESSION_SELECTED_PURE_PATHS = "Active selected {0}: ";
	public static final String DIALOG_EXPORT_SESSION_REMOVE_CONFIDENTIAL_STRINGS = "Remove confidential strings from session";
	public static final String DIALOG_EXPORT_SESSION_REMOVE_CONFIDENTIAL_STRINGS_ALREADY_REMOVED = "Remove confidential strings from session (no confidential strings to remove)";
	public static final String DIALOG_EXPORT_SESSION_REMOVE_CONFIDENTIAL_STRINGS_NO_PERMISSION_TO_EXPORT = "Remove confidential strings from session (no permission to read confidential strings)";
	public static final String DIALOG_FAILED_TO_OPEN_SERVER_DASHBOARD_LINK = "Failed to open ''{0}''. No configuration found for the referenced dynaTrace Server ''{1}''.";
	public static final String DIALOG_FAILED_TO_OPEN_DASHBOARD_LINK_FROM_LOCATION = "Failed to open ''{0}''. The location ''{1}'' is not reachable.";
	public static final String DIALOG_FILTER_ADJUST_OPTIONS = "Adjust filter options";
	public static final String DIALOG_INFO_AGENT_PICKER_MESSAGE = "Pick one of the listed agent configurations";
	public static final String DIALOG_INFO_BYTECODE_CANNOT_BE_DECOMPILED = "Bytecode for class {0} cannot be decompiled";
	/**
	 * The destination is appended after the trailing space.
	 */
	public static final String DIALOG_INFO_CANNOT_EXPORT_SENSOR_PACK_TO = "Cannot export Sensor Pack to ";
	public static final String DIALOG_INFO_CONVERT_FILEPATH = "Cannot convert the source path";
	public static final String DIALOG_INFO_DECOMPILATION = "Decompilation";
	/**
	 * The trailing line break separates the message from the list of Schedules that follows.
	 */
	public static final String DIALOG_INFO_DELETE_SCHEDULE = "Could not delete one or more Schedules, because they are in use by a Task or Monitor:\n";
	public static final String DIALOG_INFO_EDIT_SCHEDULE_IN_USE = "This Schedule is used by a Task or Monitor. Changes to this Schedule will affect all Tasks and Monitors using this Schedule";
	public static final String DIALOG_INFO_FORMAT_FLOATPERCENTAGE = "The specified number is invalid. Please enter a valid number between 0 and 100.";
	public static final String DIALOG_INFO_FORMAT_THRESHOLD = "The specified number is invalid. Please enter a valid number between 0 and 32.767.";
	public static final String DIALOG_INFO_HOT_SENSOR_PLACEMENT_INFORMATION = "Hot Sensor Placement Information";
	public static final String DIALOG_INFO_IMAGE_DATA_CANNOT_BE_CONVERTED = "The stored image data cannot be converted to an image object.\nThe default agent type symbol will be used instead.";
	public static final String DIALOG_INFO_INSTRUMENTATION_WIZARD = "Sensor Placement Wizard";
    public static final String DIALOG_INFO_LICENSE_NOTFORACTIVATION = "License cannot be activated, please import license file";
    public static final String DIALOG_INFO_NO_METHODS_FOUND = "No callee methods found for your selection";
	public static final String DIALOG_INFO_NOINCIDENTRULECONFIG_FOR_INCIDENT = "No incident rule configuration available for incident";
	public static final String DIALOG_INFO_OPEN_EULA = "Problem while loading Eula";
	public static final String DIALOG_INFO_OPEN_EULA_READER = "Cannot open reader for Eula";
}
