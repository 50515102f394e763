package com.dynatrace.diagnostics.portlets.resources;

/**
 * Every field is a static final String set from a literal, so callers compile the value into their
 * own code. Changing a value here reaches those callers only after they are recompiled. The class
 * is final, so no subclass can add to it.
 */
public final class MessageConstants extends MessageConstantsClient
{
    public static final String LABEL_REGISTER_DIALOG_EXPLORER_IS_FREE = "Thank you for your interest in using dynaTrace Explorer, which is freely available for dynaTrace customers and their partners."; 
    public static final String LABEL_REGISTER_DIALOG_FIRST_NAME = "First Name: "; 
    public static final String LABEL_REGISTER_DIALOG_LAST_NAME = "Last Name: "; 

    public static final String LABEL_SAVE_RULESET_DIALOG_DESCRIPTION = "Sensor Pack Name: "; 
    public static final String LABEL_SAVE_RULESET_DIALOG_GROUP = "Category: "; 
    public static final String LABEL_SAVE_RULESET_DIALOG_IDENTIFIER = "Identifier: "; 
    public static final String LABEL_SAVE_RULESET_DIALOG_KEY = "Domain: "; 
    public static final String LABEL_SAVE_RULESET_REMOVE_RULESETS = "Remove Method/Memory Sensor Rules after Custom Sensor Pack has been created"; 

    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_LOG = "Log"; 
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_TEMP = "Temp"; 
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_PLUGINS = "Plugins"; 
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_STORED_SESSIONS = "Stored Sessions"; 

    public static final String LABEL_PLUGINCONFIG_ID = "ID: "; 
    public static final String LABEL_PLUGINCONFIG_NAME = "Name: "; 
    public static final String LABEL_PLUGINCONFIG_PROVIDER = "Provider: "; 
    public static final String LABEL_PLUGINCONFIG_LICENSE = "License: "; 
    /**
     * The NON-NLS marker tells Eclipse string externalization to skip the first literal on this
     * line. The <A> tags mark "show" as the clickable part, so they must stay paired.
     */
    public static final String LABEL_PLUGINCONFIG_LICENSE_SHOW = "<A>show</A>"; //$NON-NLS-1$
    public static final String LABEL_PLUGINCONFIG_VERSION = "Version: "; 
    public static final String LABEL_PLUGINCONFIG_DESCRIPTION = "Description: "; 
    public static final String LABEL_PLUGINCONFIG_COMPILER = "Output"; 
    public static final String LABEL_PLUGINCONFIG_CLASS = "Class: "; 
    public static final String LABEL_PLUGINCONFIG_MONITOR_ID = "Monitor id: "; 
    public static final String LABEL_PLUGINCONFIG_ATTACH_TO_MONITOR = "Monitor Metric Group for a specific Monitor"; 
    public static final String LABEL_PLUGINCONFIG_STAND_ALONE_AGENT_GROUP = "Agent metric group"; 

    public static final String LABEL_PLUGIN_CERTIFIED = "Certified"; 
    public static final String LABEL_PLUGIN_SUPPORTED = "Supported"; 
    public static final String LABEL_PLUGIN_UNSUPPORTED = "Unsupported"; 
    
    public static final String LABEL_TRANSACTION_NAME = "Name: "; 
    public static final String LABEL_TRANSACTION_GROUPING = "Group: "; 
    
    public static final String LABEL_APPEND_TIMESTAMP = "Append timestamp"; 

    public static final String LICENSE_RESULT_DESCRIPTION_DEACTIVATED_LICENSE = "deactivated license"; 
    public static final String LICENSE_RESULT_DESCRIPTION_INTEGRITY_ERROR = "integrity error"; 
    public static final String LICENSE_RESULT_DESCRIPTION_NO_LICENSE_FOUND = "no license found"; 
    public static final String LICENSE_RESULT_DESCRIPTION_VALIDITY_PERIOD_IN_FUTURE = "validity period in future"; 
    public static final String LICENSE_RESULT_DESCRIPTION_VERSION_CONFLICT = "version conflict"; 
    public static final String LICENSE_RESULT_DESCRIPTION_WORKSTATION_ONLY_LICENSE = "workstation only license"; 

    /**
     * \n splits this into two lines, and \t lines up the values after the labels. Removing either
     * one merges the lines or breaks the alignment.
     */
    public static final String LINK_REGISTER_DIALOG_TEXT = "Register:\t http://www.vendor.example/RegisterExplorer\nEmail to:\t licensing@vendor.example"; 
    /**
     * Only the text inside <a>...</a> is meant to be the link. The markup must stay balanced, or
     * the tags show as plain text.
     */
    public static final String LINK_DOWNLOAD_PLUGINS = "Download additional plugins from the community portal: <a>http://community.vendor.example/plugins/dt</a>"; 
    public static final String LINK_CONTRIBUTE_PLUGINS = "Contribute your own plugin to the community: <a>http://community.vendor.example/plugins/contribute</a>"; 
    public static final String LINK_DOWNLOAD_EXPLORER = "Download dynaTrace Viewer: <a>http://community.vendor.example/</a>"; 

    /**
     * The headers below take one argument, {0}, filled by position. They contain no quotes, so no
     * MessageFormat escaping is needed unless an apostrophe is added.
     */
    public static final String HEADER_APPLICATION_CREATE_NEW_PROFILE = "Create new System Profile {0}"; 
    public static final String HEADER_APPLICATION_MANAGE_PROFILE = "System Profile ({0})"; 
    public static final String HEADER_APPLICATION_PROFILE_GENERAL = "General settings for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_MEASURES = "Measures for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_INCIDENTS = "Incidents for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_SENSORGROUPS = "Sensors for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_MONITORS = "Monitors for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_SCHEDULER = "Tasks for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_SCHEDULE_TEMPLATES = "Schedules for {0}"; 
    public static final String HEADER_APPLICATION_PROFILE_TRANSACTIONS = "Business Transactions for {0}"; 
    public static final String HEADER_APPLICATION_AGENT_GENERAL = "General settings for dynaTrace Agent Group {0}"; 
    public static final String HEADER_APPLICATION_AGENT_MAPPING = "Agent Mapping for dynaTrace Agent Group {0}"; 
    public static final String HEADER_APPLICATION_AGENT_SENSOR_PLACEMENT = "Sensor Placement for dynaTrace Agent Group {0}"; 
    public static final String HEADER_APPLICATION_AGENT_SENSOR_CONFIG = "Sensor Configuration for dynaTrace Agent Group {0}"; 
    public static final String HEADER_APPLICATION_AGENT_MEASURES = "Measure Subscription for dynaTrace Agent Group {0}"; 

    /**
     * In menu text, & marks the next letter as the access key and is not shown. For example,
     * "&Close Dashboard" shows as Close Dashboard with C as the key. To show a literal ampersand,
     * write &&.
     */
    public static final String MENU_CLOSE_DASHBOARD = "&Close Dashboard"; 
    public static final String MENU_DASHBOARD_PROPERTIES = "Dashboard &Properties..."; 
    public static final String MENU_CLIENT_PREFERENCES = "&Client Preferences..."; 
    public static final String MENU_EDIT_TITLE = "&Edit"; 
    public static final String MENU_FILE_TITLE = "&File"; 
    /**
     * The access key sits on e, not R, because & comes after the first letter.
     */
    public static final String MENU_GENERATE_REPORT = "R&eport..."; 
    public static final String MENU_HELP_TITLE = "&Help"; 
    public static final String MENU_IMPORT_TITLE = "&Import"; 
    public static final String MENU_IMPORT_SESSION = "&Import Session..."; 
    public static final String MENU_LOCAL_HELP = "L&ocal Help"; 
    public static final String MENU_MANAGE_SERVERS = "Manage &Servers..."; 
    public static final String MENU_NEW_DASHBOARD = "&New Dashboard..."; 
    public static final String MENU_ONLINE_HELP = "Online &Help"; 
    public static final String MENU_OPEN_DASHBOARD = "&Open Dashboard..."; 
    public static final String MENU_RESET_DASHBOARD = "&Reset Dashboard..."; 
    public static final String MENU_SAVE_DASHBOARD = "&Save Dashboard"; 
    public static final String MENU_SAVE_DASHBOARD_AS = "Save Dashboard &As..."; 
    public static final String MENU_TOOLS_TITLE = "&Tools"; 
    /**
     * The constant is named WINDOW, but the shown title is View, with V as its access key.
     */
    public static final String MENU_WINDOW_TITLE = "&View"; 
    public static final String MENU_DASHLET_TITLE = "&Dashlet"; 
    public static final String MENU_SENSORGROUP_DELETESENSORGROUP = "Delete Sensor Group"; 

    public static final String MESSAGE_DEFINE_BUSINESS_TRANSACTION_PATTERN = "Define a pattern for Business Transactions."; 
    /**
     * Written as a MessageFormat pattern: each doubled single quote prints as one quote, and {0}
     * stays a placeholder. A lone single quote would start a quoted section, and {0} would then
     * print literally. For example, "Base" gives Configure Sensor Pack 'Base'.
     */
    public static final String MESSAGE_INSTRUMENTATION_GLOBAL_RULES_CONFIGURATION_DIALOG = "Configure Sensor Pack ''{0}''"; 
    /**
     * Same quoting rule as above: ''{0}'' prints the name wrapped in single quotes. Any new
     * apostrophe in this text must also be doubled.
     */
    public static final String MESSAGE_MEASURE_ALREADY_SUBSCRIBED = "Measure with name ''{0}'' is already subscribed, choose another Measure or enter unique name."; 
    /**
     * Doubled quotes, as above. Keep both sentences, because the message both confirms the
     * addition and prompts for the next measure.
     */
    public static final String MESSAGE_NEW_MEASURE_ADDED = "Added new Measure ''{0}'' to subscription. Create a new Measure."; 
    public static final String MESSAGE_NEW_MEASURE_CREATE = "Create a new Measure."; 
    public static final String MESSAGE_PERMISSION_CHOOSER_DIALOG = "Choose Permissions"; 
    public static final String MESSAGE_RENAME_SESSION_DIALOG = "Specify a new name and description for the Session"; 
    public static final String MESSAGE_SAVE_DASHBOARD_NOW = "Do you want to save the dashboard now?"; 
    public static final String MESSAGE_SESSION_INFO_DIALOG = "Specify details for new Session"; 
    public static final String MESSAGE_SOURCE_LOOKUP_DIALOG = "Specify the IDEs to open the source in"; 
    public static final String MESSAGE_STORE_APPLICATION_SESSION_DIALOG = "Specify details for storing session"; 
    public static final String MESSAGE_UNABLE_TO_RENAME_OLD_DUMPS = "Dump session created prior 3.1 cannot be renamed"; 

    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_BASEDN = "Base DN"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_BINDDN = "Bind DN"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_BINDPASSWORD = "Bind Password"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_HOST = "LDAP Host"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_PORT = "LDAP Port"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_SEARCHATTRIB = "Search Attribute"; 

    /**
     * This has the same text as OPTION_SQLSTRINGLENGTH. The two are separate constants, so editing
     * one does not change the other.
     */
    public static final String OPTION_JDBC_SQLSTRINGLENGTH = "Max. SQL Command capture length:"; 
    public static final String OPTION_SENSOR_PLACEMENT_CONFIGURATION_COMPONENT_ENABLESYNC = "Enable synchronization diagnosis"; 
    public static final String OPTION_SENSOR_PLACEMENT_CONFIGURATION_COMPONENT_IGNOREGETTERSETTER = "Ignore getter and setter methods (primitive, instrumentation)"; 
    public static final String OPTION_SENSOR_PLACEMENT_CONFIGURATION_COMPONENT_STRINGCAPTURE = "Capture Strings automatically (instrumentation)"; 
    /**
     * The leading space is part of the value, as in the next option. Trimming it changes the
     * rendered label.
     */
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_CAPTURE_CPU_TIME = " Enable CPU time capturing"; 
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_CAPTURE_DESCHEDULED_TIME = " Enable virtualization suspension time capturing"; 
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_STRINGLENGTH = "Max. String capture length:"; 

    /**
     * The unit is milliseconds, as the label states, so any value entered next to it is read in
     * ms.
     */
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_SYNCTHRESHOLD = "Synchronization threshold [ms]: "; 
    public static final String OPTION_SQLSTRINGLENGTH = "Max. SQL Command capture length:"; 

    /**
     * These are text, not numbers. All except PERCENTAGE_STRING_0_TO_100 parse as decimals; for
     * example, Double.parseDouble("0.001") gives 0.001. The range string does not parse.
     */
    public static final String PERCENTAGE_STRING_0_001 = "0.001"; 
    public static final String PERCENTAGE_STRING_0_01 = "0.01"; 
    public static final String PERCENTAGE_STRING_0_1 = "0.1"; 
    public static final String PERCENTAGE_STRING_0_TO_100 = "0-100%"; 
    public static final String PERCENTAGE_STRING_1 = "1"; 
    public static final String PERCENTAGE_STRING_10 = "10"; 
    public static final String PERCENTAGE_STRING_100 = "100"; 
    public static final String PERCENTAGE_STRING_25 = "25"; 
    public static final String PERCENTAGE_STRING_50 = "50"; 

    /**
     * The five placeholders are filled by position, {0} through {4}. Reordering the text without
     * also reordering the arguments puts values under the wrong labels.
     */
    public static final String PLUGIN_IDE_STRING = "Protocol Version: {0}, IDE: {1}, IDE Version String: {2}, Project: {3}, Path: {4}"; 

    public static final String PLUGABLE_TASK_HINT_PLUGINS = "Specify Plugin default settings."; 
    public static final String PLUGABLE_TASK_HINT_ENTER_PROPERTY_DEFAULT = "Enter value for the task property."; 
    public static final String PLUGABLE_TASK_VALID_NUMBER = "Please enter a valid number."; 
    public static final String PLUGABLE_TASK_VALID_DATE = "Please enter a valid date."; 
    public static final String PROFILE_CONFIGURATION_COMPONENT_BLOCKING_COMMUNICATION = "blocking communication"; 
    public static final String PROFILE_CONFIGURATION_COMPONENT_NON_BLOCKING_COMMUNICATION = "non-blocking communication"; 
    /**
     * Unlike the labels around it, this is lowercase with underscores and reads as a key, not
     * wording. Rewording it changes the key itself.
     */
    public static final String PROFILECONFIG_TRANSFER_NAME = "profileconfig_transfer_format"; 

    public static final String RADIO_AUTOMATIC_REFRESH_EVERY = "Automatically every"; 
    public static final String RADIO_MANUAL_REFRESH = "Manual"; 
    public static final String REPORT_CONFIGURATION_DELETE_GENERATED_REPORT = "Delete generated report when client closes"; 
    /**
     * {0} is filled with the extension list, as in the filter names that follow. For example,
     * "*.html" gives HTML (*.html).
     */
    public static final String REPORT_CONFIGURATION_FILE_FILTER_NAMES_HTML = "HTML ({0})"; 
    public static final String REPORT_CONFIGURATION_FILE_FILTER_NAMES_PDF = "Portable Document Format ({0})"; 
    public static final String REPORT_CONFIGURATION_FILE_FILTER_NAMES_CSV = "Comma Separated Values ({0})"; 
    public static final String REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES_JPG = "JPG ({0})"; 
    public static final String REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES_PNG = "PNG ({0})"; 
    public static final String REPORT_CONFIGURATION_PROVIDE_DESCRIPTION = "Provide a description to your report:"; 
    public static final String REPORT_CONFIGURATION_PROVIDE_TITLE = "Provide a title to your report:"; 

    public static final String ROLE_ALREADY_EXISTS = "A user role with this value already exists."; 
    public static final String ROLE_CANNOT_BE_EMPTY = "Please specify a valid role name."; 
    /**
     * Java unescapes this to the set [\/?:*"<>|], so the doubled backslash shows as one backslash.
     * The quotes are single, not doubled as in the patterns above, so the text reads right only
     * when shown as is: a MessageFormat pass would drop the quotes and treat what lies between
     * them as literal.
     */
    public static final String ROLE_ILLEGAL_CHARACTER_SEQUENCE_MESSAGE = "A role name cannot contain one of the following characters '[\\/?:*\"<>|]'"; //$NON-NLS-1$

    /**
     * There is no separator before {0}, so whatever fills it must bring its own spacing or
     * punctuation. An empty argument yields just Description.
     */
    public static final String SENSORGROUPCFG_LABEL_SENSORGROUPDESCRIPTION = "Description{0}"; 

    public static final String SPECIFY_VALID_HEADER_FIELD = "Please specify a value for Servlet Header."; 
    public static final String SPECIFY_VALID_PARAMETER = "Please specify a value for Servlet Parameter."; 
    public static final String SPECIFY_VALID_REQUEST_ATTRIBUTE_ = "Please specify a value for Servlet Request attribute."; 
    public static final String SPECIFY_VALID_SESSION_ATTRIBUTE = "Please specify a value for Servlet Session attribute."; 

    public static final String SPECIFY_VALID_URI_PATTERN = "Please specify a regular expression for this Servlet URI Pattern."; 

    public static final String SPECIFY_VALID_OUTPUT_FILE = "Please specify a valid output file."; 

    public static final String SPECIFY_VALID_COOKIE = "Please specify a value for Cookie"; 
    public static final String SPECIFY_VALID_SERVERVARIABLE = "Please specify a value for Server Variable"; 
    /**
     * The leading space is kept so this suffix separates from the text it follows. The same
     * applies to the next two suffixes.
     */
    public static final String STATE_SKIPPED_DISCONNECTED = " (Not Connected)"; 
    public static final String STATE_SKIPPED_DOTNET = " (not available)"; 
    public static final String STATE_SKIPPED_IBMJVM = " (IBM JVM not supported)"; 

    /**
     * There is no trailing space or placeholder, so any location shown after this text must supply
     * its own separator.
     */
    public static final String STATE_REPORT_SUCCESS = "Report successfully generated in";
    public static final String STATE_REPORT_FAILED = "Report failed";

    public static final String STATUS_CONNECTED = "connected"; 
    public static final String STATUS_CONNECTED_UPPERCASE = "Connected"; 

    public static final String STATUS_CREATED_SUCCESSFULLY = "created successfully"; 
    public static final String STATUS_ERROR_EMBEDDED_SERVER_START = "Unable to start embedded server"; 
    public static final String STATUS_ERROR_EMBEDDED_SERVER_SHUTDOWN = "Unable to shutdown embedded server"; 
    public static final String STATUS_EXPORTED_SUCCESSFULLY = "exported successfully"; 
    public static final String STATUS_FEATURE_MESSAGE_TAIL = "Press 'More Information' to enable this feature."; 
    /**
     * Holds only the start of a sentence. Its trailing space, and the spaces at both ends of
     * STATUS_FEATURE_NOT_AVAILABLE_TAIL, are what keep words apart when the pieces are joined.
     * Trimming any of them runs words together.
     */
    public static final String STATUS_FEATURE_NOT_AVAILABLE = "Sorry, your license "; 
    /**
     * Leading and trailing spaces are part of the value. The piece reads "license ... does not
     * allow to ...", so it needs text on both sides.
     */
    public static final String STATUS_FEATURE_NOT_AVAILABLE_TAIL = " does not allow to "; 
    public static final String STATUS_HOTUPDATE = "Hot Sensor Placement performed"; 
    public static final String STATUS_IMPORTED_SUCCESSFULLY = "imported successfully"; 
    /**
     * {0} is the successful count and {1} the unsuccessful one. For example, (3, 1) gives 3
     * look-up(s) successful, 1 look-up(s) not successful.
     */
    public static final String STATUS_LOOK_UPS_SUCCESSFUL_UNSUCCESSFUL = "{0} look-up(s) successful, {1} look-up(s) not successful."; 
    public static final String STATUS_PASSWORD_CHANGED = "Password changed successfully"; 
    public static final String STATUS_SERVER_DIRECTORY_CONFIGURATION_CLEAR_CACHES_FINISHED = "Finished clearing caches"; 
    public static final String STATUS_SESSION_IMPORTED_SUCCESSFULLY = "Session imported successfully."; 
    public static final String STATUS_SOURCE_LOOKUP_TIMED_OUT = "Source Lookup timeout reached."; 
    /**
     * This is a number held as text and needs parsing before arithmetic; Integer.parseInt("512")
     * gives 512.
     */
    public static final String STRING_512 = "512"; 
    public static final String STRING_NOSTRING = ""; 

    public static final String STRING_ADD_DASHLET = "Add Dashlet"; 
    public static final String STRING_ACTIONS = "Actions"; 
    public static final String STRING_ACTIVATE = "Activate"; 
    public static final String STRING_ACTIVATE_LICENSE = "Activate License"; 
    public static final String STRING_ACTIVATION_KEY = "Activation Key"; 
    public static final String STRING_ACTIVE = "active"; 

    public static final String STRING_ADD_CONFIGURATION = "Add Configuration";
    public static final String STRING_EDIT_CONFIGURATION = "Edit Configuration";
    public static final String STRING_PASTE_CONFIGURATION = "Paste Configuration";
    public static final String STRING_MY_COMPUTER = "My Computer";

    public static final String STRING_ACTIVE_AND_START_PURE_PATHS = "active and start PurePaths"; 
    public static final String STRING_ACTIVE_DIAGNOSTIC_AGENTS_WS = "Active diagnostic agents: "; 
    public static final String STRING_ADD_DIALOG = "Add..."; 
    public static final String STRING_ADD_A_NEW_INCIDENT_RULE = "Add a new Incident Rule"; 
    public static final String STRING_ADD_A_NEW_SCHEDULE_EXCLUSION = "Add a new Schedule Exclusion"; 
    public static final String STRING_ADD_CLASS = "Add Class"; 
    public static final String STRING_CONNECTED_SINCE = "Connected Since"; 
    public static final String STRING_ADDRESS = "Address"; 
    public static final String STRING_ADD_METHOD = "Add Method"; 
    public static final String STRING_ADD_SCHEDULE = "Add Schedule..."; 
    public static final String STRING_ADVANCED = "Advanced"; 
    public static final String STRING_AGENT_HOST = "Agent Host"; 
    public static final String STRING_AGENT_LOG_LEVEL = "Agent Log Level"; 
    public static final String STRING_AGENT_MAPPING = "Agent Mapping"; 
    public static final String STRING_AGENT_CONFIGURATIONS = "Agent Configurations"; 
    public static final String STRING_AGENT_NAME = "Agent Name"; 
    public static final String STRING_AGENT_PROCESS_ID = "Agent Process Id"; 
    public static final String STRING_ALIAS = "Alias"; 
    public static final String STRING_ALL_INCIDENTS = "All Incidents"; 
    public static final String STRING_ALLOW_AGENT_CONNECTIONS_TO_SERVER = "Allow Agent Connections to {0}"; 
    public static final String STRING_ALLOW_COLLECTOR_CONNECTIONS = "Allow Collector Connections"; 
    public static final String STRING_AVAILABLE = "All available"; 

    public static final String STRING_ALL_AGENTGROUPS = "All Agent Groups"; 
    public static final String STRING_ALL_AGENTS = "All Agents"; 
    public static final String STRING_ANNOTATIONS = "Annotations"; 
    public static final String STRING_APPLY_SENSOR_PLACEMENT = "Apply Sensor Placement To"; 
    public static final String STRING_APPLY_SENSOR_CONFIGURATION = "Apply Sensor Configuration To"; 
    public static final String STRING_ARGUMENT = "Argument"; 
    public static final String STRING_ATTRIBUTE = "Attribute"; 
    public static final String STRING_ATTRIBUTE_CAPTURING = "Attribute Capturing"; 
    public static final String STRING_ATTRIBUTES = "Attributes"; 
    public static final String STRING_AUTHENTICATION = "Basic authentication"; 
    public static final String STRING_AVAILABLE_DASHBOARDS_ON = "Available Dashboards on "; 
    public static final String STRING_AUTOMATIC = "Automatic"; 
    public static final String STRING_ALWAYS_ON = "Always On"; 
    public static final String STRING_ALWAYS_OFF = "Always Off"; 
    public static final String STRING_AUTO_GENERATED_INCIDENT_RULE = "auto generated incident rule"; 
    public static final String STRING_AVERAGE_EVENT_SIZE = "Average event size"; 

    /**
     * Here the & is part of the value, in the form of a URI query parameter, and does not mark an
     * access key. It is not a display label.
     */
    public static final String STRING_BODY = "&body="; 
    public static final String STRING_BROWSE = "Browse"; 
    public static final String STRING_BROWSE_THROUGH = "Browse through ''{0}''"; 
    public static final String STRING_BROWSE_CLASSES = "Browse Classes"; 
    public static final String STRING_BROWSE_IMAGE = "Browse Image"; 
    public static final String STRING_BUFFER_COUNT = "Buffer Count"; 
    public static final String STRING_BUFFER_SIZE = "Buffer Size"; 
    public static final String STRING_BUFFERS = "Buffers"; 

    public static final String STRING_BYTE = "Byte"; 
    public static final String STRING_CANCELED = "Canceled"; 
    public static final String STRING_CALCULATE_SIZE = "Calculate Size"; 
    public static final String STRING_CAPTURE_EVENTS = "Capture Events"; 
    public static final String STRING_CAPTURE_MESSAGE_CONTENTS = "Capture message contents"; 
    public static final String STRING_CASE_SENSITIVE = "Case sensitive"; 
}
