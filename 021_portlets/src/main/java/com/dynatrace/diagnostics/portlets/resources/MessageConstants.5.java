package com.dynatrace.diagnostics.portlets.resources;

/**
 * All values are compile-time constant strings, so javac copies them into every class that reads
 * them. After changing a value, recompile the callers or they keep showing the old text. The "nls"
 * suppression silences Eclipse's warning about string literals that aren't externalized, which
 * every field here would otherwise raise.
 */
@SuppressWarnings("nls")
public final class MessageConstants extends MessageConstantsClient {
	
	/**
	 * Constants whose names end in _WS keep a trailing space so a value can be appended directly.
	 * Trimming the space would run the label into the value, e.g. "Issue Date: " + x.
	 */
	public static final String STRING_ISSUE_DATE_WS = "Issue Date: ";
	public static final String STRING_MSUS = "Max. Millions of Service Units";
	public static final String STRING_CPUS = "Max. CPUs";
	public static final String STRING_MAX_SESSION_DURATION = "Max. Session Duration";
	public static final String STRING_MAX_SESSION_SIZE = "Max. Session Size";
	public static final String STRING_VIRTUAL_USERS = "Max. Virtual Users";
	public static final String STRING_LAST_CHECKOUT = "Last Checkout";
	public static final String STRING_LAST_CHECKOUT_EXPIRES = "Expires";

	public static final String STRING_JVM = "JVM";
	public static final String STRING_JVMTI = "JVMTI";
	public static final String STRING_JVMTI_EVENTS = "JVMTI Events";
	public static final String STRING_JVMPI = "JVMPI";
	public static final String STRING_DOTNET = ".Net";

	public static final String STRING_KEY = "Key";
	/**
	 * Lowercase and ending in a space, so this text sits mid-sentence after other text and before
	 * the key itself.
	 */
	public static final String STRING_KEY_FOR_ACTIVATION_WS = "key for activation: ";

	public static final String STRING_LANDSCAPE = "Landscape";
	public static final String STRING_LAUNCH_EMAIL_CLIENT = "Launch EMail Client";
	public static final String STRING_LAUNCH_ONLINE_ACTIVATION = "Online License Services";
	public static final String STRING_LC_ALL = "all";
	public static final String STRING_LC_INSTANCES = "instances";
	public static final String STRING_LDAP = "LDAP";
	public static final String STRING_LICENSE_KEY_FILE_FORMAT = "License Key File Format";
	public static final String STRING_LICENSE_NO = "License Number";
	public static final String STRING_LICENSE_NO_WS = "License No.: ";
	public static final String STRING_LICENSED_TO = "Licensed to";
	public static final String STRING_LICENSED_TO_WS = "Licensed To: ";
	public static final String STRING_LOADING = "Loading";
	public static final String STRING_LOADING_PARAMETERS = "Loading parameters";
	public static final String STRING_LOADING_FAILED = "Loading failed";
	public static final String STRING_LOCATION = "Location";
	/**
	 * Unlike the _WS labels, this one ends at the colon with no space, so whoever appends the path
	 * supplies any separator.
	 */
	public static final String STRING_LOG_FILE = "Log File:";
	public static final String STRING_LOCATED_AT = "located at";
	public static final String STRING_DASHBOARDS_COULD_NOT_BE_OPENED = "Dashboard(s) could not be opened";
	public static final String STRING_LOG_IN = "Log In";
	public static final String STRING_LOGGING_IN_TO = "Logging in to ";
	public static final String STRING_LOOKUP = "Lookup";


	public static final String STRING_INCIDENT_DELAY = "Delay after Incident End (s):";

	public static final String STRING_MANAGEMENT = "Management";
	public static final String STRING_MANAGEMENT_ROLE = "Management Role";
	public static final String STRING_MATCH = "Match";
	public static final String STRING_MAX_AGENTS = "Maximal Number of Agents";
	public static final String STRING_MAX_WIN_STANDARD_EDITIONS = "Maximal Number of Windows Standard Editions";
	public static final String STRING_MAX_WIN_ENTERPRISE_EDITIONS = "Maximal Number of Windows Enterprise Editions";
	public static final String STRING_MAX_WIN_DATACENTER_EDITIONS = "Maximal Number of Windows Datacenter Editions";
	public static final String STRING_MAX_WIN_OTHER_EDITIONS = "Maximal Number of other Windows Editions";
	public static final String STRING_MAX_HEAP_MEMORY = "max. Heap Memory";
	public static final String STRING_MD5 = "MD5";

	public static final String STRING_MEASURE_GPOUP = "Group/Measure:";
	public static final String STRING_MEASURE_NAME = "Measure Name";
	public static final String STRING_MEASURE_SUBSCRIPTION = "Measure Subscription";
	public static final String STRING_MEMORY_POOL = "Memory pool:";
	public static final String STRING_MEMORY_POOL_VALUE = "Memory pool value";
	public static final String STRING_MEMORY_SENSOR_RULES = "Memory Sensor Rules";
	public static final String STRING_MEMORY_SETTINGS = "Memory Settings";
	public static final String STRING_MENU = "Menu";

	public static final String STRING_MINIMIZE = "Minimize";
	public static final String STRING_MAXIMIZE = "Maximize";
	public static final String STRING_NAMED_USERS = "Named Users";
	public static final String STRING_AUTO_HIDE = "Auto Hide";
	public static final String STRING_AUTO_OPEN = "Auto Open";
	public static final String STRING_TSC_SETTINGS = "Time Series Center Settings";
	public static final String STRING_MAIL = "Mail";

	/**
	 * This is a java.text.MessageFormat pattern with two arguments. With arguments "Server" and
	 * "64 bit" it gives "Server Memory Settings (64 bit)". A literal apostrophe added to any
	 * pattern here must be doubled, or MessageFormat treats it as a quote and drops text.
	 */
	public static final String STRING_MEMORY_SETTINGS_SERVER = "{0} Memory Settings ({1})";
	public static final String STRING_METHOD_SENSOR_RULES = "Method Sensor Rules";
	public static final String STRING_METHODS_WITH_ANY_ARGUMENTS = "Methods with any Arguments";
	public static final String STRING_METHODS_ON_PURE_PATH = "Methods on PurePath";
	/**
	 * The leading and trailing spaces let this tag be concatenated between other text without
	 * extra padding. The same holds for the NodeInfo and PathInfo tags.
	 */
	public static final String STRING_METRIC_GROUP = " (MetricGroup) ";
	public static final String STRING_MINUTES = "minutes";
	public static final String STRING_MODE = "Mode";
	public static final String STRING_MONITORED_VALUE = "Monitored value:";
	public static final String STRING_MONITORING = "Monitoring";
	public static final String STRING_MONITOR_TYPE = "Monitor Type";
	public static final String STRING_MONTS = "monts";

	public static final String STRING_NET_MEMORY = ".NET Memory";
	public static final String STRING_NEVER = "never";
	public static final String STRING_NEW_AGENT = "New Agent";
	public static final String STRING_NEW_CONFIGURATION = "New Configuration";
	public static final String STRING_NEW_DASHBOARD = "New Dashboard";
	public static final String STRING_NEW_PASSWORD = "New Password:";
	public static final String STRING_NEXT = "Next";
	/**
	 * This value and the next differ only in case. Pick the one that matches the sentence position
	 * rather than merging them.
	 */
	public static final String STRING_NO = "no";
	public static final String STRING_NO_UPPER = "No";
	public static final String STRING_NO_AGENT_GROUP_AVAILABLE = "No agent group available";
	public static final String STRING_NO_DESCRIPTION_AVAILABLE = "No Description available";
	public static final String STRING_NO_FILTER_SPECIFIED = "No filter specified.";
	public static final String STRING_NO_SESSION_REFERENCE_EXISTS = "No session exists for the selected server.";
	public static final String STRING_NO_SESSION_REFERENCE_SELECTED = "No session selected.";
	public static final String STRING_NO_SOURCE_REFERENCE_SELECTED = "No server selected.";
	public static final String STRING_NO_COMPARE_SESSION_REFERENCE_EXISTS = "No compare session exists for the selected server.";
	public static final String STRING_NO_COMPARE_SESSION_REFERENCE_SELECTED = "No compare session selected.";
	public static final String STRING_NO_COMPARE_SOURCE_REFERENCE_SELECTED = "No compare server selected.";

	public static final String STRING_NO_TAGGING = "No tagging";
	public static final String STRING_NO_LIMIT = "No limit";
	public static final String STRING_NO_INSTANCE_AVAILABLE = "No instance available";
	/**
	 * {0} is filled in at format time; the text carries no fixed name for it.
	 */
	public static final String STRING_NO_INI_FILE_AVAILABLE = "Memory Settings cannot be changed since the {0} was started via command line.";
	public static final String STRING_NODES = "nodes";

	public static final String STRING_NODE_INFO = " (NodeInfo) ";
	public static final String STRING_NOW = "Now";
	public static final String STRING_OCCURRENCES = "occurrences";
	public static final String STRING_OFF = "off";
	public static final String STRING_ON_DATE_IN_PAST = "On date can not be in the past.";
	public static final String STRING_ONLY_THIS = "Only This";
	public static final String STRING_OPEN_HIERARCHY = "Open Hierarchy";
	public static final String STRING_OPEN_IN = "Open in ";
	public static final String STRING_OPEN_DASHBOARDS_FROM_SPECIFIC_LOCATIONS = "Open Dashboards from specific locations";
	public static final String STRING_OPTIONAL = "(optional)";
	public static final String STRING_ORDER = "Order";
	public static final String STRING_ORDERED_BY = "Ordered by";
	public static final String STRING_ORIENTATION = "Orientation:";
	public static final String STRING_OTHER = "Other";
	public static final String STRING_OUT = "out";
	public static final String STRING_OUTPUT = "Output";
	/**
	 * The trailing newline means whatever is appended starts on its own line. Removing it joins
	 * the first result line onto this heading.
	 */
	public static final String STRING_OVERALL_RESULT = "Overall Result:\n";
	/**
	 * The leading space is part of the value, so this text can follow a checkbox or other text
	 * without added padding. The same goes for the pattern-package text below.
	 */
	public static final String STRING_OVERRIDE_LOCAL_LOG_SETTINGS_OF_AGENT = " Override local log settings of agent";

	public static final String STRING_PACKAGES = "Packages";
	public static final String STRING_PARAMETER = "Parameter";
	public static final String STRING_PASSWORD = "Password";
	public static final String STRING_PATH_INFO = " (PathInfo) ";
	public static final String STRING_PATTERN_DECLARES_A_PACKAGE = " Pattern declares a package";
	public static final String STRING_PERFORM_WS = "perform ";
	public static final String STRING_PERMISSION_DENIED = "Permission Denied";
	public static final String STRING_PERMISSION = "Permission";
	public static final String STRING_PERMISSIONS = "Permissions";
	public static final String STRING_PERMISSIONS_ALLOWED = "Allowed Permissions";
	public static final String STRING_PERMISSIONS_DENIED = "Denied Permissions";
	public static final String STRING_PICK_AGENT = "Pick Agent";
	public static final String STRING_PLACE = "Place";
	public static final String STRING_PLACEMENT_OPTIONS = "Placement Options";
	public static final String STRING_PLEASE_CHOOSE_A_METRIC_TO_SUBSCRIBE = "Please choose a metric to subscribe.";
	/**
	 * {0} stands for the kind of item to configure, so a single string serves several item types.
	 */
	public static final String STRING_PLEASE_CHOOSE_A_SERVER_TO_CONFIGURE = "Please choose a {0} to configure.";
	public static final String STRING_PLEASE_ENTER_A_VALID_DATE = "Please enter a valid date.";
	public static final String STRING_PLEASE_ENTER_A_VALID_NUMBER = "Please enter a valid number.";
	public static final String STRING_PLEASE_REGISTER = "Please register ";
	public static final String STRING_PLUG_INS = "Plugins";
	public static final String STRING_PLUGIN = "Plugin";
	public static final String STRING_PLUGIN_DEVELOPMENT_FOLDER = "Select plugin development base folder";
	public static final String STRING_PLUGIN_DEVELOPMENT = "Plugin development";
	public static final String STRING_PLUGIN_BASE_PATH = "Base path";
	public static final String STRING_PLUGIN_PATH = "Path";
	public static final String STRING_PORT = "Port";
	public static final String STRING_PORTRAIT = "Portrait";
	public static final String STRING_PRIORITY_DOWN = "Lower Priority";
	public static final String STRING_PRIORITY_UP = "Higher Priority";
	public static final String STRING_PRODUCT_WS = "Product: ";
	public static final String STRING_PROVIDER = "Provider";
	public static final String STRING_PUREPATH_NODES_DISPLAY_LIMIT_TEXT = "PurePath Nodes display limit";
	public static final String STRING_PURE_PATHS_AND_MEASUREMENTS = "PurePaths and Measurements";

	public static final String STRING_SECONDS = "seconds";
	public static final String STRING_PASTE_HTTP_RESPONSE_HEADER_HERE = "Paste HTTP response header here";
	public static final String STRING_SEARCH_FOR_PURE_PATH = "Search for a PurePath";
	public static final String STRING_FIND_A_SINGLE_PURE_PATH_BY_HTTP_RESPONSE_HEADER = "to find a single PurePath by HTTP response header";

	public static final String STRING_RECONNECT = "Reconnect";
	public static final String STRING_RECURRENCE = "Recurrence";
	public static final String STRING_REFRESHING = "Refreshing";
	public static final String STRING_REFRESH_CLASSES_OF_CURRENT_SELECTION = "Refresh classes of current selection";
	public static final String STRING_REGISTRATION_CODE = "Registration Code: ";
	public static final String STRING_REMEMBER_PASSWORD = "Remember password";
	public static final String STRING_RENAMED = "renamed";
	public static final String STRING_REPORT_TAB_NAME = "Report";
	/**
	 * This is a prefix ending in a hyphen, unlike the tab label above it. Text appended to it
	 * follows the hyphen directly, e.g. "report-" + "daily" gives "report-daily".
	 */
	public static final String STRING_REPORT = "report-";
	public static final String STRING_REPORT_DETAILS = "Report Details";
	public static final String STRING_REPORT_NAME = "Report Name";
	public static final String STRING_REPORTING = "Reporting";
	public static final String STRING_REPORTLETS = "Reportlets";

	public static final String STRING_REPOSITORY_ACCESS = "Repository Access";
	public static final String STRING_REPOSITORY_MEASURE_COUNT = "Measure Count";
	/**
	 * {0,number,##} formats the argument through a DecimalFormat with pattern "##". It prints no
	 * grouping separators and no fraction digits, so 1234 shows as "(Current Measure Count: 1234)"
	 * and 12.7 rounds to "13". A plain {0} would instead use the locale's number format, e.g.
	 * "1,234".
	 */
	public static final String STRING_REPOSITORY_MEASURE_COUNT_CURRENT = "(Current Measure Count: {0,number,##})";
	public static final String STRING_REPOSITORY_RESOLUTION_HIGH = "High Resolution Duration";
	public static final String STRING_REPOSITORY_RESOLUTION_MID = "Medium Resolution Duration";
	public static final String STRING_REPOSITORY_RESOLUTION_LOW = "Low Resolution Duration";
	public static final String STRING_REPOSITORY_RESOLUTION_SELECT_DBMS_FOR_CALCULATION = "DBMS for usage calculation:";
	public static final String STRING_REPOSITORY_SIZE_CALCULATION_INFORMATION = "The calculation time depends on the amount of data in the repository. This might take some time.";
	
	public static final String STRING_REQUEST_ATTRIBUTE = "Request Attribute";
	public static final String STRING_ALLOW_TUNNELLED_CONNECTIONS = "Allow HTTP Tunnel Connections";
	public static final String STRING_REQUIRED_PERMISSION_IS = "Required permission is";
	public static final String STRING_RETURN_VALUE = "return value";

	public static final String STRING_ROLE = "Role";
	public static final String STRING_ROLE_NEW = "New Role";
	public static final String STRING_ROLE_PERMISSIONS = "Role Permissions";
	public static final String STRING_ROWS = "Rows";
	public static final String STRING_RUN_MANUALLY = "Run manually";
	public static final String STRING_RUN_SCHEDULED = "Run scheduled";
	public static final String STRING_SAVE = "Save";
	public static final String STRING_SAVE_DASHBOARD = "Save Dashboard";
	public static final String STRING_SAVE_ACTIVE_DASHBOARD = "Save Active Dashboard";
	public static final String SAVE_DASHBOARD_SPECIFIC_LOCATION = "Save your dashboard at a specific location";

	public static final String STRING_SCHEDULE_EXCLUSION = "Schedule Exclusion";
	public static final String STRING_SCHEDULE_EXCLUSION_EDITOR_TITLE = "Schedule Exclusion Editor";
	public static final String STRING_SCHEDULE_EXCLUSIONS = "Schedule Exclusions";
	public static final String STRING_SCHEDULE_RUN = "Schedule Run";
	public static final String STRING_SCHEDULE_RUNS = "Schedule Runs";
	public static final String STRING_TASKS = "Tasks";
	
	public static final String STRING_SEE_CLIENT_LOG_FOR_DETAILS = "See client log for details.";
	public static final String STRING_SELECTIVE_MEMORY_DUMP = "Selective Memory Dump";
	public static final String STRING_SELECT_A_TASK = "Please select a Task.";
	public static final String STRING_SELECT_A_MONITOR = "Please select a Monitor.";
	public static final String STRING_SELECT_AGENT_GROUP = "Please select at least one Agent Group.";
	public static final String STRING_SELECT_DAY = "Select a day.";
	public static final String STRING_SELECT_METRIC = "Select Metric";
	public static final String STRING_SELECT_MONTH = "Select a month.";
	public static final String STRING_SELECT_NONE = "Select none";
	public static final String STRING_SELECT_USER_GROUPS = "Select User Groups:";
	
	public static final String STRING_SELECT_TASK_TYPE = "Select Task Type";
	public static final String STRING_SELECT_MONITOR_TYPE = "Select Collector and Monitor Type";
	public static final String STRING_EDIT_SCHEDULE = "Edit Schedule";
	
	public static final String STRING_SELECTED = "Selected";
	public static final String STRING_SELECTED_METHOD = "selected method: ";
	public static final String STRING_SENSITIVITY = "Sensitivity";
	public static final String STRING_SENSOR_CONFIGURATION = "Sensor Configuration";
	public static final String STRING_SENSORGROUPS = "Sensor Groups";
	public static final String STRING_SENSOR_PACKS = "Sensor Packs";
	public static final String STRING_SENSOR_PLACEMENT = "Sensor Placement";
	public static final String STRING_SENT_EVENTS = "Sent events";
	public static final String STRING_SERVER_DIRECTORIES = "Server Directories";
	public static final String STRING_SERVICES = "Services";
	public static final String STRING_SERVICES_SETTINGS = "Services Settings";
	public static final String STRING_SESSION_2X = "Session 2.5.x, 2.6.x";
	public static final String STRING_SESSION_ATTRIBUTE = "Session Attribute";
	public static final String STRING_DASHBOARD_FILTER = "Dashboard Filter";
	public static final String STRING_DASHBOARD_COMPARE_FILTER = "Dashboard Compare Filter";
	public static final String STRING_DASHLETS = "Dashlets";
	public static final String STRING_DASHLET_FILTER = "Dashlet Filter";
	public static final String STRING_DASHLET_COMPARE_FILTER = "Dashlet Compare Filter";
	public static final String STRING_DRILLDOWN_TARGET = "Drill Down Target";
	public static final String STRING_SERIES_AGGREGATION_VALUE = "Series Aggregation Value";
	public static final String STRING_SESSION_IMPORT = "Import Session";
	public static final String STRING_SESSION_IMPORTING = "Importing Session";
	public static final String STRING_SHOW_AGENTS = "Show Agents";
	public static final String STRING_SHOW_EULA = "Show Eula";
	public static final String STRING_SHOW_IMAGES = "Show Images";
	public static final String STRING_SHOW_INCIDENTS = "Show Incidents";
	public static final String STRING_SHOW_LIST = "Show List";
	public static final String STRING_SHOW_SCHEDULES = "Show Tasks / Monitors";
	public static final String STRING_SKIPPED_EVENTS = "Skipped events";
	public static final String STRING_SNAP = "Snap";
	public static final String STRING_SPACE = "SPACE";
	/**
	 * Starts with a space because it follows a type or object name, e.g. "Agent" + this gives
	 * "Agent Specific Attributes".
	 */
	public static final String STRING_SPECIFIC_ATTRIBUTES = " Specific Attributes";
	public static final String STRING_SPECIFY_CLASS_PATTERN = "Specify Class Pattern";
	public static final String STRING_SPECIFY_METHODS_BY_ARGUMENTS = "Specify Methods by Arguments";
	/**
	 * Ends with a space so the name of the thing being configured can follow.
	 */
	public static final String STRING_SPECIFY_PREFERENCES_OF_THIS = "Specify preferences of this ";
	public static final String STRING_SPECIFY_VALID_MEASURE_NAME = "Please specify a valid measure name.";
	public static final String STRING_SSL_LISTEN_PORT = "SSL Listen Port";
	public static final String STRING_SSL_ADDRESS = "SSL Bind Address";
	public static final String STRING_LISTEN_PORT = "Listen Port";
	public static final String STRING_BIND_ADDRESS = "Bind Address";
	public static final String STRING_STACK = "Stack";
	/**
	 * Four leading spaces plus "at " indent frame lines under a heading when a stack is rendered
	 * as text. Changing the spacing changes the indentation of every frame.
	 */
	public static final String STRING_STACKTRACE_AT = "    at ";
	public static final String STRING_START = "Start";
	public static final String STRING_RESTART = "Restart";
	public static final String STRING_RESTART_NOW = "Restart Now";
	public static final String STRING_RESTART_LATER = "Restart Later";
	/**
	 * The pattern's single argument names what is restarted, e.g. "Restart Server".
	 */
	public static final String STRING_RESTART_MERGETXT = "Restart {0}";
	public static final String STRING_RESET_WARNING_DIALOGS = "Reset Warning Dialogs";
	public static final String STRING_RESET_DIALOG_LAYOUTS = "Reset Dialog Layouts";
	public static final String STRING_START_AFTER_END = "Start date and time can not be after end date and time.";
	public static final String STRING_START_IN_PAST = "Start date can not be in the past.";
	/**
	 * The interval of 10 seconds is written into the text itself and isn't taken from any constant
	 * in this class. If the interval changes, the text has to be edited separately.
	 */
	public static final String STRING_MINIMAL_INTERVAL = "Minimal task interval is 10 seconds.";
	public static final String STRING_SHOW_RUNNING_TASKS = "Show Running Tasks";
	public static final String STRING_START_ON = "Start on";
	public static final String STRING_STARTING_WS = "Starting ";
	public static final String STRING_STOPPING_WS = "Stopping ";
	public static final String STRING_STATE_FAILED = "Failed!";
	public static final String STRING_STATE_INCOMLETE = "Incomplete!";
	public static final String STRING_STATE_SKIPPED = "Skipped!";
	public static final String STRING_STATE_SUCCESS = "Success!";
	public static final String STRING_STATIC_CONSTRUCTOR = "Static Constructor";
	public static final String STRING_SYSTEM_PROFILE_MANAGEMENT = "System Profiles Management";

	public static final String STRING_REANALYZE_SESSION = "Process Configuration Changes";
	public static final String STRING_STREAMING_SESSION_DATA = "Streaming session data";
	public static final String STRING_SUBSCRIPTION = "Subscription";
	public static final String STRING_SUPERCLASSES = "Super Classes";
	public static final String STRING_SUSPEND_RESUME = "Suspend/Resume";
	public static final String STRING_LICENSE_CHECKOUT = "License Checkout";
	public static final String STRING_SYNCHNIZATION_THRESHOLD = "Synchronization threshold";
	public static final String STRING_SYSTEM_PROFILE_ID = "System Profile Id";
	/**
	 * "Size {0}" adds no unit of its own, so any unit has to come inside the formatted argument.
	 */
	public static final String STRING_SYSTEM_PROFILE_SIZE_MB = "Size {0}";
	public static final String STRING_RELOAD_DASHBOARD = "Reload Dashboard";
	public static final String STRING_PLUGIN_DETAILS = "Plugin Details";

	public static final String PDE_TEST_STRING_TASK_SCHEDULER_EDIT_TAB_SETTINGS = "Settings";
	public static final String STRING_TASK_SCHEDULER_EDIT_TAB_MEASURES = "Measures";
	/**
	 * {0} names the schedule kind, so "Task" gives "Select a Task Type.". Because the article "a"
	 * is fixed, an argument starting with a vowel sound reads awkwardly.
	 */
	public static final String STRING_SCHEDULE_TYPE_SELECT = "Select a {0} Type.";
	public static final String STRING_MULTIPLE_SELECTED = "Multiple selected";
	public static final String STRING_TASK_SCHEDULER_EDTIT_TAB_TASK_TYPE = "Task Type";
	public static final String STRING_TECHNOLOGY = "Technology";
	public static final String STRING_TEMPORARY_FILES = "Temporary Files";
	public static final String STRING_TEST = "Test";
	public static final String STRING_TESTED = "Tested";
	public static final String STRING_TEST_FAILED = "Test failed";
	public static final String STRING_TEST_URI = "Test URI";

	
}
