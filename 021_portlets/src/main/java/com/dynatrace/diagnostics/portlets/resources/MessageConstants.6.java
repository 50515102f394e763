package com.dynatrace.diagnostics.portlets.resources;

/**
 * Public string constants for dialog titles, tooltips, unit labels, warnings and hints.
 */
public final class MessageConstants extends MessageConstantsClient {

	//--------------------------------------------------------------------------------------------------------------TITLE_LICENSE_DEACTIVATION
	public static final String TITLE_LICENSE_DEACTIVATION = "License deactivation ";

	//--------------------------------------------------------------------------------------------------------------TITLE_LICENSE_DIALOG_LICENSE_ACTIVATION
	public static final String TITLE_LICENSE_DIALOG_LICENSE_ACTIVATION = "License Activation ";

	//--------------------------------------------------------------------------------------------------------------TITLE_LOGGING_PROPERTY_COMPONENT
	public static final String TITLE_LOGGING_PROPERTY_COMPONENT = "Specify capture settings for Logging";

	//--------------------------------------------------------------------------------------------------------------TITLE_MEASURE_CONFIGURATION_DIALOG
	public static final String TITLE_MEASURE_CONFIGURATION_DIALOG = "Measure Configuration";

	//--------------------------------------------------------------------------------------------------------------TITLE_MEASURE_CONFIGURATION_DIALOG_CREATE_NEW_MEASURE
	public static final String TITLE_MEASURE_CONFIGURATION_DIALOG_CREATE_NEW_MEASURE = "Create a new Measure for your subscription";

	//--------------------------------------------------------------------------------------------------------------TITLE_MEASURE_PROPERTIES_DIALOG
	public static final String TITLE_MEASURE_PROPERTIES_DIALOG = "Measure Properties";

	//--------------------------------------------------------------------------------------------------------------TITLE_MEASURE_PROPERTIES_DIALOG_EDIT
	public static final String TITLE_MEASURE_PROPERTIES_DIALOG_EDIT = "Edit the properties of this measure";

	//--------------------------------------------------------------------------------------------------------------TITLE_MSMQ_PROPERTY_COMPONENT
	public static final String TITLE_MSMQ_PROPERTY_COMPONENT = "Specify tagging settings for MSMQ";

	//--------------------------------------------------------------------------------------------------------------TITLE_NEW_BUSINESS_TRANSACTION_PATTERN
	public static final String TITLE_NEW_BUSINESS_TRANSACTION_PATTERN = "New Pattern";

	//--------------------------------------------------------------------------------------------------------------TITLE_NIGHT_MODE_ACTION
	public static final String TITLE_NIGHT_MODE_ACTION = "&Night Mode";

	//--------------------------------------------------------------------------------------------------------------TITLE_OPEN_GLOBAL_AGENT_VIEW_ACTION
	public static final String TITLE_OPEN_GLOBAL_AGENT_VIEW_ACTION = "Open Agents Overview";

	//--------------------------------------------------------------------------------------------------------------TITLE_OPEN_GLOBAL_INCIDENT_VIEW_ACTION
	public static final String TITLE_OPEN_GLOBAL_INCIDENT_VIEW_ACTION = "Open Incidents Overview";

	//--------------------------------------------------------------------------------------------------------------TITLE_OPEN_GLOBAL_SCHEDULES_VIEW_ACTION
	public static final String TITLE_OPEN_GLOBAL_SCHEDULES_VIEW_ACTION = "Open Tasks / Monitors";

	//--------------------------------------------------------------------------------------------------------------TITLE_OPEN_SESSIONS_OVERVIEW_ACTION
	public static final String TITLE_OPEN_SESSIONS_OVERVIEW_ACTION = "Open Sessions";

	//--------------------------------------------------------------------------------------------------------------TITLE_OPEN_SLEAK_WINDOW_ACTION
	public static final String TITLE_OPEN_SLEAK_WINDOW_ACTION = "Show Resource Tracker";

	//--------------------------------------------------------------------------------------------------------------TITLE_PASTE_ACTION
	public static final String TITLE_PASTE_ACTION = "&Paste";

	//--------------------------------------------------------------------------------------------------------------TITLE_FULLSCREEN_ACTION
	public static final String TITLE_FULLSCREEN_ACTION = "&Full Screen";

	//--------------------------------------------------------------------------------------------------------------TITLE_PERMISSIONS_CHOOSER_DIALOG
	public static final String TITLE_PERMISSIONS_CHOOSER_DIALOG = "Permission Chooser";

	//--------------------------------------------------------------------------------------------------------------TITLE_PLUGIN_PROPERTY_COMPONENT
	public static final String TITLE_PLUGIN_PROPERTY_COMPONENT = "Configure Plugin properties";

	//--------------------------------------------------------------------------------------------------------------TITLE_PLUGIN_PROPERTY_DIALOG
	public static final String TITLE_PLUGIN_PROPERTY_DIALOG = "Plugin Properties";

	//--------------------------------------------------------------------------------------------------------------TITLE_REFRESH_DASHBOARD_ACTION
	public static final String TITLE_REFRESH_DASHBOARD_ACTION = "&Refresh All";

	//--------------------------------------------------------------------------------------------------------------TITLE_REGISTER_DIALOG
	public static final String TITLE_REGISTER_DIALOG = "Register {0}";

	//--------------------------------------------------------------------------------------------------------------TITLE_RENAME_SESSION_DIALOG
	public static final String TITLE_RENAME_SESSION_DIALOG = "Rename Session";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPORT_ACTION
	public static final String TITLE_REPORT_ACTION = "R&eport";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_DB_NAME
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_DB_NAME = "Database Name";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_DBMS
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_DBMS = "Driver/DBMS";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_HOST
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_HOST = "Host";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_PASSWORD
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_PASSWORD = "Password";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_PORT
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_PORT = "Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_STATUS
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_STATUS = "Status:";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_URL
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_URL = "URL:";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_CONFIGURATION_COMPONENT_USER
	public static final String TITLE_REPOSITORY_CONFIGURATION_COMPONENT_USER = "User";

	//--------------------------------------------------------------------------------------------------------------TITLE_REPOSITORY_SIZE_CALCULATION_DIALOG
	public static final String TITLE_REPOSITORY_SIZE_CALCULATION_DIALOG = "Calculate Repository Size";

	//--------------------------------------------------------------------------------------------------------------TITLE_RESTORE_DASHBOARDS_ACTION
	public static final String TITLE_RESTORE_DASHBOARDS_ACTION = "Restore Dashboards";

	//--------------------------------------------------------------------------------------------------------------TITLE_ROLE_EDIT_DIALOG
	public static final String TITLE_ROLE_EDIT_DIALOG = "User Role Preferences";

	//--------------------------------------------------------------------------------------------------------------TITLE_RULE_CONDITION_EDIT_DIALOG
	public static final String TITLE_RULE_CONDITION_EDIT_DIALOG = "Rule Condition Editor";

	//--------------------------------------------------------------------------------------------------------------TITLE_RULE_CONFIGURATION_DIALOG
	public static final String TITLE_RULE_CONFIGURATION_DIALOG = "Method Rule Properties";
	
	/**
	 * Title for the Editor of Rule Actions
	 */
	public static final String TITLE_RULE_EDITOR = "Rule Action Editor";

	//--------------------------------------------------------------------------------------------------------------TITLE_RULE_INTERVAL_EDIT_DIALOG
	public static final String TITLE_RULE_INTERVAL_EDIT_DIALOG = "Rule Interval Editor";

	//--------------------------------------------------------------------------------------------------------------TITLE_SAVE_DASHBOARD
	public static final String TITLE_SAVE_DASHBOARD = "Save Dashboard";

	//--------------------------------------------------------------------------------------------------------------TITLE_SAVE_DASHBOARDS
	public static final String TITLE_SAVE_DASHBOARDS = "Save Dashboards";

	//--------------------------------------------------------------------------------------------------------------TITLE_SCHEDULED_EDITOR
	public static final String TITLE_SCHEDULED_EDITOR = "Scheduled {0} Editor";

	//--------------------------------------------------------------------------------------------------------------TITLE_SCHEDULES_EDITOR
	public static final String TITLE_SCHEDULES_EDITOR = "Schedules Editor";

	//--------------------------------------------------------------------------------------------------------------TITLE_SENSORGROUP_CONFIGURATION_DIALOG
	public static final String TITLE_SENSORGROUP_CONFIGURATION_DIALOG = "Sensor Group Configuration";

	//--------------------------------------------------------------------------------------------------------------TITLE_SENSORGROUP_MANAGEMENT_DIALOG
	public static final String TITLE_SENSORGROUP_MANAGEMENT_DIALOG = "Sensor Group Management";

	//--------------------------------------------------------------------------------------------------------------TITLE_SENSOR_PROPERTY_DIALOG
	public static final String TITLE_SENSOR_PROPERTY_DIALOG = "Configure Sensor Properties";

	//--------------------------------------------------------------------------------------------------------------TITLE_SENSOR_TYPES_CONFIGURATION_EXPORT
	public static final String TITLE_SENSOR_TYPES_CONFIGURATION_EXPORT = "Export Sensor Pack{0}{1}";

	//--------------------------------------------------------------------------------------------------------------TITLE_SENSOR_TYPES_CONFIGURATION_IMPORT
	public static final String TITLE_SENSOR_TYPES_CONFIGURATION_IMPORT = "Import Sensor Pack{0}";

	//--------------------------------------------------------------------------------------------------------------TITLE_SENSOR_TYPES_CONFIGURATION_PREFERENCES
	public static final String TITLE_SENSOR_TYPES_CONFIGURATION_PREFERENCES = "Sensor Packs";

	//--------------------------------------------------------------------------------------------------------------TITLE_SERVER_PREFERENCES_DIALOG
	public static final String TITLE_SERVER_PREFERENCES_DIALOG = "Manage {0}s";

	//--------------------------------------------------------------------------------------------------------------TITLE_SERVLET_PROPERTY_COMPONENT
	public static final String TITLE_SERVLET_PROPERTY_COMPONENT = "Specify capture settings for the Servlet Sensor.";

	//--------------------------------------------------------------------------------------------------------------TITLE_SESSION_INFO_DIALOG
	public static final String TITLE_SESSION_INFO_DIALOG = "Start Session Recording";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_AGENT_LISTEN_PORT
	public static final String TITLE_SETTINGS_CONFIGURATION_AGENT_LISTEN_PORT = "{0} Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_CLIENT_LISTEN_PORT
	public static final String TITLE_SETTINGS_CONFIGURATION_CLIENT_LISTEN_PORT = "{0} Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_CLIENT_LISTEN_PORT_SSL
	public static final String TITLE_SETTINGS_CONFIGURATION_CLIENT_LISTEN_PORT_SSL = "{0} SSL Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_COLLECTOR_LISTEN_PORT
	public static final String TITLE_SETTINGS_CONFIGURATION_COLLECTOR_LISTEN_PORT = "{0} Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_COLLECTOR_LISTEN_PORT_SSL
	public static final String TITLE_SETTINGS_CONFIGURATION_COLLECTOR_LISTEN_PORT_SSL = "{0} SSL Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_WEBSERVICE_LISTEN_PORT
	public static final String TITLE_SETTINGS_CONFIGURATION_WEBSERVICE_LISTEN_PORT = "Web Services Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_WEBSERVICE_LISTEN_PORT_SSL
	public static final String TITLE_SETTINGS_CONFIGURATION_WEBSERVICE_LISTEN_PORT_SSL = "Web Services SSL Listen Port";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_MAX_NODES_PER_PATH
	public static final String TITLE_SETTINGS_CONFIGURATION_MAX_NODES_PER_PATH = "Max. measurements per PurePath";

	//--------------------------------------------------------------------------------------------------------------TITLE_LOWER_DELETION_TRIGGER_LIMIT
	public static final String TITLE_LOWER_DELETION_TRIGGER_LIMIT = "Stop Limit";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_UPPER_DELETION_TRIGGER_LIMIT
	public static final String TITLE_UPPER_DELETION_TRIGGER_LIMIT = "Cleanup Limit";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_TSCSIZE
	public static final String TITLE_SETTINGS_CONFIGURATION_TSCSIZE = "Time Series Center size";

	//--------------------------------------------------------------------------------------------------------------TITLE_SETTINGS_CONFIGURATION_SERVER_MEMORY
	public static final String TITLE_SETTINGS_CONFIGURATION_SERVER_MEMORY = "Total";

	//--------------------------------------------------------------------------------------------------------------TITLE_SOURCE_LOOKUP_ACTION
	public static final String TITLE_SOURCE_LOOKUP_ACTION = "Open in IDE...";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_SOURCE_LOOKUP_DIALOG
	public static final String TITLE_SOURCE_LOOKUP_DIALOG = "Source Lookup";

	//--------------------------------------------------------------------------------------------------------------TITLE_STORE_APPLICATION_SESSION_DIALOG
	public static final String TITLE_STORE_APPLICATION_SESSION_DIALOG = "Store Session";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_TIBCO_PROPERTY_COMPONENT
	public static final String TITLE_TIBCO_PROPERTY_COMPONENT = "Specify capture settings for Tibco Messaging";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_TIME_ZONE_SELECTION_DIALOG
	public static final String TITLE_TIME_ZONE_SELECTION_DIALOG = "Timezone Selection";

	//--------------------------------------------------------------------------------------------------------------TITLE_TOOLTIP_SUMMARY_CONTROL_ACTION
	public static final String TITLE_TOOLTIP_SUMMARY_CONTROL_ACTION = "Show Summary &Tooltips";

	//--------------------------------------------------------------------------------------------------------------TITLE_TRANSACTION_DATA_EDIT_DIALOG
	public static final String TITLE_TRANSACTION_DATA_EDIT_DIALOG = "Measure Selection";

	//--------------------------------------------------------------------------------------------------------------TITLE_TRANSACTION_EDIT_DIALOG
	public static final String TITLE_TRANSACTION_EDIT_DIALOG = "Business Transaction Editor";

	//--------------------------------------------------------------------------------------------------------------TITLE_TRANSACTION_FILTER_DIALOG
	public static final String TITLE_TRANSACTION_FILTER_DIALOG = "Business Transaction Filter";

	//--------------------------------------------------------------------------------------------------------------TITLE_TYPE_HIERARCHY
	public static final String TITLE_TYPE_HIERARCHY = "Type Hierarchy";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_TASK_TYPE_CHOOSER
	/** The title of the task type chooser dialog */
	public static final String TITLE_TASK_TYPE_CHOOSER = "Task Type Chooser";
	
	//--------------------------------------------------------------------------------------------------------------TITLE_MONITOR_TYPE_CHOOSER
	/** The title of the monitor type chooser dialog */
	public static final String TITLE_MONITOR_TYPE_CHOOSER = "Monitor Type Chooser";

	//--------------------------------------------------------------------------------------------------------------TITLE_USER_CONFIGURATION_EDIT_DIALOG
	public static final String TITLE_USER_CONFIGURATION_EDIT_DIALOG = "User Preferences";

	//--------------------------------------------------------------------------------------------------------------TITLE_USER_GROUP_EDIT_DIALOG
	public static final String TITLE_USER_GROUP_EDIT_DIALOG = "User Group Preferences";

	//--------------------------------------------------------------------------------------------------------------TITLE_WEBSERVICE_PROPERTY_COMPONENT
	public static final String TITLE_WEBSERVICE_PROPERTY_COMPONENT = "Specify capture settings for Web Services";

	// --------------------------------------------------------------------<< MESSAGE TITLES
	// >>--------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------------TITLE_CUSTOMIZE_PORTLET_DIALOG
	/** Title for Dashlet Properties Dialog */
	public static final String TITLE_CUSTOMIZE_PORTLET_DIALOG = "Dashlet Properties";

	/** Title for Dashboard Properties Dialog */
	public static final String TITLE_CUSTOMIZE_DASHBOARD_DIALOG = "Dashboard Properties";

	/** Title for new Dashboard Dialog */
	public static final String TITLE_CUSTOMIZE_NEW_DASHBOARD_DIALOG = "New Dashboard";
	//--------------------------------------------------------------------------------------------------------------TITLE_IMPORT_PLUGIN
	/** Title of the import plugin in the plugin explorer */
	public static final String TITLE_IMPORT_PLUGIN = "Import Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_UPGRADE_PLUGIN
	/** Title of the upgrade plugin in the plugin explorer */
	public static final String TITLE_UPGRADE_PLUGIN = "Upgrade Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_REPLACE_PLUGIN
	/** Title of the replace plugin in the plugin explorer */
	public static final String TITLE_REPLACE_PLUGIN = "Replace Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_DOWNGRADE_PLUGIN
	/** Title of the downgrade plugin in the plugin explorer */
	public static final String TITLE_DOWNGRADE_PLUGIN = "Downgrade Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_IMPORT_PACKED_PLUGIN
	/** Title of the import packed plugin in the plugin explorer */
	public static final String TITLE_IMPORT_PACKED_PLUGIN = "Import packed Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_EXPORT_PLUGIN
	/** Title of the export plugin in the plugin explorer */
	public static final String TITLE_EXPORT_PLUGIN = "Export Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_DELETE_PLUGIN
	/** Title of the delete plugin in the plugin explorer */
	public static final String TITLE_DELETE_PLUGIN = "Delete Plugin";
	//--------------------------------------------------------------------------------------------------------------TITLE_PLUGIN_LICENSE
	/** Title of the license plugin in the plugin explorer */
	public static final String TITLE_PLUGIN_LICENSE = "License";
	//--------------------------------------------------------------------------------------------------------------TITLE_AREA_PLUGIN_LICENSE
	/** Title of the dialog for adding the licence plugin in the plugin explorer */
	public static final String TITLE_AREA_PLUGIN_LICENSE = "License for plugin {0}";
	//--------------------------------------------------------------------------------------------------------------TITLE_CHECKOUT_PLUGIN
	/** Title of the checkout plugin in the plugin explorer */
	public static final String TITLE_CHECKOUT_PLUGIN = "Plugin checkout into an empty directory";
	//--------------------------------------------------------------------------------------------------------------TITLE_CHOOSE_PLUGIN_DIR
	/** Title of the dialog that provides to choose a plugin directory */
	public static final String TITLE_CHOOSE_PLUGIN_DIR = "Choose the Plugin directory";
	
	

	// --------------------------------------------------------------------<< TITLES
	// >>--------------------------------------------------------------------

	// --------------------------------------------------------------------<< TOOLTIPS
	// >>--------------------------------------------------------------------
	public static final String TOOLTIP_ABOUT_ACTION = "About dynaTrace AJAX Edition";

	/**
	 * Every field in this class is a compile-time String constant, so its value is copied into
	 * each class that reads it. After a text is changed here, every class that uses it must be
	 * recompiled, or it keeps showing the old text.
	 */
	public static final String TOOLTIP_ACTIVATE_CONFIGURATION = "Activate Configuration";

	public static final String TOOLTIP_ADD_CONFIGURATION = "Add Configuration";
	
	/** Tooltip for the Add Server connection action button */
	public static final String TOOLTIP_ADD_SERVER_CONFIGURATION_ACTION = "Add a new {0} connection";
		
	//--------------------------------------------------------------------------------------------------------------TOOLTIP_ADD_AGENT_GROUP_ACTION
	/** Tooltip for the Add Agent group action button */
	public static final String TOOLTIP_ADD_AGENT_GROUP_ACTION = "Add a new Agent Group";
	
	/**
	 * The four browser view tooltips are full sentences ending in a period, unlike the short
	 * action tooltips around them.
	 */
	public static final String TOOLTIP_BROWSER_PACKAGE_VIEW = "Display detailed classes grouped by packages.";

	public static final String TOOLTIP_BROWSER_CLASS_VIEW = "Display flat detailed class list.";

	public static final String TOOLTIP_BROWSER_INTERFACE_VIEW = "Display class overview grouped by interfaces.";

	public static final String TOOLTIP_BROWSER_HIERARCHY_VIEW = "Display class hierarchy.";

	public static final String TOOLTIP_DASHBOARD_OPEN = "Open Dashboard";

	public static final String TOOLTIP_COPY_ACTION = "Copy";

	/**
	 * One of three variants (nodes, paths, table entry). The subscription tooltips further down
	 * use the same three-way wording.
	 */
	public static final String TOOLTIP_CREATE_BUSINESS_TRANSACTION_NODE_ACTION = "Create Business Transaction for actual selected Path Nodes";

	public static final String TOOLTIP_CREATE_BUSINESS_TRANSACTION_PATH_ACTION = "Create Business Transaction for actual selected Paths";

	public static final String TOOLTIP_CREATE_BUSINESS_TRANSACTION_RECORD_ACTION = "Create Business Transaction from this table entry";

	public static final String TOOLTIP_CUSTOMIZE_ACTION = "Open Customization Dialog";

	public static final String TOOLTIP_DELETE_ACTION = "Delete";

	public static final String TOOLTIP_DETAILS_ACTION = "Details";

	public static final String TOOLTIP_EDIT_STORED_SESSION = "Edit Stored Session";

	/**
	 * The visible text is "Support Website", whatever the constant name suggests. Renaming the
	 * field does not change what users see.
	 */
	public static final String TOOLTIP_FORUM_ACTION = "Support Website";
	
	public static final String TOOLTIP_COMMUNITY_PORTAL_ACTION = "Community Portal";

	public static final String TOOLTIP_ONLINE_HELP_ACTION = "Online Help";
	
	public static final String TOOLTIP_KNOWLEDGE_BASE_ACTION = "Knowledge Base";

	public static final String TOOLTIP_IMPORT_SESSION_ACTION = "Import Session";
	
	public static final String TOOLTIP_LICENSE_ACTION = "Show License Information";
	
	public static final String TOOLTIP_MANAGE_SERVERS_ACTION = "Manage Servers";
	
	/**
	 * The tool name keeps the mixed case "SLeak" as written. The matching title constant uses the
	 * different wording "Show Resource Tracker".
	 */
	public static final String TOOLTIP_OPEN_SLEAK_WINDOW_ACTION = "Opens the SLeak resource tracker tool";

	public static final String TOOLTIP_PASTE_ACTION = "Paste";

	/**
	 * Names both the active Dashboard and the Sidebar, so the text covers more than
	 * TOOLTIP_DASHBOARD_OPEN's single view.
	 */
	public static final String TOOLTIP_REFRESH_ACTION = "Refresh the active Dashboard and the Sidebar";

	public static final String TOOLTIP_RENAME_CONFIGURATION = "Rename Configuration";

	public static final String TOOLTIP_RENAME_SYSTEM_PROFILE = "Rename System Profile";
	
	/** Tooltip for the Remove Server connection action button */
	public static final String TOOLTIP_REMOVE_SERVER_CONFIGURATION_ACTION = "Remove an existing {0} connection";
	
	//--------------------------------------------------------------------------------------------------------------TOOLTIP_REMOVE_AGENT_GROUP_ACTION
	/** Tooltip for the Remove Agent group action button */
	public static final String TOOLTIP_REMOVE_AGENT_GROUP_ACTION = "Remove an existing Agent Group";

	/**
	 * Unlike the action titles above, such as TITLE_FULLSCREEN_ACTION, tooltip texts carry no '&'
	 * before a letter, so an '&' added here would be shown as it stands.
	 */
	public static final String TOOLTIP_FULLSCREEN_ACTION = "Toggle full screen mode";
	
	/**
	 * The space and the three dots after the word are part of the value.
	 */
	public static final String TOOLTIP_SENSORGROUP_MANAGE = "Manage SensorGroups ...";
	
	public static final String TOOLTIP_MEASUREMENTS_PER_SECOND = "Measurements per second";

	public static final String TOOLTIP_SKIPPED_EVENTS_PER_SECOND = "Skipped Events per second";
	
	public static final String TOOLTIP_SHOW_HELP_CONTENTS_ACTION = "Show Help Contents";
	
	/** Tooltip for the Show Dashboard Filter Action */
	public static final String TOOLTIP_SHOWING_DASHBOARD_FILTER = "Showing Dashboard filter only";

	/** Tooltip for the Show Dashboard Filter Action */
	public static final String TOOLTIP_SWITCH_TO_SHOW_DASHBOARD_FILTER = "Switch to show Dashboard filter only";

	/** Tooltip for the Show Dashboard Filter Action */
	public static final String TOOLTIP_SHOWING_ACTIVE_DASHLET_FILTER = "Showing filter of currently focused Dashlet";

	/** Tooltip for the Show Dashboard Filter Action */
	public static final String TOOLTIP_SWITCH_TO_SHOW_ACTIVE_DASHLET_FILTER = "Switch to show filter of currently focused Dashlet";
	
	// Tooltips for SourceContentDialog
	/** text for the tooltip showing next hits of search in text area of the source content dialog */
	public static final String TOOLTIP_SOURCE_CONTENT_DIALOG_FIND_NEXT = "Search next occurrence in text field";
	/** text for the tooltip showing previous hits of search in text area of the source content dialog */
	public static final String TOOLTIP_SOURCE_CONTENT_DIALOG_FIND_PREVIOUS = "Search previous occurrence in text field";
	
	/**
	 * Mirrors TOOLTIP_CREATE_BUSINESS_TRANSACTION_NODE_ACTION; the two differ only in the leading
	 * verb phrase.
	 */
	public static final String TOOLTIP_SUBSCRIBE_MEASURES_NODE_ACTION = "Subscribe Measures for actual selected Path Nodes";

	public static final String TOOLTIP_SUBSCRIBE_MEASURES_PATH_ACTION = "Subscribe Measures for actual selected Paths";

	/**
	 * Unlike the node and path variants, this one says "table entry" and has no "actual selected".
	 */
	public static final String TOOLTIP_SUBSCRIBE_RECORD_ACTION = "Subscribe Measures from this table entry";

	// Memory Related
	/** Total memory title */
	public static final String TOTALMEMORY_TITLE = "Total Memory"; 
	
	// --------------------------------------------------------------------<<
	// TOOLTIPS >>--------------------------------------------------------------------
	
	

	public static final String UNIT_B = "B";

	/**
	 * The spelled-out form. The one-letter form "B" is held by UNIT_B, so the two are not
	 * interchangeable.
	 */
	public static final String UNIT_BYTES = "Bytes";

	/**
	 * A single lowercase letter. Case matters here, since uppercase letters stand for other units
	 * in this class, such as UNIT_UC_M.
	 */
	public static final String UNIT_D = "d";

	/**
	 * Short uppercase form, consistent with UNIT_MEGABYTES and UNIT_KB's uppercase B.
	 */
	public static final String UNIT_GB = "GB";

	/**
	 * A single lowercase letter with no surrounding space.
	 */
	public static final String UNIT_H = "h";

	/**
	 * Written "kB" with an uppercase B, while UNIT_STRING_KB is "kb". String.equals() is
	 * case-sensitive, so the two never match each other.
	 */
	public static final String UNIT_KB = "kB";

	/**
	 * The name says megabytes, but the value is the short form "MB", matching UNIT_GB rather than
	 * UNIT_BYTES.
	 */
	public static final String UNIT_MEGABYTES = "MB";

	//--------------------------------------------------------------------------------------------------------------UNIT_MIN
	/** The unit min as a string */
	public static final String UNIT_MIN = "min";
	
	/**
	 * Differs from UNIT_MIN only by the trailing space. Comparisons and concatenations see two
	 * different strings, so the two constants are not interchangeable.
	 */
	public static final String UNIT_MIN_WS = "min ";

	/**
	 * Holds the same text as UNIT_STRING_MM. They are separate literals, so changing one does not
	 * change the other, even though equals() between them is true today.
	 */
	public static final String UNIT_MM = "mm";

	/**
	 * A complete label on its own, with "n/a" and the unit already joined by a space. Nothing
	 * numeric is formatted into it.
	 */
	public static final String UNIT_NA_MPS = "n/a Mps";

	/**
	 * Same shape as UNIT_NA_MPS: a fixed "n/a" label with its unit suffix included.
	 */
	public static final String UNIT_NA_SEPS = "n/a SEps";

	/**
	 * Lowercase plural with no leading space. Code that puts a count in front must add its own
	 * separator.
	 */
	public static final String UNIT_NODES = "nodes";

	/**
	 * Two lowercase letters; the case is part of the unit text.
	 */
	public static final String UNIT_NS = "ns";

	/**
	 * Lowercase plural with no leading space, like UNIT_NODES.
	 */
	public static final String UNIT_PATHS = "paths";

	//--------------------------------------------------------------------------------------------------------------UNIT_S
	/** The unit string 's' */
	public static final String UNIT_S = "s";

	/**
	 * The spelled-out form; UNIT_S holds the one-letter "s". Both exist side by side, so pick the
	 * one matching the neighbouring labels.
	 */
	public static final String UNIT_SECONDS = "seconds";

	/**
	 * Each of the size texts from here to UNIT_STRING_6_2MM already ends in "mm". Appending
	 * UNIT_MM or UNIT_STRING_MM to one of them would show the suffix twice.
	 */
	public static final String UNIT_STRING_10MM = "10mm";

	public static final String UNIT_STRING_25MM = "25mm";

	public static final String UNIT_STRING_2MM = "2mm";

	/**
	 * Written as its own literal rather than built from UNIT_W, so changing UNIT_W does not change
	 * this text.
	 */
	public static final String UNIT_STRING_2W = "2w";

	/**
	 * The uppercase "M" is part of the value, the same letter as UNIT_UC_M. Lowercasing it would
	 * make it a different string from what callers compare against.
	 */
	public static final String UNIT_STRING_3_M = "3M";

	/**
	 * A separate literal from UNIT_Y; the letter here does not follow edits to that constant.
	 */
	public static final String UNIT_STRING_3Y = "3y";

	public static final String UNIT_STRING_5MM = "5mm";

	/**
	 * The decimal point is fixed in the literal, so this text reads "6.2mm" in every locale.
	 */
	public static final String UNIT_STRING_6_2MM = "6.2mm";

	/**
	 * The hour texts are declared in name order (1, 10, 12, 18, 2, 24, 3, 4, 5, 6), not by
	 * duration. Their position in the file says nothing about their size, and the noun stays
	 * singular for every count.
	 */
	public static final String UNIT_STRING_HOUR_1_TEXT = "1 hour";

	public static final String UNIT_STRING_HOUR_10_TEXT = "10 hour";

	public static final String UNIT_STRING_HOUR_12_TEXT = "12 hour";

	public static final String UNIT_STRING_HOUR_18_TEXT = "18 hour";

	public static final String UNIT_STRING_HOUR_2_TEXT = "2 hour";

	public static final String UNIT_STRING_HOUR_24_TEXT = "24 hour";

	public static final String UNIT_STRING_HOUR_3_TEXT = "3 hour";

	public static final String UNIT_STRING_HOUR_4_TEXT = "4 hour";

	public static final String UNIT_STRING_HOUR_5_TEXT = "5 hour";

	public static final String UNIT_STRING_HOUR_6_TEXT = "6 hour";

	/**
	 * Lowercase "kb". It differs from UNIT_KB ("kB") only in the case of the second letter.
	 */
	public static final String UNIT_STRING_KB = "kb";

	/**
	 * The minute texts are also in name order (1, 10, 2, 20, 3, 30, 5). Each value carries its
	 * number and the "min" word together.
	 */
	public static final String UNIT_STRING_MIN_1_TEXT = "1 min";

	public static final String UNIT_STRING_MIN_10_TEXT = "10 min";

	public static final String UNIT_STRING_MIN_2_TEXT = "2 min";

	public static final String UNIT_STRING_MIN_20_TEXT = "20 min";

	public static final String UNIT_STRING_MIN_3_TEXT = "3 min";

	public static final String UNIT_STRING_MIN_30_TEXT = "30 min";

	public static final String UNIT_STRING_MIN_5_TEXT = "5 min";

	/**
	 * Same value as UNIT_MM; keep the two in step if either is edited, since nothing here ties
	 * them together.
	 */
	public static final String UNIT_STRING_MM = "mm";

	/**
	 * The second texts follow the same name order (1, 10, 2, 3, 30). They are full labels with a
	 * space between number and unit, unlike UNIT_S.
	 */
	public static final String UNIT_STRING_SEC_1_TEXT = "1 sec";

	public static final String UNIT_STRING_SEC_10_TEXT = "10 sec";

	public static final String UNIT_STRING_SEC_2_TEXT = "2 sec";

	public static final String UNIT_STRING_SEC_3_TEXT = "3 sec";

	public static final String UNIT_STRING_SEC_30_TEXT = "30 sec";

	//--------------------------------------------------------------------------------------------------------------UNIT_UC_M
	public static final String UNIT_UC_M = "M";
	
	/**
	 * No trailing space, unlike UNIT_WEEKS, which has the same letter followed by a space.
	 */
	public static final String UNIT_W = "w";

	/**
	 * The value is the single letter "w" plus a trailing space, not a spelled-out word. It differs
	 * from UNIT_W only by that space, so equals() between the two is false.
	 */
	public static final String UNIT_WEEKS = "w ";

	/**
	 * A single lowercase letter; UNIT_STRING_3Y uses the same letter in its own literal.
	 */
	public static final String UNIT_Y = "y";

	/**
	 * Paired with USER_PASSWORD_TITLE: this is the body text, the next constant is the title.
	 */
	public static final String USER_PASSWORD_MESSAGE = "Enter a new password for your user account";

	/**
	 * Title text, with each word capitalised like the dialog titles earlier in the file.
	 */
	public static final String USER_PASSWORD_TITLE = "Change User Password";

	/**
	 * A complete sentence ending in a period, like the other user id messages, so it can be shown
	 * without further text.
	 */
	public static final String USERID_ALREADY_EXISTS = "A user with this id already exists.";
	/**
	 * The text asks for a valid user id and does not mention emptiness. It reads the same whether
	 * the id is empty or otherwise rejected.
	 */
	public static final String USERID_CANNOT_BE_EMPTY = "Please specify a valid user id.";
	/**
	 * At run time the Java escapes reduce this to the text '[\\/?:*"<>|]', with two backslashes
	 * and a bare double quote between the single quotes. If this constant were passed through
	 * java.text.MessageFormat, those single quotes would be taken as quoting and would not appear;
	 * the formatted messages in this class double them as ''{0}''.
	 */
	public static final String USERID_ILLEGAL_CHARACTER_SEQUENCE_MESSAGE = "A user id cannot contain one of the following characters '[\\\\/?:*\"<>|]'";

	/**
	 * Stands on its own, separate from the illegal-character message, and shares no text with it.
	 */
	public static final String USERID_RESERVED = "This user id is reserved and cannot be used.";
	
	
	// --------------------------------------------------------------------<< WARNINGS
	// >>--------------------------------------------------------------------
	public static final String WARNING_FAILED_TO_SAVE_DASHBOARD = "Failed to save Dashboard with name ''{0}''";

	/**
	 * A single sentence with no placeholder; the rule it states is fixed in the text, not filled
	 * in.
	 */
	public static final String WARNING_FILTERS_WITHOUT_EVALUATION = "Please do not define more than one filter function without evaluation function";

	/**
	 * Names both filter and group functions. Keep the wording in line with
	 * WARNING_FILTERS_WITHOUT_EVALUATION if either changes.
	 */
	public static final String WARNING_EVALUATION_WITHOUT_FILTER_AND_GROUP = "At least one filter or group function is required in a Business Transaction";

	/**
	 * The two literals are joined at compile time, so this is still one constant expression with
	 * the value "Please enter an unique name for this Incident Rule." and it is inlined like every
	 * other field here.
	 */
	public static final String WARNING_INCIDENT_RULE_EDIT_UNIQUE_NAME = "Please enter an" + " unique name for this Incident Rule.";

	/**
	 * Ends with a period and no trailing space, unlike WARNING_ONE_EVALUATION.
	 */
	public static final String WARNING_NO_TIMEZONE = "Please select a Timezone.";
	
	/**
	 * The trailing space is part of the value. Removing it would fuse this sentence with any text
	 * appended after it.
	 */
	public static final String WARNING_ONE_EVALUATION = "Please select only one evaluation function per Transaction. ";

	/**
	 * Ends with a trailing space like WARNING_ONE_EVALUATION. It shares its first sentence with
	 * WARNING_UNIQUE_NAME_EXT, but the two are separate literals, so editing one leaves the other
	 * unchanged.
	 */
	public static final String WARNING_UNIQUE_NAME = "Please enter a name for this Business Transaction. ";

	/**
	 * The value stops right after "The name", with no trailing space or punctuation. Any text
	 * appended to it must bring its own leading space, or the words run together.
	 */
	public static final String WARNING_UNIQUE_NAME_EXT = "Please enter a name for this Business Transaction. The name";

	/**
	 * The ellipsis is part of the value and ends the text.
	 */
	public static final String WARNING_VALID_CONFIG = "Please select filters, evaluations, ...";

	/**
	 * No trailing period, unlike most warnings around it.
	 */
	public static final String WARNING_VALID_NUMBER = "Please enter a valid number";
	
	/** A warning that no Dashlet type description is available */
	public static final String WARNING_NO_DASHLET_TYPE_DESCRIPTION_AVAILABLE = "There is no description available for this type.";
	
	/** A warning that multiple Dashlets are not allowed */
	public static final String WARNING_MULTIPLE_DASHLETS_NOT_ALLOWED = "The active Dashboard already contains a Dashlet of the selected type and the selected type does not allow more than one instance within the same Dashboard.";
	
	// --------------------------------------------------------------------<< WARNINGS
	// >>--------------------------------------------------------------------

	// --------------------------------------------------------------------<< HINTS
	// >>--------------------------------------------------------------------
	public static final String HINT_USER_GROUP_NAME_ALREADY_EXISTS = "User group name already exists. Please specifiy another name for this group.";
	
	/**
	 * Ends with a period, unlike the two measure availability hints below.
	 */
	public static final String HINT_PLEASE_SPECIFY_A_VALID_GROUP_NAME = "Please specify a valid group name.";
	
	public static final String HINT_CHOOSE_THE_DEFAULT_MEASURE_COLOR = "Choose the default measure color.";
	
	/**
	 * Differs from HINT_MEASURE_IS_AVAILABLE_FOR_SPECIFIC_AGENT_GROUPS only at the end, and
	 * neither ends with a period.
	 */
	public static final String HINT_MEASURE_IS_AVAILABLE_FOR_ALL_AGENT_GROUPS = "Measure is available for all agent groups";
	
	public static final String HINT_MEASURE_IS_AVAILABLE_FOR_SPECIFIC_AGENT_GROUPS = "Measure is available for the selected agent groups";
	
	/** String used for marking plugins that are installed */
	public static final String STRING_INSTALLED = "Installed";
	
	/** String used a title for the Type Hierarchy Viewer */
	public static final String STRING_TYPE_HIERARCHY_FOR = "Type Hierarchy for ";
	
	/** Info message that no data was found for the Type Hierarchy Viewer */
	public static final String INFO_TYPE_HIERARCHY_NO_DATA_FOUND_FOR_METHOD = "No related Super Classes or Interfaces found for ''{0}''.";
	
	/** Hint to user to select class from the type heirarchy tree viewer */
	public static final String HINT_SELECT_CLASS_OR_INTERFACE = "Please select Super Class or Interface in Type Hierarchy of ''{0}''...";
	
	/** Hint to select Business Transaction Name to filter for */
	public static final String HINT_SELECT_BUSINESS_TRANSACTION_TO_FILTER = "Please select a Business Transaction name to filter for.";
	
	/** Hint to browse dashboard files, select them and press OK */
	public static final String HINT_BROWSE_DASHBOARD_FILES = "Browse dashboard files, select them and press OK to open.";
	
	/** Hint to select existing file location and press OK to assume file location */
	public static final String HINT_SELECT_EXISTING_DASHBOARD_FILE_LOCATION = "Select an existing dashboard file to assume file location.";
	
	/** Hint to select dashboards and to press OK */
	public static final String HINT_SELECT_DASHBOARDS = "Select dashboards and press OK to open.";
	
	/** Hint to double click existing dashboard file to assume file name */
	public static final String DOUBLE_CLICK_A_EXISTING_DASHBOARD = "Double-click a existing dashboard to assume file name.";
	
	/** Hint to enable the byte counting feature of the sensor */
	public static final String HINT_ENABLE_BYTECOUNT = "Enable byte-counting Feature for this sensor. Increases overhead.";
	
	/** Label for Past [s] session recording label */
	public static final String PLUGIN_PROPERTY_STORED_SESSION_PAST_N_SECONDS_LABEL = "Past [s]"; 
}
