/*
 * Holds the client's user-visible English text as public static final String constants, plus two
 * String arrays of preset choices, grouped loosely by screen area: column groups and headers,
 * table ids and names, dialogs, hints, tooltips, action titles and server-request progress labels.
 * Each String constant is initialised from a literal or from literals joined with +, so it is a
 * compile-time constant: the compiler copies its value into every class that reads it, and a
 * changed value reaches those classes only when they are recompiled too. Equal literals are
 * interned, so constants with the same text, such as ACTION_DELETE and STRING_DELETE, are one
 * String instance. Placeholders {0} to {2}, ampersands, padding spaces, tabs, newlines and Unicode
 * escapes are part of the values and reach callers unchanged. The constructor is protected, so
 * subclasses and classes in this package can create instances, though every member is static and
 * an instance carries no state.
 */
package com.dynatrace.diagnostics.portlets.resources;

/**
 * This class contains all client-side user visible text constants.
 */

@SuppressWarnings("nls")
public class MessageConstantsClient {

	// only subclasses may instantiate
	protected MessageConstantsClient() { }

	//	TOP MENU
	public static final String ACTION_COLLAPSE_ALL    = "Collapse All";
	public static final String ACTION_EXPAND_ALL      = "Expand All";
	/**
	 * Ends with a space and holds no placeholder, so a caller appends the action text directly:
	 * this value + "delete this task." gives "Sorry, you don't have the permission to delete this
	 * task." The apostrophe in "don't" is plain text here; if the string ever becomes a
	 * java.text.MessageFormat pattern with a placeholder, the apostrophe has to be written twice,
	 * because a single one opens a quoted section and is dropped from the output.
	 */
	public static final String ACTION_NO_PERMISSION_TO = "Sorry, you don't have the permission to ";
	
	// PURE PATH ROOT NODES
	public static final String AGENTS_TITLE = "Agents";
	/**
	 * The text "API" is shared with COLUMN_HEADER_API, STRING_API, TABLE_ID_API_TABLE_CONFIG,
	 * TABLE_NAME_API_TABLE_CONFIG and PUREPATH_VISUALIZATION_LEGEND_API; all six are the same
	 * interned instance, so neither equals nor == can tell which constant produced a given label.
	 * Editing this value leaves the other five untouched, since each is its own field.
	 */
	public static final String API_TITLE = "API";
	public static final String BUTTON_REPOSITORY_CONFIGURATION_COMPONENT_IMPORT_TEST = "Test Import Settings";
	public static final String CHART_TYPE_TITLE_LINE = "Line Chart";
	/**
	 * Column group captions run from here down to COLUMN_GROUP_TOTAL_CPU_TIME and continue after
	 * the incident and storage blocks. Most have a *_DESCRIPTION partner further down whose value
	 * is the caption followed by " Details": "Execution CPU Time" here and "Execution CPU Time
	 * Details" in COLUMN_GROUP_CPU_EXEC_TIME_DESCRIPTION. Rewording a caption leaves its
	 * description reading the old words unless both are edited.
	 */
	public static final String COLUMN_GROUP_CPU_EXEC_TIME = "Execution CPU Time";
	public static final String COLUMN_GROUP_CPU_TIME = "CPU Time";
	public static final String COLUMN_GROUP_DESERIALIZATION_TIME = "Deserialization Time";
	public static final String COLUMN_GROUP_EXCEPTION = "Exception";
	public static final String COLUMN_GROUP_EXEC_TIME = "Execution Time";
	public static final String COLUMN_GROUP_LATENCY_TIME = "Latency";
	public static final String COLUMN_GROUP_LOGGING = "Logging";
	/**
	 * Lower-case "main", the same interned instance as STRING_MAIN. It does not follow the
	 * caption-plus-" Details" pattern: COLUMN_GROUP_MAIN_DEFAULT_DESCRIPTION is plain "Details",
	 * and the other COLUMN_GROUP_MAIN_*_DESCRIPTION values name a topic instead, such as "Agent
	 * Details".
	 */
	public static final String COLUMN_GROUP_MAIN = "main";
	public static final String COLUMN_GROUP_PEEKED = "Peeked";
	public static final String COLUMN_GROUP_PEEKED_TIME = "Peeked Time";
	public static final String COLUMN_GROUP_PREPARATION_CPU_TIME = "Preparation CPU Time";
	public static final String COLUMN_GROUP_PREPARATION_TIME = "Preparation Time";
	public static final String COLUMN_GROUP_RECEIVED_OBJECTS = "Received Objects";
	public static final String COLUMN_GROUP_RECEIVED_TIME = "Received Time";
	public static final String COLUMN_GROUP_RECEIVED_TRAFFIC = "Received Traffic";
	public static final String COLUMN_GROUP_SENT_OBJECTS = "Sent Objects";
	public static final String COLUMN_GROUP_SENT_TIME = "Sent Time";
	public static final String COLUMN_GROUP_SENT_TRAFFIC = "Sent Traffic";
	public static final String COLUMN_GROUP_SERIALIZATION_TIME = "Serialization Time";
	public static final String COLUMN_GROUP_SERIALIZED_OBJECTS = "Serialized Objects";
	/**
	 * The two suspension captions do not use their identifiers' wording: SUSPENSION reads "Runtime
	 * Suspension Time" and the DESCHEDULED constant on the next line reads "Virtualization
	 * Suspension Time". Every DESCHEDULED field in this class shows "Virtualization" (for example
	 * "Virtualization %" and "Virtualization Duration [ms]"), so searching the visible text for
	 * "Descheduled" finds nothing; search by identifier instead.
	 */
	public static final String COLUMN_GROUP_SUSPENSION_TIME = "Runtime Suspension Time";
	public static final String COLUMN_GROUP_DESCHEDULED_TIME = "Virtualization Suspension Time";
	public static final String COLUMN_GROUP_SYNC_TIME = "Sync Time";
	public static final String COLUMN_GROUP_TIME = "Time";
	public static final String COLUMN_GROUP_TOTAL_CPU_TIME = "Total CPU Time";
	/**
	 * Unlike UNIT_MPS and UNIT_SEPS, which begin with a space, this unit has none, so a number
	 * joined to it reads 250 + UNIT_MS = "250ms" while 250 + UNIT_MPS = "250 Mps". A caller that
	 * wants a gap before "ms" adds it itself; putting a space into this value would double the gap
	 * wherever a caller already adds one.
	 */
	public static final String UNIT_MS = "ms";
	public static final String UNIT_MPS = " Mps"; /* Millions of Paths per Seconds */
	public static final String UNIT_SEPS = " SEps"; /* Special Events per Seconds */
	/**
	 * Same text, and so the same interned instance, as WELCOME_KNOWLEDGE_BASE; the menu action
	 * title and the welcome entry are separate fields, so either can be reworded alone.
	 */
	public static final String TITLE_KNOWLEDGE_BASE_ACTION = "Knowledge Base";

	//PLUGIN INCIDENT RULES
	public static final String TITLE_INCIDENT_RULE_ENABLEDISABLE_ACTION = "Enable/Disable Incident Rule";
	/**
	 * Same text and instance as ACTION_DELETE_INCIDENT_RULE further down.
	 * TITLE_INCIDENT_RULE_ENABLEDISABLE_ACTION above names both directions of the toggle in one
	 * label, with the slash as plain text.
	 */
	public static final String TITLE_INCIDENT_RULE_DELETE_ACTION = "Delete Incident Rule";

	// plugin session storage messages
	public static final String TITLE_EXPORT_DUMP    = "Export Dump";
	public static final String TITLE_EXPORT_SAMPLING = "Export Sampling";

	//dashlets customization dialog
	public static final String TITLE_DASHLET_PROPERTIES_SOURCE = "Select a data source";
	public static final String TITLE_COMMUNITIY_PORTAL_ACTION = "Community Portal";
	
	/**
	 * The identifier says HOT_UPDATE while the text is "Hot Sensor Placement", the same instance
	 * as COLUMN_HEADER_AGENT_HOT. JOB_AGENT_HOT_SENSOR_PLACEMENT, TOOLTIP_AGENT_HOT_UPDATE_ACTION
	 * and TOOLTIP_HOT_UPDATE_ALL_ACTION repeat the phrase inside longer sentences, so renaming the
	 * feature in the interface means editing each of these fields.
	 */
	public static final String TITLE_AGENT_HOT_UPDATE_ACTION = "Hot Sensor Placement";

	/**
	 * "File Name" has a space, whereas STRING_FILE_NAME holds "FileName" as one word and
	 * COLUMN_HEADER_HEAP_FILE_NAME just "File"; the three are unequal strings.
	 */
	public static final String TABLE_ROW_HEADER_FILE_NAME = "File Name";
	public static final String COLUMN_GROUP_DESERIALIZED_OBJECTS = "Deserialized Objects";

	public static final String COLUMN_GROUP_TOTAL_SYNC_TIME = "Total Sync Time";
	public static final String COLUMN_GROUP_TOTAL_TIME = "Total Time";
	public static final String COLUMN_GROUP_TOTAL_WAIT_TIME = "Total Wait Time";
	public static final String COLUMN_GROUP_TRANSACTION_VALUES = "Transaction Values";
	public static final String COLUMN_GROUP_WAIT_TIME = "Wait Time";

	public static final String COLUMN_HEADER_API = "API";
	public static final String COLUMN_HEADER_DOMAIN = "Domain";
	public static final String COLUMN_HEADER_HEAP_OBJECT_ID = "Object ID";


	/**
	 * Both selective-allocation headers end with a colon and a space, so a caller appends the name
	 * directly: this value + "java.util.ArrayList" gives "Allocating class: java.util.ArrayList".
	 * COLUMN_HEADER_HEAP_ALLOCATION_CLASS_NAME, by contrast, is the bare title "Allocating Class"
	 * with a capital C and no colon.
	 */
	public static final String COLUMN_HEADER_HEAP_SELECTIVE_ALLOC_CLASS = "Allocating class: ";
	public static final String COLUMN_HEADER_HEAP_SELECTIVE_ALLOC_METHOD = "Allocating method: ";

	public static final String COLUMN_HEADER_NAME = "Name";

	/**
	 * The unit is written into the header text: "Exec [ms]" and "Total [ms]" here and in the
	 * tree-table pair below. The node and tree values are equal strings and share instances, so a
	 * column that starts showing another unit needs its header value changed here, in both the
	 * node and the tree constants if both tables change.
	 */
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_EXECTIME = "Exec [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_LEVEL = "Level";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_TOTALTIME = "Total [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_EXECTIME = "Exec [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_TOTALTIME = "Total [ms]";

	/**
	 * "Collection Size" is also the value of STRING_COLLECTION_SIZE;
	 * MEMORY_DUMP_COLLECTION_SIZE_SLOPE puts the increment sign in front of the same words.
	 */
	public static final String COLUMN_HEADER_SELECTIVE_MEMORY_COLLECTION_SIZE = "Collection Size";
	/**
	 * Statistic suffixes "Avg", "Min", "Max" and "Sum" recur per feature: servlet, web page, web
	 * service, JMS, transaction values and the entry-point extension. Values with the same text
	 * are one instance; the per-feature names let one table's wording change without touching
	 * another's.
	 */
	public static final String COLUMN_HEADER_SERVLET_EXTENSION_AVG = "Avg";
	public static final String COLUMN_HEADER_SERVLET_EXTENSION_MIN = "Min";
	public static final String COLUMN_HEADER_SERVLET_EXTENSION_MAX = "Max";

	public static final String COLUMN_HEADER_SERVLET_EXTENSION_SUM = "Sum";

	/**
	 * Displays "Group", which is also the text of COLUMN_HEADER_TRANSACTION_GROUP,
	 * COLUMN_HEADER_THREAD_GROUP and THREAD_GROUP_STRUCTURE_BUILDER_LABEL; the identifier's
	 * GROUPING_PATTERN does not appear in the visible text.
	 */
	public static final String COLUMN_HEADER_TRANSACTION_GROUPING_PATTERN = "Group";

	public static final String COLUMN_HEADER_TYPE = "Type";
	public static final String COLUMN_HEADER_WEBPAGE_EXTENSION_AVG = "Avg";

	public static final String COLUMN_HEADER_WEBPAGE_EXTENSION_MAX = "Max";
	public static final String COLUMN_HEADER_WEBPAGE_EXTENSION_MIN = "Min";
	public static final String COLUMN_HEADER_WEBPAGE_EXTENSION_SUM = "Sum";
	public static final String COLUMN_HEADER_WEBSERVICE_EXTENSION_AVG = "Avg";
	public static final String COLUMN_HEADER_WEBSERVICE_EXTENSION_MAX = "Max";
	public static final String COLUMN_HEADER_WEBSERVICE_EXTENSION_MIN = "Min";
	public static final String COLUMN_HEADER_WEBSERVICE_EXTENSION_SUM = "Sum";

	/**
	 * "Components" is also the display name TABLE_NAME_EJB_TABLE_CONFIG, whose id counterpart
	 * TABLE_ID_EJB_TABLE_CONFIG is the lower-case "ejb"; the id and the name of that table are
	 * different strings and are not interchangeable in comparisons.
	 */
	public static final String COMPONENTS_TITLE = "Components";
	// ContextHelpTableComposite MSGs
	public static final String CONTEXT_HELP_TITLE = "Hint";
	public static final String DATABASE_TITLE = "Database";
	/**
	 * The sentence stops at "while running" with no trailing space or punctuation, so anything
	 * appended brings its own separator: this value + ": " + "export" gives "An internal Error
	 * occurred while running: export".
	 */
	public static final String DIALOG_ERROR_AN_INTERNAL_ERROR_OCCURRED = "An internal Error occurred while running";
	public static final String DIALOG_ERROR_SSL_CONNECT_ERROR = "Error while establishing connection. Check your ssl configuration, keystore and certificates";
	
	/**
	 * Two filter-dialog labels; the second ends in three ASCII dots rather than a single ellipsis
	 * character, like the other "..." labels in this class such as "Edit Measure...".
	 */
	public static final String DIALOG_FILTER_ENABLE_SPECIFIC_SETTINGS = "Enable Dashlet specific filter";
	public static final String DIALOG_FILTER_OPEN_PARENT_SETTINGS = "Edit Dashboard filter...";
	/**
	 * The initialiser is split across two source lines, but there is a single literal; the line
	 * break and indentation before it are source layout and not part of the value.
	 */
	public static final String DIALOG_REGISTER_REGISTRATION_URL =
	"http://www.vendor.example/RegisterExplorer";

	public static final String DTD_SERVER_USE_COMPRESSION = "Enable data compression (requires reconnect)";
	public static final String EXCEPTIONS_TITLE = "Exceptions";

	/**
	 * One placeholder: formatting with "Agent Groups" gives "Failed to apply changes of Agent
	 * Groups. See log files for details and try again." The text holds no apostrophe, so
	 * java.text.MessageFormat changes nothing but the substitution.
	 */
	public static final String FAILED_TO_APPLY_CHANGES_SEE_LOG_FILES_FOR_DETAILS = "Failed to apply changes of {0}. See log files for details and try again.";

	/**
	 * Holds "it's" with a plain apostrophe and no placeholder, so it displays as written. If a {0}
	 * is ever added and the text formatted with java.text.MessageFormat, that apostrophe must be
	 * doubled or it opens a quoted section and swallows the text after it;
	 * HINT_SENSOR_RUNTIME_CAPTURE's "don't" is in the same position.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_BINDPASSWORD = "If it's required to authenticate to search for users, log in as this user or leave blank for anonymous search.";
	public static final String HINT_MEMORY_DUMP_OPTIMIZE_DUMP = "Enables or disables the optimization of the Dump file format after transmission.";

	public static final String HINT_SENSOR_RUNTIME_CAPTURE = "Capture-Changes may be done on runtime and don't need a restart of the system.";
	public static final String HINT_SERVER_CONFIGURATION_COMPONENT_CERTIFICATE = "Details of the certificate the server is using for communication with clients and collectors.";
	/**
	 * Three placeholders used in order: formatting with "Server", "client", "Server" gives "The
	 * Server listens at the specified address for incoming client SSL-connections. Note: Changes
	 * require a restart of the Server." The port hint on the next line differs only in "address"
	 * becoming "port" and takes the same three arguments in the same positions.
	 */
	public static final String HINT_SETTINGS_CONFIGURATION_CLIENT_SSL_LISTEN_ADDRESS = "The {0} listens at the specified address for incoming {1} SSL-connections. Note: Changes require a restart of the {2}.";
	public static final String HINT_SETTINGS_CONFIGURATION_CLIENT_SSL_LISTEN_PORT = "The {0} listens at the specified port for incoming {1} SSL-connections. Note: Changes require a restart of the {2}.";
	public static final String HINT_USERS_CONFIGURATION_COMPONENT_LDAP_CONFIG = "Enabling LDAP means that all users are authenticated via LDAP only. Thus local stored user credentials (passwords) will be ignored.";

	// INFO MESSAGES
	public static final String INFO_IMPORT_SESSION = "Please import a Session";

	/**
	 * The agent and API filter labels share the opening "Grey out PurePath sections not "; only
	 * the tail differs ("contributed by these Agent Groups" against "containing these APIs"), so
	 * rewording the shared part means editing both constants.
	 */
	public static final String LABEL_AGENTFILTERMODE = "Grey out PurePath sections not contributed by these Agent Groups";

	public static final String LABEL_APIFILTERMODE = "Grey out PurePath sections not containing these APIs";

	/**
	 * Ends with ": " so a value is appended directly: this + "Full" gives "Support level: Full".
	 */
	public static final String LABEL_PLUGINCONFIG_SUPPORT_LEVEL = "Support level: ";
	/**
	 * Link captions for the agent and profile pages. "General" appears twice, agent and profile,
	 * as one interned instance, and several identifiers differ from their text: SCHEDULE_TEMPLATES
	 * shows "Schedules", SCHEDULER shows "Tasks", SENSORGROUPS shows "Sensors" and AGENT_MEASURES
	 * shows "Measure Subscription".
	 */
	public static final String LINK_APPLICATION_AGENT_GENERAL = "General";
	public static final String LINK_APPLICATION_AGENT_MAPPING = "Agent Mapping";
	public static final String LINK_APPLICATION_AGENT_MEASURES = "Measure Subscription";
	public static final String LINK_APPLICATION_AGENT_SENSOR_CONFIG = "Sensor Configuration";
	public static final String LINK_APPLICATION_AGENT_SENSOR_PLACEMENT = "Sensor Placement";
	public static final String LINK_APPLICATION_PROFILE_GENERAL = "General";
	public static final String LINK_APPLICATION_PROFILE_INCIDENTS = "Incidents";
	public static final String LINK_APPLICATION_PROFILE_MEASURES = "Measures";
	public static final String LINK_APPLICATION_PROFILE_MONITORS = "Monitors";
	public static final String LINK_APPLICATION_PROFILE_SCHEDULE_TEMPLATES = "Schedules";
	public static final String LINK_APPLICATION_PROFILE_SCHEDULER = "Tasks";

	public static final String LINK_APPLICATION_PROFILE_SENSORGROUPS = "Sensors";

	public static final String LINK_APPLICATION_PROFILE_TRANSACTIONS = "Business Transactions";
	public static final String LOGGING_TITLE = "Logging";
	public static final String MEMORY_DUMP_AUTO_CALCULATE_PRIMITIVES_NUMBERS_STINGS = "Automatically calculate sizes of primitives, numbers and Strings";
	public static final String MEMORY_DUMP_CHART_AUTOMATICALLY = "Automatically chart selected classes";
	/**
	 * "Dynamic Size" here and "Shallow Size" and "Simulated GC Size" below equal
	 * STRING_DYNAMIC_SIZE, STRING_SHALLOW_SIZE and STRING_SIMULATED_GC_SIZE, each pair one
	 * instance. The delta variants further down put U+2206 in front of the same words and are
	 * distinct strings.
	 */
	public static final String MEMORY_DUMP_DYNAMIC_SIZE = "Dynamic Size";
	public static final String MEMORY_DUMP_ONLY_SHOW_OBJECTS_WITH_DYNSIZE_CALCULATED = "Only show objects for which dynamic size has been calculated";
	
	public static final String MEMORY_DUMP_SHALLOW_SIZE = "Shallow Size";
	public static final String MEMORY_DUMP_SIMULATED_GC_SIZE = "Simulated GC Size";
	/**
	 * The menu label and TOOLTIP_SENSORGROUP_ADD hold the same text, including the space before
	 * the three dots; the edit pair behaves the same. Changing the menu wording leaves the tooltip
	 * as it was unless both fields are edited.
	 */
	public static final String MENU_SENSORGROUP_ADDSENSORGROUP = "Add Sensor Group ...";

	public static final String MENU_SENSORGROUP_EDITSENSORGROUP  = "Edit Sensor Group ...";
	/**
	 * MSG_SEVERE and MSG_WARNING equal STRING_SEVERE and STRING_WARNING, but MSG_INFORMATIONAL
	 * reads "Informational" while STRING_INFORMATION reads "Information", so a lookup mapping one
	 * set onto the other by text matches two of the three.
	 */
	public static final String MSG_INFORMATIONAL = "Informational";
	public static final String MSG_SEVERE = "Severe";
	public static final String MSG_WARNING = "Warning";
	/**
	 * Same text and instance as TABLE_NAME_JNDI_TABLE_CONFIG ("Naming Services"), while
	 * COLUMN_GROUP_MAIN_NAMING_SERVICES_DESCRIPTION adds " Details".
	 */
	public static final String NAMINGSERVICES_TITLE = "Naming Services";
	public static final String PLUGABLE_TASK_PLUGIN_TABLE_HEADER_PROPERTIES = "Properties";
	public static final String PLUGABLE_TASK_PLUGIN_TABLE_HEADER_VALUES = "Values";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_RULER_SYNCHRONIZE = "Synchronize";
	public static final String RELOADING = "Reloading...";
	/**
	 * "Remoting" equals TABLE_NAME_REMOTING_TABLE_CONFIG, while TABLE_ID_REMOTING_TABLE_CONFIG is
	 * lower-case "remoting".
	 */
	public static final String REMOTING_TITLE = "Remoting";
	public static final String REPOSITORY_DIAGREPO = "dynaTrace30";
	public static final String REPOSITORY_DIAGREPO_DB2 = "dT30";

	/**
	 * Progress labels use the -ing form, like the REQUEST_ block further down ("Deleting Dumps",
	 * "Stopping Tasks"); REQUEST_OPEN_CUSTOMIZE_DASHLET on the next line reads as a title,
	 * "Customize Dashlet".
	 */
	public static final String REQUEST_EXPORTING_DUMPS = "Exporting Dumps";

	public static final String REQUEST_OPEN_CUSTOMIZE_DASHLET = "Customize Dashlet";
	/**
	 * After escape processing the value is [\/?:*"<>|]. Read as a java.util.regex character class,
	 * \/ stands for a plain slash, so the class matches any one of / ? : * " < > |; for example
	 * "ops/admin" has a match at index 3 and "ops-admin" has none.
	 * USERID_ILLEGAL_CHARACTER_SEQUENCE further down also matches a backslash.
	 */
	public static final String ROLE_ILLEGAL_CHARACTER_SEQUENCE = "[\\/?:*\"<>|]";
	/**
	 * The Name hint says the name also serves as the default API of each rule; the technology and
	 * type hints list their choices in parentheses, "(Java or .NET)" and "(Method or Memory)". The
	 * latter stays in step with SENSORGROUPCFG_TYPE_METHOD and SENSORGROUPCFG_TYPE_MEMORY only if
	 * both are edited together.
	 */
	public static final String SENSORGROUPCFG_HINT_SENSORGROUPAPI = "Specify the Name of this Sensor Group. It will also be used as the Default API but can be overwritten for each Sensor Rule.";
	public static final String SENSORGROUPCFG_HINT_SENSORGROUPDESCRIPTION = "Description of the Sensor Group.";
	public static final String SENSORGROUPCFG_HINT_SENSORGROUPTECHNOLOGY = "Select the Technology (Java or .NET) of the Sensor Group.";
	public static final String SENSORGROUPCFG_HINT_SENSORGROUPTYPE = "Select the Sensor Type (Method or Memory) of the Sensor Group.";
	/**
	 * The label placeholders sit right after the word with no space: "Name{0}" formatted with "*"
	 * gives "Name*", with " (required)" gives "Name (required)", so any separator comes with the
	 * argument. The identifier says SENSORGROUPAPI but the text reads "Name".
	 */
	public static final String SENSORGROUPCFG_LABEL_SENSORGROUPAPI = "Name{0}";

	public static final String SENSORGROUPCFG_LABEL_SENSORGROUPTECHNOLOGY = "Technology{0}";
	public static final String SENSORGROUPCFG_LABEL_SENSORGROUPTYPE = "Sensor Type{0}";
	/**
	 * "Memory" and "Method" are also the texts of STRING_MEMORY and STRING_METHOD, and "Method"
	 * equals several column headers; all are the same interned instances, so equals cannot tell
	 * the sensor-type label from those.
	 */
	public static final String SENSORGROUPCFG_TYPE_MEMORY = "Memory";
	public static final String SENSORGROUPCFG_TYPE_METHOD = "Method";

	/**
	 * Table ids come in several styles: CamelCase here ("MetaMethodConfiguration",
	 * "MethodRulesConfig", "SensorPlacement", "SensorRuntime"), lower-case words ("database",
	 * "ejb") and spaced words ("Deployed Sensors", "PurePath Contributors") in the TABLE_ID block
	 * further down, so code that builds or parses ids cannot rely on one case or on the absence of
	 * spaces.
	 */
	public static final String TABLE_ID_META_METHOD_CONFIGURATION_TABLE_CONFIG = "MetaMethodConfiguration";

	public static final String TABLE_ID_METHOD_RULES_TABLE_CONFIG = "MethodRulesConfig";
	public static final String TABLE_ID_SENSOR_PLACEMENT_TABLE_CONFIG = "SensorPlacement";
	public static final String TABLE_ID_SENSOR_RUNTIME_TABLE_CONFIG = "SensorRuntime";
	public static final String TITLE_DASHLET_PROPERTIES_COMPARISON = "Select a comparison data source";

	public static final String TOOLTIP_SENSORGROUP_ADD = "Add Sensor Group ...";
	public static final String TOOLTIP_SENSORGROUP_EDIT = "Edit Sensor Group ...";

	public static final String USERID_ILLEGAL_CHARACTER_SEQUENCE = "[\\\\/?:*\"<>|]";

	/**
	 * Same text and instance as COLUMN_HEADER_CHART_AGGREGATION.
	 */
	public static final String STRING_AGGREGATION = "Aggregation";

	public static final String STRING_ALLOW_NON_SSL_CONNECTIONS = "Allow non-ssl connections";
	public static final String STRING_ANALYZE_ROOT_PATHS_ACTION = "Analyze Root Paths";
	/**
	 * The identifier names dynamic and GC size while the text says "Calculate All Sizes";
	 * REQUEST_CALCULATING_ALL_SIZES holds the matching -ing form, "Calculating All Sizes".
	 */
	public static final String STRING_CALCULATE_DYNAMIC_AND_GC_SIZE = "Calculate All Sizes";
	

	/**
	 * The trailing space lets a caller prefix a name directly: "Copy of " + "Default" gives "Copy
	 * of Default", and prefixing that result again gives "Copy of Copy of Default". STRING_COPY_WS
	 * ("Copy ") and STRING_COPY ("Copy") are different values.
	 */
	public static final String STRING_COPY_OF = "Copy of ";
	/**
	 * The value keeps two spaces after "Note:" and the upper-case ONLY and FIRST; these characters
	 * belong to the constant, so any test comparing the shown text must match them exactly.
	 */
	public static final String STRING_DUMP_TASK_NOTE_MATCHING_AGENT = "Note:  If more that one agent is matching ONLY the FIRST match is used for processing memory dump.";
	public static final String STRING_MAIN = "main";
	public static final String STRING_MEASUREMENTS = "Measurements";
	/**
	 * The 15 is fixed inside the literal, not a placeholder, so the label keeps saying 15 Minutes
	 * whatever interval the data spans; a different interval needs a different string.
	 */
	public static final String STRING_MEASUREMENTS_OF_LAST_15_MIN = "Measurements of last 15 Minutes";
	public static final String STRING_MESSAGE = "Message";
	public static final String STRING_METHOD = "Method";
	public static final String STRING_METHODS = "Methods";
	/**
	 * Lower-case "none" is the same interned instance as the first entry of
	 * REPORT_CONFIGURATION_SORT_ORDER, because both come from the literal "none", so even an ==
	 * comparison between them holds.
	 */
	public static final String STRING_NONE = "none";

	public static final String STRING_RESTORE_DEFAULTS = "Restore Defaults";
	public static final String STRING_SHOW_METRIC_GROUP_BUNDLES = "Show bundles containing only metric groups";

	public static final String STRING_SHOW_TOOLTIPS = "Show Tooltips";

	public static final String STRING_SOURCE_INFORMATION = "Source Information";

	public static final String STRING_SQL_STATEMENT = "SQL Statement";
	/**
	 * Same text and instance as COLUMN_GROUP_TIME.
	 */
	public static final String STRING_TIME = "Time";
	/**
	 * The identifier says MESSAGES while the text is "Messaging", the same instance as
	 * TABLE_NAME_JMS_TABLE_CONFIG; COLUMN_GROUP_MAIN_MESSAGE_DESCRIPTION reads "Messages Details".
	 */
	public static final String MESSAGES_TITLE = "Messaging";
	public static final String STRING_ADD = "Add";
	/**
	 * STRING_AGENT and STRING_AGENT_GROUP equal COLUMN_HEADER_AGENT and COLUMN_HEADER_AGENT_GROUP,
	 * while STRING_AGENTS_WS ("Agents " with a trailing space) and STRING_AGENT_GROUPS ("Agent
	 * Groups") hold the plurals.
	 */
	public static final String STRING_AGENT = "Agent";

	public static final String STRING_AGENT_GROUP = "Agent Group";
	public static final String STRING_ANALYSIS = "Analysis";
	public static final String STRING_API = "API";
	public static final String STRING_AVG = "Avg";
	public static final String STRING_PROCEED = "Proceed";
	public static final String STRING_CANCEL = "Cancel";

	public static final String STRING_SSL_CERTIFICATES = "SSL Certificates";
	public static final String STRING_CERTIFICATES_CA = "Certificate Authority";
	public static final String STRING_CERTIFICATES_SERVER = "Server Certificate";
	public static final String STRING_CLASS = "Class";
	public static final String STRING_COLOR = "Color";
	/**
	 * "Resolution" alone; STRING_CHART_RESOLUTION and STRING_AUTO_RESOLUTION carry the longer
	 * forms.
	 */
	public static final String STRING_RESOLUTION = "Resolution";
	public static final String STRING_COPY = "Copy";
	public static final String STRING_COUNT = "Count";
	/**
	 * The trailing space lets words chain by plain concatenation: STRING_CPU + STRING_TIME gives
	 * "CPU Time", STRING_EXEC + "Avg" gives "Exec Avg" and STRING_TOTAL + STRING_TIME gives "Total
	 * Time". Without the space such a join would produce "CPUTime".
	 */
	public static final String STRING_CPU = "CPU ";
	public static final String STRING_DELETE = "Delete";

	public static final String STRING_DETAILS = "Details";
	public static final String STRING_DISPLAY_CHART_FOR_EACH_SERIES = "Display Chart for each Series";
	public static final String STRING_DUMPS = "Dumps";
	/**
	 * "Empty" is a visible word, not the empty string: isEmpty() is false for it and its length is
	 * 5.
	 */
	public static final String STRING_EMPTY = "Empty";
	/**
	 * STRING_OF, STRING_FROM, STRING_IN and STRING_ON are lower-case words without padding, so a
	 * caller supplies both spaces: "3 " + STRING_OF + " 10" gives "3 of 10".
	 */
	public static final String STRING_OF = "of";
	public static final String STRING_EDIT = "Edit";
	public static final String STRING_ERROR = "Error";
	public static final String STRING_EXEC = "Exec ";
	public static final String STRING_FLAT = "Flat";
	public static final String STRING_FROM = "from";
	public static final String STRING_GROUP_BY = "Group by";
	public static final String STRING_SSL_CONNECTION_ESTABLISH = "Establishing SSL connection";
	public static final String STRING_LOCK_SESSION = "Lock Session";
	public static final String STRING_MONITOR = "Monitor";
	public static final String STRING_NAME = "Name";
	public static final String STRING_OFFLINE = "Offline";
	public static final String STRING_PASTE = "Paste";
	public static final String STRING_PLATFORM = "Platform";
	public static final String STRING_PROPERTY = "Property";
	/**
	 * Singular and plural forms; the singular is also the value of
	 * COLUMN_HEADER_PUREPATH_TABLE_CONFIG_EXECUTIONPATH, so those two share an instance.
	 */
	public static final String STRING_PURE_PATH = "PurePath";
	public static final String STRING_PURE_PATHS = "PurePaths";
	public static final String STRING_REFRESH = "Refresh";
	public static final String STRING_REMOVE = "Remove";
	public static final String STRING_SCALE = "Scale";
	public static final String STRING_SEARCH = "Search";
	public static final String STRING_SEVERITY = "Severity";
	public static final String STRING_STATE = "State";
	public static final String STRING_SYSTEM_PROFILE = "System Profile";
	public static final String STRING_TOTAL = "Total ";
	public static final String STRING_TRANSACTIONS = "Transactions";
	public static final String STRING_TYPE = "Type";
	public static final String STRING_UNIT = "Unit";
	public static final String STRING_UNKNOWN = "Unknown";
	public static final String STRING_VALUE = "Value";
	public static final String STRING_VISIBLE = "Visible";
	/**
	 * "WebPage" is one word without a space, like STRING_WEBREQUESTS "WebRequests"; STRING_WEB
	 * reads "WebServices" although its identifier says only WEB.
	 */
	public static final String STRING_WEBPAGE = "WebPage";
	public static final String MEMORYALLOCATIONS_TITLE = "Memory Allocations";
	public static final String NO_CHART_DATA_MESSAGE = "No chart data available.";

	/**
	 * Plural "Entry Points" for the title, singular "Entry Point" in
	 * COLUMN_HEADER_ENTRY_POINTS_TABLE_CONFIG_AGGREGATEDEXECUTIONPATH and the run-together
	 * "EntryPoint" in TABLE_ID_AGGR_PATH_TABLE_CONFIG: three unequal strings for related uses.
	 */
	public static final String AGGREGATED_PATHS_TITLE = "Entry Points";
	public static final String CHART_TITLE = "Chart";
	public static final String DIAGNOSE_TITLE = "Diagnose";
	/**
	 * Starts with two spaces before "[active]", 10 characters in all, so "Default" +
	 * DEFAULT_PROFILE_MARKER gives "Default  [active]", 17 characters. Recovering the bare name
	 * means removing the last 10 characters after an endsWith check with this constant; stripping
	 * only "[active]" would leave two trailing spaces.
	 */
	public static final String DEFAULT_PROFILE_MARKER = "  [active]";
	public static final String HIBERNATE_TITLE = "Hibernate";

	// APPLICATION TREE ROOT NODES
	public static final String GUICONTROL_TITLE = "GUI Controls";
	/**
	 * Full words "Sent" and "Received"; extension headers such as
	 * COLUMN_HEADER_JMS_EXTENSION_RECEIVED abbreviate the second to "Rcvd", while their SENT
	 * partners keep "Sent".
	 */
	public static final String STRING_SENT = "Sent";
	public static final String STRING_RECEIVED = "Received";
	public static final String ACTION_ANALYZE_CALLER_CALLEE = "Analyze Caller/Callee";

	/**
	 * Same interned instance as STRING_DELETE; TITLE_INCIDENT_RULE_DELETE_ACTION and
	 * ACTION_DELETE_INCIDENT use longer phrases.
	 */
	public static final String ACTION_DELETE = "Delete";

	/**
	 * Identifiers with APPLICATION display "System Profile": this action,
	 * TITLE_ADD_APPLICATION_ACTION ("Create System Profile") and the LINK_APPLICATION_PROFILE_*
	 * captions. No value in this class contains the word "Application", so searching the text for
	 * it finds none of them.
	 */
	public static final String ACTION_EXPORT_APPLICATION = "Export System Profile";
	/**
	 * "Left" equals STRING_LEFT_START_CAPITALIZED and "Right" equals
	 * STRING_RIGHT_START_CAPITALIZED; "Center" equals BG_IMAGE_STYLE_CENTER, while STRING_CENTERED
	 * reads "Centered".
	 */
	public static final String ACTION_TEXT_ALIGNMENT_LEFT = "Left";
	public static final String ACTION_TEXT_ALIGNMENT_RIGHT = "Right";
	public static final String ACTION_TEXT_ALIGNMENT_CENTER = "Center";
	public static final String ACTION_SET_AS_METHOD = "Set as Method";
	/**
	 * These five actions mark a keyboard mnemonic with a single &: in toolkits that read & that
	 * way, "R&eload" shows as "Reload" with e as the access key. The marked letters are B, F, e, o
	 * and S, all different within the group. A literal ampersand in such a label has to be
	 * doubled, as in STRING_STOP_AND_DELETE.
	 */
	public static final String ACTION_BACK = "&Back";
	public static final String ACTION_FORWARD = "&Forward";
	public static final String ACTION_RELOAD = "R&eload";
	public static final String ACTION_HOME = "H&ome";
	/**
	 * "&Stop" differs from STRING_STOP "Stop" by the ampersand, so the two are unequal strings
	 * even where both display the same word.
	 */
	public static final String ACTION_STOP = "&Stop";
	// SORT NODES
	public static final String COLUMN_GROUP_MAIN_DEFAULT_DESCRIPTION = "Details";

	/**
	 * Main-group descriptions mostly name a topic plus " Details", e.g. "Agent Details"; "Messages
	 * Details" and "Transaction Description" take other forms. Some equal a group description
	 * below and share its instance: COLUMN_GROUP_MAIN_EXCEPTION_DESCRIPTION and
	 * COLUMN_GROUP_EXCEPTION_DESCRIPTION both read "Exception Details", as the two LOGGING
	 * descriptions both read "Logging Details".
	 */
	public static final String COLUMN_GROUP_MAIN_AGENT_DESCRIPTION = "Agent Details";
	public static final String COLUMN_GROUP_MAIN_API_DESCRIPTION = "API Details";
	public static final String COLUMN_GROUP_MAIN_COMPONENTS_DESCRIPTION = "Components Details";
	public static final String COLUMN_GROUP_MAIN_DB_DESCRIPTION = "Database Details";
	/** [0]: parameter = java/.Net */

	public static final String COLUMN_GROUP_MAIN_ENTRYPOINTS_DESCRIPTION = "{0} Entry Points Details";
	public static final String COLUMN_GROUP_MAIN_EXCEPTION_DESCRIPTION  = "Exception Details";
	public static final String COLUMN_GROUP_MAIN_GUI_CONTROL_DESCRIPTION = "GUI Control Details";
	public static final String COLUMN_GROUP_MAIN_HEAP_DESCRIPTION = "Heap Details";
	public static final String COLUMN_GROUP_MAIN_INCIDENT_DESCRIPTION = "Incident Details";
	public static final String COLUMN_GROUP_MAIN_INCIDENT_OVERVIEW_DESCRIPTION = "Incident Overview Details";
	public static final String COLUMN_GROUP_MAIN_LOGGING_DESCRIPTION = "Logging Details";
	public static final String COLUMN_GROUP_MAIN_MEASURES_DESCRIPTION = "Measure Details";
	public static final String COLUMN_GROUP_MAIN_MESSAGE_DESCRIPTION = "Messages Details";
	public static final String COLUMN_GROUP_MAIN_METHOD_DESCRIPTION = "Method Details";
	public static final String COLUMN_GROUP_MAIN_NAMING_SERVICES_DESCRIPTION = "Naming Services Details";
	public static final String COLUMN_GROUP_MAIN_NODE_DESCRIPTION = "Node Details";
	public static final String COLUMN_GROUP_MAIN_REMOTING_DESCRIPTION = "Remoting Details";
	public static final String COLUMN_GROUP_MAIN_SESSION_DESCRIPTION = "Session Details";
	public static final String COLUMN_GROUP_MAIN_STORED_SESSION_DESCRIPTION = "Stored Session Details";
	/**
	 * "Runtime Suspension Details" carries the "Runtime" wording of COLUMN_GROUP_SUSPENSION_TIME
	 * rather than the identifier's bare SUSPENSION.
	 */
	public static final String COLUMN_GROUP_MAIN_SUSPENSION_DESCRIPTION = "Runtime Suspension Details";
	public static final String COLUMN_GROUP_MAIN_SYNCHRONIZATION_DESCRIPTION  = "Synchronization Details";
	public static final String COLUMN_GROUP_MAIN_TAGGED_WEB_REQUESTS_DESCRIPTION = "Tagged Web Requests Details";
	public static final String COLUMN_GROUP_MAIN_THREAD_DESCRIPTION = "Thread Details";
	public static final String COLUMN_GROUP_MAIN_THREAD_MONITOR_DESCRIPTION = "Thread Monitor Details";
	public static final String COLUMN_GROUP_MAIN_THREAD_STACK_DESCRIPTION = "Thread Stack Trace Details";
	public static final String COLUMN_GROUP_MAIN_TRANSACTION_DESCRIPTION = "Transaction Description";
	public static final String COLUMN_GROUP_MAIN_WEB_REQUESTS_DESCRIPTION = "Web Requests Details";

	public static final String COLUMN_GROUP_MAIN_WEB_SERVICE_DESCRIPTION = "Web Service Details";
	public static final String COLUMN_GROUP_MAIN_MEMDUMP_DESCRIPTION = "Memory Dump Details";
	public static final String COLUMN_GROUP_MAIN_THREADDUMP_DESCRIPTION = "Thread Dump Details";

	/**
	 * Nearly every group description is a caption from the top of the class plus " Details", e.g.
	 * COLUMN_GROUP_LATENCY_TIME "Latency" and this block's "Latency Details", so caption and
	 * description are edited as pairs.
	 */
	public static final String COLUMN_GROUP_CPU_TIME_DESCRIPTION = "CPU Time Details";
	public static final String COLUMN_GROUP_DESERIALIZATION_TIME_DESCRIPTION = "Deserialization Time Details";

	public static final String COLUMN_GROUP_DESERIALIZED_OBJECTS_DESCRIPTION = "Deserialized Objects Details";
	public static final String COLUMN_GROUP_EXCEPTION_DESCRIPTION = "Exception Details";
	public static final String COLUMN_GROUP_CPU_EXEC_TIME_DESCRIPTION = "Execution CPU Time Details";
	public static final String COLUMN_GROUP_EXEC_TIME_DESCRIPTION = "Execution Time Details";
	public static final String COLUMN_GROUP_LATENCY_TIME_DESCRIPTION = "Latency Details";
	public static final String COLUMN_GROUP_LOGGING_DESCRIPTION = "Logging Details";
	public static final String COLUMN_GROUP_PEEKED_DESCRIPTION = "Peeked Details";
	public static final String COLUMN_GROUP_PEEKED_TIME_DESCRIPTION = "Peeked Time Details";
	public static final String COLUMN_GROUP_PREPARATION_CPU_TIME_DESCRIPTION = "Preparation CPU Time Details";
	public static final String COLUMN_GROUP_PREPARATION_TIME_DESCRIPTION = "Preparation Time Details";
	public static final String COLUMN_GROUP_RECEIVED_OBJECTS_DESCRIPTION = "Received Objects Details";
	public static final String COLUMN_GROUP_RECEIVED_TIME_DESCRIPTION = "Received Time Details";
	public static final String COLUMN_GROUP_RECEIVED_TRAFFIC_DESCRIPTION = "Received Traffic Details";
	public static final String COLUMN_GROUP_SENT_OBJECTS_DESCRIPTION = "Sent Objects Details";
	public static final String COLUMN_GROUP_SENT_TIME_DESCRIPTION = "Sent Time Details";
	public static final String COLUMN_GROUP_SENT_TRAFFIC_DESCRIPTION = "Sent Traffic Details";
	public static final String COLUMN_GROUP_SERIALIZATION_TIME_DESCRIPTION = "Serialization Time Details";
	public static final String COLUMN_GROUP_SERIALIZED_OBJECTS_DESCRIPTION = "Serialized Objects Details";
	public static final String COLUMN_GROUP_SUSPENSION_TIME_DESCRIPTION = "Runtime Suspension Time Details";
	public static final String COLUMN_GROUP_DESCHEDULED_TIME_DESCRIPTION = "Virtualization Suspension Time Details";

	public static final String COLUMN_GROUP_SYNC_TIME_DESCRIPTION = "Sync Time Details";
	public static final String COLUMN_GROUP_TOTAL_TIME_DESCRIPTION = "Total Time Details";
	public static final String COLUMN_GROUP_TOTAL_CPU_TIME_DESCRIPTION = "Total CPU Time Details";
	public static final String COLUMN_GROUP_TOTAL_SYNC_TIME_DESCRIPTION = "Total Sync Time Details";
	public static final String COLUMN_GROUP_TOTAL_WAIT_TIME_DESCRIPTION = "Total Wait Time Details";
	public static final String COLUMN_GROUP_TIME_DESCRIPTION = "Time Details";
	public static final String COLUMN_GROUP_TRAFFIC_DESCRIPTION = "Traffic Details";
	public static final String COLUMN_GROUP_TRANSACTION_VALUES_DESCRIPTION = "Transaction Values Details";

	public static final String COLUMN_GROUP_WAIT_TIME_DESCRIPTION  = "Wait Time Details";
	// MEASURE
	public static final String COLUMN_HEADER_AGENT = "Agent";
	public static final String COLUMN_HEADER_AGENT_GROUP = "Agent Group";
	// PROCESS EXPLORER


	public static final String COLUMN_HEADER_COLOR = "Color";
	/**
	 * The timed headers in this block follow "<measure> <Avg|Max|Min|Sum> [ms]", e.g. "CPU Exec
	 * Avg [ms]", with the unit last; the transaction headers further down use another order, "Cpu
	 * Time [ms] Avg", with the unit before the statistic.
	 */
	public static final String COLUMN_HEADER_COUNT = "Count";
	public static final String COLUMN_HEADER_CPU_AVG = "CPU Avg [ms]";
	public static final String COLUMN_HEADER_CPU_MAX = "CPU Max [ms]";
	public static final String COLUMN_HEADER_CPU_MIN = "CPU Min [ms]";
	public static final String COLUMN_HEADER_CPU_SUM = "CPU Sum [ms]";
	public static final String COLUMN_HEADER_CPU_EXEC_AVG = "CPU Exec Avg [ms]";
	public static final String COLUMN_HEADER_CPU_EXEC_MAX = "CPU Exec Max [ms]";
	public static final String COLUMN_HEADER_CPU_EXEC_MIN = "CPU Exec Min [ms]";
	public static final String COLUMN_HEADER_CPU_EXEC_SUM = "CPU Exec Sum [ms]";
	/**
	 * "Exception StackTrace" writes StackTrace as one word; STRING_STACK_TRACE and
	 * TABLE_NAME_THREAD_STACK_TABLE_CONFIG write "Stack Trace" with a space.
	 */
	public static final String COLUMN_HEADER_EXCEPTION_STACKTRACE = "Exception StackTrace";
	public static final String COLUMN_HEADER_EXEC_AVG = "Exec Avg [ms]";
	public static final String COLUMN_HEADER_EXEC_MAX = "Exec Max [ms]";
	public static final String COLUMN_HEADER_EXEC_MIN = "Exec Min [ms]";
	public static final String COLUMN_HEADER_EXEC_SUM = "Exec Sum [ms]";
	public static final String COLUMN_HEADER_MESSAGE = "Message";
	public static final String COLUMN_HEADER_PLATFORM = "Platform";
	public static final String COLUMN_HEADER_SYNC_AVG = "Sync Avg [ms]";
	public static final String COLUMN_HEADER_SYNC_MAX = "Sync Max [ms]";
	public static final String COLUMN_HEADER_SYNC_MIN = "Sync Min [ms]";
	public static final String COLUMN_HEADER_SYNC_SUM = "Sync Sum [ms]";

	/**
	 * "Thread Name" is also COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_THREADNAME, one instance.
	 */
	public static final String COLUMN_HEADER_THREADNAME = "Thread Name";
	public static final String COLUMN_HEADER_THROWING_CLASS = "Throwing Class";
	public static final String COLUMN_HEADER_UNIT = "Unit";

	public static final String COLUMN_HEADER_WAIT_AVG = "Wait Avg [ms]";
	public static final String COLUMN_HEADER_WAIT_MAX = "Wait Max [ms]";
	public static final String COLUMN_HEADER_WAIT_MIN = "Wait Min [ms]";
	public static final String COLUMN_HEADER_WAIT_SUM = "Wait Sum [ms]";
	/**
	 * GUI control timing headers read "Total Avg [ms]" and so on although the identifiers say only
	 * GUICONTROL_AVG; they share instances with the EJB, JNDI, web page and web service totals.
	 * COLUMN_HEADER_GUICONTROL_CLASS and _LABEL are "Class" and "Label", unlike
	 * COLUMN_HEADER_GUI_CONTROL_CLASS "Control Class".
	 */
	public static final String COLUMN_HEADER_GUICONTROL_AVG = "Total Avg [ms]";
	public static final String COLUMN_HEADER_GUICONTROL_MAX = "Total Max [ms]";

	public static final String COLUMN_HEADER_GUICONTROL_MIN = "Total Min [ms]";
	public static final String COLUMN_HEADER_GUICONTROL_CLASS = "Class";
	public static final String COLUMN_HEADER_GUICONTROL_SUM = "Total Sum [ms]";
	public static final String COLUMN_HEADER_GUICONTROL_LABEL = "Label";
	// AGENTS
	public static final String COLUMN_HEADER_SUSPENSION_START_TIME = "Start";
	/**
	 * Of the suspension start and duration headers only the duration carries a unit; "Duration
	 * [ms]" equals COLUMN_HEADER_PUREPATH_TABLE_CONFIG_DURATION and shares its instance.
	 */
	public static final String COLUMN_HEADER_SUSPENSION_DURATION = "Duration [ms]";
	public static final String COLUMN_HEADER_AGENT_CAPTURE = "Capture";

	public static final String COLUMN_HEADER_AGENT_CLASS_LOAD_COUNT = "Class Load Count";
	public static final String COLUMN_HEADER_AGENT_MAPPING = "Agent Mapping";
	public static final String COLUMN_HEADER_AGENT_CONNECTION = "Connected";
	public static final String COLUMN_HEADER_AGENT_EVENT_COUNT = "Event Count";

	public static final String COLUMN_HEADER_AGENT_HOST = "Host";
	public static final String COLUMN_HEADER_AGENT_HOT = "Hot Sensor Placement";

	public static final String COLUMN_HEADER_AGENT_INSTRUMENTOR_TIME_MILLIS_AVG = "Instrumentor Response Time Avg [ms]";

    public static final String COLUMN_HEADER_AGENT_INSTRUMENTOR_TIME_MILLIS_MAX = "Instrumentor Response Time Max [ms]";
    
	public static final String COLUMN_HEADER_AGENT_LICENSE = "License";
	public static final String COLUMN_HEADER_AGENT_NAME = "Name";

	public static final String COLUMN_HEADER_AGENT_SKIP_EVENTS = "Total Skipped Events";
	public static final String COLUMN_HEADER_AGENT_STARTED = "Started";
	public static final String COLUMN_HEADER_AGENT_SYSTEM = "System Profile";
	public static final String COLUMN_HEADER_AGENT_TECHNOLOGY = "Technology";
	public static final String COLUMN_HEADER_AGENT_TOTAL_CLASS_LOAD_COUNT = "Total Class Load Count";
	/**
	 * Agent totals: CPU and execution time carry "[ms]", while class load and event counts have no
	 * unit in their headers.
	 */
	public static final String COLUMN_HEADER_AGENT_TOTAL_CPU_TIME = "Total CPU Time [ms]";
	public static final String COLUMN_HEADER_AGENT_TOTAL_EXEC_TIME = "Total Execution Time [ms]";
	/**
	 * Placeholder in the middle: formatting with STRING_PURE_PATH as the argument gives "Total
	 * PurePath Count". Nothing else in the text needs quoting for java.text.MessageFormat.
	 */
	public static final String COLUMN_HEADER_AGENT_TOTAL_EXECPATHS = "Total {0} Count";
	// AGGREGATE EXECUTION PATHS
	// entrypoints table config
	public static final String COLUMN_HEADER_ENTRY_POINTS_TABLE_CONFIG_AGGREGATEDEXECUTIONPATH = "Entry Point";
	public static final String COLUMN_HEADER_ENTRY_POINTS_TABLE_CONFIG_ENTRYCLASS = "Entry Class";
	public static final String COLUMN_HEADER_ENTRY_POINTS_TABLE_CONFIG_ENTRYMETHOD = "Entry Method";
	/**
	 * The bracketed unit alone, with no leading space, so joining it to a word takes an explicit
	 * space: "Avg" + " " + this value gives "Avg [ms]", the layout the other headers hold as whole
	 * literals.
	 */
	public static final String COLUMN_HEADER_ENTRY_POINTS_TABLE_CONFIG_UNIT_MS = "[ms]";
	//ANALYZE METHOD HEADERS
	public static final String COLUMN_HEADER_CALLEE = "Callee";
	/**
	 * "Callee" and "Caller" equal TABLE_NAME_METHOD_CALLEE_TABLE_CONFIG and
	 * TABLE_NAME_METHOD_CALLER_TABLE_CONFIG, instance for instance.
	 */
	public static final String COLUMN_HEADER_CALLER = "Caller";
	public static final String COLUMN_HEADER_CHART_AGGREGATION = "Aggregation";
	public static final String COLUMN_HEADER_CHART_LAST_VALUE = "Last Value";
	public static final String COLUMN_HEADER_CHART_SYSTEM_PROFILE_NAME = "System Profile";
	/**
	 * Database headers order their words differently from other blocks: "Prep CPU Avg [ms]" puts
	 * CPU after Prep, whereas "CPU Exec Avg [ms]" puts CPU first, and "ExecCount" is run together
	 * while "Exec Total [ms]" is spaced. Text comparisons must use the exact value.
	 */
	public static final String COLUMN_HEADER_DB_BINDVALUES = "Bind Values";
	public static final String COLUMN_HEADER_DB_CPU_PREP_AVG = "Prep CPU Avg [ms]";
	public static final String COLUMN_HEADER_DB_CPU_PREP_MAX = "Prep CPU Max [ms]";
	public static final String COLUMN_HEADER_DB_CPU_PREP_MIN = "Prep CPU Min [ms]";
	public static final String COLUMN_HEADER_DB_CPU_TOTALPREPTIME = "Prep CPU Total [ms]";
	public static final String COLUMN_HEADER_DB_EXECCOUNT = "ExecCount";

	// DATABASE
	public static final String COLUMN_HEADER_DB_PREP_AVG = "Prep Avg [ms]";
	public static final String COLUMN_HEADER_DB_PREP_MAX = "Prep Max [ms]";
	public static final String COLUMN_HEADER_DB_PREP_MIN = "Prep Min [ms]";
	public static final String COLUMN_HEADER_DB_PREPARATIONS = "Preparations";
	/**
	 * The identifier says ROWSRETURNED while the header reads "Rows Manipulated".
	 */
	public static final String COLUMN_HEADER_DB_ROWSRETURNED = "Rows Manipulated";
	public static final String COLUMN_HEADER_DB_SQLSTATEMENT = "SQL Statement";
	public static final String COLUMN_HEADER_DB_TOTALEXECTIME = "Exec Total [ms]";
	public static final String COLUMN_HEADER_DB_TOTALPREPTIME = "Prep Total [ms]";
	//DEPLOYED SENSORS
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_ARGUMENTS = "Arguments";
	/**
	 * Deployed-sensor headers; TRANSFORMATIONID shows just "ID", and "Source File" further down
	 * equals COLUMN_HEADER_THREAD_STACK_FILE_NAME.
	 */
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_CLASS = "Class";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_CLI = "CLI";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_FLAGS = "Flags";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_LINENUMBER = "Line Number";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_METHOD = "Method";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_RETURNS = "Returns";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_SENSOR = "Sensor";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_SOURCEFILE = "Source File";
	public static final String COLUMN_HEADER_DEPLOYED_SENSORS_TRANSFORMATIONID = "ID";
	// EJB
	public static final String COLUMN_HEADER_EJB_AVG = "Total Avg [ms]";

	/**
	 * "Count" and "Method" are shared instances across the EJB, exception, JNDI, logging and
	 * method tables.
	 */
	public static final String COLUMN_HEADER_EJB_COUNT = "Count";
	public static final String COLUMN_HEADER_EJB_MAX = "Total Max [ms]";
	public static final String COLUMN_HEADER_EJB_METHOD = "Method";
	public static final String COLUMN_HEADER_EJB_MIN = "Total Min [ms]";

	public static final String COLUMN_HEADER_EJB_SUM = "Total Sum [ms]";
	// EXCEPTION TABLE HEADER
	public static final String COLUMN_HEADER_EXCEPTION_COUNT = "Count";
	public static final String COLUMN_HEADER_EXCEPTION_MESSAGE = "Message";
	public static final String COLUMN_HEADER_EXCEPTION_METHOD = "Throwing Method";
	public static final String COLUMN_HEADER_EXCEPTION_THROWABLECLASS = "Exception Class";
	/**
	 * Entry-point extension parts are bare words without units or padding, "Avg", "CPU", "Max",
	 * "Min", "Sum", "Sync", "Wait", "Total"; the identifier says AVERAGE but the text is "Avg".
	 */
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_AVERAGE = "Avg";

	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_CPU = "CPU";
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_MAX = "Max";
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_MIN = "Min";
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_SUM = "Sum";
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_SYNC = "Sync";
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_WAIT = "Wait";
	public static final String COLUMN_HEADER_EXTENSION_AGGR_PATH_TABLE_CONFIG_TOTAL = "Total";
	
	/**
	 * These three headers prefix "Control" ("Control Class", "Control Label", "Control Type"),
	 * unlike COLUMN_HEADER_GUICONTROL_CLASS and _LABEL above, which are "Class" and "Label".
	 */
	public static final String COLUMN_HEADER_GUI_CONTROL_CLASS = "Control Class";
	public static final String COLUMN_HEADER_GUI_CONTROL_LABEL = "Control Label";

	public static final String COLUMN_HEADER_GUI_CONTROL_TYPE = "Control Type";

	// HEAP
	public static final String COLUMN_HEADER_HEAP_ALLOCATION_CLASS_NAME = "Allocating Class";
	/**
	 * "Allocating Class" and "Allocating Method" are plain titles, whereas the
	 * COLUMN_HEADER_HEAP_SELECTIVE_ALLOC_* values end in ": " for appending a name.
	 */
	public static final String COLUMN_HEADER_HEAP_ALLOCATION_METHOD_NAME = "Allocating Method";

	public static final String COLUMN_HEADER_HEAP_CLASS_NAME = "Class";

	public static final String COLUMN_HEADER_HEAP_FILE_NAME = "File";
	public static final String COLUMN_HEADER_HEAP_LINE_NUMBER = "Line";

	public static final String COLUMN_HEADER_HEAP_ALLOC_THREAD = "Allocating Thread";
	public static final String COLUMN_HEADER_HEAP_ALLOC_TIME = "Allocation Time";
	public static final String COLUMN_HEADER_HEAP_AGE = "Object Age";
	public static final String COLUMN_HEADER_HEAP_NUMBER_OF_INSTANCES = "Instances";
	public static final String COLUMN_HEADER_HEAP_TAG_ID = "Tag ID";
	public static final String COLUMN_HEADER_INCIDENT_CONDITIONS = "Conditions";
	// INCIDENT TABLE
	public static final String COLUMN_HEADER_INCIDENT_DESCRIPTION = "Description";
	/**
	 * The incident description header just above and COLUMN_HEADER_INCIDENTS_DESCRIPTION both hold
	 * "Description", as do COLUMN_HEADER_SESSION_DESCRIPTION,
	 * COLUMN_HEADER_TRANSACTION_DESCRIPTION and STRING_INCIDENT_DESCRIPTION. The duration header
	 * here carries no unit, unlike "Duration [ms]".
	 */
	public static final String COLUMN_HEADER_INCIDENT_DURATION = "Duration";
	public static final String COLUMN_HEADER_INCIDENT_END_TIME = "End Time";
	public static final String COLUMN_HEADER_INCIDENT_MESSAGE = "Message";
	public static final String COLUMN_HEADER_INCIDENT_RULE = "Incident Rule";
	public static final String COLUMN_HEADER_INCIDENT_SOURCE = "Source";
	public static final String COLUMN_HEADER_INCIDENT_RECORDED_SESSION = "Recorded Session";
	public static final String COLUMN_HEADER_INCIDENT_SEVERITY = "Severity";
	public static final String COLUMN_HEADER_INCIDENT_STATE = "State";
	public static final String COLUMN_HEADER_INCIDENT_START_TIME = "Start Time";
	//method/class incidents table
	public static final String COLUMN_HEADER_INCIDENTS_DESCRIPTION = "Description";
	// INSTANCES VIEW
	public static final String COLUMN_HEADER_INSTANCE_CLASSINSTANCE = "Class/Instance";
	// JMS
	public static final String COLUMN_HEADER_JMS_DESTINATION = "Destination/MsgType";
	public static final String COLUMN_HEADER_JMS_EXTENSION_AVG = "Avg";

	public static final String COLUMN_HEADER_JMS_EXTENSION_COUNT = "Count";
	public static final String COLUMN_HEADER_JMS_EXTENSION_MAX = "Max";
	public static final String COLUMN_HEADER_JMS_EXTENSION_MIN = "Min";
	public static final String COLUMN_HEADER_JMS_EXTENSION_PEEKED = "Peeked";
	/**
	 * RECEIVED abbreviates to "Rcvd" while SENT stays "Sent"; the same pair appears in the servlet
	 * and web page extension headers.
	 */
	public static final String COLUMN_HEADER_JMS_EXTENSION_RECEIVED = "Rcvd";
	public static final String COLUMN_HEADER_JMS_EXTENSION_SENT = "Sent";
	public static final String COLUMN_HEADER_JMS_EXTENSION_SUM = "Sum";
	/**
	 * The JMS units are bracketed lower-case, "[bytes]" and "[ms]", like
	 * COLUMN_HEADER_SERVLET_UNIT_BYTES and COLUMN_HEADER_WEBPAGE_UNIT_BYTES, whereas
	 * COLUMN_HEADER_WEBSERVICE_UNIT_BYTES reads "Bytes" with no brackets.
	 */
	public static final String COLUMN_HEADER_JMS_UNIT_BYTES = "[bytes]";
	public static final String COLUMN_HEADER_JMS_UNIT_MS = "[ms]";
	// JNDI
	public static final String COLUMN_HEADER_JNDI_COUNT = "Count";
	/**
	 * JNDI time headers read "Total Avg [ms]" and "Total Sum [ms]" although the identifiers say
	 * TIME_AVG and TIME_SUM, and they share instances with the other "Total ..." headers.
	 */
	public static final String COLUMN_HEADER_JNDI_CPUTIME_SUM = "CPU Sum [ms]";
	public static final String COLUMN_HEADER_JNDI_LOOKUPNAME = "Lookup Name";
	public static final String COLUMN_HEADER_JNDI_METHOD = "Method";
	public static final String COLUMN_HEADER_JNDI_TIME_AVG = "Total Avg [ms]";
	public static final String COLUMN_HEADER_JNDI_TIME_SUM  = "Total Sum [ms]";
	// LOGGINGCOUNTER TABLE
	public static final String COLUMN_HEADER_LOGGING_COUNT = "Count";
	public static final String COLUMN_HEADER_LOGGING_MESSAGE = "Message";
	public static final String COLUMN_HEADER_LOGGING_METHOD = "Method";

	public static final String COLUMN_HEADER_LOGGING_NAME = "Name";
	public static final String COLUMN_HEADER_LOGGING_SEVERITY = "Severity";
	// METHOD TABLE HEADERS
	public static final String COLUMN_HEADER_METHOD_COUNT = "Count";
	public static final String COLUMN_HEADER_METHOD_EXCEPTIONS = "Exceptions";
	public static final String COLUMN_HEADER_METHOD_METHOD = "Method";

	public static final String COLUMN_HEADER_METHOD_PACKAGE = "Package";

	/**
	 * The PurePath node-table headers here and the tree-table ones below hold identical texts
	 * pairwise, e.g. both ARGUMENT fields read "Argument", so each pair is one instance. Percent
	 * headers put a space before the sign, "CPU %", whereas UNIT_PERCENT is "%" alone.
	 */
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_ARGUMENT = "Argument";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_CLASS = "Class";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_CPU_EXECTIME = "CPU Exec [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_CPU_PERCENTAGE = "CPU %";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_CPU_TOTALTIME = "CPU Total [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_ENTRYHOPCOUNT = "Entry Hops";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_EXITHOPCOUNT = "Exit Hops";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_METHOD = "Method";
	/**
	 * RELATIVE_START_TIME shows "Time [ms]", not the "Start Time" held by
	 * COLUMN_HEADER_PUREPATH_TABLE_CONFIG_STARTTIME.
	 */
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_RELATIVE_START_TIME = "Time [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_RETURN = "Return";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_SYNC_PERCENTAGE = "Sync %";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_SYNC_TIME = "Sync [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_SYNC_TOTALTIME = "Sync Total [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_WAIT_PERCENTAGE = "Wait %";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_WAIT_TIME = "Wait [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_WAIT_TOTALTIME = "Wait Total [ms]";
	/**
	 * Suspension and virtualization columns come in threes, percentage, time and total:
	 * "Suspension %", "Suspension [ms]", "Suspension Total [ms]"; the DESCHEDULED fields show
	 * "Virtualization" in the same three forms.
	 */
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_SUSPENSION_PERCENTAGE = "Suspension %";

	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_SUSPENSION_TIME = "Suspension [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_SUSPENSION_TOTALTIME = "Suspension Total [ms]";

	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_DESCHEDULED_PERCENTAGE = "Virtualization %";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_DESCHEDULED_TIME = "Virtualization [ms]";
	public static final String COLUMN_HEADER_PURE_NODE_TABLE_CONFIG_DESCHEDULED_TOTALTIME = "Virtualization Total [ms]";

	// PURE PATH COLUMN HEADERS
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_ARGUMENT = "Argument";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_CLASS = "Class";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_CPU_EXECTIME = "CPU Exec [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_CPU_PERCENTAGE = "CPU %";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_CPU_TOTALTIME = "CPU Total [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_ENTRYHOPCOUNT = "Entry Hops";
	/**
	 * COLUMN_HEADER_EXECTIME_PERCENTAGE sits among the tree-table headers without a TREE or NODE
	 * prefix; its text "Exec %" follows the same "<name> %" form as its neighbours.
	 */
	public static final String COLUMN_HEADER_EXECTIME_PERCENTAGE = "Exec %";

	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_EXITHOPCOUNT = "Exit Hops";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_LEVEL = "Level";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_METHOD = "Method";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_RELATIVE_START_TIME = "Time [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_RETURN = "Return";
	/**
	 * "StitchingInfo" is one CamelCase word, unlike the spaced headers around it.
	 */
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_STITCHINGINFO  = "StitchingInfo";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_SYNC_PERCENTAGE = "Sync %";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_SYNC_TIME = "Sync [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_SYNC_TOTALTIME = "Sync Total [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_THREADNAME  = "Thread Name";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_WAIT_PERCENTAGE = "Wait %";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_WAIT_TIME = "Wait [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_WAIT_TOTALTIME = "Wait Total [ms]";

	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_SUSPENSION_PERCENTAGE = "Suspension %";

	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_SUSPENSION_TIME = "Suspension [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_SUSPENSION_TOTALTIME = "Suspension Total [ms]";

	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_DESCHEDULED_PERCENTAGE = "Virtualization %";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_DESCHEDULED_TIME = "Virtualization [ms]";
	public static final String COLUMN_HEADER_PURE_TREE_TABLE_CONFIG_DESCHEDULED_TOTALTIME = "Virtualization Total [ms]";

	// PUREPATH TABLE COLUMN HEADERS
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_AGENTID = "Agent ID";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_CPU_DURATION = "CPU Duration [ms]";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_DURATION = "Duration [ms]";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_EXECUTIONPATH = "PurePath";

	/**
	 * NODECOUNT is shown as "Size", the same instance as TABLE_ROW_HEADER_SIZE, STRING_SIZE and
	 * TAB_TEXT_DASHLET_SIZE.
	 */
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_NODECOUNT = "Size";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_STARTTIME = "Start Time";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_STATE = "State";


	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_SYNC_DURATION = "Sync Duration [ms]";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_TAGID = "Tag ID";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_TRANSACTIONS = "Transactions";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_WAIT_DURATION = "Wait Duration [ms]";

	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_SUSPENSION_DURATION = "Suspension Duration [ms]";
	public static final String COLUMN_HEADER_PUREPATH_TABLE_CONFIG_DESCHEDULED_DURATION = "Virtualization Duration [ms]";

	// REMOTING

	public static final String COLUMN_HEADER_REMOTING_BYTES_RECEIVED = "Response Bytes";

	/**
	 * Remoting headers describe direction by request and response, not by sent and received:
	 * BYTES_SENT shows "Request Bytes", BYTES_RECEIVED "Response Bytes", OBJECTS_RECEIVED
	 * "Response Objects Sent" and DESERIALIZED_OBJECTS "Serialized Response Objects". Read the
	 * value, not the identifier, to know what a column is labelled.
	 */
	public static final String COLUMN_HEADER_REMOTING_BYTES_SENT = "Request Bytes";

	public static final String COLUMN_HEADER_REMOTING_COUNT = "Count";
	public static final String COLUMN_HEADER_REMOTING_CPU_EXEC_TIME = "CPU Exec [ms]";

	public static final String COLUMN_HEADER_REMOTING_CPU_TOTAL_TIME = "CPU Total [ms]";
	public static final String COLUMN_HEADER_REMOTING_DESERIALIZATION_TIME  = "Deserialization [ms]";

	public static final String COLUMN_HEADER_REMOTING_DESERIALIZED_OBJECTS = "Serialized Response Objects";
	public static final String COLUMN_HEADER_REMOTING_EXEC_TIME = "Exec [ms]";

	/**
	 * The remoting suffixes begin with a space and wrap the statistic in parentheses, so they are
	 * appended to a complete header: "Exec [ms]" + this value gives "Exec [ms] (Avg)".
	 */
	public static final String COLUMN_HEADER_REMOTING_EXTENSION_AVG = " (Avg)";

	public static final String COLUMN_HEADER_REMOTING_EXTENSION_MAX = " (Max)";
	public static final String COLUMN_HEADER_REMOTING_EXTENSION_MIN = " (Min)";
	public static final String COLUMN_HEADER_REMOTING_EXTENSION_SUM = " (Sum)";
	public static final String COLUMN_HEADER_REMOTING_LATENCY = "Latency [ms]";
	public static final String COLUMN_HEADER_REMOTING_METHODNAME = "Method";

	public static final String COLUMN_HEADER_REMOTING_OBJECTS_RECEIVED = "Response Objects Sent";
	public static final String COLUMN_HEADER_REMOTING_OBJECTS_SENT = "Request Objects Sent";
	public static final String COLUMN_HEADER_REMOTING_PROTOCOL = "Protocol";
	public static final String COLUMN_HEADER_REMOTING_REMOTE_METHOD_NAME = "Method";
	public static final String COLUMN_HEADER_REMOTING_SERIALIZATION_TIME = "Serialization [ms]";
	public static final String COLUMN_HEADER_REMOTING_SERIALIZED_OBJECTS = "Serialized Request Objects";

	/**
	 * "Side" here, while COLUMN_HEADER_WEBSERVICE_SIDE shows "C/S".
	 */
	public static final String COLUMN_HEADER_REMOTING_SIDE = "Side";
	public static final String COLUMN_HEADER_REMOTING_TOTAL_TIME = "Total [ms]";
	public static final String COLUMN_HEADER_SERVLET_CPU_AVG  = "CPU Avg [ms]";

	public static final String COLUMN_HEADER_SERVLET_CPU_MAX  = "CPU Max [ms]";
	public static final String COLUMN_HEADER_SERVLET_CPU_MIN = "CPU Min [ms]";
	public static final String COLUMN_HEADER_SERVLET_CPU_SUM = "CPU Sum [ms]";
	public static final String COLUMN_HEADER_SERVLET_EXEC_AVG = "Exec Avg [ms]";
	public static final String COLUMN_HEADER_SERVLET_EXEC_MAX = "Exec Max [ms]";
	public static final String COLUMN_HEADER_SERVLET_EXEC_MIN = "Exec Min [ms]";
	public static final String COLUMN_HEADER_SERVLET_EXEC_SUM = "Exec Sum [ms]";
	public static final String COLUMN_HEADER_SERVLET_EXTENSION_RECEIVED = "Rcvd";
	public static final String COLUMN_HEADER_SERVLET_EXTENSION_SENT = "Sent";
	public static final String COLUMN_HEADER_SERVLET_MAX = "Total Max [ms]";
	public static final String COLUMN_HEADER_SERVLET_MIN = "Total Min [ms]";
	public static final String COLUMN_HEADER_SERVLET_QUERY = "Query";
	public static final String COLUMN_HEADER_SERVLET_SUM = "Total Sum [ms]";
	public static final String COLUMN_HEADER_SERVLET_UNIT_BYTES = "[bytes]";
	public static final String COLUMN_HEADER_SERVLET_URI = "URI";
	/**
	 * Session durations ("Data Duration", "Recording Duration") carry no unit in their text,
	 * whereas the size header reads "Size [MB]".
	 */
	public static final String COLUMN_HEADER_SESSION_DATA_DURATION = "Data Duration";
	//session storage
	public static final String COLUMN_HEADER_SESSION_DATA_END = "Data End";
	public static final String COLUMN_HEADER_SESSION_DATA_START = "Data Start";
	public static final String COLUMN_HEADER_SESSION_DESCRIPTION  = "Description";
	public static final String COLUMN_HEADER_SESSION_VERSION  = "Version";
	public static final String COLUMN_HEADER_SESSION_RECORDING_DURATION = "Recording Duration";
	public static final String COLUMN_HEADER_SESSION_RECORDING_END = "Recording End";
	public static final String COLUMN_HEADER_SESSION_RECORDING_START = "Recording Start";
	public static final String COLUMN_HEADER_SESSION_SIZE = "Size [MB]";
	public static final String COLUMN_HEADER_SESSION_STATE = "State";
	/**
	 * "System Id" with lower-case d, like COLUMN_HEADER_THREAD_ID "Thread Id", whereas
	 * COLUMN_HEADER_HEAP_OBJECT_ID and COLUMN_HEADER_PUREPATH_TABLE_CONFIG_AGENTID end in "ID".
	 */
	public static final String COLUMN_HEADER_SESSION_SYSTEMID  = "System Id";
	public static final String COLUMN_HEADER_SUBSCRIPTION_TREE_TABLE_COFING_HOST = "Agent/Host";
	public static final String COLUMN_HEADER_SUSPENSION_SUSPENSIONCOUNT = "Suspension Count";
	public static final String COLUMN_HEADER_SUSPENSION_CLASSNAME = "Class";
	public static final String COLUMN_HEADER_SUSPENSION_METHODNAME = "Method";

	public static final String COLUMN_HEADER_SUSPENSION_SUSP_TIME_AVG = "Suspension Avg [ms]";
	public static final String COLUMN_HEADER_SUSPENSION_SUSP_TIME_MAX = "Suspension Max [ms]";
	public static final String COLUMN_HEADER_SUSPENSION_SUSP_TIME_MIN  = "Suspension Min [ms]";
	public static final String COLUMN_HEADER_SUSPENSION_SUSP_TIME_SUM = "Suspension Sum [ms]";
	public static final String COLUMN_HEADER_SUSPENSION_REASON = "Reason";
	/**
	 * Synchronization counts carry no unit: "Block Count", "Call Count", "Wait Count".
	 */
	public static final String COLUMN_HEADER_SYNCHRONIZATION_BLOCKCOUNT = "Block Count";

	public static final String COLUMN_HEADER_SYNCHRONIZATION_CALLCOUNT = "Call Count";
	public static final String COLUMN_HEADER_SYNCHRONIZATION_CLASSNAME = "Class";
	public static final String COLUMN_HEADER_SYNCHRONIZATION_METHODNAME = "Method";
	public static final String COLUMN_HEADER_SYNCHRONIZATION_THREAD = "Thread";
	public static final String COLUMN_HEADER_SYNCHRONIZATION_WAITCOUNT = "Wait Count";
	public static final String COLUMN_HEADER_SYSTEMPROFILE = "System Profile";
	// THREAD TABLE
	public static final String COLUMN_HEADER_THREAD_CPU_TIME = "CPU Time [ms]";

	public static final String COLUMN_HEADER_THREAD_PRIORITY = "Priority";
	public static final String COLUMN_HEADER_THREAD_GROUP = "Group";
	public static final String COLUMN_HEADER_THREAD_ID = "Thread Id";
	public static final String COLUMN_HEADER_THREAD_COUNT  = "Threads";
	// MONITOR TABLE
	public static final String COLUMN_HEADER_THREAD_MONITOR_CLASS_NAME  = "Class";
	/**
	 * Monitor headers; COLUMN_HEADER_THREAD_MONITOR_ID shows "Object", and the identifier's ID
	 * does not appear in the text.
	 */
	public static final String COLUMN_HEADER_THREAD_MONITOR_ENTRY_COUNT  = "Entry Count";
	public static final String COLUMN_HEADER_THREAD_MONITOR_ID  = "Object";
	public static final String COLUMN_HEADER_THREAD_MONITOR_NOTIFY_WAITER_COUNT  = "Notify Waiter Count";
	public static final String COLUMN_HEADER_THREAD_MONITOR_WAITER_COUNT  = "Waiter Count";
	// MONITOR PATH
	public static final String COLUMN_HEADER_THREAD_OWNED_BY  = "Owned By";
	public static final String COLUMN_HEADER_THREAD_OWNED_MONITORS  = "Owned Monitors";

	// STACK TRACE PATH
	public static final String COLUMN_HEADER_THREAD_STACK_CLASS_NAME  = "Class";
	/**
	 * "Source File" equals COLUMN_HEADER_DEPLOYED_SENSORS_SOURCEFILE, and "Line" two lines down
	 * equals COLUMN_HEADER_HEAP_LINE_NUMBER and TABLE_HEADER_LINE, each a shared instance.
	 */
	public static final String COLUMN_HEADER_THREAD_STACK_FILE_NAME  = "Source File";
	public static final String COLUMN_HEADER_THREAD_STACK_LINE_NUMBER  = "Line";
	public static final String COLUMN_HEADER_THREAD_STACK_METHOD_NAME  = "Method";
	public static final String COLUMN_HEADER_THREAD_START_TIME  = "Start Time";
	// THREAD TABLE
	public static final String COLUMN_HEADER_THREAD_STATE = "State";
	public static final String COLUMN_HEADER_THREAD_WAITING_ON = "Waiting On"; 

	/**
	 * The identifier's ALIAS is not visible; the header reads "Evaluation Measure".
	 */
	public static final String COLUMN_HEADER_TRANSACTION_ALIAS = "Evaluation Measure";
	/**
	 * Transaction time headers put the unit before the statistic, "Cpu Time [ms] Avg", and spell
	 * "Cpu" in mixed case, unlike "CPU Avg [ms]" elsewhere. The source order AVG, SUM, MIN, MAX
	 * has no effect on the values.
	 */
	public static final String COLUMN_HEADER_TRANSACTION_CPUTIME_AVG = "Cpu Time [ms] Avg";
	public static final String COLUMN_HEADER_TRANSACTION_CPUTIME_SUM = "Cpu Time [ms] Sum";
	public static final String COLUMN_HEADER_TRANSACTION_CPUTIME_MIN = "Cpu Time [ms] Min";
	public static final String COLUMN_HEADER_TRANSACTION_CPUTIME_MAX = "Cpu Time [ms] Max";
	public static final String COLUMN_HEADER_TRANSACTION_DESCRIPTION = "Description";
	public static final String COLUMN_HEADER_TRANSACTION_FILTER = "Filter";
	public static final String COLUMN_HEADER_TRANSACTION_GROUP = "Group";
	public static final String COLUMN_HEADER_TRANSACTION_TIME_AVG = "Time [ms] Avg";
	public static final String COLUMN_HEADER_TRANSACTION_TIME_SUM = "Time [ms] Sum";
	public static final String COLUMN_HEADER_TRANSACTION_TIME_MIN = "Time [ms] Min";
	public static final String COLUMN_HEADER_TRANSACTION_TIME_MAX = "Time [ms] Max";
	/**
	 * Transaction value statistics are the bare words "Avg", "Max", "Min", "Sum", shared instances
	 * with the other extension suffixes.
	 */
	public static final String COLUMN_HEADER_TRANSACTION_VALUE_AVG = "Avg";
	public static final String COLUMN_HEADER_TRANSACTION_VALUE_MAX = "Max";
	public static final String COLUMN_HEADER_TRANSACTION_VALUE_MIN = "Min";
	public static final String COLUMN_HEADER_TRANSACTION_VALUE_SUM = "Sum";
	/**
	 * The WAIT_API headers equal COLUMN_HEADER_WAIT_AVG, _MAX, _MIN and _SUM word for word and
	 * share their instances.
	 */
	public static final String COLUMN_HEADER_WAIT_API_AVG = "Wait Avg [ms]";
	public static final String COLUMN_HEADER_WAIT_API_MAX = "Wait Max [ms]";
	public static final String COLUMN_HEADER_WAIT_API_MIN = "Wait Min [ms]";
	public static final String COLUMN_HEADER_WAIT_API_SUM = "Wait Sum [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_AVG = "Total Avg [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_CPU_AVG = "CPU Avg [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_CPU_MAX = "CPU Max [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_CPU_MIN = "CPU Min [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_CPU_SUM = "CPU Sum [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_EXTENSION_RECEIVED = "Rcvd";
	public static final String COLUMN_HEADER_WEBPAGE_EXTENSION_SENT = "Sent";
	public static final String COLUMN_HEADER_WEBPAGE_MAX = "Total Max [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_MIN = "Total Min [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_PAGECONTEXT = "Page Context";
	public static final String COLUMN_HEADER_WEBPAGE_SUM = "Total Sum [ms]";
	public static final String COLUMN_HEADER_WEBPAGE_TIMERNAME = "Timer Name";
	public static final String COLUMN_HEADER_WEBPAGE_UNIT_BYTES = "[bytes]";
	//webservice table headers
	public static final String COLUMN_HEADER_WEBSERVICE_AVG = "Total Avg [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_CPU_AVG = "CPU Avg [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_CPU_MAX = "CPU Max [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_CPU_MIN = "CPU Min [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_CPU_SUM = "CPU Sum [ms]";
	/**
	 * Web-service headers pair two terms with a slash, "Endpoint/Class" and "Namespace/Method";
	 * the slash is plain text.
	 */
	public static final String COLUMN_HEADER_WEBSERVICE_ENDPOINT  = "Endpoint/Class";
	public static final String COLUMN_HEADER_WEBSERVICE_EXEC_AVG = "Exec Avg [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_EXEC_MAX  = "Exec Max [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_EXEC_MIN  = "Exec Min [ms]";

	public static final String COLUMN_HEADER_WEBSERVICE_EXEC_SUM  = "Exec Sum [ms]";
	/**
	 * "Request" and "Response" take the place of the "Sent"/"Rcvd" pair used by the servlet and
	 * web page extension headers.
	 */
	public static final String COLUMN_HEADER_WEBSERVICE_EXTENSION_REQUEST  = "Request";
	public static final String COLUMN_HEADER_WEBSERVICE_EXTENSION_RESPONSE  = "Response";
	public static final String COLUMN_HEADER_WEBSERVICE_LATENCY  = "Latency [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_MAX  = "Total Max [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_METHOD = "Namespace/Method";
	public static final String COLUMN_HEADER_WEBSERVICE_MIN = "Total Min [ms]";

	public static final String COLUMN_HEADER_WEBSERVICE_SIDE  = "C/S";
	public static final String COLUMN_HEADER_WEBSERVICE_SUM  = "Total Sum [ms]";
	public static final String COLUMN_HEADER_WEBSERVICE_UNIT_BYTES  = "Bytes";

	// DIALOGS/DIALOGS_DETAILS
	public static final String CONFIRM_DELETE_TASKS_MONITORS = "Do you really want to delete the selected Tasks / Monitors?";
	public static final String CONFIRM_DELETE_CHILD_SERIES = "Your selection contains dynamically added series. These series can not be deleted. Would you like to delete the parent series instead";
	/**
	 * The single quotes around 'in progress' are literal characters; with no placeholder the text
	 * needs no formatting, but passed through java.text.MessageFormat those quotes would be
	 * consumed and the words shown bare. The 'confirm' question on the next line is built the same
	 * way.
	 */
	public static final String CONFIRM_PROGRESS_INCIDENTS = "Do you really want to set the selected incidents 'in progress'?";
	public static final String CONFIRM_CONFIRM_INCIDENTS = "Do you really want to 'confirm' the selected incidents?";

	/**
	 * Dialog titles worded in the plural, "Set Incidents In Progress" and "Confirm Incidents";
	 * ACTION_PROGRESS_INCIDENT and ACTION_CONFIRM_INCIDENT further down use the singular.
	 */
	public static final String DIALOG_CONFIRM_PROGRESS_INCIDENTS = "Set Incidents In Progress";
	public static final String DIALOG_CONFIRM_CONFIRM_INCIDENTS = "Confirm Incidents";
	public static final String DIALOG_DONT_SHOW_AGAIN_DONT_SHOW = "Don't show this message again";
	/**
	 * Its two sentences repeat word for word the middle line of STRING_DELETE_RUNNING_TASK; the
	 * two are separate constants, so rewording one leaves the other unchanged.
	 */
	public static final String DIALOG_DONTSHOWAGAIN_STOP_SCHEDULE = "Please note that a task will be killed, if it can not be stopped gracefully. This might leave some open handles.";
	public static final String DIALOG_ERROR_CANNOT_ALIGN_CHILD_PARENT_IS_NOT_VALID = "Cannot align child: parent is not valid.";
	public static final String DIALOG_CREATE_THREAD_DUMP = "Creating Thread Dump";

	public static final String DIALOG_RESET_LAYOUT = "Reset Visualization";
	public static final String DIALOG_RESET_LAYOUT_TEXT = "Reset the Visualization to the default Visualization saved in the System Profile?";
	public static final String DIALOG_WARNING_OPEN_WEBBROWSER_PROBLEM = "Problem while opening a web browser";
	public static final String DTD_SERVER_NAME = "dynaTrace Server Name";

	// HINT MESSAGES
	public static final String HINT_CHART_PROPERTIES_AXIS = "Pinning the y-axis sets the scale factor for each series to 1x. To take effect both upper and lower bounds need to be specified. Alignment of y-axis is useful in case multiple charts are arranged one below the other";
	/**
	 * The "\n" splits the hint into two lines; the second names Move Up/Move Down, the texts of
	 * STRING_MOVE_UP and STRING_MOVE_DOWN.
	 */
	public static final String HINT_CHART_PROPERTIES_SERIES = "By default a series inherits its settings from its measure defined in a system profile, but may be further customized.\nTo specify the drawing order of series use the Move Up/Move Down buttons.";
	/**
	 * The quoted flag name 'Display Chart for each Series' equals
	 * STRING_DISPLAY_CHART_FOR_EACH_SERIES, so renaming that label leaves this hint quoting the
	 * old words. The hint has no placeholder; run through java.text.MessageFormat its single
	 * quotes would be consumed.
	 */
	public static final String HINT_CHART_PROPERTIES_CHART_TYPE = "The flag 'Display Chart for each Series' creates a sub-chart for each visible series which only contains the latter. Changing the orientation not only changes the chart plot orientation it also affects the layout of created sub-charts (if any).";
	/**
	 * A newline, then a note with one placeholder inside double quotes: with "Line Chart" as
	 * argument the second line reads Note: The resolution is ignored if chart type is set to "Line
	 * Chart". Double quotes pass through java.text.MessageFormat unchanged.
	 */
	public static final String HINT_CHART_PROPERTIES_RESOLUTION = "Specify the chart data resolution.\nNote: The resolution is ignored if chart type is set to \"{0}\".";
	/**
	 * The "\n" starts the note on its own line, as in HINT_CHART_PROPERTIES_RESOLUTION above.
	 */
	public static final String HINT_CHART_PROPERTIES_COLORS = "Use custom colors to highlight special charts within your dashboard.\nNote: Not every chart type takes use of set colors.";
	public static final String HINT_CHART_PROPERTIES_LEGEND = "Choose the position of the legend label as well as its textual composition.";
	public static final String HINT_CHART_PROPERTIES_SPLIT_CHART = "Allows to split chart into multiple sub-charts with series grouped by specified criterion.";
	public static final String HINT_COPY_OF_TREE_NOT_SUPPORTED = "Copy of Tree data is not supported";
	public static final String HINT_DASHLET_PROPERTIES_TABLE_CONFIGURATION = "Use Dashlets with pre-configured columns to define Dashboards for specific use cases.";
	public static final String HINT_EDIT_CHART_DIALOG_AXIS = "This text is shown as axis designator in the chart (optional).";
	public static final String HINT_LOGARITHMIC_Y_AXIS = "Replaces number axis with logarithmic axis.";
	public static final String HINT_MEASURE_FROM_REPOSITORY = "Measure was retrieved from Repository.";
	public static final String HINT_MEASURE_REMOVED_FROM_SYSTEM_PROFILE = "Measure no longer exists in System Profile";
	public static final String HINT_INCIDENT_RULE_FROM_REPOSITORY = "Incident Rule data was retrieved from Repository.";
	public static final String HINT_INCIDENT_RULE_REMOVED_FROM_SYSTEM_PROFILE  = "Referenced Incident Rule does not exist in System Profile";
	/**
	 * The parenthesised remark about auto-scaling sits on its own second line after the "\n".
	 */
	public static final String HINT_PIN_AXIS = "Pin Axis to specified lower/upper bound values.\n(Disables auto-scaling for all series)";
	public static final String HINT_CHART_DIALOG_LOWER_BOUND = "Set lower bound of y-axis.";
	public static final String HINT_CHART_DIALOG_UPPER_BOUND  = "Set upper bound of y-axis.";
	public static final String HINT_SHOW_AXIS_TITLES  = "Show axis titles. If no y-axis title is entered chart displays series unit if possible.";
	/**
	 * The three sampling hints describe interval, send count and duration without naming a unit.
	 */
	public static final String HINT_SAMPLING_INTERVAL_TIME = "The time between two samples.";
	public static final String HINT_SAMPLING_SEND_COUNT = "Specifies after how many samples the data is sent to the collector.";
	public static final String HINT_SAMPLING_DURATION = "The time after sampling is stopped.";
	public static final String HINT_EDIT_DELTION_LOCK = "Set Deletion Lock in order to protect stored session from automatic deletion procedure.";
	public static final String HINT_EDIT_ASSIGNED_LABELS = "Assign or delete a Label to/from stored session.";
	/**
	 * Wizard titles end in three ASCII dots, part of each value.
	 */
	public static final String INSTWIZARD_EXCLUDE_METHODS_TITLE = "Exclude Selected Methods...";
	public static final String INSTWIZARD_INCLUDE_METHODS_TITLE = "Include Selected Methods...";
	public static final String INSTWIZARD_REFINE_WITH_CALLEES_TITLE = "Refine with Callee Methods...";
	//PROGRESS MONITOR
	public static final String JOB_AGENT_HOT_SENSOR_PLACEMENT = "Performing Agent Hot Sensor Placement";
	/**
	 * Ends with ": " so the address is appended directly, unlike TEXT_DASHLET_BACKGROUND_IMAGE
	 * ("Background Image:"), which has no trailing space.
	 */
	public static final String LABEL_URL = "URL: ";
	/**
	 * Structure-builder labels and hints come in pairs: "Class" with "Group by classes in stack
	 * traces", "Method", "Monitor", "Group" and "State" with their own hints. The one-word labels
	 * equal many other constants ("Class", "Method", "State"), so one instance serves several
	 * roles.
	 */
	public static final String CLASS_STRUCTURE_BUILDER_LABEL = "Class";
	public static final String CLASS_STRUCTURE_BUILDER_HINT_TEXT = "Group by classes in stack traces";
	public static final String METHOD_STRUCTURE_BUILDER_LABEL = "Method";
	public static final String METHOD_STRUCTURE_BUILDER_HINT_TEXT = "Group by methods in stack traces";
	public static final String FLAT_THREAD_STRUCTURE_BUILDER_HINT_TEXT = "No grouping";
	public static final String MONITOR_USAGE_STRUCTURE_BUILDER_LABEL = "Monitor";
	public static final String MONITOR_USAGE_STRUCTURE_BUILDER_HINT_TEXT = "Group by monitor usage";
	public static final String THREAD_GROUP_STRUCTURE_BUILDER_LABEL = "Group";
	public static final String THREAD_GROUP_STRUCTURE_BUILDER_HINT_TEXT = "Group by thread group";

	public static final String THREAD_STATE_STRUCTURE_BUILDER_LABEL = "State";

	public static final String THREAD_STATE_STRUCTURE_BUILDER_HINT_TEXT = "Group by thread state";
	//Java Method Plugin
	public static final String MENU_ADD_SENSOR_RULES  = "Add Sensor Rules";
	public static final String MENU_SOURCE_LOOKUP = "Source Lookup";
	/**
	 * Four numeric strings in ascending order, "10", "20", "50", "100"; they are text, so a caller
	 * needing a number parses one, e.g. Integer.parseInt of index 2 gives 50. final fixes only the
	 * field's reference: the same array object reaches every reader, so a write to an element is
	 * seen by all of them, and a caller wanting its own list copies it first, for example with
	 * clone().
	 */
	public static final String[] REPORT_CONFIGURATION_DEFAULT_MAXIMUM_ROWS  = new String[] {"10","20","50","100"};
	/**
	 * Three entries in fixed order: index 0 "none", 1 "ascending", 2 "descending". Index 0 is the
	 * same interned instance as STRING_NONE. Code that maps a choice to its position depends on
	 * this order, so inserting an entry shifts every later index; like the array above, it is one
	 * shared array object.
	 */
	public static final String[] REPORT_CONFIGURATION_SORT_ORDER  = new String[] {"none","ascending","descending"};
	//statuses for agent session loading
	public static final String STATUS_AGENTS_FOUND = "Agents found"; 
	/**
	 * Lower-case "removed successfully" is a sentence tail: "Agent Group 3" + " " + this value
	 * gives "Agent Group 3 removed successfully". It differs from STRING_REMOVED, which is just
	 * "removed".
	 */
	public static final String STATUS_INSTRUMENTEDMETHODS_FOUND = "Instrumented Methods found";
	public static final String STATUS_REMOVED_SUCCESSFULLY = "removed successfully";
	/**
	 * Percentile labels share the form "<n>th Pct"; the numbers 25, 50, 75, 90 and 95 are part of
	 * each literal, not placeholders, so another percentile needs a new constant.
	 */
	public static final String STRING_25TH_PCT = "25th Pct";
	public static final String STRING_50TH_PCT = "50th Pct";
	public static final String STRING_75TH_PCT = "75th Pct";
	public static final String STRING_90TH_PCT = "90th Pct";
	public static final String STRING_95TH_PCT = "95th Pct";
	/**
	 * Placeholder inside angle brackets: formatting with "Default" gives "Active Configuration
	 * <Default>". The brackets are plain text and java.text.MessageFormat leaves them as they are.
	 */
	public static final String STRING_ACTIVE_CONFIGURATION_TARGET  = "Active Configuration <{0}>";
	public static final String STRING_ADD_MEASURE = "Add Measure";
	public static final String STRING_ADD_SERIES = "Add Series";
	/**
	 * The identifier says AGENT_DEPLOYMENT while the text reads "Agents Overview".
	 */
	public static final String STRING_AGENT_DEPLOYMENT = "Agents Overview";
	public static final String STRING_AGENT_LABEL_FONT_SIZE = "Agent label font size";
	public static final String STRING_AGENT_SYMBOL_SIZE = "Agent symbol size";
	public static final String STRING_AGENT_SYMBOLS = "Agent Symbols";
	/**
	 * WS in an identifier marks where whitespace sits in the value: STRING_AGENTS_WS is "Agents "
	 * with a trailing space, STRING_WS_SECONDS " Seconds" a leading one, and
	 * LOG_INFO_WS_UNKNOWN_ATTACHMENT_WS " Unknown Attachment: " both. Padded values without WS
	 * exist too, such as STRING_CPU "CPU ", so the marker does not cover every padded value.
	 */
	public static final String STRING_AGENTS_WS = "Agents ";
	public static final String STRING_AGENT_GROUPS = "Agent Groups";
	public static final String STRING_AUTO_RESOLUTION = "Auto Resolution";
	public static final String STRING_AUTO_ADJUST = "Auto Adjust";
	public static final String STRING_AXIS_TITLE = "Axis Title";
	public static final String STRING_AUTO = "Auto";
	public static final String STRING_AXIS = "Axis";
	public static final String STRING_BAR = "Bar";
	/**
	 * " (bind Parameters)" begins with a space so it is appended straight to a label: "SQL
	 * Statement" + this gives "SQL Statement (bind Parameters)". STRING_BY_TIMEOUT " by timeout"
	 * is built the same way.
	 */
	public static final String STRING_BIND_PARAMETERS   = " (bind Parameters)";
	public static final String STRING_BY_TIMEOUT = " by timeout";
	public static final String STRING_BYTES = "Bytes";
	public static final String STRING_CAPTIONS = "Captions";
	public static final String STRING_CHART = "Chart";
	public static final String STRING_CHARTING = "Charting";
	public static final String STRING_CHART_RESOLUTION = "Chart Resolution";
	public static final String STRING_CHART_TYPE   = "Chart Type";
	public static final String STRING_CHOOSE_3DOTS    = "Choose";
	public static final String STRING_CLASS_DETAILS   = "Class Details";
	public static final String STRING_CLIENT_SOURCE_INFORMATION   = "Client Source Information";
	public static final String STRING_CLOSED   = "Closed";
	public static final String STRING_COLUMN_MODE   = "Column Mode";
	public static final String STRING_COLORS = "Colors";
	public static final String STRING_COLLECTOR = "Collector";
	public static final String STRING_COMPARISON = "Comparison";
	/**
	 * "complete" and STRING_INCOMPLETE "incomplete" are lower-case, and the comma-led suffixes
	 * STRING_CORRUPT, STRING_LC_TRUNCATED and STRING_VIOLATED chain after them: "complete" + ",
	 * corrupt" + ", truncated" gives "complete, corrupt, truncated". STRING_NOT_COMPLETED "Not
	 * completed" is a separate wording.
	 */
	public static final String STRING_COMPLETE = "complete";
	public static final String STRING_CONFIGURATIONS = "Configurations";
	public static final String STRING_RECORDS = "Records";
	public static final String STRING_CONNECTION_DETAILS = "Connection Details";
	public static final String STRING_WEB = "WebServices";
	public static final String STRING_RESUME= "Resume";
	/**
	 * "Copy " with a trailing space, unequal to STRING_COPY "Copy" and to STRING_COPY_OF "Copy of
	 * ".
	 */
	public static final String STRING_COPY_WS = "Copy ";
	public static final String STRING_CORRUPT = ", corrupt";
	public static final String STRING_CREATE_MEMORY_DUMP = "Create Memory Dump";
	public static final String STRING_CUT = "Cut";
	/**
	 * Ends with a colon and no space, so whatever list of environments follows is appended with
	 * its own separator, such as a space or newline.
	 */
	public static final String STRING_DASHLET_ONLY_AVAILABLE_FOR_ENVIRONMENTS = "The Dashlet is only available for the following environments:";
	public static final String STRING_DEFAULT_PACKAGE_NAME = "default";
	/**
	 * Three lines separated by "\n": a notice, the kill warning that
	 * DIALOG_DONTSHOWAGAIN_STOP_SCHEDULE also holds, and a yes/no question. The middle line is
	 * copied text rather than a reference to that constant, so each has to be edited separately.
	 */
	public static final String STRING_DELETE_RUNNING_TASK = "Deleting a scheduled task does not stop a currently running or paused task.\nPlease note that a task will be killed, if it can not be stopped gracefully. This might leave some open handles.\nDo you want to stop the running task?";
	public static final String STRING_DESERIALIZE = "Deserialize";
	
	public static final String STRING_DYNAMIC_MEASURES = "Dynamic Measures";
	public static final String STRING_DYNAMIC_MEASURE_DETAILS = "Dynamic Measure Details";
	public static final String STRING_DIRECTORY = "Directory";	
	
	/**
	 * STRING_DUMP "Dump" and STRING_DUMP_WS "Dump " differ only by the trailing space, so "Dump "
	 * + "3" gives "Dump 3". STRING_DUMPS, RESOURCE_DUMP_DUMPS and TABLE_NAME_THREAD_TABLE_CONFIG
	 * all hold "Dumps", one instance.
	 */
	public static final String STRING_DUMP = "Dump";
	public static final String STRING_DUMP_WS = "Dump ";
	public static final String STRING_DURATION = "Duration";
	public static final String STRING_EDIT_MEASURE = "Edit Measure";
	public static final String STRING_EDIT_MONITOR = "Edit Monitor";
	public static final String STRING_ENABLE_TOOLTIP = "Enable Tooltip";
	public static final String STRING_ERROR_RETRIEVING_MEASURE = "Error retrieving Measure";
	public static final String STRING_EVENTS = "Events";
	public static final String STRING_EXTENDED = "Extended";
	/**
	 * "FileName" is one word, unlike TABLE_ROW_HEADER_FILE_NAME "File Name".
	 */
	public static final String STRING_FILE_NAME = "FileName";
	public static final String STRING_RAW = "Raw";
	public static final String STRING_FINISHED = "Finished";
	public static final String STRING_GRIDLINES = "Gridlines";
	public static final String STRING_HIGH = "High";
	public static final String STRING_HIERARCHY  = "Hierarchy";
	public static final String STRING_HORIZONTAL = "Horizontal";
	public static final String STRING_HOST = "Host";
	public static final String STRING_HOT_SPOT = "Hot Spot";
	public static final String STRING_HOT_SPOT_CONTRIBUTORS = "Hot Spot Contributors";
	public static final String STRING_INCOMPATIBLE_UNITS = "Incompatible Units";

	public static final String STRING_IMPORTANT = "Important";
	public static final String STRING_IN = "in";
	/**
	 * "IncidentRule" without a space, whereas STRING_INCIDENT_RULES reads "Incident Rules" and
	 * STRING_INCIDENT_BLANK_RULE and COLUMN_HEADER_INCIDENT_RULE read "Incident Rule"; the spaced
	 * and unspaced forms are unequal strings.
	 */
	public static final String STRING_INCIDENT_RULE  = "IncidentRule";
	public static final String STRING_INCIDENT_RULES = "Incident Rules";
	public static final String STRING_INCIDENT = "Incident";
	public static final String STRING_INCIDENTS = "Incidents";
	public static final String STRING_INCOMPLETE = "incomplete";
	public static final String STRING_INFORMATION = "Information";
	public static final String STRING_INNER_BACKGROUND = "Inner Background";
	public static final String STRING_INSTANCE = "Instance";
	public static final String STRING_INSTANCES = "Instances";
	public static final String STRING_ITEMS = "items";
	public static final String STRING_SKIPPED = "Skipped";
	public static final String STRING_LABEL = "Label";
	public static final String STRING_LABELS = "Labels";
	public static final String STRING_LAST = "Last";
	public static final String STRING_LAYOUT = "Layout";
	/**
	 * LC in these identifiers marks lower-case values: "pixel", "points" and ", truncated". The
	 * last starts with a comma and a space and is appended after a status, like STRING_CORRUPT.
	 */
	public static final String STRING_LC_PIXEL = "pixel";
	public static final String STRING_LC_POINTS = "points";
	public static final String STRING_LC_TRUNCATED  = ", truncated";
	public static final String STRING_LEGEND  = "Legend";
	public static final String STRING_LEGEND_NAME_COMPOSITION  = "Legend Name Composition";
	public static final String STRING_LICENSE  = "License";
	public static final String STRING_LICENSE_TOOLTIP = "Toggle License On/Off";
	public static final String STRING_LINE = "Line";
	public static final String STRING_LIVE = "Live";
	public static final String STRING_LOGARITHMIC_Y_AXIS = "Logarithmic Y-Axis";
	public static final String STRING_LOW = "Low";
	public static final String STRING_LOWER = "Lower";
	public static final String STRING_LOWER_BOUND = "Lower Bound";
	/**
	 * "Manage {0}" formatted with STRING_CONFIGURATIONS gives "Manage Configurations", the same
	 * text STRING_MANAGE_CONFIGURATIONS holds as a literal; the formatted result is a new String
	 * built at run time, so equals holds between the two but == does not.
	 */
	public static final String STRING_MANAGE = "Manage {0}";
	public static final String STRING_MANAGE_CONFIGURATIONS = "Manage Configurations";

	public static final String STRING_MAX = "Max";
	public static final String STRING_MIN = "Min";
	public static final String STRING_MEASURES = "Measures";
	/**
	 * Holds "Measures", the same text and instance as STRING_MEASURES on the line above; the
	 * identifier's TEMPLATES does not appear in the value.
	 */
	public static final String STRING_MEASURE_TEMPLATES = "Measures";
	public static final String STRING_MEASURE = "Measure";
	public static final String STRING_MEMORY = "Memory";
	public static final String STRING_METRIC = "Metric";
	public static final String STRING_MOVE_DOWN = "Move Down";
	public static final String STRING_MOVE_UP = "Move Up";
	public static final String STRING_N_A = "n/a";
	public static final String STRING_NEW = "New";
	public static final String STRING_NO_DATA_SOURCE_AVAILABLE = "No data source available";
	public static final String STRING_NO_OWNER = "No Owner";
	public static final String STRING_NOT_AVAILABLE   = "not available";
	public static final String STRING_NOT_COMPLETED   = "Not completed";
	public static final String STRING_NOT_VISIBLE = "Not Visible";
	public static final String STRING_OBJECTS = "Objects";
	public static final String STRING_ON  = "on";
	public static final String STRING_OPEN = "Open";
	public static final String STRING_OPEN_IN_NEW_DASHBOARD = "Open in new Dashboard";
	public static final String STRING_OPEN_IN_IDE = "Open in IDE";
	public static final String STRING_OPEN_IN_CORADIANT = "Open in TrueSight";
	public static final String STRING_OPTIONS = "Options";
	public static final String STRING_OUTER_BACKGROUND = "Outer Background";
	public static final String STRING_OVERVIEW   = "Overview";
	/**
	 * Padded with one space at each end; trim() gives "Owned Monitors", equal to
	 * COLUMN_HEADER_THREAD_OWNED_MONITORS and TABLE_NAME_THREAD_MONITOR_TABLE_CONFIG.
	 * STRING_STACK_TRACE further down is padded the same way and trims to "Stack Trace", the text
	 * of TABLE_NAME_THREAD_STACK_TABLE_CONFIG.
	 */
	public static final String STRING_OWNED_MONITORS  = " Owned Monitors ";
	public static final String STRING_PACKAGE_DETAILS = "Package Details";
	public static final String STRING_PATH = "Path";
	public static final String STRING_PERCENTILE = "Percentile";
	public static final String STRING_PERCENTILES = "Percentiles";
	public static final String STRING_PERFORMANCE = "Performance";
	public static final String STRING_PIN_AXIS = "Pin Axis";
	public static final String STRING_POSITION = "Position";
	public static final String STRING_PREFERENCES = "Preferences";
	public static final String STRING_PROCESSING = "processing";
	public static final String STRING_PURE_PATH_DETAILS  = "PurePath Details";
	public static final String STRING_REFRESHING_TASKS_AND_MONITORS = "Refreshing current Tasks and Monitors";
	public static final String STRING_RELATION = "Relation";
	public static final String STRING_REMOVED = "removed";

	public static final String STRING_RENAME = "Rename";
	public static final String STRING_REPOSITORY = "Repository";
	public static final String STRING_RULE   = "Rule";
	public static final String STRING_RUNTIME = "Runtime";
	/**
	 * "Run Now" and "Try Now" match in wording the progress labels REQUEST_RUN_TASKS_NOW ("Running
	 * Tasks now") and REQUEST_TRY_TASKS_NOW ("Trying Tasks now"), where "now" is lower-case.
	 */
	public static final String STRING_RUN_NOW = "Run Now";
	public static final String STRING_TRY_NOW = "Try Now";
	public static final String STRING_SCHEDULE = "Schedule";
	/**
	 * "Tasks/Monitors" has no spaces around the slash, while TAB_REALTIME_VIEW_TASKS_MONITORS
	 * reads " Tasks / Monitors "; trim() removes only the outer spaces, leaving "Tasks /
	 * Monitors", so the two never compare equal.
	 */
	public static final String STRING_TASKS_MONITORS   = "Tasks/Monitors";
	public static final String STRING_SCHEDULES = "Schedules";
	public static final String STRING_SELECTIVE = "Selective";
	public static final String STRING_SERIES = "Series";
	public static final String STRING_SERIES_OUT_OF_RANGE = "Series out of range";
	public static final String STRING_SERVER  = "Server";

	public static final String STRING_SERVER_SOURCE_INFORMATION   = "Server Source Information";
	public static final String STRING_SESSION = "Session";
	public static final String STRING_SPLIT_CHART = "Split Chart";
	public static final String STRING_STATUS_OVERVIEW = "Status Overview";
	public static final String STRING_SESSION_STORAGE = "Session Storage";
	public static final String STRING_LOCAL_SESSIONS = "Local Sessions";
	public static final String STRING_DRAWING_ORDER = "Drawing Order";
	public static final String STRING_DRILL_DOWN = "Drill Down";
	public static final String STRING_SUM = "Sum";
	public static final String STRING_SEARCH_ALL = "Search All";
	public static final String STRING_SESSIONS = "Sessions";
	public static final String STRING_SETTINGS = "Settings";
	public static final String STRING_SEVERE = "Severe";
	public static final String STRING_SHOW_AXIS_TITLES = "Show Axis Titles";
	public static final String STRING_SHOW_LEGEND = "Show Legend";
	public static final String STRING_SHOW_SESSIONS = "Show Sessions";
	public static final String STRING_SHOW_THRESHOLDS = "Show Thresholds";
	public static final String STRING_SHOW_X_AXIS = "Show X-Axis";
	public static final String STRING_SHOW_Y_AXIS = "Show Y-Axis";
	public static final String STRING_SIMPLE = "Simple";
	public static final String STRING_SINGLE_SERIES_CHARTS = "Single Series Charts";
	public static final String STRING_SOURCE = "Source";
	public static final String STRING_SOURCE_NAME = "Source Name";
	public static final String STRING_STACK_TRACE   = " Stack Trace ";

	public static final String STRING_RESET = "Reset";
	public static final String STRING_RESULT   = "Result";
	public static final String STRING_RESULT_STATUS = "Result Status";
	public static final String STRING_MEMORY_DUMP_TASK_LABEL = "Memory Dump Task";
	public static final String STRING_MEMORY_DUMP_TASK_DESCRIPTION = "Description for MemoryDumpTask";
	public static final String STRING_STATUS = "Status";
	public static final String STRING_STOP = "Stop";
	/**
	 * Where a toolkit treats & as a mnemonic marker, the doubled && displays one ampersand, so the
	 * button reads "Stop & Delete"; without such processing both characters show. The value is 14
	 * characters long, both ampersands included.
	 */
	public static final String STRING_STOP_AND_DELETE   = "Stop && Delete";
	public static final String STRING_STORED = "Stored";
	public static final String STRING_SUSPEND = "Suspend";
	public static final String STRING_SYNC = "Sync";
	public static final String STRING_SYSTEM = "System";
	public static final String STRING_SYSTEM_PROFILES = "System Profiles";
	public static final String STRING_SYSTEM_PROFILE_DETAILS  = "System Profile Details";
	public static final String STRING_TASKDETAILS_NO_DETAIL_DATA_AVAILABLE = "No detail data available";

	public static final String STRING_TASKDETAILS_LAST_POLLING_EXECUTION_FAILED = "Last polling execution failed";
	public static final String STRING_TASKDETAILS_REASON_FOR_FAILURE = "Reason for failure";

	public static final String STRING_TASKDETAILS_EXTERNAL_ERROR_OCCURED = "External error occurred";
	public static final String STRING_TASKDETAILS_ERROR_DURING_EXECUTION_OF_PLUGIN_OCCURED  = "Error during execution of Plugin occurred";
	public static final String STRING_TASKDETAILS_INTERNAL_SERVER_ERROR = "Internal Server error occurred";
	public static final String STRING_TASKDETAILS_ERROR_MESSAGE = "Error message";

	public static final String STRING_TASKDETAILS_DETAILED_ERROR_MESSAGE = "Detailed error message";
	/**
	 * The success message and STRING_TASKDETAILS_LAST_POLLING_EXECUTION_FAILED share the prefix
	 * "Last polling execution ", so a startsWith test on that prefix cannot tell success from
	 * failure; compare whole values.
	 */
	public static final String STRING_TASKDETAILS_LAST_POLLING_SUCCESSFULY = "Last polling execution terminated successfully";
	public static final String STRING_TASKDETAILS_DETAILED_MESSAGE = "Detailed message";
	public static final String STRING_TASKDETAILS_RETRIVED_MEASUREMENTS = "Retrieved measurements";

	public static final String STRING_THE_INCIDENTS_TABLE   = "The Incidents table";
	public static final String STRING_THE_MEASURE_TABLE = "The Measure table";
	public static final String STRING_THRESHOLD = "Threshold";
	public static final String STRING_THRESHOLDS = "Thresholds";
	public static final String STRING_THRESHOLD_VIOLATION = "Threshold Violation";
	/**
	 * The four threshold labels equal STRING_INCIDENT_LOWER_SEVERE, _LOWER_WARNING, _UPPER_SEVERE
	 * and _UPPER_WARNING further down, each pair one instance.
	 */
	public static final String STRING_THRESHOLD_LOWER_SEVERE   = "Lower Severe";
	public static final String STRING_THRESHOLD_LOWER_WARNING   = "Lower Warning";
	public static final String STRING_THRESHOLD_UPPER_SEVERE  = "Upper Severe";
	public static final String STRING_THRESHOLD_UPPER_WARNING  = "Upper Warning";
	public static final String STRING_THREAD_DUMP_TASK_LABEL = "Thread Dump Task";
	public static final String STRING_THREAD_DUMP_TASK_DESCRIPTION = "Description for ThreadDumpTask";
	public static final String STRING_TIMEFRAME = "Timeframe";
	public static final String STRING_TOGGLE_MEASURE_TABLE_VISIBILITY = "Toggle Measure Table visibility";
	public static final String STRING_MEMORY_DUMP_INFO_DETAILS  = "Memory Dump Info Details";
	/**
	 * " (unconfigured)" begins with a space, so a name takes it as a suffix: "Agent1" + this gives
	 * "Agent1 (unconfigured)". Removing it again means cutting the full 15-character suffix.
	 */
	public static final String STRING_UNCONFIGURED = " (unconfigured)";
	public static final String STRING_UPPER = "Upper";
	public static final String STRING_UPPER_BOUND = "Upper Bound";
	/**
	 * The "+" is a plain character in the label, not an operator; the value is one literal.
	 */
	public static final String STRING_VALUE_PLUS_THRESHOLD_VIOLATION = "Value + Threshold Violation";
	public static final String STRING_VERTICAL = "Vertical";
	public static final String STRING_VIOLATED = ", violated";
	public static final String STRING_VIOLATION = "Violation";
	public static final String STRING_VISIBILITY = "Visibility";
	public static final String STRING_VISUALIZATION  = "Visualization";
	public static final String STRING_VM_VERSION = "VM Version";
	public static final String STRING_VM_VENDOR = "VM Vendor";
	public static final String STRING_WAIT = "Wait";
	public static final String STRING_WAITING_FOR_COMPLETION = "waiting for completion";
	public static final String STRING_WARNING = "Warning";
	public static final String STRING_NO_THRESHOLD_SET = "No threshold set";
	public static final String STRING_NO_VIOLATION = "No violation";
	public static final String STRING_WEBREQUESTS = "WebRequests";
	public static final String STRING_RATE = "Rate";
	public static final String STRING_RANDOM_COLOR = "Random Color";
	public static final String STRING_RELATED_COLOR = "Related Color";
	public static final String STRING_Y_AXIS_PROPERTIES = "Y-Axis Properties";
	/**
	 * Tab titles are padded with spaces and the padding is part of each value.
	 * TAB_GLOBAL_AGENT_VIEW_AGENT and TAB_REALTIME_VIEW_AGENT are both " Agent Properties ", one
	 * instance, and trim() turns them into TABLE_NAME_AGENT_PROPERTIES_TABLE_CONFIG's "Agent
	 * Properties"; the two METHODS tabs likewise trim to "Deployed Sensors".
	 */
	public static final String TAB_GLOBAL_AGENT_VIEW_AGENT  = " Agent Properties ";
	public static final String TAB_GLOBAL_AGENT_VIEW_METHODS  = " Deployed Sensors ";
	public static final String TAB_PURE_PATH_VIEW_API_DISTRIBUTION  = " API Distribution ";

	public static final String TAB_PURE_PATH_VIEW_CONTRIBUTERS   = " Contributors ";
	/**
	 * The PurePath tabs carry runs of trailing spaces of differing length; adding or removing a
	 * space changes the value, so equality checks against a literal must match the padding
	 * exactly.
	 */
	public static final String TAB_PURE_PATH_VIEW_PATHS = " PurePaths    ";
	public static final String TAB_PURE_PATH_VIEW_TREE  = " Tree          ";
	public static final String TAB_PURE_PATH_VIEW_VISUALIZATION  = " Visualization ";
	public static final String TAB_REALTIME_VIEW_AGENT  = " Agent Properties ";

	/**
	 * " Agents   " trims to "Agents", the text of TABLE_ID_AGENT_TABLE_CONFIG and
	 * TABLE_NAME_AGENT_TABLE_CONFIG.
	 */
	public static final String TAB_REALTIME_VIEW_INSTANCES = " Agents   ";
	public static final String TAB_REALTIME_VIEW_METHODS = " Deployed Sensors ";
	public static final String TAB_REALTIME_VIEW_TASKS_MONITORS    = " Tasks / Monitors ";
	public static final String TAB_REALTIME_VIEW_VISUALIZATION  = " Visualization ";
	public static final String TABLE_HEADER_CLASS = "Class";
	public static final String TABLE_HEADER_LINE = "Line";
	//method table
	public static final String TABLE_HEADER_METHOD = "Method";
	public static final String TABLE_HEADLINE_SUB_COOKIES = "Cookies";

	public static final String TABLE_HEADLINE_SUB_HEADERS = "Headers";

	public static final String TABLE_HEADLINE_SUB_PARAMETERS  = "Parameters";
	//SERVLET DETAIL TABLE
	public static final String TABLE_HEADLINE_SUB_REQUEST_ATTRIBUTES  = "Request attributes";
	/**
	 * Remoting sub-headlines come as object-based, time-based and the plain "Remoting Details" two
	 * lines down, which equals COLUMN_GROUP_MAIN_REMOTING_DESCRIPTION and shares its instance.
	 */
	public static final String TABLE_HEADLINE_SUB_RMI_OBJECT_BASED = "Remoting Object-based Details";

	public static final String TABLE_HEADLINE_SUB_REMOTING_DETAILS  = "Remoting Details";
	public static final String TABLE_HEADLINE_SUB_RMI_TIME_BASED  = "Remoting Time-based Details";
	public static final String TABLE_HEADLINE_SUB_SERVER_VARIABLES   = "Server Variables";
	public static final String TABLE_HEADLINE_SUB_SESSION_ATTRIBUTES  = "Session attributes";
	//TABLE CONFIG_IDS	
	public static final String TABLE_ID_AGENT_TABLE_CONFIG = "Agents";
	/**
	 * The entry-point table id is the run-together "EntryPoint", unlike AGGREGATED_PATHS_TITLE
	 * "Entry Points".
	 */
	public static final String TABLE_ID_AGGR_PATH_TABLE_CONFIG  = "EntryPoint";

	public static final String TABLE_ID_API_TABLE_CONFIG = "API";
	
	public static final String TABLE_ID_DASHBOARDS_TABLE_CONFIG = "Dashboard";
	/**
	 * Ids compare case-sensitively under equals: "database" and TABLE_NAME_DB_TABLE_CONFIG's
	 * "Database" are unequal under equals and equal under equalsIgnoreCase.
	 */
	public static final String TABLE_ID_DB_TABLE_CONFIG  = "database";

	public static final String TABLE_ID_DEPLOYED_SENSOR_TABLE_CONFIG  = "Deployed Sensors";
	public static final String TABLE_ID_EJB_TABLE_CONFIG  = "ejb";
	public static final String TABLE_ID_INCIDENT_TABLE_CONFIG  = "Incidents";
	
	
	public static final String TABLE_ID_JMS_TABLE_CONFIG = "jms";
	public static final String TABLE_ID_LOGGING_TABLE_CONFIG = "logging";
	/**
	 * Ids with spaces and mixed case, "PurePath Contributors" and "PurePath Execution Tree", stand
	 * beside lower-case single words such as "remoting" and "servlet".
	 */
	public static final String TABLE_ID_PURE_NODE_TABLE_CONFIG = "PurePath Contributors";

	public static final String TABLE_ID_PURE_TREE_TABLE_CONFIG = "PurePath Execution Tree";
	public static final String TABLE_ID_REMOTING_TABLE_CONFIG = "remoting";
	public static final String TABLE_ID_SERVLET_TABLE_CONFIG = "servlet";
	public static final String TABLE_ID_SESSION_TABLE_CONFIG  = "Sessions";
	public static final String TABLE_ID_SUSPENSION_TABLE_CONFIG  = "suspension";

	public static final String TABLE_ID_SYNCHRONIZATION_TABLE_CONFIG = "synchronization";
	public static final String TABLE_ID_TRANSACTION_TABLE_CONFIG = "transaction";
	public static final String TABLE_ID_WEBPAGE_TABLE_CONFIG = "webpage";
	public static final String TABLE_ID_WEBSERVICE_TABLE_CONFIG = "webservice";
	/**
	 * Table ids and display names are separate fields even where equal:
	 * TABLE_ID_AGENT_TABLE_CONFIG and TABLE_NAME_AGENT_TABLE_CONFIG both hold "Agents", as the
	 * incident ("Incidents"), session ("Sessions") and deployed-sensor ("Deployed Sensors") pairs
	 * share text. Rewording a name leaves its id unchanged, while changing an id alters the value
	 * every user of that id receives.
	 */
	public static final String TABLE_NAME_AGENT_TABLE_CONFIG  = "Agents";
	public static final String TABLE_NAME_AGENT_PROPERTIES_TABLE_CONFIG = "Agent Properties";
	public static final String TABLE_NAME_API_TABLE_CONFIG = "API";
	
	public static final String TABLE_NAME_DB_TABLE_CONFIG = "Database";
	public static final String TABLE_NAME_DEPLOYED_SENSOR_TABLE_CONFIG = "Deployed Sensors";
	
	public static final String TABLE_NAME_DYNAMIC_MEASURE_TABLE_CONFIG = "Dynamic Measure";
	
	/**
	 * Display names differ from identifiers in several places: EJB shows "Components", SERVLET
	 * "Web Requests", WEBPAGE "Tagged Web Requests", JMS "Messaging", JNDI "Naming Services",
	 * THREAD "Dumps" and THREAD_CONTENT "Threads".
	 */
	public static final String TABLE_NAME_EJB_TABLE_CONFIG = "Components";
	public static final String TABLE_NAME_EXCEPTION_TABLE_CONFIG = "Exceptions";
	public static final String TABLE_NAME_INCIDENT_TABLE_CONFIG = "Incidents";
	public static final String TABLE_NAME_INCIDENT_OVERVIEW_TABLE_CONFIG  = "Incidents Overview";
	
	public static final String TABLE_NAME_TOTAL_MEMORY_TABLE_CONFIG  = "Total Memorys";
	public static final String TABLE_NAME_MEMORY_CONTENT_TABLE_CONFIG  = "Memory Dump Content";
	public static final String TABLE_NAME_MEMORY_COMPARE_TABLE_CONFIG  = "Memory Dump Comparison";
	
	public static final String TABLE_NAME_JMS_TABLE_CONFIG = "Messaging";
	public static final String TABLE_NAME_JNDI_TABLE_CONFIG  = "Naming Services";

	public static final String TABLE_NAME_LOGGING_TABLE_CONFIG  = "Logging";
	public static final String TABLE_NAME_METHOD_TABLE_CONFIG  = "Methods";
	public static final String TABLE_NAME_METHOD_CALLER_TABLE_CONFIG  = "Caller";
	public static final String TABLE_NAME_METHOD_CALLEE_TABLE_CONFIG  = "Callee";
	public static final String TABLE_NAME_REMOTING_TABLE_CONFIG = "Remoting";

	public static final String TABLE_NAME_SELECTIVE_MEMORY_TABLE_CONFIG = "Selective Memory";
	public static final String TABLE_NAME_SERVLET_TABLE_CONFIG = "Web Requests";
	public static final String TABLE_NAME_SESSION_TABLE_CONFIG   = "Sessions";
	public static final String TABLE_NAME_SUSPENSION_TABLE_CONFIG = "Runtime Suspensions";
	public static final String TABLE_NAME_SYNCHRONIZATION_TABLE_CONFIG = "Synchronization";
	public static final String TABLE_NAME_THREAD_MONITOR_TABLE_CONFIG  = "Owned Monitors";
	public static final String TABLE_NAME_THREAD_STACK_TABLE_CONFIG   = "Stack Trace";
	public static final String TABLE_NAME_THREAD_TABLE_CONFIG  = "Dumps";
	public static final String TABLE_NAME_THREAD_CONTENT_TABLE_CONFIG  = "Threads";
	public static final String TABLE_NAME_TRANSACTION_TABLE_CONFIG = "Transaction";
	public static final String TABLE_NAME_WEBPAGE_TABLE_CONFIG = "Tagged Web Requests";
	public static final String TABLE_NAME_WEBSERVICE_TABLE_CONFIG = "Web Services";
	
	/**
	 * "Bytes Rcvd" and "Bytes Sent" put the unit word first; TABLE_ROW_HEADER_REQUEST_BYTES and
	 * _RESPONSE_BYTES equal the remoting column headers "Request Bytes" and "Response Bytes".
	 */
	public static final String TABLE_ROW_HEADER_BYTES_RCVD = "Bytes Rcvd";
	public static final String TABLE_ROW_HEADER_BYTES_SENT = "Bytes Sent";
	public static final String TABLE_ROW_HEADER_DESTINATION = "Destination";
	public static final String TABLE_ROW_HEADER_HTTP_TAG   = "HTTP Tag";
	public static final String TABLE_ROW_HEADER_MESSAGE_CONTENTS  = "Message Contents";
	public static final String TABLE_ROW_HEADER_MESSAGE_TYPE  = "Message Type";
	public static final String TABLE_ROW_HEADER_REQUEST_BYTES = "Request Bytes";

	public static final String TABLE_ROW_HEADER_RESPONSE_BYTES  = "Response Bytes";
	public static final String TABLE_ROW_HEADER_SIZE = "Size";
	public static final String TABLE_ROW_HEADER_TRANSMISSION_TYPE  = "Transmission Type";

	public static final String TITLE_ADD_APPLICATION_ACTION    = "Create System Profile";
	public static final String TITLE_ADD_AGENT_GROUP_ACTION    = "Add Agent Group";
	public static final String TITLE_APPLY_TO_DASHBOARD_ACTION   = "Apply to Dashboard";
	/**
	 * "&Clear Session" marks C as the mnemonic where & is read that way;
	 * TOOLTIP_CLEAR_APPLICATION_SESSION_ACTION reads "Clear Live Session" without an ampersand.
	 */
	public static final String TITLE_CLEAR_APPLICATION_SESSION_ACTION  = "&Clear Session";

	/**
	 * "New Business Transaction" has no dots, unlike TITLE_ADD_TRANSACTION_CONFIGURATION_ACTION
	 * "New Business Transaction...".
	 */
	public static final String TITLE_CREATE_BT_ACTION   = "New Business Transaction";
	public static final String TITLE_CONFIGURE_SERIES_ACTION = "Configure Series";
	public static final String TITLE_DASHLET_PROPERTIES_TABLE_CONFIGURATION = "Configure the visibility of single columns";
	public static final String TITLE_DECOMPILE_BYTE_ACTION_METHOD  = "Decompile Byte Code";

	public static final String TITLE_DECOMPILE_BYTE_INSTRUMENTED_ACTION  = "Decompile Byte Code (Instrumented)";
	public static final String TITLE_DECOMPILE_MIXED_ACTION_METHOD   = "Decompile mixed";
	public static final String TITLE_DECOMPILE_MIXED_INSTRUMENTED_ACTION   = "Decompile Mixed (Instrumented)";
	public static final String TITLE_DECOMPILE_SOURCE_ACTION_METHOD  = "Decompile Source Code";
	public static final String TITLE_DECOMPILE_SOURCE_INSTRUMENTED_ACTION   = "Decompile Source Code (Instrumented)";
	public static final String TITLE_DECOMPILE_IL_ACTION_METHOD  = "Decompile IL Code";
	public static final String TITLE_DESELECT_ACTION = "&Deselect";
	/**
	 * The title reads "Disable System Profile" while TOOLTIP_DISABLE_SYSTEMPROFILE reads "Disable
	 * the System Profile." with an article and a period; the enable pair follows the same pattern.
	 */
	public static final String TITLE_DISABLE_SYSTEMPROFILE  = "Disable System Profile";
	public static final String TITLE_MAKE_OFFLINE_AVAILABLE_ACTION = "Make Available Offline";
	/**
	 * Display mode choices "Chart", "Chart + Table" and "Table"; "Chart" is the same instance as
	 * STRING_CHART and CHART_TITLE.
	 */
	public static final String TITLE_DISPLAY_CHART = "Chart";
	public static final String TITLE_DISPLAY_CHART_AND_TABLE = "Chart + Table";
	public static final String TITLE_DISPLAY_TABLE = "Table";
	public static final String TITLE_DISPLAY_MODE  = "Display Mode";
	/**
	 * "Base", "Compare", "Difference"; "Compare" equals RESOURCE_DUMP_COMPARE and shares its
	 * instance.
	 */
	public static final String TITLE_DISPLAY_MODE_BASE = "Base";
	public static final String TITLE_DISPLAY_MODE_COMPARE = "Compare";
	public static final String TITLE_DISPLAY_MODE_DIFFERENCE  = "Difference";
	/**
	 * Axis title labels end in ": " with the trailing space inside the value, ready for an input
	 * or value to follow.
	 */
	public static final String TITLE_EDIT_CHART_DIALOG_X_AXIS    = "X-Axis Title: ";
	public static final String TITLE_EDIT_CHART_DIALOG_Y_AXIS    = "Y-Axis Title: ";
	/**
	 * "Edit Measure..." and STRING_EDIT_MEASURE "Edit Measure" differ by the three dots, so they
	 * are unequal.
	 */
	public static final String TITLE_EDIT_MEASURE_ACTION   = "Edit Measure...";
	public static final String TITLE_EDIT_MONITOR_ACTION = "Edit Monitor...";
	/**
	 * Same text as TITLE_OPEN_TRANSACTION_CONFIGURATION_ACTION, so the two fields are one
	 * instance.
	 */
	public static final String TITLE_EDIT_BUSINESS_TRANSACTION  = "Edit Business Transaction...";
	public static final String TITLE_EDIT_STORED_SESSION_DIALOG  = "Edit Stored Session Properties";
	public static final String TITLE_ENABLE_SYSTEMPROFILE   = "Enable System Profile";
	public static final String TITLE_EXPORT_ACTION = "Export";
	public static final String TITLE_EXPORT_SESSION_ACTION   = "Export Session";
	public static final String TITLE_EXPORT_INCIDENT_SESSION_ACTION = "Export Incident Session";
	public static final String TITLE_FETCH_DYNAMIC_MEASURES_ACTION = "Fetch Dynamic Measures";
	public static final String TITLE_IMPORT_ACTION = "Import";
	/**
	 * "Import " keeps a trailing space and prefixes a name: this + "System Profile" gives "Import
	 * System Profile"; TITLE_IMPORT_ACTION is the bare "Import".
	 */
	public static final String TITLE_IMPORT_APPLICATION_ACTION_IMPORT = "Import ";
	public static final String TITLE_INCIDENT_RULE_ADD_ACTION = "Add Incident Rule";
	public static final String TITLE_INCIDENT_RULE_EDIT_ACTION  = "Edit Incident Rule";
	public static final String TITLE_METHOD_REFRESH_ACTION  = "Refresh Deployed Sensors";
	public static final String TITLE_OPEN_SESSION_ACTION = "Open Session";
	public static final String TITLE_OPEN_SYSTEM_OVERVIEW_ACTION = "Open System Overview";
	public static final String TITLE_OPEN_TRANSACTION_CONFIGURATION_ACTION  = "Edit Business Transaction...";
	public static final String TITLE_ORIENTATION   = "Orientation";
	public static final String TITLE_ADD_TRANSACTION_CONFIGURATION_ACTION    = "New Business Transaction...";
	/**
	 * Default pie chart titles; "API Execution CPU Time" puts CPU after Execution, matching
	 * COLUMN_GROUP_CPU_EXEC_TIME "Execution CPU Time".
	 */
	public static final String TITLE_PURE_PATH_VIEW_LEFT_PIE_CHART_DEFAULT  = "API Execution Time";
	public static final String TITLE_PURE_PATH_VIEW_RIGHT_PIE_CHART_DEFAULT  = "API Execution CPU Time";
	/**
	 * These layout actions and the TOOLTIP_REALTIME_* values share identifier suffixes
	 * (AUTO_ALIGN, STORE_DEFAULT_LAYOUT, RESET_LAYOUT) but not wording: "Align Agents" against
	 * "Auto-aligns containing Agents".
	 */
	public static final String TITLE_REALTIME_AUTO_ALIGN_ACTION = "Align Agents";
	public static final String TITLE_REALTIME_STORE_DEFAULT_LAYOUT_ACTION    = "Use as Default Visualization";
	public static final String TITLE_REALTIME_RESET_LAYOUT_ACTION  = "Reset to Default Visualization";
	public static final String TITLE_REMOVE_MEASURE = "Remove Measure";
	public static final String TITLE_SAVE_BYTE_CODE_ACTION_METHOD = "Save Byte Code";
	public static final String TITLE_SAVE_BYTE_CODE_INSTRUMENTED_ACTION  = "Save Byte Code (Instrumented)";
	public static final String TITLE_OPEN_IN_REFLECTOR_ACTION_METHOD  = "Open in Reflector";
	public static final String TITLE_SELECT_ALL_ACTION    = "Select &All";
	public static final String TITLE_SHOW_AXIS_TITLE = "Show Axis Title";
	public static final String TITLE_SHOW_CHART_TITLE = "Show Chart Title";
	public static final String TITLE_SHOW_CALLER_CALLEE_ACTION = "Show Caller/Callee View";

	public static final String TITLE_SHOW_DETAILS_ACTION    = "Show Details";
	public static final String TITLE_SHOW_HOTSPOTS_ACTION    = "Show Hot Spots";
	public static final String TITLE_SHOW_PUREPATHS_ACTION  = "Show PurePaths";
	public static final String TITLE_SHOW_DYNAMIC_MEASURES = "Show Dynamic Measures";
	public static final String TITLE_SHOW_CLASSES_ACTION  = "Aggregate into Classes";
	public static final String TITLE_SHOW_LEGEND = "Show Legend";
	public static final String TITLE_SHOW_METHODS_ACTION  = "Classic Method only View";
	public static final String TITLE_SHOW_PACKAGES_ACTION   = "Aggregate into Packages";
	public static final String TITLE_SHUTDOWN_AGENT_ACTION  = "Shutdown";
	public static final String TITLE_START_RECORD_ACTION   = "&Start Recording...";

	public static final String TITLE_STOP_SESSION_RECORDING   = "Sto&p Recording";
	
	public static final String TITLE_STORE_PUREPATHS_TO_SESSION_ACTION  = "St&ore Session";
	
	public static final String TITLE_REANALYZE_SESSION_ACTION = "Process Configuration Changes";
	
	
	public static final String TITLE_SUBSCRIBE_MEASURES_ACTION   = "Subscribe Measures";
	public static final String TITLE_INCIDENT_DELETE_ACTION  = "Delete Incidents";
	public static final String TITLE_OPEN_GLOBAL_INCIDENTS_VIEW_ACTION   = "Open Incidents";
	public static final String TITLE_OPEN_SESSIONS_BROWSER_ACTION   = "Open Session Browser";
	// TOOLTIPS
	public static final String TOOLTIP_AGENT_HOT_UPDATE_ACTION   = "Perform Hot Sensor Placement of selected Agent";
	public static final String TOOLTIP_AGENT_TABLE_CONFIG_CONNECTED_NO    = "Agent disconnected.";
	public static final String TOOLTIP_AGENT_TABLE_CONFIG_CONNECTED_YES = "Agent is connected.";
	public static final String TOOLTIP_AGENT_TABLE_CONFIG_CONNECTED_YESHOT  = "Agent is connected and Hot-Sensor-Placeable.";
	public static final String TOOLTIP_AGENT_TABLE_CONFIG_TECHTYPE_DOTNET  = "Agent for .NET Technology.";
	public static final String TOOLTIP_AGENT_TABLE_CONFIG_TECHTYPE_JAVA = "Agent for Java Technology.";
	public static final String TOOLTIP_AGENT_TABLE_CONFIG_TECHTYPE_UNKNOWN  = "Unknown Technology.";
	public static final String TOOLTIP_DISABLE_SYSTEMPROFILE  = "Disable the System Profile.";
	public static final String TOOLTIP_ENABLE_SYSTEMPROFILE  = "Enable the System Profile.";
	public static final String TOOLTIP_CLEAR_APPLICATION_SESSION_ACTION  = "Clear Live Session";
	public static final String TOOLTIP_DESELECT_ACTION = "Deselect";
	public static final String TOOLTIP_EXPORT_PUREPATH_ACTION  = "Export PurePaths to a local session file";
	public static final String TOOLTIP_EXPORT_SESSION_ACTION  = "Export entire session to a local session file";
	public static final String TOOLTIP_HOT_UPDATE_ALL_ACTION   = "Perform Hot Sensor Placement of all Agents";
	public static final String TOOLTIP_REALTIME_AUTO_ALIGN_ACTION = "Auto-aligns containing Agents";
	public static final String TOOLTIP_REALTIME_STORE_DEFAULT_LAYOUT_ACTION = "Save visualization as default visualization";
	public static final String TOOLTIP_REALTIME_RESET_LAYOUT_ACTION = "Reset visualization to default visualization";
	public static final String TOOLTIP_RENAME_SESSION  = "Rename Session";
	public static final String TOOLTIP_SELECT_ALL_ACTION = "Select all";
	public static final String TOOLTIP_SHOW_CALLER_CALLEE_ACTION  = "Show or hide Caller/Callee View";
	public static final String TOOLTIP_SHOW_DETAILS_ACTION = "Show or hide Details Pane";
	public static final String TOOLTIP_SHOW_HOTSPOTS_ACTION = "Show or hide Hot Spots";
	public static final String TOOLTIP_SHOW_PUREPATHS_ACTION = "Show or hide PurePaths";
	public static final String TOOLTIP_SHUTDOWN_AGENT_ACTION  = "Shutdown Agent Instance";
	public static final String TOOLTIP_START_RECORD_ACTION = "Start Session Recording";
	public static final String TOOLTIP_STOP_SESSION_RECORDING = "Stop Session Recording";
	public static final String TOOLTIP_STORE_PUREPATHS_TO_SESSION_ACTION  = "Store recent PurePaths to dynaTrace Session";
	public static final String TOOLTIP_REANALYZE_SESSION_ACTION = "Reanalyze stored session for configuration changes";
	public static final String TOOLTIP_DELETE_INCIDENTS_ACTION  = "Delete selected Incidents";

	public static final String UNIT_PERCENT = "%";
	public static final String UNIT_PX = "px";

	public static final String LOG_INFO_WS_UNKNOWN_ATTACHMENT_WS = " Unknown Attachment: ";
	// TOOLBAR
	public static final String SHOW_DISABLED_SYSTEM_PROFILES = "Show disabled system profiles";
	public static final String SHOW_SELECTED_SESSIONS = "Show selected Sessions";
	public static final String HIDE_SELECTED_SESSIONS = "Hide selected Sessions";
	public static final String FILTER = "Filter";
	public static final String RESOURCE_DUMP_COMPARE = "Compare";
	public static final String RESOURCE_DUMP_CREATE_DUMP = "Create Dump";
	public static final String RESOURCE_DUMP_SCHEDULES = "Tasks";
	public static final String RESOURCE_DUMP_DUMPS = "Dumps";
	public static final String RESOURCE_DUMP_ACTION_TITLE_SHOW_CONTENT = "Show Content";
	public static final String RESOURCE_DUMP_ACTION_TITLE_OPTIMIZE_CONTENT = "Optimize Content";
	public static final String RESOURCE_DUMP_BY_AGENTS = "By Agents";
	public static final String RESOURCE_DUMP_BY_SYSTEM_PROFILE = "By System Profile";
	public static final String MEMORY_DUMP_INSTANCES = "Instance Count";
	public static final String MEMORY_DUMP_REFERRING_INSTANCES = "Referring Instances";
	public static final String MEMORY_DUMP_REFERENCED_INSTANCES = "Referenced Instances";
	public static final String MEMORY_DUMP_CLASS_INSTANCE = "Class/Instance";
	public static final String MEMORY_DUMP_INSTANCES_SLOPE = "\u2206Instances";
	public static final String MEMORY_DUMP_SHALLOW_SIZE_SLOPE = "\u2206Shallow Size";
	public static final String MEMROY_DUMP_DYNAMIC_SIZE_SLOPE = "\u2206Dynamic Size";

	public static final String MEMORY_DUMP_GCSIZE_SLOPE = "\u2206Simulated GC Size";
	public static final String MEMORY_DUMP_COLLECTION_SIZE_SLOPE  = "\u2206Collection Size";
	public static final String MEMORY_DUMP_REFERENCES = "References";
	public static final String MEMORY_DUMP_OBJECTS = "Objects";
	public static final String MEMORY_DUMP_CLASSES = "Classes";
	public static final String MEMORY_DUMP_CONTENT = "Content";
	public static final String MEMORY_DUMP_OVERVIEW = "Overview";
	public static final String MEMORY_DUMP_FORCE_GARBAGE_COLLECTION_BEFORE_DUMPING = "Force Garbage Collection before dumping";
	public static final String MEMORY_DUMP_SHOW_CLASSES_WITH_NO_INSTANCES_OR_NO_DIFFERENCE = "Show classes with no instances or no difference";
	public static final String MEMORY_DUMP_SHOW_MAPS = "Show maps";
	public static final String MEMORY_DUMP_SHOW_COLLECTIONS = "Show collections";
	public static final String MEMORY_DUMP_SHOW_ALL_CLASSES = "Show all classes";
	public static final String MEMORY_DUMP_RESOURCE_DUMP_SHOWING_TITLE = "Showing dump: ";
	public static final String MEMORY_DUMP_OVERVIEW_TOP5_CLASSES  = "Top 5 classes by shallow size";
	public static final String MEMORY_DUMP_OVERVIEW_SIZE_ON_DISK = "Size on Disc";
	public static final String MEMORY_DUMP_OVERVIEW_MAX_MEMORY  = "Maximum Memory";
	public static final String MEMORY_DUMP_OVERVIEW_TOTAL_MEMORY  = "Committed Memory";
	public static final String MEMORY_DUMP_OVERVIEW_FREE_MEMORY = "Free Memory";
	public static final String MEMORY_DUMP_OVERVIEW_USED_MEMORY  = "Used Memory";
	public static final String MEMORY_DUMP_CHART_INSTANCES = "Chart instances";
	public static final String MEMORY_DUMP_CHART_SHALLOW_SIZE  = "Chart shallow size";
	public static final String MEMORY_DUMP_CHART_DYNSIZE = "Chart dynamic size";
	public static final String MEMORY_DUMP_CHART_GCSIZE = "Chart GC size";
	public static final String MEMORY_DUMP_CHART_COLLECTION_SIZE  = "Chart collection size";

	public static final String STRING_INCLUDE_MEMORY_SENOSR_RULE = "Include in Memory Sensor Rules";
	public static final String STRING_EXCLUDE_MEMORY_SENOSR_RULE  = "Exclude from Memory Sensor Rules";
	public static final String MEMORY_DUMP_OPTIMIZE_FILE_FORMAT_AFTER_DUMP_TRANSMISSION   = "Optimize file format after dump transmission";
	public static final String MEMORY_DUMP_REMOVE_RAW_FILE_AFTER_OPTIMIZATION  = "Remove raw data after dump optimization";
	public static final String MEMORY_DUMP_CREATE_SIMPLE_DUMP  = "Create Simple Dump";
	public static final String MEMORY_DUMP_CREATE_EXTENDED_DUMP  = "Create Extended Dump";
	public static final String MEMORY_DUMP_OPEN_WEAKREF_PUREPATH  = "Find Allocating PurePath(s)";
	
	//FONT
	public static final String STRING_FONT = "Font";
	public static final String STRING_SIZE = "Size";
	public static final String STRING_STYLE = "Style";
	public static final String STRING_REGULAR = "Regular";
	public static final String STRING_BOLD = "Bold";
	public static final String STRING_ITALIC = "Italic";
	public static final String STRING_BOLDITALIC = "Bold Italic";
	public static final String STRING_PREVIEW = "Preview";
	public static final String STRING_ALIGNMENT = "Alignment";
	public static final String STRING_LEFT_START_CAPITALIZED = "Left";
	public static final String STRING_CENTERED = "Centered";
	public static final String STRING_RIGHT_START_CAPITALIZED = "Right";
	public static final String STRING_LATEST_MEASUREMENTS = "Latest Measurements";

	//SERVER REQUESTS
	public static final String REQUEST_SYSTEM_PROFILE = "Requesting system profile";
	public static final String REQUEST_SAVE_SYSTEM_PROFILE = "Saving System Profile";
	public static final String REQUEST_SYSTEM_PROFILES = "Requesting system profiles";
	public static final String REQUEST_SHUTDOWN_SERVER  = "Shutdown Server";
	public static final String REQUEST_RESTART_SERVER  = "Restart Server";
	public static final String REQUEST_AGENT_INFORMATION = "Requesting agent information";
	public static final String REQUEST_MONITOR_CONFIGURATION = "Requesting Monitor Configuration";
	public static final String REQUEST_TRANSACTION_CONFIGURATION  = "Requesting Business Transaction Configuration";
	public static final String REQUEST_MEASURE_PICKER = "Requesting Measure Picker";
	public static final String REQUEST_INCIDENT_RULE_PICKER = "Requesting Incident Rule Picker";
	public static final String REQUEST_DELETE_DUMPS = "Deleting Dumps";
	public static final String REQUEST_REFRESH_TASKS_MODEL = "Refreshing Tasks model";
	public static final String REQUEST_STOP_TASKS  = "Stopping Tasks";
	public static final String REQUEST_RUN_TASKS_NOW = "Running Tasks now";
	public static final String REQUEST_TRY_TASKS_NOW = "Trying Tasks now";
	public static final String REQUEST_ADD_TASK = "Adding Task";
	public static final String REQUEST_EDIT_TASK  = "Editing Task";
	public static final String REQUEST_DELETE_TASK = "Deleting Tasks";
	public static final String REQUEST_SUSPEND_RESUME_TASK  = "Suspending/Resuming Tasks";
	public static final String REQUEST_OPEN_SESSION_IN_DASHBOARD  = "Open Session in Dashboard";
	public static final String REQUEST_LICENSE_EDITION_ID = "Requesting License Edition ID";
	public static final String REQUEST_REFRESH_AGENT_MODEL  = "Refreshing Agents model";
	public static final String REQUEST_REFRESH_SESSIONS = "Loading Sessions";
	public static final String REQUEST_REFRESH_DEPLOYED_SENSORS  = "Refreshing Deployed Sensors";
	public static final String REQUEST_AGENT_SHUTDOWN  = "Shutting down Agents";
	public static final String REQUEST_AGENT_TOGGLE_LICENSE  = "Toggling License for agent ''{0}''";
	public static final String THREAD_STATE_GROUP_WAITING  = "waiting";
	public static final String THREAD_STATE_GROUP_BLOCKED  = "blocked";
	public static final String THREAD_STATE_GROUP_OWNER   = "owner";
	// TEXT CONSTANTS
	public static final String TEXT_DASHLET_FILE_DIALOG_TITLE  = "Choose Image...";
	// CONSTANTS for the background selector
	public static final String TEXT_DASHLET_BROWSE  = "Browse...";
	public static final String TEXT_DASHLET_UNSET_IMAGE   = "Unset Image";
	public static final String TEXT_DASHLET_BACKGROUND_IMAGE  = "Background Image:";
	public static final String TEXT_DASHLET_BACKGROUND_COLOR   = "Background Color:";
	public static final String STRING_NIGHT_MODE_PREVIEW  = "Night Mode Preview";
	public static final String TEXT_DASHLET_SETTINGS   = "Settings";
	public static final String TEXT_DASHLET_PREVIEW = "Preview";
	public static final String TEXT_DASHLET_IMAGE_STYLE   = "Image Style:";
	public static final String STRING_ANALYZE_REFERENCES = "Analyze References";
	public static final String STRING_EXPAND_ONE_REFERENCE_LEVEL = "Expand next level";
	public static final String STRING_CALCULATE_DYNAMIC_SIZE  = "Calculate Dynamic Size";
	public static final String STRING_CALCULATION_FINISHED = "Calculation finished";
	public static final String STRING_FOR_OBJECT = " for Object";
	public static final String STRING_NON_FINALIZED_OBJECTS  = "Non-Finalized Objects";
	public static final String STRING_WS_SECONDS = " Seconds";
	public static final String STRING_CALCULATION_TIME = "Calculation Time";
	public static final String STRING_REACHABLE_OBJECTS  = "Reachable Objects";
	public static final String STRING_SIMULATED_GC_SIZE = "Simulated GC Size";
	
	public static final String STRING_DYNAMIC_SIZE = "Dynamic Size";
	
	public static final String STRING_SHALLOW_SIZE = "Shallow Size";
	public static final String STRING_COLLECTION_SIZE  = "Collection Size";
	public static final String STRING_CALCULATED_OBJECTS = "Calculated Objects";
	public static final String STRING_CALCULATED_CLASSES = "Calculated Classes";
	public static final String STRING_RESULTS = "Results";
	public static final String STRING_MULTIPLE_OBJECTS_CALCULATED = "Multiple objects calculated, showing aggregated result";
	public static final String STRING_PLEASE_SELECT_DUMPS_TAG  = "<Please select dumps>";
	public static final String STRING_MULTI_DUMPS   = "Multiple Dumps";

	public static final String STRING_ANALYZE_REFERREES  = "Analyze Referees";
	public static final String STRING_ANALYZE_REFERRERS = "Analyze Referrers";
	public static final String STRING_CHART_COMPARED_CLASS = "Chart selection";
	public static final String STRING_WAITING = " waiting";
	public static final String STRING_BLOCKED  = " blocked";
	public static final String STRING_SEARCH_IN_STACK_TRACES_AND_MONITORS = "Also search in StackTraces and Monitors";
	public static final String REQUEST_CALCULATING_DYNAMIC_SIZE = "Calculating Dynamic Size";
	public static final String REQUEST_CALCULATING_ALL_SIZES  = "Calculating All Sizes";
	public static final String REQUEST_OPTIMIZING_MEMORY_DUMP_CONTENT = "Optimizing Memory Dump Content";

	public static final String REQUEST_MEMORY_DUMP_CONTENT = "Requesting Memory Dump Content";
	public static final String REQUEST_COMPARING_MEMORY_DUMP_CONTENTS  = "Comparing Memory Dump Contents";
	public static final String REQUEST_CLASS_COMPARISON = "Requesting Class Comparison";
	public static final String REQUEST_OBJECTS = "Requesting Objects";

	public static final String REQUEST_REFERENCES = "Requesting References";
	public static final String REQUEST_ROOT_PATHS = "Requesting root paths";
	public static final String REQUEST_THREAD_DUMP_CONTENT  = "Requesting Thread Dump Content";
	public static final String REQUEST_COMPARING_THREAD_DUMP_CONTENTS  = "Comparing Thread Dump Contents";

	public static final String LOOP_TAG = "[LOOP] ";
	public static final String STATIC_TAG  = "[STATIC] ";
	public static final String REQUEST_REFRESH_TRANSACTION  = "Refreshing ";
	public static final String REQUEST_REFRESH_CALLER_CALLEE = "Refreshing callers and callees";
	public static final String MSG_REANALYZE_ALL_PURE_PATHS  = "Reanalyze all PurePaths";

	public static final String ACTION_MANAGE_INCIDENT_RULES   = "Manage Incident Rules";
	public static final String ACTION_SHOW_MEASURES_IN_CHART = "Show Measures in Chart";
	
	public static final String ACTION_DRILL_DOWN_TO_SESSION    = "Drill Down to Session";
	public static final String BG_IMAGE_STYLE_CENTER  = "Center";
	public static final String BG_IMAGE_STYLE_TOP_LEFT   = "Top left";
	public static final String BG_IMAGE_STYLE_TOP_RIGHT  = "Top right";
	public static final String BG_IMAGE_STYLE_TILE = "Tile";
	public static final String BG_IMAGE_STYLE_AUTO_WIDTH  = "Auto Width (Maintain aspect ratio)";
	public static final String BG_IMAGE_STYLE_AUTO_HEIGHT  = "Auto Height (Maintain aspect ratio)";
	public static final String BG_IMAGE_STYLE_AUTO_SIZE  = "Auto Size";

	//incident sortnode
	public static final String STRING_INCIDENT_BLANK_RULE  = "Incident Rule";
	public static final String STRING_INCIDENT_INVOLVED_MEASURES  = "Involved Measures";

	public static final String STRING_INCIDENT_STATUS_OPEN_VIOLATION_PENDING  = "Open (Violation pending)";
	public static final String STRING_INCIDENT_STATUS_CLOSED_VIOLATION_ENDED  = "Closed (Violation ended)";
	public static final String STRING_INCIDENT_STATUS  = "Status";
	public static final String STRING_INCIDENT_TYPE_THRESHOLD_VIOLATION  = "Threshold Violation";
	//triggers
	public static final String STRING_INCIDENT_TYPE_SYSTEM_PROFILE_CHANGED  = "System Profile Changed";
	public static final String STRING_INCIDENT_TYPE_SERVER  = "Server";
	public static final String STRING_INCIDENT_TYPE_PROTOCOL_PROBLEM  = "Protocol Problem";
	public static final String STRING_INCIDENT_TYPE_LICENSE_INFORMATION  = "License Information";
	public static final String STRING_INCIDENT_TYPE_AGENTS_AVAILABLE   = "Agents Available";
	public static final String STRING_INCIDENT_TYPE_AGENT_DISCONNECTED   = "Agent Disconnected";
	public static final String STRING_INCIDENT_TYPE_AGENT_CONNECTED  = "Agent Connected";
	public static final String STRING_INCIDENT_SENSITIVITY_CUSTOM = "Custom";
	//sensitivities
	public static final String STRING_INCIDENT_SENSITIVITY_MEDIUM  = "Medium";
	public static final String STRING_INCIDENT_SENSITIVITY_LOW  = "Low";
	public static final String STRING_INCIDENT_SENSITIVITY_INSTANT  = "Instant";
	public static final String STRING_INCIDENT_SENSITIVITY  = "Sensitivity";
	//HEADER
	public static final String STRING_INCIDENT_TRIGGERED_ACTIONS  = "Triggered actions";
	public static final String STRING_INCIDENT_RECORDEDSESSION_ID = "Recorded Session ID";
	public static final String STRING_INCIDENT_TRIGGER_VALUES  = "Trigger Values";
	public static final String STRING_INCIDENT_LOWER_SEVERE  = "Lower Severe";
	public static final String STRING_INCIDENT_LOWER_WARNING  = "Lower Warning";
	public static final String STRING_INCIDENT_UPPER_WARNING = "Upper Warning";
	public static final String STRING_INCIDENT_UPPER_SEVERE  = "Upper Severe";
	public static final String STRING_INCIDENT_DESCRIPTION = "Description";
	public static final String STRING_INCIDENT_NAME  = "Name";
	public static final String CONFIRM_MEASURE_DELETION  = "Confirm measure deletion";
	public static final String WELCOME_DOCUMENTATION_AND_HOWTOS = "Documentation & How-Tos";
	public static final String WELCOME_KNOWLEDGE_BASE = "Knowledge Base";
	public static final String WELCOME_TECHNOLOGY_SAMPLES = "Technology Samples";
	public static final String WELCOME_TRAININGS = "Trainings";
	public static final String WELCOME_VIDEO_TUTORIALS = "Video Tutorials";
	public static final String WELCOME_COMMUNITY_DOWNLOADS = "Community Downloads";
	
	public static final String WELCOME_OFFLINE_HELP  = "Offline Help";

	public static final String WELCOME_KEYBOARD_SHORTCUTS_TEXT = "Speed up your work with";
	public static final String WELCOME_KEYBOARD_SHORTCUTS  = "Keyboard Shortcuts";

	public static final String WELCOME_RIGHT_MOUSE_BUTTON_TEXT = "Drill Down works best with";
	public static final String WELCOME_RIGHT_MOUSE_BUTTON = "the right mouse button";
	public static final String ERROR_FAILED_TO_INSTANTIATE_HTML_BROWSER = "Failed to load the HTML Browser component."; 
	
	public static final String WEP_PAGE_DASHLET_CONTENT  = "Content";
	// ENTRY: value for MEMORY_DUMP_QUERY_EXECUTION_STATUS='Success, no Info'
	public static final String STRING_SUCCESS_NO_INFO = "SUCCESS_NO_INFO";
	// ENTRY: value for MEMORY_DUMP_QUERY_EXECUTION_STATUS='Failed'
	public static final String STRING_EXECUTE_FAILED = "EXECUTE_FAILED";
	public static final String STRING_NO_INFO = "No Info";
	public static final String STRING_UNASSIGNED_AGENTS  = "Unassigned Agents";
	// Pure Path Dashlet Visualization
	public static final String PUREPATH_VISUALIZATION_TOOLTIP_MULTIPLE_LEVELS  = "{0} Levels";
	public static final String PUREPATH_VISUALIZATION_TOOLTIP_MULTIPLE_NODES   = "{0} Methods";
	public static final String PUREPATH_VISUALIZATION_TOOLTIP_AGGREAGTED_APIS  = "Multiple APIs";
	public static final String PUREPATH_VISUALIZATION_TOOLTIP_CELL_VALUE_DESCRIPTION  = "{0}\n{1}"; /* example display: 2 APIs or 2 Levels, Duration: 100 ms */
	public static final String PUREPATH_VISUALIZATION_LEGEND_PATHS   = "Paths";
	public static final String PUREPATH_VISUALIZATION_LEGEND_LEVEL   = "Level";
	public static final String PUREPATH_VISUALIZATION_LEGEND_API = "API";
	public static final String PUREPATH_VISUALIZATION_LEGEND_DURATION  = "Duration {0} \t \u00bb"; /* {0} string, e.g. mapped to API or to CPU/Sync/... */
	public static final String PUREPATH_VISUALIZATION_MAPPING_DESCRIPTION_EQUAL   = "Call Order \t \u00bb";
	public static final String PUREPATH_VISUALIZATION_MAPPING_DESCRIPTION_STRETCHED   = "{0} \t \u00bb"; /* {0} string, e.g. mapped to API or to CPU/Sync/... */ 
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_GENERAL  = "General";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_DISPLAY_VALUE   = "Display Value";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_RULERS    = "Rulers";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_RULER_VERTICAL  = "Vertical";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_RULER_HORIZONTAL  = "Horizontal";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_MAPPING = "Mapping";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_MAPPING_USECELL  = "Use Cell Mapping:";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_MAPPING_CELLHEIGHT = "Cell Height [px]:";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_MAPPING_TYPE   = "Mapping Type:";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_HIERARCHY   = "Hierarchy";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_HIERARCHY_RENDER_TYPE  = "Render Type:";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_RENDER_SET  = "Render Set";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_HIERARCHY_API   = "API Call Hierarchy";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_API_COLORING   = "Color by APIs";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_EXEC  = "Execution Time";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_CPU_EXEC  = "CPU Execution Time";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_SYNC  = "Synchronization Time";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_WAIT  = "Wait Time";
	public static final String PUREPATH_VISUALIZATION_CONFIGURATION_LABEL_SUSPENSION  = "Suspension Time";
	public static final String DASHLET_PUREPATHS_HOTSPOTS_LABEL  = "PurePath Hot Spots";
	public static final String DASHLET_PUREPATHS_CUSTOMIZE_TITLE_VISUALIZATION   = "Visualization";
	public static final String DASHLET_PUREPATHS_CUSTOMIZE_TITLE_API_DISTRIBUTION  = "API Distribution";
	public static final String WELCOME_CORADIANT_INTRODUCTION = "If you need assistance, check the Coradiant TrueCare Support Portal or\n" +
	"contact your Coradiant TrueCare Support representative by email or telephone.\n";
	public static final String WELCOME_CORADIANT_SUPPORT_HEADLINE  = "Coradiant TrueCare Support Portal";
	public static final String WELCOME_CORADIANT_SUPPORT_BODY   = "The Coradiant TrueCare Support Portal is your primary means of opening and tracking support requests:";
	public static final String LINK_CORADIANT_SUPPORT  = "support.partner.example";
	
	public static final String WELCOME_CORADIANT_MAIL_CONTACT_HEADLINE  = "Email";
	public static final String WELCOME_CORADIANT_MAIL_CONTACT_BODY = "Contact Coradiant TrueCare Support representatives by email:";
	public static final String LINK_CORADIANT_SUPPORT_MAIL   = "support@partner.example";
	
	public static final String WELCOME_CORADIANT_PHONE_CONTACT_HEADLINE  = "Telephone";
	public static final String WELCOME_CORADIANT_PHONE_CONTACT_BODY  = "Contact Coradiant TrueCare Support representatives by telephone:\n" +
	"1-800-555-0100 (Monday to Friday: 8:00 A.M. to 8:00 P.M. eastern time)";
	//dashlets
	public static final String TEXT_DASHLET_TEXT_STYLE_TITLE   = "Customize the text style";
	public static final String TEXT_DASHLET_BACKGROUND_TITLE  = "Customize the Dashlet's background";
	public static final String TEXT_DASHLET_SIZE_TITLE  = "Define how the Dashlet's size is specified";
	public static final String TEXT_DASHLET_DASHLET_HEIGHT  = "Dashlet Height";
	public static final String TEXT_DASHLET_MANUAL  = "Manual";
	public static final String TEXT_DASHLET_ADJUST_TO_FONT_SIZE = "Adjust to Font Size";
	public static final String TEXT_DASHLET_USE_BACKGROUND_IMAGE_HEIGHT  = "Use Height of Background Image";
	public static final String TEXT_DASHLET_STRING_TEXT  = "Text";
	public static final String TAB_TEXT_DASHLET_BACKGROUND    = "Background";
	public static final String TAB_TEXT_DASHLET_SIZE  = "Size";
	public static final String TAB_TEXT_DASHLET_TEXT_STYLE = "Text Style";
	public static final String ACTION_ADD_INCIDENT_RULE  = "Create Incident Rule";
	public static final String ACTION_CONFIRM_ALL_INCIDENTS  = "Confirm All Incidents";
	public static final String ACTION_CONFIRM_INCIDENT = "Confirm Incident";
	public static final String ACTION_DELETE_ALL_INCIDENTS  = "Delete All Incidents";
	public static final String ACTION_DELETE_INCIDENT   = "Delete Incident";
	public static final String ACTION_DELETE_INCIDENT_RULE  = "Delete Incident Rule";
	public static final String ACTION_EDIT_INCIDENT_RULE = "Edit Incident Rule";
	public static final String ACTION_INCIDENT_RULE_ENABLED  = "Active";
	public static final String ACTION_PROGRESS_ALL_INCIDENTS  = "Set All Incidents in Progress";
	public static final String ACTION_PROGRESS_INCIDENT   = "Set Incident in Progress";
	public static final String TABLE_ID_GLOBAL_INCIDENT_TABLE_CONFIG  = "GlobalIncidents";
	public static final String INCIDENT_RULE_ACTIVE  = "Active";
	public static final String INCIDENT_RULE_VIOLATED = "Violated";
	public static final String INCIDENT_RULE_ACTIVE_VIOLATED  = "Active, Violated";
	public static final String INCIDENT_RULE_INACTIVE   = "Inactive";
	public static final String INCIDENT_RULE_INACTIVE_VIOLATED  = "Inactive, Violated";
	public static final String INCIDENTS_CONFIRMED  = "Confirmed";
	public static final String INCIDENTS_CREATED = "New";
	public static final String INCIDENTS_INPROGRESS  = "In Progress";
	public static final String INCIDENTS_ALL   = "All";
	public static final String MESSAGE_EDIT_STORED_SESSION_DIALOG  = "Modify properties of the Stored Session";
	public static final String LABEL_ADD_DIALOG_TITLE  = "Add new Label";
	public static final String LABEL_ADD_DIALOG_MESSAGE   = "Please enter text of new Label:";
	public static final String LABEL_ALREADY_EXISTS_MESSAGE   = "Label ''{0}'' is already assigned.";
	public static final String LABEL_PLEASE_ENTER_LABEL_MESSAGE  = "Please enter a Label string.";
}
