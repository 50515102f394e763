package com.dynatrace.diagnostics.portlets.resources;

/**
 * User-facing message, label, and title constants, plus two helpers that pick
 * licence e-mail text by edition.
 */
public final class MessageConstants extends MessageConstantsClient {
	
	/**
	 * Every field here whose value is a literal or a concatenation of literals is a compile-time
	 * constant, so Java copies the text into each class that reads it. Changing a value only
	 * reaches those classes once they are recompiled.
	 */
	public static final String ADDS_ALL_INCIDENTS_FOR_THE_GIVEN_SYSTEMPROFILE_TO_THE_CHART = "Adds all Incidents for the given system profile to the chart";

	public static final String ALL_AGENT_GROUPS = "All agent groups";

	public static final String SELECT_SYSTEM = "Select System:";
	public static final String NO_THRESHOLD_IS_SET_ON_THE_SELECTED_MEASURE = "No threshold is set on the selected measure!";
	public static final String MIXED = "mixed";
	
	public static final String GROUP_MEASURE = "Group/Measure";
	public static final String AGENT_HOST = "Agent/Host";
	public static final String AGENTGROUP_MONITOR = "Agentgroup/Monitor";
	public static final String MEASURE_INCIDENT = "Measure";
	public static final String GROUP = "Group";

	public static final String NO_NAME_FOR_THE_MONITOR_FOUND = "No name for the monitor found";
	public static final String SERIES_CONFIGURATOR = "Series Configurator";

	/**
	 * A single dash stands in for a bundle state that cannot be determined, so the column still
	 * shows something rather than staying blank.
	 */
	public static final String BUNDLE_STATE_UNKNOWN = "-";
	public static final String BUNDLE_STATE_UNRESOLVED = "Unresolved";
	public static final String BUNDLE_STATE_RESOLVED = "Resolved";
	public static final String STRING_BUNDLE_INSTALL_STATE = "Install State";
	public static final String STRING_RESOLVED_BUNDLE_DEPENDENCY = "Resolved dependency";
	public static final String STRING_UNRESOLVED_BUNDLE_DEPENDENCY = "Unresolved dependency";

	public static final String DIALOG_ADD_TASK_MONITOR_TITLE = "System Profile and Type";
	public static final String DIALOG_ADD_TASK_MONITOR_MESSAGE = "Please select a System Profile and a Type.";

	public static final String HINT_ADD_TASK_MONITOR = "The new scheduled Task / Monitor will be added to the selected System Profile.";

	public static final String MESSAGE_SHUTDOWN_OF_EMBEDDED_SERVER_IS_NOT_POSSIBLE = "Shutdown of Embedded Server is not possible.";
	
	public static final String STRING_AND = "and";

	/**
	 * {0} is filled with the bundle names, already joined into one string, for example "a and b"
	 * using STRING_AND. The message contains no apostrophes, so placeholder formatting leaves the
	 * rest of the text as it is.
	 */
	public static final String TASK_MONITOR_MISSING_TYPE_INFO_WITH_BUNDLE_NAMES = "Task/Monitor can not be edited due to missing type information. " +
																"Please reinstall bundles {0} to allow editing again, or delete task/monitor if it is no longer required.";

	public static final String STRING_EDIT_NAME = "Edit Name";
	/**
	 * {0} receives the list of forbidden characters. Keep the wording in line with the Dashboard
	 * name rule further down if the two checks share a character set.
	 */
	public static final String HINT_EDIT_CONFIGURATION_NAME = "The name of a Configuration has to be unique within the System Profile and must not contain one of the following characters: {0}";
	public static final String HINT_PLUGIN_LICENSE = "This license is only effective for the currently selected plugin.";

	public static final String TASK_MONITOR_MISSING_TYPE_INFO_WITHOUT_BUNDLE_NAMES = "Task/Monitor can not be edited due to missing type information. " +
																	"Please check if all required bundles are available, " +
																	"or delete task/monitor if it is no longer required.";

	public static final String TEXT_MEASUREPICKER_DEFAULT_HINT_TEXT = "Select measures for the dashlet.";
	public static final String TEXT_INCIDENTEPICKER_DEFAULT_HINT_TEXT = "Select incidents for the dashlet.";
	public static final String TEXT_NO_ATTACHED_RULECONFIGDESCRIPTION_FOUND = "No attached description for this incidentrule can be found.";

	public static final String ADD_THE_SELECTED_INCIDENTS_TO_DASHLET = "Add the selected incidents to the dashlet.";
	public static final String FEATURE_NOT_AVAILABLE_MISSING_LICENSE = "This feature is not available because of a missing license.";
	public static final String FEATURE_NOT_AVAILABLE_EXPIRED_LICENSE = "This feature is not available because of an expired license.";
	public static final String LINK_OPEN_DASHBOARD_SETTINGS = "Open Dashboard settings...";

	public static final String HEADER_CONFIGURATIONINHERITANCE_ENABLE_DASHLET = "Enable dashlet specific Settings";
	public static final String HEADER_OVERRIDE_SETTINGS = "Override Settings";
	public static final String CHECKBOX_PRINT_IMAGES = "Print Images";
	public static final String CHECKBOX_PRINT_LEGENDS = "Print Legends";
	public static final String LABEL_MAX_NUMBER_OF_LINES_PER_TABLE = "Max. number of lines per table:";
	public static final String LABEL_MAX_NUMBER_OF_LINES_PER_TREE = "Max. number of levels per tree:";

	public static final String MESSAGE_SET_VALID_INPUT_MAX_LINES_PER_TABLE = "Please set a valid input for max. lines per table.";
	public static final String MESSAGE_SET_VALID_INPUT_MAX_LINES_PER_TREE = "Please set a valid input for max. levels per tree.";
	public static final String MESSAGE_REFLECTOR_EXECUTABLE_WAS_NOT_FOUND = "Reflector executable was not found. Please download the .NET Reflector from \"http://www.red-gate.com/products/reflector/index.htm\" and configure the path in the client preferences.";
	public static final String MESSAGE_LOOKING_UP_METHOD_IN_REFLECTOR = "Looking up method in Reflector";
	public static final String NAME_JOB_REFLECTOR = "Reflector";
	
	public static final String TITLE_ADD_SENSORGROUP = "Add Sensor Group";
	public static final String TITLE_EDIT_SENSORGROUP = "Edit Sensor Group";
	public static final String HINT_EDIT_SENSORGROUP_PROPERTIES = "Edit Sensor Group Properties";
	public static final String HEADER_EDIT_SENSORGROUP_PROPERTIES = "Sensor Group Properties";

	public static final String TITLE_MANAGE_SENSORGROUPS = "Manage Sensor Groups";
	public static final String HINT_MANAGE_SENSORGROUPS = "Manage Sensor Groups.";
	
	/**
	 * Wrapped around a reuse index to set duplicate names apart: "Name" + " (" + 2 + ")" gives
	 * "Name (2)". The leading space belongs to the left part, so callers must not add their own.
	 */
	public static final String STRING_REUSE_INDEX_LEFT = " (";
	public static final String STRING_REUSE_INDEX_RIGHT = ")";
	
	public static final String STRING_CLIENT_MODE = "Client Mode";

	public static final String STRING_CLIENT_MODE_VIEWER = "Viewer Mode";

	public static final String STRING_CLIENT_MODE_MONITORING = "Monitoring Mode";
	public static final String STRING_CLIENT_MODE_SIMPLE = "Simple Mode";
	public static final String STRING_CLIENT_MODE_FULL = "Full Mode";
	

	public static final String STRING_CLIENT_USER_INTERFACE = "Client User Interface";
	
	
	/**
	 * A method rather than a constant because the recipient depends on the edition flag. Both
	 * results keep the same {0} {1} subject, so callers format them the same way whichever branch
	 * is taken.
	 */
	public static String getDIALOG_LICENSE_EMAIL_ACTIVATION_URL(boolean isEditionCoradiant) {
		if (isEditionCoradiant) {
			// The two mailto texts differ only in the address; an edit to the subject has to be
			// made in both branches. Spaces in the subject are left as they are, not
			// percent-encoded.
			return "mailto:license-office@partner-edition.example?subject={0} {1} license activation";
		} else {
			return "mailto:license-office@vendor.example?subject={0} {1} license activation";
		}

	}

	/**
	 * Returns the same paragraph for both editions except for the address it names. The \n breaks
	 * set the layout, and the trailing \n ends the last bullet line.
	 */
	public static String getDIALOG_LICENSE_EMAIL_DESCRIPTION(boolean isEditionCoradiant) {
		if (isEditionCoradiant) {
			// Keep this text and the one in the else branch word for word the same apart from the
			// address.
			return "For license activation / deactivation the Online License Services can be used or the necessary information\nhas to be sent to license-office@partner-edition.example.\nThis can be done by \n- using the Online License Services for license activation / deactivation, by \n- launching your default email-client or by \n- copying the information to clipboard for further processing.\n";
		} else {
			return "For license activation / deactivation the Online License Services can be used or the necessary information\nhas to be sent to license-office@vendor.example.\nThis can be done by \n- using the Online License Services for license activation / deactivation, by \n- launching your default email-client or by \n- copying the information to clipboard for further processing.\n";
		}

	}
	
	public static final String INTEGRATION_DEFAULT_DASHBOARD_NAME = "Integration";

	/**
	 * Short interval labels with compact unit suffixes (sec, min, h, d). The fields are not in
	 * time order, so list order here carries no meaning.
	 */
	public static final String STRING_10_SECONDS = "10sec";
	public static final String STRING_15_MINUTES = "15min";
	public static final String STRING_1_HOUR = "1h";
	public static final String STRING_24_HOURS = "24h";
	public static final String STRING_30_DAYS = "30d";
	public static final String STRING_365_DAYS = "365d";
	public static final String STRING_5_MINUTES = "5min";
	public static final String STRING_6_HOURS = "6h";
	public static final String STRING_72_HOURS = "72h";
	public static final String STRING_7_DAYS = "7d";
	
	public static final String TAB_DASHBOARD_PART_PROPERTIES_REPORTING_GENERAL = "General";
	public static final String GROUP_AUTO_REFRESH_CONFIGURATION = "Refresh";
	public static final String GROUP_REPORTING_EXPORT = "Output";
	public static final String BUTTON_APPEND_FILTER = "Append filter";
	public static final String MESSAGE_COCKPIT_TYPE_NOT_AVAILABLE = "Cockpit Dashlet type not available.";
	public static final String ACTION_RESET = "Reset...";
	public static final String STRING_PRINT_IMAGES = "Print Images";
	public static final String STRING_PRINT_LEGENDS = "Print Legends";
	public static final String WARNING_ENTER_VALID_NUMBER_OF_LINES_PER_TABLE = "Please enter a valid number of max. lines per table.";
	public static final String WARNING_ENTER_VALID_NUMBER_OF_LINES_PER_TREE = "Please enter a valid number of max. levels per tree.";
	public static final String WARNING_NO_NAME_PATTERN = "No name pattern specified.";
	public static final String BUTTON_ADD = "Add...";
	public static final String BUTTON_ENABLE_RATING_BASED_FILTERING = "Enable rating-based filtering";
	public static final String HINT_DASHLET_FILTER_INHERITS_DASHBOARD_SETTINGS = "This Dashlet filter inherits the filter options from the Dashboard. Activate 'Enable Dashlet specific filter' to overwrite or click 'Edit Dashboard filter...' to edit the Dashboard filter.";
	
	public static final String LABEL_TOP = "Top:";
	public static final String LABEL_CRITERION = "Criterion:";
	public static final String LABEL_TYPE = "Type:";
	public static final String LABEL_KEY = "Key:";
	public static final String LABEL_UNIT = "Unit:";
	public static final String LABEL_DEFAULT = "Default:";
	public static final String STRING_HIGHEST = "Highest";
	public static final String STRING_LOWEST_VALUES = "Lowest values";
	public static final String STRING_TOP_X = "Top X";
	public static final String STRING_DASHLET = "Dashlet";
	public static final String STRING_FOLDER = "Folder";
	public static final String STRING_MOVE = "Move";
	public static final String STRING_OLDER = "Older";
	public static final String STRING_RESTORE = "Restore";
	public static final String STRING_SAVE_DASHBOARD_AS = "Save Dashboard As";

	public static final String DASHBOARD_VALIDATOR_NAME_CANNOT_BE_EMPTY = "Please specify a valid name for your Dashboard.";
	/**
	 * The doubled apostrophes are escaping for a single quote in placeholder formatting. With "/"
	 * as the argument the shown text becomes ... characters '/' . A single apostrophe here would
	 * instead start a quoted section and stop {0} being replaced.
	 */
	public static final String DASHBOARD_VALIDATOR_ILLEGAL_CHARACTER_SEQUENCE = "A Dashboard name cannot contain one of the following characters ''{0}''";
	
	/**
	 * The & comes before the mnemonic letter and is not shown as a character. The letters R, O, C,
	 * A, S and P are all different, so each menu entry has its own key.
	 */
	public static final String DASHBOARD_CONTEXT_MENU_RESET = "&Reset...";
	public static final String DASHBOARD_CONTEXT_MENU_CLOSE_OTHERS = "Close &Others";
	public static final String DASHBOARD_CONTEXT_MENU_CLOSE = "&Close";
	public static final String DASHBOARD_CONTEXT_MENU_SAVE_AS = "Save &As...";
	public static final String DASHBOARD_CONTEXT_MENU_SAVE = "&Save";
	public static final String DASHBOARD_CONTEXT_MENU_PROPERTIES = "&Properties...";
	
	public static final String IMPORT_SESSION_DIALOG_LABEL_HINT = "Select a destination and a session to import.";
	public static final String IMPORT_SESSION_DIALOG_LABEL_MESSAGE = "Import a session to the specified destination";
	public static final String IMPORT_SESSION_DIALOG_TITLE = "Import Session";
	public static final String IMPORT_SESSION_DIALOG_SESSSION_GROUP_LABEL = "Import";
	public static final String IMPORT_SESSION_DIALOG_SESSSION_IMPORT_LABEL = "Import from file";
	/**
	 * {0} is the import moment, already rendered as text by the caller.
	 */
	public static final String IMPORT_SESSION_DIALOG_ADD_LABEL_IMPORTED_AT = "Imported at {0}";
	public static final String IMPORT_SESSION_PROGRESS_DIALOG_SESSION_EXTRACTING = "Extracting Sessions: ";
	public static final String IMPORT_SESSION_PROGRESS_DIALOG_SESSION_COPYING = "Copying Sessions: ";
	public static final String EXPORT_SESSION_PROGRESS_DIALOG_SESSION_COPYING = "Copying Sessions: ";
	public static final String EXPORT_SESSION_PROGRESS_DIALOG_SESSION_EXPORTING = "Exporting Sessions: ";

	public static final String INFO_RECOMMEND_SIMPLE_MODE = "We recommend switching to Simple Mode in the Client Preferences. This will hide all features in the user interface which are not supported by this Edition.";
	public static final String CONFIRM_SWITCH_TO_SIMPLE_MODE = "Do you want to switch to Simple Mode now?";
	/**
	 * {0} is filled in by the caller; the sentence expects it to follow "Server" directly,
	 * separated by a single space.
	 */
	public static final String INFO_CONNECTED_TO_SERVER_X = "You are now connected to a dynaTrace Server {0}.";

	public static final String ARTIFACT_SET_DELETION_LOCK = "Lock";
	public static final String ARTIFACT_REMOVE_DELETION_LOCK = "Unlock";
	public static final String ARTIFACT_TOGGLE_DELETION_LOCK = "Toggle Deletion Lock";
	
	public static final String ARTIFACT_COLUMN_TYPE = "Type";
	public static final String ARTIFACT_COLUMN_NAME = "Name";
	public static final String ARTIFACT_COLUMN_DESCRIPTION = "Description";
	public static final String ARTIFACT_COLUMN_SIZE = "Size";
	public static final String ARTIFACT_COLUMN_DELETION_LOCK = "Lock";
	public static final String ARTIFACT_COLUMN_DELETION_LOCK_HINT = "Deletion Lock";
	public static final String ARTIFACT_COLUMN_STATE = "State";
	public static final String ARTIFACT_COLUMN_VERSION = "Version";
	public static final String ARTIFACT_COLUMN_BEGIN_DATE = "Capturing Start";
	public static final String ARTIFACT_COLUMN_DURATION = "Duration";
	public static final String ARTIFACT_COLUMN_DIRECTORY = "Directory";
	public static final String ARTIFACT_COLUMN_SYSTEM_PROFILE = "System Profile";
	public static final String ARTIFACT_COLUMN_RECORDING_TYPE = "Recording Type";
	public static final String ARTIFACT_COLUMN_LABELS = "Labels";
	
	/**
	 * The trailing space is needed because the *_HINT values below are built as this prefix plus a
	 * label, for example "Group by " + "Type" gives "Group by Type".
	 */
	public static final String GROUP_ARTIFACTS_BY_HINT = "Group by ";
	
	public static final String GROUP_ARTIFACTS_BY_TYPE_LABEL = "Type";
	/**
	 * Derived from the label, so renaming the label changes the hint as well. Both are still
	 * compile-time constants.
	 */
	public static final String GROUP_ARTIFACTS_BY_TYPE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_TYPE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_SYSTEM_PROFILE_LABEL = "System Profile";
	public static final String GROUP_ARTIFACTS_BY_SYSTEM_PROFILE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_SYSTEM_PROFILE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_STATE_LABEL = "State";
	public static final String GROUP_ARTIFACTS_BY_STATE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_STATE_LABEL;
	
	/**
	 * The date grouping label repeats the column title "Capturing Start", so the group header and
	 * the column read alike.
	 */
	public static final String GROUP_ARTIFACTS_BY_DATE_LABEL = "Capturing Start";
	public static final String GROUP_ARTIFACTS_BY_DATE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_DATE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_LABEL_LABEL = "Label";
	public static final String GROUP_ARTIFACTS_BY_LABEL_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_LABEL_LABEL;
	/**
	 * Upper case sets the bucket for artifacts without labels apart from any real label name.
	 */
	public static final String GROUP_ARTIFACTS_NO_LABEL_LABEL = "NO LABELS ASSIGNED";
	
	public static final String ARTIFACT_TYPE_PUREPATH_SESSION = "PurePath Session";
	public static final String ARTIFACT_TYPE_EXTENDED_MEMORY_DUMP = "Total Memory (Extended)";
	public static final String ARTIFACT_TYPE_SIMPLE_MEMORY_DUMP = "Total Memory (Simple)";
	public static final String ARTIFACT_TYPE_SELECTIVE_MEMORY_DUMP = "Selective Memory Dump";
	public static final String ARTIFACT_TYPE_THREAD_DUMP = "Thread Dump";
	public static final String ARTIFACT_TYPE_SAMPLING = "Sampling";
	public static final String ARTIFACT_TYPE_UNKNOWN = "Unknown Type";

	public static final String ARTIFACT_TYPE_PUREPATH_SESSIONS = "PurePath Sessions";
	public static final String ARTIFACT_TYPE_TOTAL_MEMORY_DUMPS = "Total Memory Dumps";
	public static final String ARTIFACT_TYPE_SELECTIVE_MEMORY_DUMPS = "Selective Memory Dumps";
	public static final String ARTIFACT_TYPE_THREAD_DUMPS = "Thread Dumps";
	public static final String ARTIFACT_TYPE_SAMPLINGS = "Samplings";
	
	public static final String ARTIFACT_GROUP_TYPE_PUREPATH = "PurePath Sessions";
	public static final String ARTIFACT_GROUP_TYPE_MEMORY_DUMP = "Memory Dumps";
	public static final String ARTIFACT_GROUP_TYPE_THREAD_DUMP = "Thread Dumps";
	public static final String ARTIFACT_GROUP_TYPE_SAMPLING = "Samplings";
	public static final String ARTIFACT_GROUP_TYPE_UNKNOWN = "Unknown Types";

	/**
	 * Calling toLowerCase() makes this a value computed when the class is loaded, not a
	 * compile-time constant. Other classes read it from here instead of holding a copy, and it
	 * cannot be used as a switch case label. The result, "finished", matches the lower-case
	 * spelling of the other states.
	 */
	public static final String ARTIFACT_STATE_FINISHED = "Finished".toLowerCase();
	/**
	 * Artifact states are all lower case; a new state should follow the same spelling so it sits
	 * alongside the others.
	 */
	public static final String ARTIFACT_STATE_INCOMPLETE = "incomplete";
	public static final String ARTIFACT_STATE_IN_PROGRESS = "in progress";
	public static final String ARTIFACT_STATE_CORRUPT = "corrupt";
	public static final String ARTIFACT_STATE_UNKNOWN = "unknown state";

	public static final String ADD_LABEL_GROUP = "Add Label";
	public static final String ADD_LABEL_KEEP_EXISTING_LABELS = "Copy labels";
	
	public static final String COLUMN_SERVER_PERFORMANCE_BYTES_SENT_INTERVAL = "Bytes Sent";
	public static final String COLUMN_SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL = "Bytes Received";
	public static final String COLUMN_SERVER_PERFORMANCE_MPS = "MPS";
	public static final String COLUMN_SERVER_PERFORMANCE_TPS = "TPS";
	public static final String COLUMN_SERVER_PERFORMANCE_PUREPATH_LENGTH = "Avg. PurePath Length";
	public static final String COLUMN_SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL = "Completed PurePaths";
	public static final String COLUMN_SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL = "Skipped Events";
	public static final String COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE = "Send Buffer Queue Used";
	public static final String COLUMN_SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE = "Send Buffer Queue Committed";
	public static final String COLUMN_SERVER_PERFORMANCE_INSTRUMENTATION_OVERHEAD = "Estimated CPU-Overhead";
	public static final String COLUMN_SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT = "Bytes Read from Agent";
	public static final String COLUMN_SERVER_PERFORMANCE_PUREPATH_LIFETIME = "PurePath Buffer Duration";
	public static final String COLUMN_SERVER_PERFORMANCE_CONCURRENT_PUREPATHS = "Concurrent PurePaths";

	public static final String STRING_PHYSICAL_HIERARCHY = "Physical Hierarchy";
	public static final String STRING_COLLECTOR_DETAILS = "Collector Details";
	public static final String STRING_SERVER_DETAILS = "Server Details";
	public static final String STRING_MAXIMAL_HEAP_MEMORY = "Maximal Heap Memory";
	public static final String STRING_MAXIMAL_PERM_MEMORY = "Maximal Perm Memory";
	public static final String STRING_AVAILABLE_PHYSICAL_MEMORY = "Available Physical Memory";
	public static final String STRING_USING_RECOMMENDED_MEMORY_SETTINGS = "Using recommended Memory Settings";

	public static final String STRING_INCIDENT_SENSITIVITY_PER_VIOLATION = "Per Violation";
	public static final String STRING_INCIDENT_SENSITIVITY_SUSTAINED = "Sustained";
	
	
	public static final String COLOR_BLACK = "Black";
	public static final String COLOR_WHITE = "White";
	public static final String COLOR_GRAY = "Gray";
	public static final String COLOR_RED = "Red";
	public static final String COLOR_BRIGHT_RED = "Bright Red";
	public static final String COLOR_DARK_RED = "Dark Red";
	public static final String COLOR_YELLOW = "Yellow";
	public static final String COLOR_ORANGE = "Orange";
	public static final String COLOR_BROWN = "Brown";
	public static final String COLOR_GREEN = "Green";
	public static final String COLOR_BRIGHT_GREEN = "Bright Green";
	public static final String COLOR_DARK_GREEN = "Dark Green";
	public static final String COLOR_BLUE = "Blue";
	public static final String COLOR_DARK_BLUE = "Dark Blue";
	public static final String COLOR_MAGENTA = "Magenta";
	public static final String COLOR_DARK_MAGENTA = "Dark Magenta";
	
	public static final String CHART_TEMPLATE_CUSTOM = "Custom";
	public static final String CHART_TEMPLATE_JVM_MEMORY = "JVM Memory Usage";
	public static final String CHART_TEMPLATE_CLR_MEMORY = "CLR Memory Usage";
	public static final String CHART_TEMPLATE_CPU_USAGE = "CPU Usage";
	public static final String CHART_TEMPLATE_CLASSES = "Classes";
	public static final String CHART_TEMPLATE_PP_TIME = "PurePath Time";
	public static final String CHART_TEMPLATE_THREADS = "Threads";
	public static final String CHART_TEMPLATE_WEB_REQUEST_TIME = "Web Request Time";
	public static final String CHART_TEMPLATE_WEB_REQUEST_COUNT = "Web Request Count";
	public static final String CHART_TEMPLATE_DB_TIME = "Database Time";
	public static final String CHART_TEMPLATE_DB_COUNT = "Database Count";
	
	/**
	 * Only static members live here. The private constructor stops instances and final stops
	 * further subclasses.
	 */
	private MessageConstants () {
	}	
	
}
