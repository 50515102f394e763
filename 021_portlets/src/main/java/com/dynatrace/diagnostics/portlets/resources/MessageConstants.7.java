package com.dynatrace.diagnostics.portlets.resources;

// User-facing text constants for plugin properties, hints, proxy settings, sensor groups,
// measures, clipboard handling, renaming, and server request descriptions.
public final class MessageConstants extends MessageConstantsClient {

    /**
     * All values here are compile-time constants, so javac copies them into every class that reads
     * them. After a text changes, the classes using it must be recompiled too, or they keep
     * showing the old string.
     */
    public static final String PLUGIN_PROPERTY_STORED_SESSION_NEXT_N_SECONDS_LABEL = "Future [s]"; //$NON-NLS-1$
    /**
     * n and m are the values entered under the past and future labels, both in seconds.
     */
    public static final String PLUGIN_PROPERTY_STORED_SESSION_DESCRIPTION = "Stored Session contains data of past n and future m seconds."; //$NON-NLS-1$

    /**
     * The [s] unit in the label matches the description, which counts in seconds.
     */
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_DURATION_LABEL = "Duration [s]"; //$NON-NLS-1$
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_DURATION_DESCRIPTION = "Session recording is started and terminated after n seconds."; //$NON-NLS-1$

    // $NON-NLS-$ diverse
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_OPTION_LABEL = "Session Recording Option"; //$NON-NLS-1$
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_OPTION_DESCRIPTION = "Select if all PurePaths and Time Series, Violated PurePaths or Time Series only should be recorded."; //$NON-NLS-1$

    public static final String STRING_MEASURE_DYNAMIC = "Create Dynamic Measures"; // $NON-NLS-$
    public static final String HINT_MEASURE_DYNAMIC = "For each connected Agent matching the selected Agent Groups a Dynamic Measure will be generated."; // $NON-NLS-$

    public static final String STRING_MEASURE_TIMESERIES = "Generate Aggregated Timeseries"; // $NON-NLS-$
    public static final String HINT_MEASURE_TIMESERIES = "Generate aggregated value for usage in Incidents configuration, Business Transaction Mapping and Charting."; // $NON-NLS-$

    public static final String HINT_SPECIFY_HOW_TO_MATCH = "Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."; // $NON-NLS-$

    /**
     * Holds a lone apostrophe and no placeholder. It shows as written only while used as plain
     * text, because MessageFormat would treat the ' as a quote and drop it.
     */
    public static final String HINT_SPECIFY_TRANSACTION_GROUP_PATTERN = "Specify a case-sensitive pattern for the Business Transaction's group values. An empty text matches with all values."; // $NON-NLS-$

    public static final String HINT_SPECIFY_MATCH_API = "Specify how to match the API."
            + "You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."; //$NON-NLS-1$

    public static final String HINT_DATABASE_MEASURE_CONFIGURATION = "Specify how to match the SQL statement."
            + "You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."; //$NON-NLS-1$

    public static final String HINT_REPORTS_DIRECTORY = "Please specify a valid directory where server-side reports should be stored."; //$NON-NLS-1$

    public static final String STRING_ACCESSOR = "Accessor"; // $NON-NLS-$
    public static final String WARNING_ATTRIBUTE_ACCESSOR = "Please enter attribute for accessor."; // $NON-NLS-$
    public static final String WARNING_ACCESSOR_WITH_ARGUMENTS = "Please define accessor without arguments."; // $NON-NLS-$
    /**
     * The \n puts the question on its own line below the explanation.
     */
    public static final String DIALOG_CONVERT_SESSION_FOR_RE_ANALYSIS = "Session needs to be converted before configuration changes can be processed.\n"
            + "Do you want to create a converted session?";

    // proxy configuration
    public static final String STRING_PROXYCONFIGURATION = "Proxy Configuration"; //$NON-NLS-1$
    public static final String STRING_HTTPTUNNELCONFIGURATION = "HTTP Tunnel Configuration"; //$NON-NLS-1$
    public static final String STRING_USEPROXY = "Use Proxy"; //$NON-NLS-1$
    public static final String STRING_CHECKBOX_IS_TUNNELLED = "Use HTTP Tunnel";

    public static final String DTD_SERVER_PROXY_ADDRESS = "Proxy Server Address"; //$NON-NLS-1$
    public static final String DTD_SERVER_PROXY_PORT = "Proxy Port"; //$NON-NLS-1$

    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_USEPROXY = "Enable to connect through a proxy server."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYADDRESS = "Enter the hostname or IP address of your proxy."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYPORT = "Enter the port of your proxy."; //$NON-NLS-1$

    // authentication
    public static final String STRING_USEPROXYAUTHENTICATION = "Use Proxy Authentication"; //$NON-NLS-1$

    public static final String DTD_SERVER_PROXY_USERNAME = "Proxy Username"; //$NON-NLS-1$
    public static final String DTD_SERVER_PROXY_PASSWORD = "Proxy Password"; //$NON-NLS-1$

    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_USEPROXYAUTHENTICATION = "Enable to allow authentication."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYUSERNAME = "Enter the username to authenticate with."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYPASSWORD = "Enter the password to authenticate with."; //$NON-NLS-1$

    /**
     * The colon form is for a label beside an input, and the form below without a colon is for
     * titles and headings.
     */
    public static final String LABEL_SENSOR_GROUP = "Sensor Group:"; //$NON-NLS-1$
    public static final String STRING_SENSOR_GROUP = "Sensor Group"; //$NON-NLS-1$

    public static final String HINT_DEFINE_TRANSACTION_MEASURE = "Configure the measure representing the Business Transaction for charting.";  //$NON-NLS-1$
    public static final String HINT_DEFINE_BUSINESS_TRANSACTION = "Configure Business Transaction by defining filters, groups and evaluation measures.";  //$NON-NLS-1$
    public static final String STRING_MEASURE_DEFINITION = "Measure Definition";  //$NON-NLS-1$
    public static final String STRING_TRANSACTION_DEFINITION = "Transaction Definition";  //$NON-NLS-1$
    public static final String HINT_MEASURE_CONFIGURATION = "Configure general measure attributes.";  //$NON-NLS-1$
    public static final String HINT_MEASURE_DETAILS = "Configure measure details (thresholds, charting).";  //$NON-NLS-1$
    public static final String HINT_MEASURE_SPECIFIC = "Customize specific measure attributes.";  //$NON-NLS-1$
    public static final String STRING_MEASURE_CONFIGURATION = "Configuration";  //$NON-NLS-1$
    public static final String STRING_MEASURE_DETAILS = "Details";  //$NON-NLS-1$
    public static final String STRING_MEASURE_SPECIFIC = "Customize"; //$NON-NLS-1$

    // No message here
    public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_PORT = null;
    public static final String HINT_WEBSERVICE_PROPERTY_COMPONENT = "Configure Web Service Sensor Properties."; //$NON-NLS-1$
    public static final String LABEL_ENABLE_BYTECOUNTING = "Enable Byte Counting"; //$NON-NLS-1$
    public static final String LABEL_ALWAYS_SEND_DT_HEADER = "Always send Contoso Header"; //$NON-NLS-1$

    public static final String HINT_SENSORGROUPMANAGE_DIALOG = "Add, edit and delete the available Sensor Groups. Additionally, this dialog enables you to copy and paste Sensor Groups."; //$NON-NLS-1$

    /**
     * In SWT action titles, & marks the following letter as the mnemonic. These show as "Show
     * Headers" and "Hide Headers" with S and H as access keys. A literal ampersand would have to
     * be doubled.
     */
    public static final String TITLE_DECORATIONS_SHOW_ALL_ACTION = "&Show Headers"; //$NON-NLS-1$
    public static final String TITLE_DECORATIONS_HIDE_ALL_ACTION = "&Hide Headers"; //$NON-NLS-1$

    public static final String HIERARCHICAL_BY_METRICS = "Hierarchical by Metrics"; //$NON-NLS-1$
    public static final String HIERARCHICAL_BY_AGENTS = "Hierarchical by Agents"; //$NON-NLS-1$
    public static final String MESSAGE_ACTIVATE_SENSOR_PACK_FOR_ALL_SYSTEM_PROFILES = "Activate Sensor Pack for all System Profiles?"; //$NON-NLS-1$
    /**
     * Written as a java.text.MessageFormat pattern. The doubled quotes print as one quote and {0}
     * takes the first argument, so "Foo" yields "Sensor 'Foo' already exists...". A single quote
     * here would open a quoted section, and {0} would then print literally.
     */
    public static final String MESSAGE_SENSOR_PACK_ALREADY_EXISTS = "Sensor ''{0}'' already exists. Do you want to replace this Sensor?"; //$NON-NLS-1$
    public static final String STRING_IMPORT_SENSOR_PACK = "Import Sensor Pack"; //$NON-NLS-1$

    public static final String STRING_CUSTOM_HEADER_REPORTINGDASHLETS = "Dashlets"; //$NON-NLS-1$

    public static final String STRING_SAMPLING_DATA = "Sampling Data"; // $NON-NLS-$

    public static final String MEASURE_PICKER_TITLE_TEXT = "Measure Picker"; // $NON-NLS-$
    public static final String MESSAGE_REFLECTOR_UNABLE_TO_START = "Unable to start .NET Reflector"; // $NON-NLS-$
    public static final String MESSAGE_REFLECTOR_HANDSHAKE_NOT_SUCCESSFUL = "Handshake with Add-In not successful"; // $NON-NLS-$
    public static final String MESSAGE_REFLECTOR_METHOD_SHOWN_SUCCESSFUL = "Method shown successfully? "; // $NON-NLS-$### //$NON-NLS-1$
    public static final String MSG_UNKNOWN_METRIC_GROUP = "Unknown metric group"; // $NON-NLS-$
    public static final String MSG_INCIDENTSTRING = "All Incidents"; // $NON-NLS-$
    public static final String MSG_INCIDENT_RULES = "Incidentrules"; // $NON-NLS-$
    public static final String MSG_MEASUREPICKER_STORED = "Stored"; // $NON-NLS-$
    public static final String MSG_MEASUREPICKER_LIVE = "Live"; // $NON-NLS-$
    public static final String MSG_MEASUREPICKER_OFFLINE = "Offline"; // $NON-NLS-$

    public static final String MESSAGE_COMMUNICATION_ERROR = "Could not find ServerCommunicationManager for the ServerConnectionConfig"; //$NON-NLS-1$
    public static final String MESSAGE_CLIENT_PUREPATH_SERVICE_SUCCESS = "PurePath Service Request successful";

    public static final String MSG_PLUGINTABLE_STATE = "Active"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_INSTALL_STATE = "State"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_SUPPORT_LEVEL = "Support level"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_TYPES = "Types"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_NAME = "Name"; // $NON-NLS-$
    public static final String BUTTON_TEXT_CREATE_INCIDENTRULE = "Create Incidentrule"; // $NON-NLS-$
    public static final String MSG_UNKNOWN_DOT = "unknown."; // $NON-NLS-$
    /**
     * These severity words are lower-case and end with a dot so they can close a sentence rather
     * than stand alone.
     */
    public static final String MSG_WARNING_DOT = "warning."; // $NON-NLS-$
    public static final String MSG_SEVERE_DOT = "severe."; // $NON-NLS-$
    public static final String MSG_INFORMATIONAL_DOT = "informational."; // $NON-NLS-$
    /**
     * Ends in a space so a severity word can follow directly. With MSG_WARNING_DOT it reads
     * "Incidents with severity set to warning."
     */
    public static final String INCIDENTS_WITH_SEVERITY_SET_TO = "Incidents with severity set to "; // $NON-NLS-$
    public static final String TITLE_TEXT_INCIDENT_PICKER = "Incident Picker"; // $NON-NLS-$
    public static final String COLUMN_NAME_DESCRIPTION = "Description"; //$NON-NLS-1$
    public static final String COLUMN_NAME_INCIDENT_RULE_NAME = "Incident Rule Name"; //$NON-NLS-1$
    /**
     * Ends with ": " so the failing detail can be appended after it.
     */
    public static final String MSG_COULD_NOT_COPY_ALL_FILES = "Could not copy all files into the Plugin directory: "; //$NON-NLS-1$
    /**
     * Same trailing ": " so an error text can follow, e.g. "An error occurred: timeout".
     */
    public static final String MSG_AN_ERROR_OCCURRED = "An error occurred: "; //$NON-NLS-1$
    public static final String REFLECTOR_COULD_NOT_CONNECT = "Could not connect to Reflector plugin. Please download the Contoso Reflector Plugin from http://community.contoso.example/ and install it in Reflector via 'View' - 'Add-Ins'.";
    public static final String REFLECTOR_COULD_NOT_CONNECT_INTERNAL = "Could not connect to Reflector plugin: Internal communication error";
    /**
     * {0} receives the method to be shown in Reflector.
     */
    public static final String REFLECTOR_COULD_NOT_DISPLAY = "Could not display the method {0} in Reflector.";
    public static final String MESSAGE_DASHBOARD_NOT_CONTAIN_FILTER = "The dashboard does not contain any filter-based dashlet.";
    public static final String TABLE_NAME_CHECKABLE_RECORD_TABLE_CONFIG = "CheckableRecordsTable";
    public static final String THE_AGENTS_TABLE = "The Agents Table";
    public static final String THE_API_TABLE = "The API Table";
    public static final String THE_DEBUG_AGENT_SETTINGS_TABLE = "The Debug Agent Settings Table";
    /**
     * Uses the same MessageFormat quoting as the sensor pack message. The system profile messages
     * down to the license one keep ''{0}'' so the profile name appears in single quotes.
     */
    public static final String INFO_MESSAGE_SYSTEM_PROFILE_SAVED = "System profile ''{0}'' saved successfully";
    public static final String ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_TO_SAVE = "Failed to save system profile ''{0}''. See log for details.";
    public static final String ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_INTEGRITY_CHECK = "Integrity check of system profile ''{0}'' failed. System Profile could not be saved. See log for details.";
    public static final String ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_LICENSE = "License does not support system profile ''{0}''. System Profile could not be saved. See log for details.";
    /**
     * The \n\n leaves a blank line between the problem and the advice. {0} is the directory, e.g.
     * "/data/sessions" gives "...not available in directory /data/sessions." There are no quotes
     * in this pattern, so it needs no escaping.
     */
    public static final String OFFLINE_SESSIONS_NOT_AVAILABLE = "Offline sessions are not available in directory {0}.\n\n" +
            "Please make sure that this directory exists and that you have read and write permissions for it.";
    /**
     * Also a MessageFormat pattern: "Default" gives "Systemprofile 'Default' saved."
     */
    public static final String INFO_SYSTEM_PROFILE_SAVED = "Systemprofile ''{0}'' saved.";
    public static final String INFO_NO_SYSTEM_PROFILE_FOUND_FOR_NEW_DASHBOARD = "No System Profiles found for a new Dashboard."; //$NON-NLS-1$
    public static final String INFO_IMPORT_SESSION_OR_ESTABLISH_CONNECTION = "Please import a Session or establish a connection to a Contoso Server with System Profiles."; //$NON-NLS-1$
    public static final String DIALOG_TITLE_SAVE_SYSTEM_PROFILE = "Save System Profile";
    public static final String TABLE_COLUMN_AGENTGROUP = "Agent Group";
    public static final String AGENTGROUP_TABLE_HINT_TEXT = "Select Agent Groups for this measure";
    public static final String STRING_SESSIONSTART_BYPLUGIN = "Automatically started by Plugin-Interface";
    public static final String INFO_PLACEMENT_OPTIONS_APPLIED = "Sensor Placement applied successfully.";
    public static final String ERROR_PLACEMENT_OPTIONS_APPLIED = "Failed to apply Sensor Placement.";
    public static final String INFO_CONFIGURATION_OPTIONS_APPLIED = "Sensor Configuration applied successfully.";
    public static final String ERROR_CONFIGURATION_OPTIONS_APPLIED = "Failed to apply Sensor Configuration.";
    public static final String STRING_DATA = "Data";
    public static final String COPY_FAILED = "Clipboard storage failed";
    public static final String WARNING_CLIPBOARD_EMPTY_COLLECTION = "Tried to send an empty collection to clipboard. Ignoring copy operation.";
    /**
     * {0} receives a class name. The three permission checker texts differ only in the operation
     * word, so keep them parallel when editing one.
     */
    public static final String NO_PERMISSION_CHECKER_IN_PASTESUPPORT = "Class {0} is supporting paste operations but does not provide a permission checker.";
    public static final String NO_PERMISSION_CHECKER_IN_COPYSUPPORT = "Class {0} is supporting copy operations but does not provide a permission checker.";
    public static final String NO_PERMISSION_CHECKER_IN_DELETESUPPORT = "Class {0} is supporting delete operations but does not provide a permission checker.";
    public static final String UNABLE_TO_DESERIALIZE_CLIPBOARD = "Unable to deserialize clipboard contents.";
    /**
     * {0} receives the class that could not be serialized.
     */
    public static final String UNABLE_TO_SERIALIZE_CLIPBOARD = "Unable to serialize class {0}. Nothing will be stored into clipboard.";
    public static final String REPOSITORY_STATE_IS_RECONNECTING = "Repository is disconnected. Server is trying to reconnect";
    public static final String BUTTON_SET_STATUS_LINE_COMPONENT = "Use dashboard location as single datasource for status line";
    public static final String RENAMING_SPECIFIED_NAME_IS_ALREADY_USED = "Specified name is already used";
    public static final String RENAMING_ENTER_A_VALUE_FOR_NAME = "Please enter a value for new name";
    public static final String RENAMING_HINT_NEW_NAME_HAS_TO_BE_UNIQUE = "The new name has to be unique and must not already be in use.";
    public static final String RENAMING_ENTER_NEW_NAME = "Enter new name";
    public static final String RENAMING_SPECIFY_A_NEW_NAME_FOR = "Specify a new name for";
    public static final String RENAMING_FAILED_SEE_LOG = "Renaming failed, see log for details";
    public static final String RENAMING_NOT_POSSIBLE = "Renaming was not possible";
    public static final String RENAMING_FAILED_ALREADY_IN_USE = "Renaming failed, name is already in use";
    public static final String RENAMING_WAS_SUCCESSFULL = "Renaming was successful";
    /**
     * {0} names the kind of item being renamed, e.g. "session" gives "...data for this session
     * will be lost."
     */
    public static final String RENAMING_WARNING = "WARNING:  If Repository is not connected all previously collected data for this {0} will be lost."; //$NON-NLS-1$
    public static final String STRING_INFINITE_LOW_RES_DURATION_HINT_TEXT = "If box is unchecked data older than specified in low duration will be purged from repository";
    /**
     * The REQUEST_ texts below label operations sent to the server. None has a placeholder, and
     * those ending in spaces expect the subject to be appended.
     */
    public static final String REQUEST_AGENT_BROWSER_INFOS = "Requesting agent browser infos"; //$NON-NLS-1$
    public static final String REQUEST_STREAMING_FILE = "Streaming File"; //$NON-NLS-1$
    public static final String REQUEST_CLEANUP_EXPORTED_SESSION = "Cleanup Exported Session"; //$NON-NLS-1$
    public static final String REQUEST_EXPORTING_SESSION = "Exporting Session"; //$NON-NLS-1$
    public static final String REQUEST_IMPORTING_SESSION = "Importing Session"; //$NON-NLS-1$
    public static final String REQUEST_CLASSES = "Requesting classes";
    public static final String REQUEST_SESSIONS = "Requesting sessions";
    public static final String REQUEST_STORED_SESSIONS = "Requesting stored sessions";
    public static final String REQUEST_AGENTS = "Requesting agents";
    public static final String REQUEST_SAVING_SYSTEM_PROFILE = "Saving system profile";
    public static final String REQUEST_DYNAMIC_MEASURES = "Requesting dynamic measures";
    public static final String REQUEST_MEASURES = "Requesting measures";
    public static final String REQUEST_PERFORMING_HOT_SENSOR_PLACEMENT = "Performing hot sensor placement";
    public static final String REQUEST_AGENT_GROUPS = "Requesting Agent Groups";
    public static final String REQUEST_RENAMING_SESSION = "Renaming session";
    public static final String REQUEST_EDITING_STORED_SESSION = "Editing stored session";
    public static final String REQUEST_DELETING_SESSIONS = "Deleting sessions";
    public static final String REQUEST_SAVING_DASHBOARD = "Saving dashboard";
    public static final String REQUEST_DELETING_DASHBOARDS = "Deleting dashboards";
    public static final String REQUEST_DASHBOARD_INFOS = "Requesting dashboard infos";
    public static final String REQUEST_DASHBOARD_CONFIGURATION = "Requesting dashboard configuration";
    public static final String REQUEST_SYSTEM_PREFERENCES = "Requesting system preferences";
    /**
     * The trailing space lets an appended name read "Requesting configurations for X".
     */
    public static final String REQUEST_CONFIGURATIONS_FOR = "Requesting configurations for ";
    public static final String REQUEST_REPOSITORY_RECONNECTION_MODE = "Requesting Repository ReconnectionMode";
    public static final String REQUEST_BUSINESS_TRANSACTION_NAMES = "Requesting Business Transaction Names";
    public static final String REQUEST_CHANGING_USER_PASSWORD = "Changing user password";
    public static final String REQUEST_RE_ANALYZE_SESSION = "ReAnalyze Session";
    public static final String REQUEST_CONVERTING_SESSION_INFO = "Converting Session Info";
    public static final String REQUEST_FINDING_SESSIONS_CONTAINING_THE_SPECIFIED_PATH = "Finding Sessions containing the specified Path";
    public static final String REQUEST_FINDING_SESSIONS_SUITABLE_FOR_AUTO_STOP_RECORDING = "Finding Sessions suitable for Auto-Stop-Recording";
    public static final String REQUEST_FINDING_PROFILES_SUITABLE_FOR_AUTO_START_RECORDING = "Finding Profiles suitable for Auto-Start-Recording";
    public static final String REQUEST_GET_SERVERTIME = "Requesting Current Time on Server";
    public static final String REQUEST_SESSION_META_DATA = "Requesting Session Metadata";
    public static final String REQUEST_OPEN_STORED_SESSION_IN_DASHBOARD = "Open Stored Session";
    public static final String REQUEST_CLEARING_SESSION = "Clearing Session";
    public static final String REQUEST_CHECKING_FREE_DISK_SPACE = "Checking Free Disk Space";
    public static final String REQUEST_STORING_SESSION = "Storing Session";
    public static final String REQUEST_STOP_SESSION_RECORDING = "Stop Session Recording";
    public static final String REQUEST_START_SESSION_RECORDING = "Start Session Recording";
    public static final String REQUEST_INCIDENT_CLOSURE = "Requesting Incident Closure";
    public static final String REQUEST_SUPPORTED_METRICS_FOR_PATH_INFOS = "Requesting Supported Metrics for Path Infos";
    public static final String REQUEST_SUPPORTED_METRICS = "Requesting Supported Metrics";
    public static final String REQUEST_SUPPORTED_METRICS_FOR_RECORD = "Requesting Supported Metrics for Record";
    public static final String REQUEST_DEFAULT_MEASURES_FOR_RECORD = "Requesting Default Measures for Record";
    public static final String REQUEST_DEFAULT_MEASURES_FOR_NODE_INFO = "Requesting Default Measures for Node Info";
    public static final String REQUEST_SYNCHRONIZING_PLUGINS = "Synchronizing Plugins";
    public static final String REQUEST_IS_SERVER_PLUGIN = "Requesting Server Plugin State";
    public static final String REQUEST_TOGGLE_LICENSE_FOR = "Toggling License for  ";
    public static final String REQUEST_HIERARCHY_CLASSES_FOR_META_METHODS = "Requesting Hierarchy Classes for Meta Methods";
    public static final String REQUEST_CALLEE_META_CLASSES_FOR_META_METHODS = "Requesting Callee Meta Classes for Meta Methods";
    public static final String REQUEST_META_CLASSES_FOR_META_METHODS = "Requesting Meta Classes for Meta Methods";
    public static final String REQUEST_ASSEMBLY_FOR_META_METHODS = "Requesting Assembly for Meta Methods";
    public static final String REQUEST_BYTE_CODE_FOR_META_METHODS = "Requesting ByteCode for Meta Methods";
    public static final String REQUEST_BYTE_CODE = "Requesting ByteCode";
    public static final String REQUEST_ADD_UPDATE_OF_GLOBAL_SENSOR_PACK = "Requesting Add/Update of Global Sensor Pack";
    public static final String REQUEST_APPLYMENT_OF_GLOBAL_SENSOR_PACKS = "Requesting Applyment of Global Sensor Packs";
    public static final String REQUEST_DELETION_OF_GLOBAL_SENSOR_PACK = "Requesting Deletion of Global Sensor Pack";
    public static final String REQUEST_IMPORT_OF_GLOBAL_SENSOR_PACK = "Requesting Import of Global Sensor Pack";
    public static final String REQUEST_EXPORT_OF_GLOBAL_SENSOR_PACK = "Requesting Export of Global Sensor Pack";
    public static final String REQUEST_GLOBAL_INSTRUMENTATION_RULESETS = "Requesting Global Instrumentation Rulesets";
    public static final String REQUEST_GETTING_LICENSE_STATUS = "Getting License Status";
    public static final String REQUEST_DELETING_LICENSE_KEY_FILE = "Deleting License Key File";
    public static final String REQUEST_DEACTIVATING_LICENSE_KEY_FILE = "Deactivating License Key File";
    public static final String REQUEST_STORING_LICENSE_KEY_FILE = "Storing License Key File";
    public static final String REQUEST_FETCHING_AVAILABLE_PLUGINS = "Fetching available Plugins";
    public static final String REQUEST_STOPPING_COLLECTORS = "Stopping collectors";
    public static final String REQUEST_STARTING_EMBEDDED_COLLECTOR = "Starting embedded collector";
    public static final String REQUEST_RESTARTING_COLLECTORS = "Restarting collectors";
    public static final String REQUEST_VALIDATING_MIGRATION_SETTINGS = "Validating migration settings";
}
