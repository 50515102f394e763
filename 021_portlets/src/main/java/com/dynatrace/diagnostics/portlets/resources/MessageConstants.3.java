package com.dynatrace.diagnostics.portlets.resources;

/**
 * Contains the constants for messages, labels, captions, hints, etc. that
 * appear on the GUI.
 */
public final class MessageConstants extends MessageConstantsClient {
	
	/**
	 * Shown when a PurePath search cannot start because its data source is unknown.
	 */
	public static final String ERROR_UNABLE_TO_SEARCH_FOR_PURE_PATH = "Unable to search for PurePath because data source is unknown";
	public static final String ERROR_HTTP_RESPONSE_HEADER_IS_NOT_VALID = "HTTP response header is not valid";
	/**
	 * The text describes the invalid case, an end time earlier than the start time. Show it only
	 * when that check fails.
	 */
	public static final String ERROR_START_TIME_BEFORE_END_TIME = "Timeframe's end time is before its start time.";
	
	/**
	 * Takes two arguments, filled in order into {0} and {1} and separated by the literal
	 * semicolon. Keep the 2.x variant below in step, since it uses the same two placeholders.
	 */
	public static final String FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES = "Sensor Packs ({0};{1})";
	/**
	 * Same argument layout as FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES, so both can be
	 * formatted with the same pair of values.
	 */
	public static final String FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES_2X = "Sensor Packs 2.x ({0};{1})";
	public static final String FILE_FILTER_STING_JAVA_CLASS_FILE = "Java Class File";

	public static final String HEADER_REPORT_CONFIGURATION_DESCRIPTION = "Customize the desired Report";
	public static final String HEADER_REPORT_CONFIGURATION_TITLE = "Report Configuration Manager";
	public static final String HEADER_SAVE_RULESET_DIALOG_TITLE = "Custom Sensor Pack";
	public static final String HEADER_MESSAGE_APPLICATION_MISSING_AGENTGROUP = "Create an AgentGroup if you do not want to use this SystemProfile for Monitoring only.";

	
	public static final String HELP_INHERITED_CLASSES_SHOULD_ALSO_BE_INCLUDED = "Specify whether inherited classes should also be included.";
	public static final String HELP_SERVLET_PROPERTY_COMPONENT = "Configure the properties of the Servlet Sensor.";
	public static final String HELP_STRING_ENABLE_OR_DISABLE_THE_DELEGATION_SUPRESSION = "Enable or disable the Delegation Suppression.";

	/**
	 * The embedded \n characters split this hint into three lines. A control that shows it on one
	 * line would run the sentences together.
	 */
	public static final String HINT_RESTORE_SENSORPACKS = "Order of predefined Knowledge Sensor Packs has been restored.\nUser defined Custom Sensor Packs were moved to top\nand have maximum priority.";

	public static final String HINT_THREADS = "Only PurePaths where the specified thread is involved (gathered by a thread dump) will be shown.";

	public static final String HINT_CONFIGURE_DUMP = "Configure the Memory Dump.";
	public static final String HINT_CONFIGURE_SCHEDULE = "Configure the Schedule.";
	/**
	 * {0} receives the name of the element whose services are configured.
	 */
	public static final String HINT_CONFIGURE_SERVICES = "Configure Services of {0}.";
	public static final String HINT_DASHLET_PROPERTIES_COMPARISON = "For a dashlet with an explicit comparison data source the comparison mode can be changed in the dashlet's context menu.";
	public static final String HINT_DASHLET_PROPERTIES_GENERAL = "Use dashlet names and descriptions to document analysis results. Meaningful names also help to distinguish between dashlets of the same type.";
	public static final String HINT_DASHLET_PROPERTIES_DASHBOARD_LINKS = "Dashboard links allow to define navigation paths from single dashlets to specialized dashboards. Dashboard links are also used as additional Drill-Down targets.";
	/**
	 * The two literals are joined at compile time into one constant, and nothing is inserted at
	 * the join. Any spacing needed at the break must be written into the literals themselves.
	 */
	public static final String HINT_DASHLET_PROPERTIES_SOURCE = "Reusing the dashboard's source and filter settings provides an easy way to change"
			+ "settings for multiple dashlets. Dashlet-specific settings allow to define dashboards over multiple data sources.";
	public static final String HINT_DASHLET_PROPERTIES_REPORT = "Adapt the report settings for single dashlets to reduce the complexity of your reports.";
	public static final String HINT_DASHBOARD_PROPERTIES_GENERAL = "Refresh settings are automatically inherited by all new Dashlets. They can optionally be overridden for single Dashlets.";
	/**
	 * Parallels HINT_DASHBOARD_PROPERTIES_GENERAL. Both describe settings inherited by new
	 * dashlets and overridable per dashlet.
	 */
	public static final String HINT_DASHBOARD_PROPERTIES_SOURCE = "Dashboard data sources and filters are automatically inherited by all new Dashlets. The can optionally be overridden for single Dashlets.";
	public static final String HINT_DASHBOARD_PROPERTIES_COMPARISON = "Select an additional data source with an optional filter to define dashboards for comparison purposes.";
	/**
	 * Another inherited-settings hint. Keep its wording consistent with the other dashboard
	 * property hints.
	 */
	public static final String HINT_DASHBOARD_PROPERTIES_REPORTING_DETAILS = "The General Configuration is automatically applied to all new Dashlets and can optionally be overridden for single Dashlets.";
	public static final String HINT_DASHBOARD_PROPERTIES_REPORTING = "Change the default reporting settings for this dashboard. The settings can be adapted for each single report.";

	public static final String HINT_DASHBOARD_ENTER_FILE_NAME = "Enter a file name for this dashboard.";
	
	/**
	 * The example header value is shown to the user exactly as written. Keep it in the form the
	 * header parser accepts, since users will copy it.
	 */
	public static final String HINT_HTTP_HEADER_INFORMATION = "Only paste the HTTP response header line starting with 'dynatrace'. For example: 'RS=session20060316102259;PT=21;PA=2'.";

	public static final String HINT_ADO_DOT_NET_PROPERTY_COMPONENT_BIND_VALUE = "The bind values of SQL-statements are captured. This option provides further information.";
	public static final String HINT_ADO_DOT_NET_PROPERTY_COMPONENT_DEFAULT = "Configure the properties of the ADO.NET Sensor.";
	/**
	 * The 4096 default is literal text and must be updated by hand if the default changes. JDBC
	 * has the same wording in HINT_JDBC_MAX_SQL_LENGTH, kept as a separate constant so each
	 * sensor's text can change on its own.
	 */
	public static final String HINT_ADO_DOT_NET_PROPERTY_COMPONENT_MAX_SQL_LENGTH = "Truncates captured SQL Commands to the specified length (characters). Default value: 4096.";

	public static final String HINT_AGENT = "Specify the properties of the dynaTrace Agent.";
	public static final String HINT_AGENT_CAPTURE_EVENTS = "Specify the event capturing for the dynaTrace Agent.";
	/**
	 * Host is used to tell clustered servers apart when their agent names match.
	 */
	public static final String HINT_AGENT_HOST = "Specify the dynaTrace Agent's host to support clustered servers which can be distinguished by their host or IP address.";
	/**
	 * The text requires an exact match with the agent name set at startup.
	 */
	public static final String HINT_AGENT_NAME = "Enter the dynaTrace Agent name. This string must exactly match the name you have defined for dynaTrace Agent at startup.";
	/**
	 * The escaped quotes display around the view name. Keep the name matching the view's real
	 * title.
	 */
	public static final String HINT_AGENT_SYMBOL = "Choose a symbol representing this dynaTrace Agent within the realtime \"Visualization\" view.";
	public static final String HINT_AGENT_SYMBOLICNAME = "Specify the name of the dynaTrace Agent.";
	public static final String HINT_AGENT_LOG_OVERRIDE = "Enable this option to override the log level settings for the dynaTrace Agent.";
	public static final String HINT_AGENT_TYPE = "Choose the type of this dynaTrace Agent.";
	
	/**
	 * {0} is substituted into "A {0}", so the argument should read naturally after the article.
	 */
	public static final String HINT_AGENTS = "A {0} my contain sections contributed by agents you have not included. By checking 'Grey out PurePath sections not contributed by these Agent Groups' you are able to strip out those sections.";
	public static final String HINT_AGENTS_API_TABLE = "A {0} my contain sections contributed by APIs you have not included.";
	/**
	 * Same "A {0}" placement as HINT_AGENTS. The quoted option label inside should match the
	 * caption of the checkbox it refers to.
	 */
	public static final String HINT_AGENTS_TABLE_CONFIG_AGENTS = "A {0} may contain sections contributed by dynaTrace Agents you have not included. By checking 'Exclude PurePath sections not contributed by those dynaTrace Agents' you are able to strip out those sections.";

	/**
	 * In java.text.MessageFormat patterns a lone single quote starts quoted literal text, and ''
	 * yields one quote mark. Once the {0} argument is filled in, the doubled quotes show as plain
	 * single quotes around the option label.
	 */
	public static final String HINT_API = "A {0} may contain sections representing APIs you have not included. By checking ''Grey out PurePath sections not containing these APIs'' you are able to strip out those sections.";
	public static final String HINT_API_MEASURE_CONFIGURATION_COMPONENT = "The API name that qualifies the measure. The name has to match an API defined by the ruleset. (optional)";

	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT = "Specify properties of your System Profile.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_DESCRIPTION = "Enter a description text. (optional).";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_NAME = "Specify the name of your System Profile.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_REPOSITORY_ACCESS = "Specify whether your System Profile has repository access or not.";
	/**
	 * The text states the ID must be unique within System Profiles.
	 */
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_SYSTEM_ID = "Specify a unique ID for your System Profile.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_CONFIGURATIONS = "Manage configurations of your System Profile.";
	public static final String HINT_APPLICATION_NO_PERMISSION = "Sorry, you don't have the permission to change System Profile settings.";
	public static final String HINT_SCHEDULES_NO_PERMISSION = "Sorry, you don't have the permission to change Schedule settings.";

	/**
	 * Shown for automatic resolution mode, where the resolution follows the visible timeframe.
	 */
	public static final String HINT_AUTO_RESOLUTION = "In automatic mode an appropriate resolution will be calculated from visible timeframe";

	public static final String HINT_ASP_NET_PROPERTY_COMPONENT_DEFAULT = "Configure the properties of the ASP.NET Sensor.";
	/**
	 * The text says "Include all ... but exclude", matching the EXCLUDE_ALL name. Keep the wording
	 * matched to the mode the control actually applies.
	 */
	public static final String HINT_ASP_NET_PROPERTY_COMPONENT_EXCLUDE_ALL = "Include all ASP.NET Properties but exclude the specified ones.";
	public static final String HINT_ASP_NET_PROPERTY_COMPONENT_INCLUDE_ALL = "Exclude all ASP.NET Properties but include the specified ones.";

	public static final String HINT_BUSINESS_TRANSACTION_FILTER = "If one or more patterns are specified only those PurePaths will be selected which belong to at least one of the matching Business Transactions.";

	public static final String HINT_CLASS_BROWSER_AGENT_SELECTION = "All classes, interfaces and methods of the selected agent group are displayed.";
	public static final String HINT_CLASS_RULE_CONFIGURATION_DIALOG_PATTERN = "Classes that match this pattern are selected for further configuration.";

	/**
	 * The text tells users that rule changes take effect only after an application restart.
	 */
	public static final String HINT_CLASSES_CONFIGURATION_COMPONENT_RULES_DEFAULT = "Manage Memory Sensor Rules. Changes will only take effect after your application is restarted.";

	/**
	 * {0} receives the name of the items whose number is limited, so the sentence reads as a count
	 * of those items.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_FILTERLARGESESSIONS = "For sessions that contain several GB of data it is recommended to limit the number of {0} that will be analyzed";
	/**
	 * Advises keeping client plugin versions synchronous with those on the server.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_CHECKFORPLUGINS = "Plugins on the server might have been updated while you have logged in the last time. It is recommended to keep the versions of your plugins on the client synchronous to the versions on the server.";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_NOTIFYDASHBOARDCHANGES = "Notification dialog will be shown when an opened Dashboard has been changed on server-side.";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_STATUSLINE_DASHBOARD = "If checked the statusline displays only the status of the source of the active dashboard. If current active dashboard is offline all connected servers are taken as datasources.";
	/**
	 * The 512MB default is literal text, and nothing in this file ties it to the real heap
	 * setting. It has to be edited by hand if that default changes. {0} names what must be
	 * restarted.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_MX = "Defines the max. size of the heap of the dynaTrace Client VM (default value: 512MB). Note: Changes require a restart of the {0}.";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_RESTORE = "Restore layout and size of client windows to default values";
	/**
	 * {0} receives the name of the component whose settings are shown.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT = "Configure {0} settings.";
	/**
	 * The text tells users that paths are relative to the installation folder and must name
	 * existing directories.
	 */
	public static final String HINT_CLIENT_DIRECTORY_CONFIGURATION_COMPONENT = "Specifies directories. Paths are relative to installation folder and can only be set to existing directories.";
	/**
	 * {0} receives the name of the server to connect to. Without an argument the braces would
	 * appear literally.
	 */
	public static final String HINT_CONNECT_TO_SERVER = "Please connect to {0}.";
	public static final String HINT_COPY_CONFIGURATION_FROM = "Copy the data source and filter configuration from an open dashlet.";

	public static final String HINT_DATABASE_MEASURE_CONFIGURATION_COMPONENT = "The SQL statement that qualifies the measure. (optional)";
	public static final String HINT_DISPLAY_UNIT = "Enter Display Unit for this measure";

	public static final String HINT_EJB_PROPERTY_COMPONENT_DEFAULT = "Activating this filter omits a placement of sensors in any accessor method.";
	public static final String HINT_EJB_PROPERTY_COMPONENT_IGNORE_GETTERS = "Activating omits a placement of sensors in any getter method.";
	public static final String HINT_EJB_PROPERTY_COMPONENT_IGNORE_SETTERS = "Activating omits a placement of sensors in any setter method.";

	/**
	 * {0} names the product whose installation directory the path is relative to.
	 */
	public static final String HINT_EMBEDDED_REPOSITORY_PATH = "The Embedded Repository path has to be relative to the {0} installation directory.";
	
	public static final String HINT_EVENT_STATISTICS_MEASURE_CONFIGURATION_COMPONENT_TYPE = "Select a event type value to monitor.";
	public static final String HINT_EVENT_STATISTICS_MEASURE_CONFIGURATION_COMPONENT_VALUE_TYPE = "Select a monitoring value of the event (sent, skipped or average event size).";

	/**
	 * Pairs with the exclude-all and include-all hints below. Each describes the opposite default
	 * mode.
	 */
	public static final String HINT_EXCEPTION_DEFAULT = "Configure which throwable classes should be excluded and included.";
	public static final String HINT_EXCEPTION_EXCLUDE_ALL = "Exclude all throwable classes, but include all specified ones.";
	public static final String HINT_EXCEPTION_INCLUDE_ALL = "Include all throwable classes, but exclude the specified ones.";
	public static final String HINT_EXCEPTION_MEASURE_CONFIGURATION_COMPONENT = "Declares the throwable class name (containing the entered String) causing this exception. (optional)";
	
	/**
	 * {0} names the kind of items offered for export.
	 */
	public static final String HINT_EXPORT = "Select the set of {0} you want to export.";
	public static final String HINT_EXPORT_NAME = "Enter a name for this session.";
	public static final String HINT_EXPORT_DESCRIPTION = "Enter optionally a description text for this session.";
	
	public static final String HINT_FILE_IMPORT = "Specify the location and the filename for the session to import.";
	public static final String HINT_FILE_EXPORT = "Specify the location and the filename for the session to export.";

	public static final String HINT_GARBAGE_COLLECTION_MEASURE_CONFIGURATION_COMPONENT_GC = "Select a garbage collector of the JVM.";
	/**
	 * Same wording as HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_JVM, kept separate so the
	 * garbage-collection and memory-pool pages can diverge.
	 */
	public static final String HINT_GARBAGE_COLLECTION_MEASURE_CONFIGURATION_COMPONENT_JVM = "Select the type of JVM on which your agent is running.";

	public static final String HINT_HEAP_BIND_VALUE = "Check this option if you want to include the constructor of the allocated objects in your ";
	public static final String HINT_HEAP_DEFAULT = "Configure the properties of the memory Sensor.";
	public static final String HINT_HEAP_EXCLUDE_ALL = "Exclude all objects, but include all specified ones.";
	public static final String HINT_HEAP_INCLUDE_ALL = "Include all objects, but exclude the specified ones.";

	/**
	 * {0} names the plugin whose connection settings are configured.
	 */
	public static final String HINT_IDE_INTEGRATION_CODELINK_CONFIGURATION = "Specifies connection settings for {0} Plugin.";
	public static final String HINT_EXTERNAL_TOOLS_CONFIGURATION = "Specify settings for external tools.";
	/**
	 * The port number in the text is literal. It must be kept by hand in step with the default the
	 * port field uses. {0} is the plugin name.
	 */
	public static final String HINT_IDE_INTEGRATION_CODELINK_PORT = "Enter the {0} Plugin listening port (default: 30698).";

	public static final String HINT_REFLECTOR_PATH_EDIT = "Enter the Path to Lutz Roeders .NET Reflector executable.";
	public static final String HINT_REFLECTOR_BROWSE_BUTTON = "Open File Browser Dialog to search for Lutz Roeders .NET Reflector";

	/**
	 * The \" escapes put literal double quotes around each example host in the displayed text.
	 */
	public static final String HINT_TRUESIGHT_HOSTNAME_EDIT = "Specify Hostname and Port (optional) of the Coradiant TrueSight Appliance (e.g. \"truesight.local:8080\" or \"truesight.mydomain\")";

	public static final String HINT_INCIDENT_RULE_EDIT_CONDITIONS_FOR_RULE = "Configure Measures and Conditions for the Incident Rules.";
	public static final String HINT_INCIDENT_RULE_EDIT_DESCRIPTION = "Enter the description for this Incident Rule.";
	public static final String HINT_INCIDENT_RULE_EDIT_NAME = "Enter the name for this Incident Rule.";
	/**
	 * {0} is filled into the parentheses, typically the allowed range or unit of the sensitivity.
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_SELECT_SENSITIVITY = "Select the sensitivity ({0}) for this Incident Rule.";
	public static final String HINT_INCIDENT_RULE_EDIT_SELECT_SEVERITY = "Select the Incident Severity for this Incident Rule.";
	/**
	 * Shown after the severity has been reset to match the condition measure's threshold.
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_SEVERITY_READJUSTMENT = "Severity was readjusted to the condition measure's threshold.";

	public static final String HINT_INCIDENTS_CONFIGURATION_COMPONENT_RULES = "Configure an Incident Rule by choosing a Measure and Condition, defining a Logic, determining the Sensitivity and linking to Actions.";

	/**
	 * The text says the selected methods' original APIs are used when no API is chosen. The API
	 * selection hint below repeats this rule.
	 */
	public static final String HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT = "Use the Sensor Placement Wizard to select Sensor Rules for selected Configuration, and API. If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.";
	public static final String HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT_SENSOR_GROUP_SELECTION = "Select the Sensor Group to which the Sensor Rules belong.";
	/**
	 * Repeats the fallback rule from HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT. Edit both together.
	 */
	public static final String HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT_API_SELECTION = "Select the API to which the Sensor Rules belong. If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.";

	/**
	 * Identical to HINT_ADO_DOT_NET_PROPERTY_COMPONENT_BIND_VALUE, but a separate constant, so
	 * editing one leaves the other as is.
	 */
	public static final String HINT_JDBC_BIND_VALUE = "The bind values of SQL-statements are captured. This option provides further information.";
	public static final String HINT_JDBC_DEFAULT = "Configure the properties of the JDBC Sensor.";
	/**
	 * Same text as the ADO.NET hint above. A default changed for one sensor does not change the
	 * other's text.
	 */
	public static final String HINT_JDBC_MAX_SQL_LENGTH = "Truncates captured SQL Commands to the specified length (characters). Default value: 4096.";

	/**
	 * The 32k limit appears only as text here. Changing the real capture limit does not update
	 * this message.
	 */
	public static final String HINT_JMS_PROPERTY_COMPONENT_CAPTURE_MESSAGE_CONTENT = "If activated the default string representation of the message object is captured (up to 32k length).";
	public static final String HINT_JMS_PROPERTY_COMPONENT_DEFAULT = "Change the JMS properties.";

	/**
	 * The example DN is shown verbatim as guidance on the expected format.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_BASEDN = "Enter the name of the root node in LDAP from which to search for users, e.g. ou=users,dc=company,dc=com.";
	/**
	 * Leaving the field blank means anonymous search, so an empty value is a valid choice.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_BINDDN = "If it's required to authenticate to search for users, log in as this user or leave blank for anonymous search. E.g. cn=dtd,ou=users,dc=company,dc=com.";
	/**
	 * The hint states that local passwords are ignored once LDAP is enabled. Keep it in step with
	 * how authentication behaves.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_ENABLE = "Enabling LDAP means that all users are authenticated via LDAP only. Thus local stored user credentials (passwords) will be ignored.";
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_HOST = "Specify the host name that is running LDAP.";
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_SEARCHATTRIB = "Specify the attribute in LDAP holding the user's login name (e.g. 'uid' or 'sAMAccountName' of ActiveDirectory).";
	/**
	 * Shown next to the SSL option. It explains why SSL matters: LDAP otherwise sends the password
	 * unencrypted.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_USESSL = "SSL is used to protect the privacy of the user's password because it is transmitted in the clear over LDAP.";

	public static final String HINT_LOGGING_DEFAULT_JAVA = "Configure Java JDK Logging and Log4J Properties.";
	public static final String HINT_LOGGING_DEFAULT_DOTNET = "Configure Logging Application Block and log4net Properties.";
	/**
	 * The include and exclude wordings mirror each other. Keep both in step when one changes.
	 */
	public static final String HINT_LOGGING_EXCLUDE_ALL = "Exclude all logging levels but include the selected ones.";
	public static final String HINT_LOGGING_INCLUDE_ALL = "Include all logging level but exclude the selected ones.";
	public static final String HINT_LOGGING_MEASURE_CONFIGURATION_COMPONENT = "Declares the severity (containing the entered String) of the logging level. (optional)";

	public static final String HINT_LOOKUP_JOB_ERROR = "Error while communicating with plugin.";
	public static final String HINT_LOOKUP_JOB_FOUND = "Source lookup was successful.";
	public static final String HINT_LOOKUP_JOB_NOT_FOUND = "Source lookup was not successful.";

	public static final String HINT_MATCH_CASE_SENSITIVE = "Match case sensitive.";
	public static final String HINT_MATCH_IGNORE_WHITESPACES = "Match ignore whitespaces.";
	public static final String HINT_MATCH_LOGGING_LEVEL_STRING = "Specify how to match the logging level String.";
	public static final String HINT_MATCH_MESSAGE_MEASURE_CONFIGURATION = "Specify how to match the destination name.";
	public static final String HINT_MATCH_NAMING_SERVICE_MEASURE = "Specify how to match the lookup name.";
	public static final String HINT_MATCH_THROWABLE_CLASS_NAME = "Specify how to match the throwable class name.";
	
	public static final String HINT_MEASURE_CONFIGURATION_COMPONENT_DESCRIPTION = "Enter a description for this measure.";
	public static final String HINT_MEASURE_CONFIGURATION_COMPONENT_NAME = "Specify a name for this measure.";
	public static final String HINT_MEASURE_CONFIGURATION_DIALOG_FILTER_SEARCH = "Perform a search within the currently selected Metrics.";
	public static final String HINT_MEASURE_CONFIGURATION_DIALOG_STANDARD_SUBSCRIPTION = "The selected metric constitutes the basis of a measure subscription.";
	public static final String HINT_MEASURE_EDITOR_COMPONENT = "Configure measures settings.";

	public static final String HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_ATTRIBUTE = "Select a value of the memory pool to monitor.";
	public static final String HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_JVM = "Select the type of JVM on which your agent is running.";
	public static final String HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_POOL = "Select a memory pool of the JVM.";
	
	public static final String HINT_MEMORY_DUMP_TOTAL = "Create a Total Memory Dump.";	
	public static final String HINT_MEMORY_DUMP_TOTAL_REFERENCES = "Create a Total Memory Dump including References.";	
	public static final String HINT_MEMORY_DUMP_FORCE_GC = "Force a Garbage Collector run before the Memory Dump.";	
	/**
	 * The text tells users the raw dump data is deleted only after optimization succeeds.
	 */
	public static final String HINT_MEMORY_DUMP_REMOVE_RAW_AFTER_OPTIMIZATION = "Deletes the raw data of the Memory Dump after it has been successfully optimized.";	
	/**
	 * The text says the sizes are calculated after optimization, so it depends on that step having
	 * run.
	 */
	public static final String HINT_MEMORY_DUMP_AUTO_CALC_BASICS = "Calculates the dynamic- and gc-size automatically for primitives, numbers and strings after optimization.";	
	public static final String HINT_MEMORY_DUMP_SELECTIVE = "Create a Selective Memory Dump.";	
	
	public static final String HINT_MESSAGE_MEASURE_CONFIGURATION_COMPONENT_JMS = "The name of the JMS destination, either a topic or queue, that can usually be found in an JNDI namespace. (optional)";
	
	/**
	 * The hint tells users that an empty field selects methods without arguments. An empty value
	 * is therefore meaningful, not "unset".
	 */
	public static final String HINT_METHOD_MEASURE_CONFIGURATION_COMPONENT_ARGUMENT = "The arguments the method matches. Leaving this field empty points to a method without arguments.";
}
