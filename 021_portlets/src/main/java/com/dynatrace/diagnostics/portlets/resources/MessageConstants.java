/*
 * Supplies the English text for the client's dialogs, menus, tables, tooltips, progress lines and
 * status lines, with one public static final String per message, grouped by name prefix such as
 * CONFIRM_, DIALOG_, HINT_, STRING_, TITLE_ and UNIT_. Texts with {n} placeholders and doubled
 * single quotes follow java.text.MessageFormat pattern syntax, so callers format them with an
 * argument array in index order. Texts that end in a space, colon, hyphen or newline are fragments
 * that callers complete by plain string concatenation. Fields declared in MessageConstantsClient
 * can also be reached through this class name, and a field declared here with the same name would
 * hide the inherited one. After class initialization nothing changes; the only code is two static
 * methods that pick one of two literals by a boolean flag, and a private constructor.
 */
package com.dynatrace.diagnostics.portlets.resources;

/**
 * User-facing messages, labels, captions, titles, tooltips, hints and column titles, plus two
 * helpers that pick licence e-mail text by edition. Every field is a compile-time constant, so
 * callers copy the value into their own class files and must be recompiled after a text changes.
 */
@SuppressWarnings("nls")
public final class MessageConstants extends MessageConstantsClient {

	/**
	 * This caption holds the same text as MSG_PLUGINTABLE_NAME and ARTIFACT_COLUMN_NAME, yet each
	 * is its own constant, so rewording one column header leaves the other tables unchanged. Java
	 * interns identical string literals into one String instance, so == happens to hold between
	 * these constants today; comparing captions with equals keeps working even if one text is
	 * later changed.
	 */
	public static final String COLUMN_HEADER_TRANSACTIONS_CONFIGURATION_TABLE_CONFIG_NAME = "Name";

    /**
     * The incident rule editor captions are plain text with no placeholder and are shown exactly
     * as written. The Aggregate and Logic captions here carry the same words as
     * COLUMN_TRANSACTION_EDIT_DIALOG_AGGREGATE and COLUMN_TRANSACTION_EDIT_DIALOG_CONCAT further
     * down, but they are separate constants, so rewording the incident editor does not touch the
     * transaction editor, and the reverse.
     */
    public static final String COLUMN_INCIDENT_RULE_EDIT_ACTION = "Action";
    public static final String COLUMN_INCIDENT_RULE_EDIT_AGGREGATE = "Aggregate";
    public static final String COLUMN_INCIDENT_RULE_EDIT_CONCAT = "Logic";
    public static final String COLUMN_INCIDENT_RULE_EDIT_CONDITION = "Measure and Condition";
    public static final String COLUMN_INCIDENT_RULE_EDIT_POINTINTIME = "Execution";
    /**
     * This editor has two severity columns, this one and
     * COLUMN_INCIDENT_RULE_EDIT_THRESHOLD_SEVERITY two lines down. Their captions differ only in
     * the first word, Action versus Threshold, and that first word is all that tells the two
     * headers apart, so shortening either caption to Severity would make them identical.
     */
    public static final String COLUMN_INCIDENT_RULE_EDIT_SEVERITY = "Action Severity";
    public static final String COLUMN_INCIDENT_RULE_EDIT_SMART_ALERT = "Smart Alert";

    public static final String COLUMN_INCIDENT_RULE_EDIT_THRESHOLD_SEVERITY = "Threshold Severity";

	/**
	 * The transaction edit dialog's column captions. Aggregate and Logic repeat texts used by the
	 * incident rule editor above, while Function and Verification appear only here. The constant
	 * ending in CONCAT holds the word Logic, so the shown caption and the name's last part differ.
	 */
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_AGGREGATE = "Aggregate";
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_FUNCTION = "Function";
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_VERIFICATION = "Verification";
	public static final String COLUMN_TRANSACTION_EDIT_DIALOG_CONCAT = "Logic";

	// column values for Presentation - Sensor types (checkbox table)
	public static final String COLUMN_SENSOR_TYPES_CONFIGURATION = "Sensor Pack";
	/**
	 * Caption for the category column of the sensor pack checkbox table.
	 * LABEL_SAVE_RULESET_DIALOG_GROUP holds the same word followed by a colon and a space, while
	 * this one has neither, so the two are not interchangeable where the trailing colon matters.
	 */
	public static final String COLUMN_SENSOR_TYPES_CONFIGURATION_GROUP = "Category";

	/**
	 * The trailing three dots follow the common menu convention that an item opens a further
	 * dialog before anything happens. Other labels here, such as MENU_NEW_DASHBOARD and
	 * MENU_GENERATE_REPORT, end the same way, while MENU_SAVE_DASHBOARD does not.
	 */
	public static final String CONTEXTMENU_SENSORCONFIG_CREATEMETHODRULES = "Create Method Sensor Rules...";

	/**
	 * Confirm messages
	 */
    public static final String CONFIRM_DEACTIVATE_LICENSE = "Do you really want to deactivate the license?";
    /**
     * No question mark and no trailing space: the text is completed by concatenation, and the
     * appended part must bring its own leading space. Appending " 3 items?" gives Are you sure you
     * want to delete 3 items?. Passing this text through MessageFormat would add nothing, since it
     * holds no placeholder.
     */
    public static final String CONFIRM_DELETE = "Are you sure you want to delete";
    public static final String CONFIRM_DELETE_LICENSE = "Do you really want to deactivate and delete the license?";
    /**
     * This singular text holds no count; the plural CONFIRM_DELETE_MEASURES on the next line takes
     * the count as {0}. Having both lets a single measure be announced without a text that reads 1
     * Measures.
     */
    public static final String CONFIRM_DELETE_MEASURE = "Do you really want to delete the Measure, related detail data will be affected?";
    /**
     * {0} receives the number of measures. When MessageFormat formats an Integer into a plain {0}
     * it applies the locale's number format, so 1500 becomes 1,500 in an English locale and 2
     * stays 2; a String argument is inserted unchanged. A missing argument does not throw: the
     * output keeps the literal {0}. A null argument prints as null.
     */
    public static final String CONFIRM_DELETE_MEASURES = "Do you really want to delete {0} Measures, related detail data will be affected?";
    /**
     * Same single {0} count as CONFIRM_DELETE_MEASURES, preceded by an extra sentence about
     * monitors. Both take exactly one argument in the same position, so the same argument array
     * fits either text and only the choice of pattern changes.
     */
    public static final String CONFIRM_DELETE_MEASURES_WITH_MONITOR = "Deleting the Monitors will also remove Measures. Do you really want to delete {0} Measures, related detail data will be affected?";
    public static final String CONFIRM_DELETE_TRANSACTION = "Do you really want to delete the Transaction, related data will be affected?";
    public static final String CONFIRM_DELETE_SENSORTYPE = "Do you really want to delete these Sensor Packs?";
    /**
     * Doubled single quotes are MessageFormat's escape for one printed quote. Formatting with
     * report.pdf gives File 'report.pdf' already exists., then a line break from \n, then Do you
     * want to replace it?. DIALOG_CONFIRM_FILE_ALREADY_EXISTS_REPLACE_IT and
     * DIALOG_QUESTION_FILE_EXISTS hold identical text as separate constants, so a wording change
     * has to be made in all three.
     */
    public static final String CONFIRM_FILE_EXISTS = "File ''{0}'' already exists.\nDo you want to replace it?";
    public static final String CONFIRM_RESET_WARNING_DIALOGS_MESSAGE = "Do you really want to reset all warnings?";
    /**
     * Three placeholders: {0} is printed inside single quotes, {1} inside parentheses and {2}
     * after the word version. With Demo, demo.core and 1.2.0 the first sentence reads Are you sure
     * you want to delete the Plugin 'Demo' (demo.core) version 1.2.0?. A version passed as a
     * Double instead of a String would be number-formatted, so 1.0 would print as 1.
     */
    public static final String CONFIRM_DELETE_PLUGIN = "Are you sure you want to delete the Plugin ''{0}'' ({1}) version {2}? The plugin could be currently in use and deleting it may obstruct other functionality.";
    /**
     * Extends CONFIRM_DELETE_PLUGIN with {3} after a colon and a line break. {3} is one argument,
     * so several dependent names have to be joined into one String first, for example with
     * newlines; MessageFormat inserts that String unchanged, so each name then starts its own
     * line.
     */
    public static final String CONFIRM_DELETE_DEPENDENCY_PLUGIN = "Are you sure you want to delete the Plugin ''{0}'' ({1}) version {2}? The plugin could be currently in use and deleting it may obstruct other functionality. Following plugins depend on it and will no longer work after removal: \n{3}";
    /**
     * Uses the same three leading placeholders as CONFIRM_DELETE_PLUGIN in the same order, so one
     * argument array fits both patterns. The \n puts the question about the directory on its own
     * line, after the sentence naming the plugin.
     */
    public static final String CONFIRM_REMOVE_PLUGIN_PROJECT = "You have selected to delete the Plugin ''{0}'' ({1}) version {2}.\nDo you also want to delete the Plugin directory, including all Plugin files?";
    public static final String CONFIRM_RENAME_SYSTEM_PROFILE = "Session will be cleared. Do you want to proceed?";
    /**
     * {0} and {2} are quoted, {1} is bare. With Demo, 2.0 as a String and C:\x.jar it reads ...
     * import the Plugin 'Demo' with version 2.0 from 'C:\x.jar'?. Backslashes inside an argument
     * are not special to MessageFormat; only quotes and braces inside the pattern itself are.
     */
    public static final String CONFIRM_INSTALL_PLUGIN = "Are you sure you want to import the Plugin ''{0}'' with version {1} from ''{2}''?";
    /**
     * CONFIRM_UPGRADE_PLUGIN, CONFIRM_REPLACE_PLUGIN_WITH_SAME_VERSION and
     * CONFIRM_DOWNGRADE_PLUGIN cover the three cases their own wording names: an installed plugin
     * with the same ID and a lower, equal or higher version. Upgrade and downgrade take {0} for
     * the name and read from {1} to {2}; the replace text takes only {0} and {1}, so a third
     * argument given to it is ignored.
     */
    public static final String CONFIRM_UPGRADE_PLUGIN = "A Plugin with the same ID is already installed. Upgrade the Plugin ''{0}'' from version {1} to {2}?";
    public static final String CONFIRM_REPLACE_PLUGIN_WITH_SAME_VERSION = "A Plugin with the same ID and version is already installed. Replace the Plugin ''{0}'' with version {1}?";

    /**
     * The mirror of CONFIRM_UPGRADE_PLUGIN, read in the other direction: with Demo, 3.0 and 2.1 it
     * ends Downgrade the Plugin 'Demo' from version 3.0 to 2.1?. Versions passed as Strings print
     * exactly; as numbers they would be reformatted by the locale's number format.
     */
    public static final String CONFIRM_DOWNGRADE_PLUGIN = "A Plugin with the same ID and higher version is already installed. Downgrade the Plugin ''{0}'' from version {1} to {2}?";

    /**
     * Message texts for deleting incidents and incident rules. Their dialog titles are the
     * separate constants DIALOG_CONFIRM_DELETE_INCIDENTS and DIALOG_CONFIRM_DELETE_INCIDENT_RULE
     * further down, so a title and its message are two lookups, and neither text takes an
     * argument.
     */
    public static final String CONFIRM_DELETE_INCIDENTS = "Do you really want to delete the selected incidents?";
    public static final String CONFIRM_DELETE_INCIDENT_RULE = "Do you really want to delete the selected incidents rules?";

    /** Constants used for dialogs */
    //general
	public static final String DIALOG_ADD_DASHLET_TITLE = "Add Dashlet";
	/**
	 * A single sentence with no placeholder, shown as written; the apostrophe-free wording means
	 * it survives MessageFormat unchanged if it is ever passed through it.
	 */
	public static final String DIALOG_MESSAGE_FILTER = "Specify how the data has to be filtered before it is sent to clients.";


    public static final String DIALOG_DESCRIPTION_SELECT_DASHLET_DATA_SOURCE_PAGE = "Please select the data source for the new Dashlet. The data source can also be changed after the Dashlet has been added to the Dashboard.";
	/**
	 * Ten placeholders, {0} to {9}. {2,number,##} formats its argument with a DecimalFormat
	 * pattern that has no grouping and no fraction digits, so 12 prints as 12 and 1234 as 1234
	 * rather than 1,234; {1} is a plain element, so a number there gets locale grouping. With
	 * {1}=4 and {2}=12 the second line starts Version: 4.12. Each \n starts a new line, and \n\n
	 * leaves one empty line before {9}.
	 */
	public static final String DIALOG_ABOUT_TEXT = "{0}\nVersion: {1}.{2,number,##} ({3}) {4}, built on {5}\n{6}, {7}, {8}\n\n{9}";
    public static final String DIALOG_ABOUT_THIRD_PARTY_TEXT = "This product includes software developed by the\nApache Software Foundation http://www.apache.org/";
	/**
	 * One-argument title. Unlike the numeric element in DIALOG_ABOUT_TEXT, {0} here has no
	 * subformat, so the argument prints in its default form: About {0} with X reads About X, while
	 * a number argument would get locale grouping.
	 */
	public static final String DIALOG_ABOUT_TITLE = "About {0}";
	public static final String DIALOG_CLASS_BROWSER_MESSAGE_CLASSES = "Browse for known packages and classes";
	public static final String DIALOG_CLASS_BROWSER_MESSAGE_METHODS = "Browse for known methods in your packages and classes";
	/**
	 * The requested technology goes into {0} and is shown between single quotes because of the
	 * doubled quotes; \n splits the notice about filtered data from the sentence naming the
	 * technology.
	 */
	public static final String DIALOG_CLASS_BROWSER_MESSAGE_TECHNOLOGYY_FILTERED = "Data was filtered due to technology mismatch.\nRequested technology ''{0}'' is not provided by the selected agent instance.";
	/**
	 * Three class rule dialog messages: editing several selected rules, editing one, and adding
	 * one. The same trio exists for memory rules (the DIALOG_MEMORY_RULE_CONFIGURATION_MESSAGE_
	 * constants) and for method rules (the DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_ constants),
	 * so changing the wording style of one means changing nine constants.
	 */
	public static final String DIALOG_CLASS_RULE_CONFIGURATION_MESSAGE_CLASS_EDIT_MULTI = "Edit selected Class Rules";
	public static final String DIALOG_CLASS_RULE_CONFIGURATION_MESSAGE_CLASS_EDIT_SINGLE = "Edit this Class Rule";
	public static final String DIALOG_CLASS_RULE_CONFIGURATION_MESSAGE_CLASS_NEW = "Add a new Class Rule";
	/**
	 * {0} is inserted without quotes, so Restart {0} with Collector gives Restart Collector.
	 * STRING_RESTART_MERGETXT holds the identical pattern as a separate constant, and
	 * DIALOG_COLLECTOR_TITLE_STOP on the next line has the same one-argument shape.
	 */
	public static final String DIALOG_COLLECTOR_TITLE_RESTART = "Restart {0}";
	public static final String DIALOG_COLLECTOR_TITLE_STOP = "Stop {0}";
	/**
	 * Error counterparts of the two titles above, each with one {0} right after The, so the
	 * argument reads as a noun: with Collector it gives The Collector could not be started.
	 */
	public static final String DIALOG_COLLECTOR_RESTART_ERROR = "The {0} could not be started.";
	public static final String DIALOG_COLLECTOR_STOP_ERROR = "The {0} could not be stopped.";
	/**
	 * No placeholder and no question mark: the text stops after System Profile, so whatever
	 * completes the question, including its punctuation, is appended by concatenation.
	 */
	public static final String DIALOG_CONFIRM_CLEAR_CURRENT_LIVE_SESSION = "Do you really want to clear the current Live Session of the System Profile";
	public static final String DIALOG_CONFIRM_CLEAR_LIVE_SESSION = "Clear Live Session";
	/**
	 * One {0} after the word the; the text already holds a question, so it needs no appended
	 * punctuation.
	 */
	public static final String DIALOG_CONFIRM_CLEARING_CACHE_UNEXPECTED_APPLICATION_BEHAVIOR = "Clearing the cache might result in unexpected application behavior. It is advised to restart the {0} afterwards. Do you want to continue and delete the cache files?";
	/**
	 * Three placeholders spread over lines by \n: {0} and {1} bound the range, {2} holds the
	 * profile list. A java.util.Date passed to a plain element is printed in the locale's short
	 * date and time style, while a preformatted String is inserted as is; {2} needs the profile
	 * names already joined into one String.
	 */
	public static final String DIALOG_CONFIRM_DELETE_ALL_MEASUREMENTS_INCIDENTS = "Do you really want to delete all measurements and incidents from \n{0} to {1}\nfor the following System Profile(s) from your repository?\n{2}";
	public static final String DIALOG_CONFIRM_DELETE_METHOD = "Delete Method";
	/**
	 * Two quoted placeholders, the method in {0} and the parent class in {1}, then \n\n leaves an
	 * empty line before the question. With foo and Bar the first line reads Deleting the method
	 * 'foo' would lead to delete parent class 'Bar' as well.
	 */
	public static final String DIALOG_CONFIRM_DELETE_METHOD_PARENT = "Deleting the method ''{0}'' would lead to delete parent class ''{1}'' as well.\n\nDo you want to proceed deleting?";
	public static final String DIALOG_CONFIRM_FILE_ALREADY_EXISTS_REPLACE_IT = "File ''{0}'' already exists.\nDo you want to replace it?";
	/**
	 * A notice and a question separated by \n; no placeholder, so it is shown as written.
	 */
	public static final String DIALOG_CONFIRM_LAYOUT_OF_CLIENT_WINDOWS_RESET_TO_DEFAULT = "The layout and size of all client windows will be reset to default values.\nDo you want to continue and restore the defaults?";
	public static final String DIALOG_CONFIRM_RESET_TO_DEFAULT = "Do you really want to restore defaults?";
	public static final String DIALOG_CONFIRM_MEASUREMENTS_AND_INCIDENTS_DELETION = "Measurements and Incidents Deletion";
	public static final String DIALOG_CONFIRM_NO_SELECTION_MADE = "No selection made. Do you want to continue?";
	/**
	 * Ends with a colon and \n and holds no placeholder, so the profile names are concatenated
	 * after it and start on a new line. DIALOG_CONFIRM_DISABLE_REPOSITORY_ACCESS on the next line
	 * and DIALOG_SELECT_THE_MEASUREMENT_AND_INCIDENT_DELETION_PERIOD end the same way.
	 */
	public static final String DIALOG_CONFIRM_REMOVE_SYSTEM_PROFILES_DATA_FROM_REPOSITORY = "Do you really want to remove the repository data of the following System Profile(s):\n";
	public static final String DIALOG_CONFIRM_DISABLE_REPOSITORY_ACCESS = "Do you want to disable the repository access for the deleted System Profile(s):\n";
	/**
	 * Ends with an opening single quote and holds no placeholder, so the rest of the question,
	 * including any closing quote, is appended by concatenation. In a MessageFormat pattern a lone
	 * single quote starts a quoted section instead of printing, so this text keeps its visible
	 * quote only while it is not used as a pattern.
	 */
	public static final String DIALOG_CONFIRM_RESTORE_THE_DEFAULT_SYMBOL = "Would you like to restore the default symbol for '";
	/**
	 * {0} and {1} sit side by side, the second in parentheses; with s1 and Main it reads Session
	 * file s1 (Main) is already imported. Do you want to replace it?.
	 */
	public static final String DIALOG_CONFIRM_SESSION_ALREADY_IMPORTED = "Session file {0} ({1}) is already imported. Do you want to replace it?";
	public static final String DIALOG_CONFIRM_SYSTEM_PROFILE_REMOVAL = "System Profile Removal";
	public static final String DIALOG_CONFIRM_REPOSITORY_ACCESS = "Repository Access";
	public static final String DIALOG_CONFIRM_NO_SOURCES_AVAILABLE = "No source files are available, a standard source template will be generated. Do you really want to check out this plugin?";
    /**
     * Dialog titles that match the CONFIRM_DELETE_INCIDENTS and CONFIRM_DELETE_INCIDENT_RULE
     * message texts; the question itself lives in those CONFIRM_ constants, so a title change here
     * does not reword the question.
     */
    public static final String DIALOG_CONFIRM_DELETE_INCIDENTS = "Delete Incidents";
    public static final String DIALOG_CONFIRM_DELETE_INCIDENT_RULE = "Delete Incident Rule";
    public static final String DIALOG_CONFIRM_REANALYZE_SESSION = "This session has to be reanalyzed before any data can be displayed. Are you sure?";
	/**
	 * A question shown when a directory is missing, followed on the next line by the failure text
	 * for when creating it does not work; neither takes an argument.
	 */
	public static final String DIALOG_DIRECTORY_NOT_FOUND_TEXT = "The specified directory does not exist. Should it be created?";
	public static final String DIALOG_DIRECTORY_CREATION_FAILED_TEXT = "Failed to create the specified directory. Please check permissions of the enclosing directory.";
	public static final String DIALOG_CREATE_PLUGIN_DIR_CHOOSER = "Choose an empty directory for the new Plugin";
	/**
	 * Long notices with no placeholder. The restart notices after them that name a part of the
	 * product, such as DIALOG_DONTSHOWAGAIN_FONT_SYMBOL_SETTINGS_CHANGED_RESTART, take that name
	 * as {0} instead of spelling it out.
	 */
	public static final String DIALOG_DONTSHOWAGAIN_CHANGING_INSTRUMENTATION_OF_SENSOR_TAKES_EFFECT_AFTER_RESTART = "Changing the instrumentation state of this sensor will only take effect after your application is restarted. Please note that Hot Sensor Placement will not be performed for this sensor.";
	public static final String DIALOG_DONTSHOWAGAIN_EDIT_DYNAMIC_MEASURE = "Your selection contains a dynamically generated measure, which can not be configured. Would you like to configure its measure template instead?";
	public static final String DIALOG_DONTSHOWAGAIN_ENABLING_DISABLING_SYNCHRONIZATION_RESTART = "Enabling/Disabling Synchronization Diagnostics will only take effect after your application is restarted.";
	/**
	 * The font and symbol, client mode and memory restart notices share the sentence end will only
	 * take effect after {0} is restarted. and take one argument each; with Client it reads ...
	 * after Client is restarted.
	 */
	public static final String DIALOG_DONTSHOWAGAIN_FONT_SYMBOL_SETTINGS_CHANGED_RESTART = "Please note that the font and symbol settings changes will only take effect after {0} is restarted.";
	public static final String DIALOG_DONTSHOWAGAIN_CLIENT_MODE_SETTINGS_CHANGED_RESTART = "Please note that the Client Mode change will only take effect after {0} is restarted.";
	public static final String DIALOG_DONTSHOWAGAIN_MEASURE_PICKER_SESSION_CHANGED = "Added series from sessions other than the dashlet default session will not be automatically updated when dashlet data source changes.";
	public static final String DIALOG_DONTSHOWAGAIN_MEMORY_SETTINGS_CHANGED_RESTART = "Please note that the memory settings will only take effect after {0} is restarted.";
	/**
	 * Five placeholders: {0} bare, {1} quoted, {2} quoted, {3} bare, {4} quoted. With Server,
	 * Main, Preferences, Server and Adjust it reads The memory settings for the Server 'Main' are
	 * not in the recommended range. Press 'Preferences' to open the Server preferences ... or
	 * 'Adjust' to adjust .... {0} and {3} are separate indices, so the same word has to be passed
	 * twice.
	 */
	public static final String DIALOG_DONTSHOWAGAIN_MEMORY_SETTINGS_WARNING = "The memory settings for the {0} ''{1}'' are not in the recommended range. Press ''{2}'' to open the {3} preferences to change the memory settings or ''{4}'' to adjust the memory settings to the recommended values.";
	public static final String DIALOG_DONTSHOWAGAIN_VIEWER_STORE_PROFILE = "The Storage of System Profiles is not supported in Viewer Mode.";
	/**
	 * Four placeholders used in reading order {0} to {3}; only {2} is quoted, so with Port,
	 * Server, Main and Server it reads The new Port for Server 'Main' will only take effect after
	 * a restart of the Server.
	 */
	public static final String DIALOG_REQUIRES_SERVER_RESTART_INFO_MESSAGE = "The new {0} for {1} ''{2}'' will only take effect after a restart of the {3}.";
	/**
	 * {0} and {1} are distinct indices even where both name the same thing, so an argument array
	 * with one element leaves the literal {1} in the text. DIALOG_RESTART_SERVER_MEMORY_CHANGED on
	 * the next line has the same two placeholders in the same places.
	 */
	public static final String DIALOG_RESTART_SERVER_ADDON = "Do you want to restart the {0} now or apply the changed preferences on the next restart of the {1}?";
	public static final String DIALOG_RESTART_SERVER_MEMORY_CHANGED = "Do you want to restart the {0} now or apply the changed memory settings on the next restart of the {1}?";
	/**
	 * The memory rule notice has one form; the two method rule notices below are a Java and a .NET
	 * variant that differ only in the added clause about hot placement and its Java requirement,
	 * so the caller has to choose one of them. None of the three takes arguments.
	 */
	public static final String DIALOG_DWARNING_MEMORY_SENSOR_RULES_UPDATE = "Changes to Memory Sensor Rules will only take effect after your application is restarted.";
	public static final String DIALOG_DWARNING_METHOD_SENSOR_RULES_UPDATE_JAVA = "Changes to Method Sensor Rules will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
	public static final String DIALOG_DWARNING_METHOD_SENSOR_RULES_UPDATE_DOTNET = "Changes to Method Sensor Rules will only take effect after your application is restarted.";
	/**
	 * One quoted {0}; with Run1 it reads A Session with the name 'Run1' already exists. The name
	 * of a Session needs to be unique.
	 */
	public static final String DIALOG_ERROR_SESSION_NAME_EXISTS = "A Session with the name ''{0}'' already exists. The name of a Session needs to be unique.";
	public static final String DIALOG_ERROR_CHOOSE_EMPTY_DIRECTORY = "Please choose an empty directory.";
	/**
	 * Single quotes with no placeholder: shown as is when the text is used directly, but treated
	 * as quoting syntax and dropped if the text is ever run through MessageFormat, unlike the
	 * doubled quotes in the patterns around it.
	 */
	public static final String DIALOG_ERROR_DASHBOARDS_NEEDS_TO_BE_SAVED = "'Dashboard Location' as data source requires the dashboard to be saved first.";
	/**
	 * One quoted {0}; with Report it reads Creating Task of type 'Report' failed.
	 */
	public static final String DIALOG_ERROR_CANNOT_CREATE_TASK = "Creating Task of type ''{0}'' failed.";
	public static final String DIALOG_ERROR_CONNECT_REPOSITORY = "Connect Repository";
	/**
	 * {0} bare and {1} quoted; with Server and Main it reads Failed to deploy license file on
	 * Server 'Main'.
	 */
	public static final String DIALOG_ERROR_DEPLOY_LICENSE = "Failed to deploy license file on {0} ''{1}''.";
	public static final String DIALOG_ERROR_EXPORT_PROFILE = "Cannot export System Profile Configuration";
	/**
	 * Ends with a colon and a space and holds no placeholder, so the file name or cause is
	 * concatenated directly after it.
	 */
	public static final String DIALOG_ERROR_FAILED_TO_LOAD_FILE = "Failed to load file: ";
	public static final String DIALOG_ERROR_IMAGE_CANNOT_BE_CONVERTED = "The selected image cannot be converted to store within the application profile."; //$NON-NLS-1$
	/**
	 * Ends mid-sentence with a space after is, so the size limit, with its unit, is appended by
	 * concatenation; the \n breaks the first clause from the size sentence.
	 */
	public static final String DIALOG_ERROR_IMAGE_NOT_VALID = "The selected image is not a valid file or the image is too large.\nThe maximum image size is "; //$NON-NLS-1$
	/**
	 * A two-line message split by \n, with no placeholder.
	 */
	public static final String DIALOG_ERROR_IMAGE_NOT_VALID_FORMAT = "The selected image has not a valid image format or the\nimage format is not supported."; //$NON-NLS-1$
	public static final String DIALOG_ERROR_IMPORT_SESSION_DATA = "Failed to import Session Data.";
	/**
	 * One bare {0} for the file; with a.zip it reads Cannot import Session file a.zip. File is not
	 * a valid Session.
	 */
	public static final String DIALOG_ERROR_IMPORT_SESSION_NOT_VALID = "Cannot import Session file {0}. File is not a valid Session.";
	public static final String DIALOG_ERROR_INTERNAL = "An internal system error occurred.";
	/**
	 * Two lines split by \n; no placeholder.
	 */
	public static final String DIALOG_ERROR_INVALID_OUTPUTFILE = "The export file name is not valid. Please choose a existing file to overwrite\nor specify a correct file name.";
	public static final String DIALOG_ERROR_OVERWRITE_OUTPUTFILE = "Specified output file will overwrite existing file with the same name.";
    public static final String DIALOG_ERROR_JAVAC_NOT_FOUND = "The Java compiler could not be located.";
    /**
     * Two lines split by \n: the failure reason, then Please try again.
     */
    public static final String DIALOG_ERROR_LOG_IN_FAILED_USER_NAME_PASSWORD_INCORRECT = "The log in failed because the specified user name or password is incorrect.\nPlease try again.";
	public static final String DIALOG_ERROR_LOG_IN_FAILED_WS_NOT_SUPPORTED = "The log in failed because the embedded server does not support remote clients.";
	/**
	 * Ends with the word agent and no space or colon, so an appended agent name needs its own
	 * leading space.
	 */
	public static final String DIALOG_ERROR_NO_AGENT_SETTINGS_CONFIGURATION = "There is no agent settings configuration available for agent";
	public static final String DIALOG_ERROR_NO_PAGE_CONTENT_SPECIFIED = "No page content specified";
	public static final String DIALOG_ERROR_NO_QUERY_SPECIFIED = "No query specified";
	public static final String DIALOG_ERROR_NO_TIMER_NAME_SPECIFIED = "No timer name specified";
	public static final String DIALOG_ERROR_NO_URI_SPECIFIED = "No URI specified";
	public static final String DIALOG_ERROR_PATH_EMPTY = "Path cannot be empty.";
	/**
	 * One bare {0}; DIALOG_ERROR_UNKNOWN_IMPORT_TYPE on the next line also takes one {0}, placed
	 * after Cannot import.
	 */
	public static final String DIALOG_ERROR_READ_SESSION_FILE = "Cannot read Session file {0}.";
	public static final String DIALOG_ERROR_UNKNOWN_IMPORT_TYPE = "Cannot import {0}. Unknown type.";
	public static final String DIALOG_ERROR_REPORTMANAGER_NOT_INITIALIZED = "Reporting not available - ReportManager not initialized";
	public static final String DIALOG_ERROR_SAVING_PREFERENCES = "Cannot save settings";
	/**
	 * Message text for an invalid selection, paired with the title
	 * DIALOG_ERROR_SELECTEDITEM_NULL_TITLE on the next line. ERROR_SELECTEDITEM_NULL further down
	 * holds the same message as a separate constant.
	 */
	public static final String DIALOG_ERROR_SELECTEDITEM_NULL = "Selection is not valid. Please select a valid item.";
	public static final String DIALOG_ERROR_SELECTEDITEM_NULL_TITLE = "Invalid Selection";
	/**
	 * Titles paired with DIALOG_ERROR_STARTUP_CHECK_LOG and DIALOG_ERROR_SHUTDOWN_CHECK_LOG, which
	 * carry the full messages.
	 */
	public static final String DIALOG_ERROR_STARTUP = "Startup Error";
	public static final String DIALOG_ERROR_SHUTDOWN = "Shutdown Error";
	/**
	 * Two placeholders, {0} inside the first sentence and {1} at the start of the last. They are
	 * separate indices, so a name used in both places has to be passed twice.
	 * DIALOG_ERROR_SHUTDOWN_CHECK_LOG on the next line has the same shape.
	 */
	public static final String DIALOG_ERROR_STARTUP_CHECK_LOG = "An error occurred during {0} startup. Please check log files to locate the problem. {1} will exit now.";
	public static final String DIALOG_ERROR_SHUTDOWN_CHECK_LOG = "An error occurred during {0} shutdown. Please check log files to locate the problem. {1} will exit now.";
	public static final String DIALOG_ERROR_TITLE_GENERATE_REPORT = "Generate Report";
	public static final String DIALOG_ERROR_VALID_SYSTEMPROFILE = "Please select a valid system profile.";
	public static final String DIALOG_ERROR_VALID_TYPE = "Please select a valid type.";
	/**
	 * The \" escapes put real double quotes into the text, unlike the doubled single quotes of
	 * other patterns, which print as single quotes; with a.csv it reads The File "a.csv" could not
	 * be written.
	 */
	public static final String DIALOG_ERROR_WRITE_FILE = "The File \"{0}\" could not be written.";
    public static final String DIALOG_ERROR_AGENT_PICKER_MESSAGE = "Please select any agent configuration";
	/**
	 * The three export choices take a plural noun in {0}.
	 * DIALOG_EXPORT_SESSION_SELECTED_PURE_PATHS ends with a colon and a space, so after formatting
	 * a count or list is appended to it.
	 */
	public static final String DIALOG_EXPORT_SESSION_PURE_PATHS_SESSION = "All {0} in session";
	public static final String DIALOG_EXPORT_SESSION_PURE_PATHS_VIEW = "All {0} in view";
	public static final String DIALOG_EXPORT_SESSION_SELECTED_PURE_PATHS = "Active selected {0}: ";
	/**
	 * Three variants of the same checkbox label: plain, with a note that nothing is left to
	 * remove, and with a note about missing read permission; the reason sits in parentheses after
	 * the shared words.
	 */
	public static final String DIALOG_EXPORT_SESSION_REMOVE_CONFIDENTIAL_STRINGS = "Remove confidential strings from session";
	public static final String DIALOG_EXPORT_SESSION_REMOVE_CONFIDENTIAL_STRINGS_ALREADY_REMOVED = "Remove confidential strings from session (no confidential strings to remove)";
	public static final String DIALOG_EXPORT_SESSION_REMOVE_CONFIDENTIAL_STRINGS_NO_PERMISSION_TO_EXPORT = "Remove confidential strings from session (no permission to read confidential strings)";
	/**
	 * Two quoted placeholders; each doubled quote prints as one, so the text reads Failed to open
	 * 'X'. followed by a sentence naming 'Y'. DIALOG_FAILED_TO_OPEN_DASHBOARD_LINK_FROM_LOCATION
	 * on the next line has the same shape with a location in {1}.
	 */
	public static final String DIALOG_FAILED_TO_OPEN_SERVER_DASHBOARD_LINK = "Failed to open ''{0}''. No configuration found for the referenced dynaTrace Server ''{1}''.";
	public static final String DIALOG_FAILED_TO_OPEN_DASHBOARD_LINK_FROM_LOCATION = "Failed to open ''{0}''. The location ''{1}'' is not reachable.";
	public static final String DIALOG_FILTER_ADJUST_OPTIONS = "Adjust filter options";
	public static final String DIALOG_INFO_AGENT_PICKER_MESSAGE = "Pick one of the listed agent configurations";
	public static final String DIALOG_INFO_BYTECODE_CANNOT_BE_DECOMPILED = "Bytecode for class {0} cannot be decompiled";
	public static final String DIALOG_INFO_CANNOT_EXPORT_SENSOR_PACK_TO = "Cannot export Sensor Pack to ";
	public static final String DIALOG_INFO_CONVERT_FILEPATH = "Cannot convert the source path";
	public static final String DIALOG_INFO_DECOMPILATION = "Decompilation";
	/**
	 * Ends with a colon and \n, so the names of the schedules still in use are appended below it.
	 * DIALOG_INFO_EDIT_SCHEDULE_IN_USE on the next line is the related notice for editing rather
	 * than deleting.
	 */
	public static final String DIALOG_INFO_DELETE_SCHEDULE = "Could not delete one or more Schedules, because they are in use by a Task or Monitor:\n";
	public static final String DIALOG_INFO_EDIT_SCHEDULE_IN_USE = "This Schedule is used by a Task or Monitor. Changes to this Schedule will affect all Tasks and Monitors using this Schedule";
	/**
	 * Both number-entry messages state their allowed range inside the text itself; this class
	 * holds no check, so a change to the range that is actually checked needs a matching change
	 * here.
	 */
	public static final String DIALOG_INFO_FORMAT_FLOATPERCENTAGE = "The specified number is invalid. Please enter a valid number between 0 and 100.";
	public static final String DIALOG_INFO_FORMAT_THRESHOLD = "The specified number is invalid. Please enter a valid number between 0 and 32.767.";
	public static final String DIALOG_INFO_HOT_SENSOR_PLACEMENT_INFORMATION = "Hot Sensor Placement Information";
	public static final String DIALOG_INFO_IMAGE_DATA_CANNOT_BE_CONVERTED = "The stored image data cannot be converted to an image object.\nThe default agent type symbol will be used instead.";
	public static final String DIALOG_INFO_INSTRUMENTATION_WIZARD = "Sensor Placement Wizard";
    /**
     * A single sentence without placeholder; its comma joins the reason and the instruction to
     * import a license file.
     */
    public static final String DIALOG_INFO_LICENSE_NOTFORACTIVATION = "License cannot be activated, please import license file";
    public static final String DIALOG_INFO_NO_METHODS_FOUND = "No callee methods found for your selection";
	/**
	 * Ends with the word incident and no trailing space or punctuation, so an appended name needs
	 * its own separator.
	 */
	public static final String DIALOG_INFO_NOINCIDENTRULECONFIG_FOR_INCIDENT = "No incident rule configuration available for incident";
	public static final String DIALOG_INFO_OPEN_EULA = "Problem while loading Eula";
	public static final String DIALOG_INFO_OPEN_EULA_READER = "Cannot open reader for Eula";

    
    /**
     * Three parallel prompts for delete, edit and export that differ only in the last word; none
     * takes an argument.
     */
    public static final String DIALOG_INFO_PLEASE_SELECT_SENSOR_PACK_TO_DELETE = "Please select Sensor Pack to delete";
    
    public static final String DIALOG_INFO_PLEASE_SELECT_SENSOR_PACK_TO_EDIT = "Please select Sensor Pack to edit";
    
    public static final String DIALOG_INFO_PLEASE_SELECT_SENSOR_PACK_TO_EXPORT = "Please select Sensor Pack to export";

    /** Message for plugin cleanBuild dialog */
    public static final String DIALOG_INFO_PLUGIN_CLEAN_BUILD = "The 'build' directory will be cleared before compilation and JAR files, " //$NON-NLS-1$
                                                                + "that are required for the build process, will be downloaded from " //$NON-NLS-1$
                                                                + "the server. This may take a while, please be patient."; //$NON-NLS-1$

    /** Message for plugin build dialog if the client is not connected */
    public static final String DIALOG_INFO_PLUGIN_BUILD_NO_SERVER = "The client is not connected, but some JAR files from the server are required " //$NON-NLS-1$
                                                                    + "for the build process. If these files cannot be found in the client's " //$NON-NLS-1$
                                                                    + "temporary directory, the build will fail."; //$NON-NLS-1$

    /** Message for successful plugin checkout */
    public static final String DIALOG_INFO_PLUGIN_CHECKOUT_SUCCESS = "The Plugin {0} has been checked out into the directory {1}. " //$NON-NLS-1$
                                                                     + "You can find it on the development page.";
    
    /** Message for failed plugin checkout */
    public static final String DIALOG_INFO_PLUGIN_CHECKOUT_FAILURE = "The Plugin has not been checked out into the specified directory. " //$NON-NLS-1$
                                                                     + "Please try again.";
    
    public static final String DIALOG_INFO_PROCESS_BYTECODE_FAILED = "Cannot process bytecode from server."; 
    
    /**
     * Two literals joined with +; the compiler joins them into one constant, and the \" escapes
     * put double quotes around the property name.
     */
    public static final String DIALOG_INFO_PROCESS_TRANSFORMED_BYTECODE_FAILED = "Cannot process transformed bytecode from server." //$NON-NLS-1$
     + " Please check if the server was started with the \"holdTransformedByteCode\" property set to true.";
    
    /**
     * One bare {0}; with Repository it reads The connection attempt to the Repository was
     * successful.
     */
    public static final String DIALOG_INFO_REPOSITORY_TEST_CONNECTION = "The connection attempt to the {0} was successful";
    
    /**
     * The two schema notices lead to different outcomes: an incompatible schema asks for a rebuild
     * or manual delete, while a missing schema asks whether to create one.
     */
    public static final String DIALOG_INFO_REPOSITORY_INCOMPATIBLE_SCHEMA = "The Repository contains an incompatible Schema. Please rebuild the Schema or delete it manually.";
    
    public static final String DIALOG_INFO_REPOSITORY_NO_SCHEMA = "The Repository contains no Schema. Do you want to create a Schema?";
    
    /**
     * One {0} followed by three dots; with Main it reads Saving changes to Main. Please wait....
     */
    public static final String DIALOG_INFO_SAVING_CHANGES_TO_PLEASE_WAIT = "Saving changes to {0}. Please wait...";
    
    /**
     * Ends with a space after to, so the target path is concatenated directly;
     * DIALOG_INFO_CANNOT_EXPORT_SENSOR_PACK_TO earlier ends the same way.
     */
    public static final String DIALOG_INFO_SENSOR_PACK_EXPORTED_TO = "Sensor Pack exported to ";
    
    public static final String DIALOG_INFO_SENSOR_PACK_IMPORTED = "Sensor Pack imported.";
    
    /**
     * {0} is the file name; \n splits the first sentence across two lines, and there is no other
     * placeholder.
     */
    public static final String DIALOG_INFO_SESSION_LT_VERSION2 = "The session file {0} has been created by a\nAcme Version < 2.0! Use the conversion tool to convert the session to a current format.";
    
    public static final String DIALOG_REMOVE_FILTER_TITLE = "Remove Filter";
    
    /**
     * The dashboard text speaks of several filters, the dashlet text below of one; neither takes
     * arguments, and each already ends with its own question.
     */
    public static final String DIALOG_REMOVE_FILTER_CONFIRM_MESSAGE_DASHBOARD = "This dashboard contains PurePath filters referencing data source specific information. After changing the data source these filters will never match. Do you want to remove these filters?";
    
    public static final String DIALOG_REMOVE_FILTER_CONFIRM_MESSAGE_DASHLET = "This dashlet contains a PurePath filter referencing data source specific information. After changing the data source this filter will never match. Do you want to remove this filter?";
    
    /**
     * Message paired with the title DIALOG_TITLE_SESSION_QUOTA_EXCEEDED two lines below.
     */
    public static final String DIALOG_INFO_SESSION_QUOTA_EXCEEDED = "The session diskspace quota has been exceeded. Either delete existing sessions or increase the quota.";
    
    public static final String DIALOG_TITLE_SESSION_QUOTA_EXCEEDED = "Session diskspace quota exceeded";
    
    public static final String DIALOG_TITLE_CONFIRM_HOT_SENSOR_PLACEMENT = "Confirm Hot Sensor Placement";
    
    public static final String DIALOG_INFO_USER_CANCELED_IMPORT_PROCESS = "User canceled import process.";
    
    /**
     * {0} sits at the end before the period. DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_INCLUDE
     * has the same shape, while the callees variant takes no argument.
     */
    public static final String DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_EXCLUDE = "Generate Exclusion Sensor Rules for {0}.";
    
    public static final String DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_INCLUDE = "Generate Inclusion Rules for {0}.";
    
    public static final String DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_INCLUDE_CALLEES = "Generate Inclusion Sensor Rules for Callee Methods.";
    
    private static final String DIALOG_LICENSE_EMAIL_ACTIVATION_URL = "mailto:licensing@acme.example?subject={0} {1} license activation";
    
    private static final String DIALOG_LICENSE_EMAIL_DESCRIPTION =
        "For license activation / deactivation the Online License Services can " + "be used or the necessary information\n"
            + "has to be sent to licensing@acme.example.\n"
            + "This can be done by \n"
            + "- using the Online License Services for license activation / deactivation, " + "by \n"
            + "- launching your default email-client or by \n"
            + "- copying the information to clipboard for further processing.\n";
    
    private static final String DIALOG_LICENSE_EMAIL_ACTIVATION_URL_CORADIANT = "mailto:licensing@partner.example?subject={0} {1} license activation";
    
    private static final String DIALOG_LICENSE_EMAIL_DESCRIPTION_CORADIANT =
            "For license activation / deactivation the Online License Services can " + "be used or the necessary information\n"
                + "has to be sent to licensing@partner.example.\n"
                + "This can be done by \n"
                + "- using the Online License Services for license activation / deactivation, " + "by \n"
                + "- launching your default email-client or by \n"
                + "- copying the information to clipboard for further processing.\n";
    
   
    public static final String DIALOG_LICENSE_ONLINE_SERVICES_URL = "http://www.acme.example/downloads/ManageLicenses.aspx";
    
    /** Dialog title for Deletion Period Dialog */
    public static final String DIALOG_MEASUREMENTS_AND_INCIDENTS_DELETION_PERIOD = "Measurements and Incidents Deletion Period";
    
    public static final String DIALOG_MEMORY_RULE_CONFIGURATION_MESSAGE_MEMORY_EDIT_MULTI = "Edit selected Memory Rules";
    
    public static final String DIALOG_MEMORY_RULE_CONFIGURATION_MESSAGE_MEMORY_EDIT_SINGE = "Edit this Memory Rule";
    
    public static final String DIALOG_MEMORY_RULE_CONFIGURATION_MESSAGE_MEMORY_NEW = "Add a new Memory Rule";
    
    /**
     * Add and edit texts come in pairs, Add a new X here and Edit existing X further down, for
     * rule actions, conditions, intervals, schedule runs, transactions and transaction data; each
     * pair has to be reworded together to stay parallel.
     */
    public static final String DIALOG_MESSAGE_ADD_A_NEW_RULE_ACTION = "Add a new Rule Action";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_RULE_CONDITION = "Add a new Rule Condition";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_RULE_INTERVAL = "Add a new Rule Interval";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_SCHEDULE_RUN = "Add a new Schedule Run";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_TRANSACTION = "Add a new Transaction";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_TRANSACTION_DATA = "Add a Measure to the Transaction";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_USER_CONFIGURATION = "Add a new User Configuration";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_USER_GROUP = "Add a new User Group";
    
    /**
     * One bare {0}; Configure {0} with Agent becomes Configure Agent.
     */
    public static final String DIALOG_MESSAGE_CONFIGURE = "Configure {0}";
    
    /**
     * One quoted {0}; with Run1 it reads The import of Session 'Run1' will be stopped if it is not
     * renamed, ....
     */
    public static final String DIALOG_MESSAGE_DELETE_NOT_RENAMED_SESSION = "The import of Session ''{0}'' will be stopped if it is not renamed, because a Session with the same name already exists. Do you really want to stop the import?";
    
    public static final String DIALOG_MESSAGE_EDIT_USER_GROUP = "Edit an existing User Group";
    
    public static final String DIALOG_MESSAGE_EDIT_AN_EXISTING_USER_CONFIGURATION = "Edit an existing User Configuration";
    
    public static final String DIALOG_MESSAGE_EDIT_EXISTING_RULE_ACTION = "Edit existing Rule Action";
    
    public static final String DIALOG_MESSAGE_EDIT_EXISTING_RULE_CONDITION = "Edit existing Rule Condition";
    
    public static final String DIALOG_MESSAGE_EDIT_EXISTING_RULE_INTERVAL = "Edit existing Rule Interval";
    
    public static final String DIALOG_MESSAGE_EDIT_EXISTING_SCHEDULE_RUN = "Edit existing Schedule Run";
    
    public static final String DIALOG_MESSAGE_EDIT_EXISTING_TRANSACTION = "Edit existing Transaction";
    
    public static final String DIALOG_MESSAGE_EDIT_EXISTING_TRANSACTION_DATA = "Edit existing Transaction Data";
    
    public static final String DIALOG_MESSAGE_MEASURES_WITH_SINGLE_SUBSCRIPTION = "The following Measures are only subscribed by the Agent Group to delete. After deleting the Agent Group these Measures will automatically be subscribed by all Agents. Please select the Measures which should be deleted together with the Agent Group.";
    
    /**
     * Header text for modifying a custom sensor pack; DIALOG_SAVE_RULESET_DESCRIPTION further down
     * is the creating counterpart.
     */
    public static final String DIALOG_MODIFY_SENSOR_TYPE_DESCRIPTION = "Modify Custom Sensor Pack";
    
    public static final String DIALOG_QUESTION_RESET_DASHBOARD =  "Do you want to reset the current Dashboard configuration?"; //$NON-NLS-1$
    
    /**
     * Third copy of the file-exists question, identical to CONFIRM_FILE_EXISTS and
     * DIALOG_CONFIRM_FILE_ALREADY_EXISTS_REPLACE_IT.
     */
    public static final String DIALOG_QUESTION_FILE_EXISTS =  "File ''{0}'' already exists.\nDo you want to replace it?"; //$NON-NLS-1$
    
    public static final String DIALOG_REMEMBER_DECISION_REMEMBER_DECISION = "Remember my decision";
    
    /**
     * Three texts for choosing the embedded repository path: an input prompt, a caption, and a
     * chooser title.
     */
    public static final String DIALOG_MESSAGE_REPOSITORY_INPUT_PATH = "Input Embedded Repository path";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_PATH = "Embedded Repository Path";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_PATH_CHOOSER = "Choose Embedded Repository Path";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_MIGRATION = "Repository Import";
    
    /**
     * Three placeholders {0}, {1} and {2} where the same kind of noun reads; being distinct
     * indices, each must be supplied, for example Collector three times, giving Renaming the
     * Collector results in ... of this Collector ... rename the Collector?.
     */
    public static final String DIALOG_MESSAGE_RENAME_COLLECTOR = "Renaming the {0} results in a loss of all associations of this {1} to any Measures. Do you really want to rename the {2}?";
    
    /**
     * ''Ok'' and ''Apply'' are doubled, so after formatting they read 'Ok' and 'Apply'.
     * DIALOG_MESSAGE_SUSPEND_RESUME a few lines below has single quotes and no placeholder, and
     * shows its quotes only while it is used without MessageFormat.
     */
    public static final String DIALOG_MESSAGE_RESTART_COLLECTOR = "Changes to {0} settings only take effect after ''Ok'' or ''Apply'' is pressed and the {1} is restarted. Do you want to restart the {2}?";
    
    /**
     * Two placeholders {0} and {1}; with Collector twice it reads Changes to Collector settings
     * only take effect after the Collector is restarted.
     */
    public static final String DIALOG_MESSAGE_COLLECTORS_NEED_RESTART = "Changes to {0} settings only take effect after the {1} is restarted.";
    
    public static final String DIALOG_MESSAGE_SUSPEND_RESUME = "Suspend/Resume changes only take effect after 'Ok' or 'Apply' is pressed.";
    
    /**
     * {0} appears twice; MessageFormat fills both from the same argument, so describe gives ...
     * requires calling the describe method ... implementation of the describe method .... The four
     * literals are joined by the compiler into one constant. DIALOG_MESSAGE_CAPTURE_ARGUMENTS uses
     * the same placeholder layout.
     */
    public static final String DIALOG_MESSAGE_CAPTURE_RETURN_VALUES = "Capturing of return values requires calling the {0} method for " //$NON-NLS-1$
													                            + "return values that are no primitive data type. Depending on the " //$NON-NLS-1$
													                            + "implementation of the {0} method, this might lead to a different " //$NON-NLS-1$
													                            + "behavior of your application."; //$NON-NLS-1$
    
    public static final String DIALOG_MESSAGE_CAPTURE_ARGUMENTS = "Capturing of arguments requires calling the {0} method for " //$NON-NLS-1$
												                            + "arguments that are no primitive data type. Depending on the " //$NON-NLS-1$
												                            + "implementation of the {0} method, this might lead to a different " //$NON-NLS-1$
												                            + "behavior of your application."; //$NON-NLS-1$
    
    /**
     * One quoted {0} for the user; with anna it reads Please checkout license for user 'anna' by
     * connecting to a Development Edition Server.
     */
    public static final String DIALOG_MESSAGE_LICENSE_CHECKOUT = "Please checkout license for user ''{0}'' by connecting to a Development Edition Server.";
    
    /**
     * One quoted {0} and a \n before the note that defaults were restored.
     */
    public static final String DIALOG_MESSAGE_LOAD_CLIENT_CONFIGURATION = "Could not load configuration file ''{0}'', it was created with a different version.\nThe configuration file has been reset to default values.";
    
    public static final String DIALOG_REGISTER_BY_EMAIL = "Register By Email";
    
    public static final String DIALOG_REGISTER_ENTER_CODE = "After the registration code has been sent to your email address enter it below:";
    
    public static final String DIALOG_REGISTER_ONLINE = "Register Online";
    
    /**
     * A mailto pattern with {0} and {1} in its subject, the same shape as the activation patterns
     * returned by getDIALOG_LICENSE_EMAIL_ACTIVATION_URL; formatting it with two arguments fills
     * the subject text.
     */
    public static final String DIALOG_REGISTER_REGISTRATION_EMAIL_URL = "mailto:licensing@acme.example?subject={0} {1} registration";
    
    /**
     * Schema dialog texts come as title and result pairs for create and rebuild, plus a destroy
     * title; the result texts hold no placeholder.
     */
    public static final String DIALOG_REPOSITORY_CREATE_SCHEMA_SUCCESSFULL = "Creating Schema finished successfully.";
    
    public static final String DIALOG_REPOSITORY_CREATE_SCHEMA_TITLE = "Create Schema"; 
    
    public static final String DIALOG_REPOSITORY_ERROR_TITLE = "Repository Error"; 
    
    /**
     * Ends with a colon and a space, so the repository's error text is concatenated after it.
     */
    public static final String DIALOG_REPOSITORY_ERROR = "The repository returned the following error: "; 
    
    public static final String DIALOG_REPOSITORY_DESTROY_SCHEMA_TITLE = "Destroy Schema";
    
    /**
     * The confirmation before a rebuild; it states that recorded data will be lost and takes no
     * argument.
     */
    public static final String DIALOG_REPOSITORY_REBUILD_SCHEMA_CONFIRM = "Do you really want to rebuild the Schema? All recorded data will be lost. This can not be undone.";
    
    public static final String DIALOG_REPOSITORY_REBUILD_SCHEMA_SUCCESSFULL = "Rebuilding Schema finished successfully.";
    
    public static final String DIALOG_REPOSITORY_REBUILD_SCHEMA_TITLE = "Rebuild Schema";
    
    public static final String DIALOG_REPOSITORY_REMOVE_SYSTEMPROFILE_FAILED = "Remove System Profile failed.";
    
    public static final String DIALOG_REPOSITORY_REQUEST_APPLICATION_INFO = "Requesting application info objects";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_FAILED = "Repository Import failed";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_STARTED = "Repository Import Task started";
    
    public static final String DIALOG_REPOSITORY_TEST_MIGRATION = "Test Repository Import";
     
    /**
     * One bare {0}; with Server it reads Import not possible. The Repository of this Server needs
     * to be connected to start migration.
     */
    public static final String DIALOG_REPOSITORY_MIGRATION_TEST_NOT_CONNECTED = "Import not possible. The Repository of this {0} needs to be connected to start migration.";
    
    /**
     * Failure and success results of the import test; neither takes an argument.
     */
    public static final String DIALOG_REPOSITORY_MIGRATION_TEST_FAILED = "Import not possible. Please re-check your settings for the repositories to migrate.";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_TEST_SUCCESSFUL = "Import test was successful. Repository import can now be started.";
    
    public static final String DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_EDIT_MULTI = "Edit selected Method Rules";
    
    public static final String DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_EDIT_SINGE = "Edit this Method Rule";
    
    public static final String DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_NEW = "Add a new Method Rule";
    
    /**
     * A short failure text with no placeholder or trailing punctuation.
     */
    public static final String DIALOG_RWARNING_CHANGE_USER_PASSWORD_FAILED = "Cannot change user password";
    
    public static final String DIALOG_SAVE_RULESET_DESCRIPTION = "Create New Custom Sensor Pack";
    
    /**
     * Ends with a colon and \n like DIALOG_CONFIRM_REMOVE_SYSTEM_PROFILES_DATA_FROM_REPOSITORY, so
     * the profile names follow on new lines.
     */
    public static final String DIALOG_SELECT_THE_MEASUREMENT_AND_INCIDENT_DELETION_PERIOD = "Select the measurement and incident deletion period for the following System Profile(s):\n";
    
    /**
     * Ends with a colon and a space, so the search term is appended directly.
     */
    public static final String DIALOG_SOURCE_CONTENT_SEARCH_FOR = "Search for: ";
    
    public static final String DIALOG_TIME_ZONE_SELECTION_DIALOG_MESAGE = "Select a Timezone.";
    
    public static final String DIALOG_USE_DASHBOARD_LOCATION = "Use Dashboard Location";
    
    /**
     * Ends with a space; the name of the item that could not be deleted is appended. The next
     * constant ends with a colon and no space, so what follows it needs its own separator, such as
     * a newline.
     */
    public static final String DIALOG_WARNING_COULD_NOT_DELETE = "Could not delete ";
    
    public static final String DIALOG_WARNING_FILES_COULD_NOT_BE_DELETED = "One or more files could not be deleted:";
    
    /**
     * The four unreachable-data-source texts share {0} as the quoted dashboard name and, where
     * present, {1} as a count. With Main and 3, DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHLETS
     * reads 3 Dashlets within Dashboard 'Main' have unreachable Data Sources.; the singular form
     * serves a count of 1, and a count of 1200 passed as a number would print 1,200.
     */
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHBOARD =  "The Data Source of Dashboard ''{0}'' is unreachable. Do you want to edit the Dashboard preferences now?"; //$NON-NLS-1$
    
    /**
     * {1} stands before {0} in the text; MessageFormat picks arguments by index, not by position,
     * so the argument array stays dashboard name first and count second.
     */
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHLET =  "{1} Dashlet within Dashboard ''{0}'' has an unreachable Data Source."; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHLETS =  "{1} Dashlets within Dashboard ''{0}'' have unreachable Data Sources."; //$NON-NLS-1$
    
    /**
     * Dashboard and dashlets together; {1} is the count of dashlets. There is no singular variant,
     * so a count of 1 reads and 1 of its Dashlets.
     */
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHBOARD_AND_DASHLETS = "The Data Sources of Dashboard ''{0}'' and {1} of its Dashlets are unreachable. Do you want to edit the Dashboard preferences now?"; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_NOT_TRACKING_RESOURCE_ALLOCATION = "Warning: Device is not tracking resource allocation";
    
    public static final String DIALOG_WARNING_OPEN_EMAILCLIENT = "Cannot open an email client"; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_OPEN_EMAILCLIENT_PROBLEM = "Problem while starting the email client"; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_OPEN_FILE = "Cannot open file ''{0}''."; //$NON-NLS-1$
    
    /**
     * Two literals joined by the compiler; \n puts the first sentence on its own line.
     */
    public static final String DIALOG_WARNING_OPEN_WEBBROWSER =   "The Browser support is currently not available.\n"
                                                             + "Please visit the Eclipse/SWT FAQ website to get information how to fix this problem."; //$NON-NLS-1$
    
    /**
     * One quoted {0}; DIALOG_WARNING_SAVE_DASHBOARDS on the next line is the several-dashboard
     * form and has no placeholder.
     */
    public static final String DIALOG_WARNING_SAVE_DASHBOARD =  "''{0}'' has been modified. Save changes?";
    
    public static final String DIALOG_WARNING_SAVE_DASHBOARDS = "Select the Dashboards to save:";
    
    public static final String DIALOG_WARNING_SESSIONS_LISTING_FAILED = "Loading of existing sessions failed";
    
    public static final String DIALOG_SESSION_WAS_DELETED = "The Session for this Dashlet does no longer exist. Please select an new Data Source.";
    
    public static final String DTD_SERVER_AUTOCONNECT = "Connect automatically";
    
    public static final String DTD_SERVER_CHECKFORPLUGINS = "Synchronize Plugins with this server";
    
    public static final String DTD_SERVER_BUILDDATE = "Build Date";

    public static final String DTD_SERVER_HEAP = "Heap Memory";
    
    public static final String DTD_SERVER_INFORMATION = "Server Information";
    
    public static final String DTD_SERVER_LICENSE_INFORMATION = "Server License Information";
    
    public static final String DTD_SERVER_ADDRESS = "Server Address";
    
    /**
     * Unlike the captions around it this holds a host name value; localhost resolves to the
     * machine's own loopback address, so a default taken from it points at the local computer.
     */
    public static final String DTD_SERVER_ADDRESS_DEFAULT = "localhost";
    
    /**
     * Perm Memory pairs with DTD_SERVER_HEAP above; STRING_HEAP and STRING_PERM further down hold
     * the short forms without the word Memory.
     */
    public static final String DTD_SERVER_PERM = "Perm Memory";
    
    public static final String DTD_SERVER_AVAILABLE_PHYSICAL_MEMORY = "Physical Memory";
    
    public static final String DTD_SERVER_PLATFORM = "Platform";
    
    public static final String DTD_SERVER_PORT = "Server Port";
    
    public static final String DTD_TUNNEL_PORT = "HTTP Tunnel Port";
    
    public static final String DTD_SERVER_SETTINGS = "Server Settings";
    
    public static final String DTD_SERVER_MEMORY_SETTINGS = "Server Memory Settings";
    
    public static final String DTD_SERVER_VERSION = "Version";
    
    /**
     * Single words with no punctuation: Recommended, Current, Heap and Perm; they carry no
     * placeholder, so any value shown next to them is placed by the caller.
     */
    public static final String STRING_RECOMMENDED = "Recommended";
    
    public static final String STRING_CURRENT = "Current";
    
    public static final String STRING_HEAP = "Heap";
    
    public static final String STRING_PERM = "Perm";
    
    /**
     * Dashboard file errors take {0} as the quoted dashboard name and {1} bare after on; with Main
     * and server1 it reads Cannot write Dashboard file 'Main' on server1.
     */
    public static final String ERROR_CANNOT_WRITE_DASHBOARD_FILE =  "Cannot write Dashboard file ''{0}'' on {1}."; //$NON-NLS-1$
    
    public static final String ERROR_DASHBOARD_ALREADY_EXISTS =  "Dashboard ''{0}'' already exists on {1}.\nDo you want to replace it?"; //$NON-NLS-1$
    
    /**
     * Same {0} and {1} as ERROR_DASHBOARD_ALREADY_EXISTS, with a \n before the question; a reply
     * of yes means saving over the other version.
     */
    public static final String ERROR_CONCURRENT_DASHBOARD_MODIFICATION =  "Dashboard ''{0}'' already exists on {1} or was modified by another user.\nDo you want to proceed saving your current version?"; //$NON-NLS-1$
    
    public static final String ERROR_FAILED_TO_SAVE_DASHBOARD =  "Failed to save Dashboard ''{0}'' on {1}. Please try again."; //$NON-NLS-1$    
    
    public static final String ERROR_FAILED_TO_OPEN_DASHBOARD =  "Failed to open Dashboard ''{0}''."; //$NON-NLS-1$
    
    /**
     * {0} is the quoted value and {1} the field; ERROR_SERVER_ADDRESS_NOT_VALID on the next line
     * has only {0}, placed before the word address.
     */
    public static final String ERROR_SERVER_ADDRESS_NOT_UNIQUE = "The value ''{0}'' for {1} has to be unique.";
    
    public static final String ERROR_SERVER_ADDRESS_NOT_VALID = "The value for {0} address is not valid. Please make sure that a valid address is specified.";
        
    public static final String ERROR_SESSION_TO_SERVER_ALREADY_EXISTS = "This server is already configured and connected. Only one configuration per server is allowed.";
    
    public static final String ERROR_CONFIRM_PASSWORD = "The confirmed password does not match.";
    
    public static final String ERROR_HOT_SENSOR_PLACEMENT_FAILED = "HotSensor Placement has been aborted. Failed to establish a connection to the Acme server ''{0}''.";
    
    /**
     * Ends with a period and a space, so text appended to it starts a new sentence without extra
     * spacing; ERROR_NO_PROFILE_SELECTED on the next line ends without the space.
     */
    public static final String ERROR_NO_API_SELECTED = "No API for Sensor Rules selected. ";
    
    public static final String ERROR_NO_PROFILE_SELECTED = "No Configuration for Sensor Rules selected.";
    
    public static final String ERROR_OPENING_DASHBOARD =  "Failed to open new dashboard ''{0}''."; //$NON-NLS-1$
    
    public static final String ERROR_SELECTEDITEM_NULL = "Selection is not valid. Please select a valid item.";
    
    public static final String ERROR_MONITOR_TASK_NULL = "Monitor Task not valid. Please try again.";
    
    /**
     * Plugin install error without placeholder; the error for the install state check follows,
     * also without placeholder.
     */
    public static final String ERROR_INSTALL_PLUGIN = "An error occurred while trying to install the Plugin.";
    
    /** Error message for plugin install state retrieval */
    public static final String ERROR_RETRIEVE_PLUGIN_INSTALL_STATE = "An error occurred while trying to verify the Plugin installation state.";

    public static final String ERROR_IS_SYSTEM_BUNDLE = "Can not update or remove system Bundle";

    public static final String ERROR_EXPORT_PLUGIN = "An error occurred while trying to export the Plugin.";

    public static final String ERROR_LOAD_LICENSE = "An error occurred while opening the license.";
    
    /** Error message for JAR file loading failure */
    public static final String ERROR_LOAD_PLUGIN_JAR = "An error occurred while trying to load the Plugin from the file ''{0}'': {1}";

    /**
     * One {0} after the colon; the build failure cause is inserted there.
     */
    public static final String ERROR_BUILD_PLUGIN = "An error occurred while trying to build the Plugin: {0}";
    
    /**
     * One bare {0} placed before the period.
     */
    public static final String ERROR_DASHBOARD_CREATE_WITH_NEWER_CLIENT =  "The Dashboard has been created with a newer version of {0}.";
    
    public static final String ERROR_DELETE_PLUGIN =  "Although the bundle was removed from memory, the bundle files could not be completely deleted. Remaining bundle files will be deleted on next server start.";
    
    /**
     * One quoted {0}; with demo.jar it reads Could not find the file 'demo.jar'. Please build the
     * Plugin.
     */
    public static final String ERROR_DEPLOY_PLUGIN_JAR =  "Could not find the file ''{0}''. Please build the Plugin.";
    
    /** Error message for JAR file creation failure */
    public static final String ERROR_CREATE_PLUGIN_FROM_JAR = "An error occurred while trying to load the Plugin JAR file: {0}";

    public static final String ERROR_ACCESSING_PLUGIN_TEMP_DIR = "Could not write client temp directory";

    /**
     * One quoted {0} for the bundle; with demo it reads The bundle 'demo' is invalid.
     */
    public static final String INVALID_PLUGIN_JAR = "The bundle ''{0}'' is invalid.";

    /**
     * One bare {0} for the directory; the two literals are joined by the compiler into one
     * constant.
     */
    public static final String ERROR_ADDING_PLUGIN_PROJECT = "An error occurred while adding plugin project from directory {0}. " //$NON-NLS-1$
           + "Please check directory structure. No plugin project was added."; //$NON-NLS-1$
 

	
	public static final String ERROR_UNABLE_TO_SEARCH_FOR_PURE_PATH = "Unable to search for PurePath because data source is unknown";
	public static final String ERROR_HTTP_RESPONSE_HEADER_IS_NOT_VALID = "HTTP response header is not valid";
	/**
	 * A validation message with no placeholder; it reports an end time before the start time.
	 */
	public static final String ERROR_START_TIME_BEFORE_END_TIME = "Timeframe's end time is before its start time.";
	
	/**
	 * Two placeholders separated by a semicolon inside parentheses; with a and b it reads Sensor
	 * Packs (a;b). The 2.x variant on the next line has the same shape, so the same argument array
	 * fits both.
	 */
	public static final String FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES = "Sensor Packs ({0};{1})";
	public static final String FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES_2X = "Sensor Packs 2.x ({0};{1})";
	public static final String FILE_FILTER_STING_JAVA_CLASS_FILE = "Java Class File";

	/**
	 * Report configuration header texts: a description line and a title.
	 */
	public static final String HEADER_REPORT_CONFIGURATION_DESCRIPTION = "Customize the desired Report";
	public static final String HEADER_REPORT_CONFIGURATION_TITLE = "Report Configuration Manager";
	public static final String HEADER_SAVE_RULESET_DIALOG_TITLE = "Custom Sensor Pack";
	public static final String HEADER_MESSAGE_APPLICATION_MISSING_AGENTGROUP = "Create an AgentGroup if you do not want to use this SystemProfile for Monitoring only.";

	
	public static final String HELP_INHERITED_CLASSES_SHOULD_ALSO_BE_INCLUDED = "Specify whether inherited classes should also be included.";
	public static final String HELP_SERVLET_PROPERTY_COMPONENT = "Configure the properties of the Servlet Sensor.";
	public static final String HELP_STRING_ENABLE_OR_DISABLE_THE_DELEGATION_SUPRESSION = "Enable or disable the Delegation Suppression.";

	/**
	 * Two \n split the hint into three lines; no placeholder.
	 */
	public static final String HINT_RESTORE_SENSORPACKS = "Order of predefined Knowledge Sensor Packs has been restored.\nUser defined Custom Sensor Packs were moved to top\nand have maximum priority.";

	public static final String HINT_THREADS = "Only PurePaths where the specified thread is involved (gathered by a thread dump) will be shown.";

	public static final String HINT_CONFIGURE_DUMP = "Configure the Memory Dump.";
	public static final String HINT_CONFIGURE_SCHEDULE = "Configure the Schedule.";
	public static final String HINT_CONFIGURE_SERVICES = "Configure Services of {0}.";
	public static final String HINT_DASHLET_PROPERTIES_COMPARISON = "For a dashlet with an explicit comparison data source the comparison mode can be changed in the dashlet's context menu.";
	public static final String HINT_DASHLET_PROPERTIES_GENERAL = "Use dashlet names and descriptions to document analysis results. Meaningful names also help to distinguish between dashlets of the same type.";
	public static final String HINT_DASHLET_PROPERTIES_DASHBOARD_LINKS = "Dashboard links allow to define navigation paths from single dashlets to specialized dashboards. Dashboard links are also used as additional Drill-Down targets.";
	/**
	 * Two literals joined with + into one constant; the first ends with a space so the sentences
	 * stay apart.
	 */
	public static final String HINT_DASHLET_PROPERTIES_SOURCE = "Reusing the dashboard's source and filter settings provides an easy way to change "
			+ "settings for multiple dashlets. Dashlet-specific settings allow to define dashboards over multiple data sources.";
	public static final String HINT_DASHLET_PROPERTIES_REPORT = "Adapt the report settings for single dashlets to reduce the complexity of your reports.";
	public static final String HINT_DASHBOARD_PROPERTIES_GENERAL = "Refresh settings are automatically inherited by all new Dashlets. They can optionally be overridden for single Dashlets.";
	public static final String HINT_DASHBOARD_PROPERTIES_SOURCE = "Dashboard data sources and filters are automatically inherited by all new Dashlets. The can optionally be overridden for single Dashlets.";
	public static final String HINT_DASHBOARD_PROPERTIES_COMPARISON = "Select an additional data source with an optional filter to define dashboards for comparison purposes.";
	public static final String HINT_DASHBOARD_PROPERTIES_REPORTING_DETAILS = "The General Configuration is automatically applied to all new Dashlets and can optionally be overridden for single Dashlets.";
	public static final String HINT_DASHBOARD_PROPERTIES_REPORTING = "Change the default reporting settings for this dashboard. The settings can be adapted for each single report.";

	public static final String HINT_DASHBOARD_ENTER_FILE_NAME = "Enter a file name for this dashboard.";
	
	public static final String HINT_HTTP_HEADER_INFORMATION = "Only paste the HTTP response header line starting with 'dynatrace'. For example: 'RS=session20060316102259;PT=21;PA=2'.";

	/**
	 * The ADO.NET bind value and maximum length hints are word for word the same as
	 * HINT_JDBC_BIND_VALUE and HINT_JDBC_MAX_SQL_LENGTH further down; they are separate constants,
	 * so both copies need a wording change.
	 */
	public static final String HINT_ADO_DOT_NET_PROPERTY_COMPONENT_BIND_VALUE = "The bind values of SQL-statements are captured. This option provides further information.";
	public static final String HINT_ADO_DOT_NET_PROPERTY_COMPONENT_DEFAULT = "Configure the properties of the ADO.NET Sensor.";
	public static final String HINT_ADO_DOT_NET_PROPERTY_COMPONENT_MAX_SQL_LENGTH = "Truncates captured SQL Commands to the specified length (characters). Default value: 4096.";

	public static final String HINT_AGENT = "Specify the properties of the dynaTrace Agent.";
	public static final String HINT_AGENT_CAPTURE_EVENTS = "Specify the event capturing for the dynaTrace Agent.";
	public static final String HINT_AGENT_HOST = "Specify the dynaTrace Agent's host to support clustered servers which can be distinguished by their host or IP address.";
	public static final String HINT_AGENT_NAME = "Enter the dynaTrace Agent name. This string must exactly match the name you have defined for dynaTrace Agent at startup.";
	public static final String HINT_AGENT_SYMBOL = "Choose a symbol representing this dynaTrace Agent within the realtime \"Visualization\" view.";
	public static final String HINT_AGENT_SYMBOLICNAME = "Specify the name of the dynaTrace Agent.";
	public static final String HINT_AGENT_LOG_OVERRIDE = "Enable this option to override the log level settings for the dynaTrace Agent.";
	public static final String HINT_AGENT_TYPE = "Choose the type of this dynaTrace Agent.";
	
	/**
	 * {0} is a noun placed after A; the doubled quotes around the option name print as single
	 * quotes. HINT_API and HINT_AGENTS_TABLE_CONFIG_AGENTS quote their option names the same way,
	 * while HINT_AGENTS_API_TABLE has {0} but no quoted option.
	 */
	public static final String HINT_AGENTS = "A {0} my contain sections contributed by agents you have not included. By checking ''Grey out PurePath sections not contributed by these Agent Groups'' you are able to strip out those sections.";
	public static final String HINT_AGENTS_API_TABLE = "A {0} my contain sections contributed by APIs you have not included.";
	public static final String HINT_AGENTS_TABLE_CONFIG_AGENTS = "A {0} may contain sections contributed by dynaTrace Agents you have not included. By checking ''Exclude PurePath sections not contributed by those dynaTrace Agents'' you are able to strip out those sections.";

	public static final String HINT_API = "A {0} may contain sections representing APIs you have not included. By checking ''Grey out PurePath sections not containing these APIs'' you are able to strip out those sections.";
	public static final String HINT_API_MEASURE_CONFIGURATION_COMPONENT = "The API name that qualifies the measure. The name has to match an API defined by the ruleset. (optional)";

	/**
	 * System profile hints, one per field; the description hint marks the field as optional in the
	 * text itself.
	 */
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT = "Specify properties of your System Profile.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_DESCRIPTION = "Enter a description text. (optional).";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_NAME = "Specify the name of your System Profile.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_REPOSITORY_ACCESS = "Specify whether your System Profile has repository access or not.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_SYSTEM_ID = "Specify a unique ID for your System Profile.";
	public static final String HINT_APPLICATION_CONFIGURATION_COMPONENT_CONFIGURATIONS = "Manage configurations of your System Profile.";
	/**
	 * The two permission hints differ only in the settings they name, System Profile or Schedule.
	 */
	public static final String HINT_APPLICATION_NO_PERMISSION = "Sorry, you don't have the permission to change System Profile settings.";
	public static final String HINT_SCHEDULES_NO_PERMISSION = "Sorry, you don't have the permission to change Schedule settings.";

	public static final String HINT_AUTO_RESOLUTION = "In automatic mode an appropriate resolution will be calculated from visible timeframe";

	/**
	 * Include-all and exclude-all hints come in pairs here and for exceptions, heap objects and
	 * logging levels: include everything but the specified items, or exclude everything but them.
	 */
	public static final String HINT_ASP_NET_PROPERTY_COMPONENT_DEFAULT = "Configure the properties of the ASP.NET Sensor.";
	public static final String HINT_ASP_NET_PROPERTY_COMPONENT_EXCLUDE_ALL = "Include all ASP.NET Properties but exclude the specified ones.";
	public static final String HINT_ASP_NET_PROPERTY_COMPONENT_INCLUDE_ALL = "Exclude all ASP.NET Properties but include the specified ones.";

	public static final String HINT_BUSINESS_TRANSACTION_FILTER = "If one or more patterns are specified only those PurePaths will be selected which belong to at least one of the matching Business Transactions.";

	public static final String HINT_CLASS_BROWSER_AGENT_SELECTION = "All classes, interfaces and methods of the selected agent group are displayed.";
	public static final String HINT_CLASS_RULE_CONFIGURATION_DIALOG_PATTERN = "Classes that match this pattern are selected for further configuration.";

	/**
	 * States in its text that the rules take effect only after a restart; the class holds no logic
	 * that enforces this.
	 */
	public static final String HINT_CLASSES_CONFIGURATION_COMPONENT_RULES_DEFAULT = "Manage Memory Sensor Rules. Changes will only take effect after your application is restarted.";

	/**
	 * One {0}, a plural noun placed after number of.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_FILTERLARGESESSIONS = "For sessions that contain several GB of data it is recommended to limit the number of {0} that will be analyzed";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_CHECKFORPLUGINS = "Plugins on the server might have been updated while you have logged in the last time. It is recommended to keep the versions of your plugins on the client synchronous to the versions on the server.";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_NOTIFYDASHBOARDCHANGES = "Notification dialog will be shown when an opened Dashboard has been changed on server-side.";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_STATUSLINE_DASHBOARD = "If checked the statusline displays only the status of the source of the active dashboard. If current active dashboard is offline all connected servers are taken as datasources.";
	/**
	 * One {0} after of the, at the end of the hint.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_MX = "Defines the max. size of the heap of the dynaTrace Client VM (default value: 512MB). Note: Changes require a restart of the {0}.";
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT_RESTORE = "Restore layout and size of client windows to default values";
	/**
	 * Configure {0} settings. with Client reads Configure Client settings.
	 */
	public static final String HINT_CLIENT_CONFIGURATION_COMPONENT = "Configure {0} settings.";
	public static final String HINT_CLIENT_DIRECTORY_CONFIGURATION_COMPONENT = "Specifies directories. Paths are relative to installation folder and can only be set to existing directories.";
	/**
	 * One {0} before the period; with Server it reads Please connect to Server.
	 */
	public static final String HINT_CONNECT_TO_SERVER = "Please connect to {0}.";
	public static final String HINT_COPY_CONFIGURATION_FROM = "Copy the data source and filter configuration from an open dashlet.";

	public static final String HINT_DATABASE_MEASURE_CONFIGURATION_COMPONENT = "The SQL statement that qualifies the measure. (optional)";
	public static final String HINT_DISPLAY_UNIT = "Enter Display Unit for this measure";

	public static final String HINT_EJB_PROPERTY_COMPONENT_DEFAULT = "Activating this filter omits a placement of sensors in any accessor method.";
	public static final String HINT_EJB_PROPERTY_COMPONENT_IGNORE_GETTERS = "Activating omits a placement of sensors in any getter method.";
	public static final String HINT_EJB_PROPERTY_COMPONENT_IGNORE_SETTERS = "Activating omits a placement of sensors in any setter method.";

	/**
	 * One {0} placed before installation directory.
	 */
	public static final String HINT_EMBEDDED_REPOSITORY_PATH = "The Embedded Repository path has to be relative to the {0} installation directory.";
	
	public static final String HINT_EVENT_STATISTICS_MEASURE_CONFIGURATION_COMPONENT_TYPE = "Select a event type value to monitor.";
	public static final String HINT_EVENT_STATISTICS_MEASURE_CONFIGURATION_COMPONENT_VALUE_TYPE = "Select a monitoring value of the event (sent, skipped or average event size).";

	public static final String HINT_EXCEPTION_DEFAULT = "Configure which throwable classes should be excluded and included.";
	public static final String HINT_EXCEPTION_EXCLUDE_ALL = "Exclude all throwable classes, but include all specified ones.";
	public static final String HINT_EXCEPTION_INCLUDE_ALL = "Include all throwable classes, but exclude the specified ones.";
	public static final String HINT_EXCEPTION_MEASURE_CONFIGURATION_COMPONENT = "Declares the throwable class name (containing the entered String) causing this exception. (optional)";
	
	/**
	 * One {0}, a plural noun placed after of.
	 */
	public static final String HINT_EXPORT = "Select the set of {0} you want to export.";
	public static final String HINT_EXPORT_NAME = "Enter a name for this session.";
	public static final String HINT_EXPORT_DESCRIPTION = "Enter optionally a description text for this session.";
	
	/**
	 * Import and export hints that differ only in their last word.
	 */
	public static final String HINT_FILE_IMPORT = "Specify the location and the filename for the session to import.";
	public static final String HINT_FILE_EXPORT = "Specify the location and the filename for the session to export.";

	public static final String HINT_GARBAGE_COLLECTION_MEASURE_CONFIGURATION_COMPONENT_GC = "Select a garbage collector of the JVM.";
	public static final String HINT_GARBAGE_COLLECTION_MEASURE_CONFIGURATION_COMPONENT_JVM = "Select the type of JVM on which your agent is running.";

	/**
	 * Ends with your and a space, so a noun is appended to finish the sentence.
	 */
	public static final String HINT_HEAP_BIND_VALUE = "Check this option if you want to include the constructor of the allocated objects in your ";
	public static final String HINT_HEAP_DEFAULT = "Configure the properties of the memory Sensor.";
	public static final String HINT_HEAP_EXCLUDE_ALL = "Exclude all objects, but include all specified ones.";
	public static final String HINT_HEAP_INCLUDE_ALL = "Include all objects, but exclude the specified ones.";

	/**
	 * Both hints take the plugin's name as {0}; each uses one argument.
	 */
	public static final String HINT_IDE_INTEGRATION_CODELINK_CONFIGURATION = "Specifies connection settings for {0} Plugin.";
	public static final String HINT_EXTERNAL_TOOLS_CONFIGURATION = "Specify settings for external tools.";
	public static final String HINT_IDE_INTEGRATION_CODELINK_PORT = "Enter the {0} Plugin listening port (default: 30698).";

	public static final String HINT_REFLECTOR_PATH_EDIT = "Enter the Path to Lutz Roeders .NET Reflector executable.";
	public static final String HINT_REFLECTOR_BROWSE_BUTTON = "Open File Browser Dialog to search for Lutz Roeders .NET Reflector";

	public static final String HINT_TRUESIGHT_HOSTNAME_EDIT = "Specify Hostname and Port (optional) of the Coradiant TrueSight Appliance (e.g. \"truesight.local:8080\" or \"truesight.mydomain\")";

	public static final String HINT_INCIDENT_RULE_EDIT_CONDITIONS_FOR_RULE = "Configure Measures and Conditions for the Incident Rules.";
	public static final String HINT_INCIDENT_RULE_EDIT_DESCRIPTION = "Enter the description for this Incident Rule.";
	public static final String HINT_INCIDENT_RULE_EDIT_NAME = "Enter the name for this Incident Rule.";
	/**
	 * One {0} inside parentheses after sensitivity; with low it reads Select the sensitivity (low)
	 * for this Incident Rule.
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_SELECT_SENSITIVITY = "Select the sensitivity ({0}) for this Incident Rule.";
	public static final String HINT_INCIDENT_RULE_EDIT_SELECT_SEVERITY = "Select the Incident Severity for this Incident Rule.";
	/**
	 * A notice with no placeholder, reporting that severity was changed to match a threshold.
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_SEVERITY_READJUSTMENT = "Severity was readjusted to the condition measure's threshold.";

	public static final String HINT_INCIDENTS_CONFIGURATION_COMPONENT_RULES = "Configure an Incident Rule by choosing a Measure and Condition, defining a Logic, determining the Sensitivity and linking to Actions.";

	/**
	 * The wizard hint repeats the rule from HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT_API_SELECTION
	 * about falling back to the methods' own APIs; a change to that wording belongs in both.
	 */
	public static final String HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT = "Use the Sensor Placement Wizard to select Sensor Rules for selected Configuration, and API. If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.";
	public static final String HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT_SENSOR_GROUP_SELECTION = "Select the Sensor Group to which the Sensor Rules belong.";
	public static final String HINT_INSTRUMENTATION_WIZARD_DIALOG_FLAT_API_SELECTION = "Select the API to which the Sensor Rules belong. If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.";

	/**
	 * JDBC sensor hints; the bind value and length texts match the ADO.NET hints above word for
	 * word.
	 */
	public static final String HINT_JDBC_BIND_VALUE = "The bind values of SQL-statements are captured. This option provides further information.";
	public static final String HINT_JDBC_DEFAULT = "Configure the properties of the JDBC Sensor.";
	public static final String HINT_JDBC_MAX_SQL_LENGTH = "Truncates captured SQL Commands to the specified length (characters). Default value: 4096.";

	/**
	 * States a capture limit in its text; no placeholder.
	 */
	public static final String HINT_JMS_PROPERTY_COMPONENT_CAPTURE_MESSAGE_CONTENT = "If activated the default string representation of the message object is captured (up to 32k length).";
	public static final String HINT_JMS_PROPERTY_COMPONENT_DEFAULT = "Change the JMS properties.";

	/**
	 * The LDAP hints show example values inside the text; the base DN and bind DN examples use the
	 * comma-separated attribute=value form of an LDAP distinguished name.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_BASEDN = "Enter the name of the root node in LDAP from which to search for users, e.g. ou=users,dc=company,dc=com.";
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_BINDDN = "If it's required to authenticate to search for users, log in as this user or leave blank for anonymous search. E.g. cn=dtd,ou=users,dc=company,dc=com.";
	/**
	 * States that enabling LDAP makes locally stored passwords ignored; the text only describes
	 * this.
	 */
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_ENABLE = "Enabling LDAP means that all users are authenticated via LDAP only. Thus local stored user credentials (passwords) will be ignored.";
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_HOST = "Specify the host name that is running LDAP.";
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_SEARCHATTRIB = "Specify the attribute in LDAP holding the user's login name (e.g. 'uid' or 'sAMAccountName' of ActiveDirectory).";
	public static final String HINT_LDAP_USERS_CONFIGURATION_COMPONENT_USESSL = "SSL is used to protect the privacy of the user's password because it is transmitted in the clear over LDAP.";

	/**
	 * Java and .NET variants of the logging hint, naming each platform's logging libraries.
	 */
	public static final String HINT_LOGGING_DEFAULT_JAVA = "Configure Java JDK Logging and Log4J Properties.";
	public static final String HINT_LOGGING_DEFAULT_DOTNET = "Configure Logging Application Block and log4net Properties.";
	/**
	 * Exclude-all and include-all logging hints, a pair like the other include and exclude hints
	 * above.
	 */
	public static final String HINT_LOGGING_EXCLUDE_ALL = "Exclude all logging levels but include the selected ones.";
	public static final String HINT_LOGGING_INCLUDE_ALL = "Include all logging level but exclude the selected ones.";
	public static final String HINT_LOGGING_MEASURE_CONFIGURATION_COMPONENT = "Declares the severity (containing the entered String) of the logging level. (optional)";

	/**
	 * Three source lookup results: a communication error, success and no match.
	 */
	public static final String HINT_LOOKUP_JOB_ERROR = "Error while communicating with plugin.";
	public static final String HINT_LOOKUP_JOB_FOUND = "Source lookup was successful.";
	public static final String HINT_LOOKUP_JOB_NOT_FOUND = "Source lookup was not successful.";

	/**
	 * Match option hints; each names what is being matched and takes no argument.
	 */
	public static final String HINT_MATCH_CASE_SENSITIVE = "Match case sensitive.";
	public static final String HINT_MATCH_IGNORE_WHITESPACES = "Match ignore whitespaces.";
	public static final String HINT_MATCH_LOGGING_LEVEL_STRING = "Specify how to match the logging level String.";
	public static final String HINT_MATCH_MESSAGE_MEASURE_CONFIGURATION = "Specify how to match the destination name.";
	public static final String HINT_MATCH_NAMING_SERVICE_MEASURE = "Specify how to match the lookup name.";
	public static final String HINT_MATCH_THROWABLE_CLASS_NAME = "Specify how to match the throwable class name.";
	
	/**
	 * Measure configuration hints without placeholders.
	 */
	public static final String HINT_MEASURE_CONFIGURATION_COMPONENT_DESCRIPTION = "Enter a description for this measure.";
	public static final String HINT_MEASURE_CONFIGURATION_COMPONENT_NAME = "Specify a name for this measure.";
	public static final String HINT_MEASURE_CONFIGURATION_DIALOG_FILTER_SEARCH = "Perform a search within the currently selected Metrics.";
	public static final String HINT_MEASURE_CONFIGURATION_DIALOG_STANDARD_SUBSCRIPTION = "The selected metric constitutes the basis of a measure subscription.";
	public static final String HINT_MEASURE_EDITOR_COMPONENT = "Configure measures settings.";

	/**
	 * Memory pool hints; the JVM hint matches
	 * HINT_GARBAGE_COLLECTION_MEASURE_CONFIGURATION_COMPONENT_JVM word for word.
	 */
	public static final String HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_ATTRIBUTE = "Select a value of the memory pool to monitor.";
	public static final String HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_JVM = "Select the type of JVM on which your agent is running.";
	public static final String HINT_MEMORY_POOL_MEASURE_CONFIGURATION_COMPONENT_POOL = "Select a memory pool of the JVM.";
	
	/**
	 * Memory dump option hints, one sentence each, without placeholders.
	 */
	public static final String HINT_MEMORY_DUMP_TOTAL = "Create a Total Memory Dump.";	
	public static final String HINT_MEMORY_DUMP_TOTAL_REFERENCES = "Create a Total Memory Dump including References.";	
	public static final String HINT_MEMORY_DUMP_FORCE_GC = "Force a Garbage Collector run before the Memory Dump.";	
	public static final String HINT_MEMORY_DUMP_REMOVE_RAW_AFTER_OPTIMIZATION = "Deletes the raw data of the Memory Dump after it has been successfully optimized.";	
	public static final String HINT_MEMORY_DUMP_AUTO_CALC_BASICS = "Calculates the dynamic- and gc-size automatically for primitives, numbers and strings after optimization.";	
	public static final String HINT_MEMORY_DUMP_SELECTIVE = "Create a Selective Memory Dump.";	
	
	public static final String HINT_MESSAGE_MEASURE_CONFIGURATION_COMPONENT_JMS = "The name of the JMS destination, either a topic or queue, that can usually be found in an JNDI namespace. (optional)";
	
	/**
	 * Its text states that an empty field means no arguments; this class holds only the text, not
	 * that rule.
	 */
	public static final String HINT_METHOD_MEASURE_CONFIGURATION_COMPONENT_ARGUMENT = "The arguments the method matches. Leaving this field empty points to a method without arguments.";

    public static final String LABEL_REGISTER_DIALOG_EXPLORER_IS_FREE = "Thank you for your interest in using dynaTrace Explorer, which is freely available for dynaTrace customers and their partners."; 
    /**
     * Labels end with a colon and a space, so an input field or value follows on the same line.
     */
    public static final String LABEL_REGISTER_DIALOG_FIRST_NAME = "First Name: "; 
    public static final String LABEL_REGISTER_DIALOG_LAST_NAME = "Last Name: "; 

    /**
     * Save ruleset dialog labels end with a colon and a space; the checkbox label at the end of
     * the group does not.
     */
    public static final String LABEL_SAVE_RULESET_DIALOG_DESCRIPTION = "Sensor Pack Name: "; 
    public static final String LABEL_SAVE_RULESET_DIALOG_GROUP = "Category: "; 
    public static final String LABEL_SAVE_RULESET_DIALOG_IDENTIFIER = "Identifier: "; 
    public static final String LABEL_SAVE_RULESET_DIALOG_KEY = "Domain: "; 
    public static final String LABEL_SAVE_RULESET_REMOVE_RULESETS = "Remove Method/Memory Sensor Rules after Custom Sensor Pack has been created"; 

    /**
     * Server directory captions: Log, Temp, Plugins and Stored Sessions.
     */
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_LOG = "Log"; 
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_TEMP = "Temp"; 
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_PLUGINS = "Plugins"; 
    public static final String LABEL_SERVER_DIRECTORY_CONFIGURATION_DIRECTORY_STORED_SESSIONS = "Stored Sessions"; 

    /**
     * Plugin detail labels end with a colon and a space, except LABEL_PLUGINCONFIG_COMPILER and
     * the two metric group labels, which are plain captions.
     */
    public static final String LABEL_PLUGINCONFIG_ID = "ID: "; 
    public static final String LABEL_PLUGINCONFIG_NAME = "Name: "; 
    public static final String LABEL_PLUGINCONFIG_PROVIDER = "Provider: "; 
    public static final String LABEL_PLUGINCONFIG_LICENSE = "License: "; 
    /**
     * The <A> tags mark the clickable part for a link-capable label, so only the word show becomes
     * a link.
     */
    public static final String LABEL_PLUGINCONFIG_LICENSE_SHOW = "<A>show</A>"; //$NON-NLS-1$
    public static final String LABEL_PLUGINCONFIG_VERSION = "Version: "; 
    public static final String LABEL_PLUGINCONFIG_DESCRIPTION = "Description: "; 
    public static final String LABEL_PLUGINCONFIG_COMPILER = "Output"; 
    public static final String LABEL_PLUGINCONFIG_CLASS = "Class: "; 
    public static final String LABEL_PLUGINCONFIG_MONITOR_ID = "Monitor id: "; 
    public static final String LABEL_PLUGINCONFIG_ATTACH_TO_MONITOR = "Monitor Metric Group for a specific Monitor"; 
    public static final String LABEL_PLUGINCONFIG_STAND_ALONE_AGENT_GROUP = "Agent metric group"; 

    /**
     * Three support level words: Certified, Supported and Unsupported.
     */
    public static final String LABEL_PLUGIN_CERTIFIED = "Certified"; 
    public static final String LABEL_PLUGIN_SUPPORTED = "Supported"; 
    public static final String LABEL_PLUGIN_UNSUPPORTED = "Unsupported"; 
    
    /**
     * Transaction labels with a colon and a space, like the plugin labels above.
     */
    public static final String LABEL_TRANSACTION_NAME = "Name: "; 
    public static final String LABEL_TRANSACTION_GROUPING = "Group: "; 
    
    public static final String LABEL_APPEND_TIMESTAMP = "Append timestamp"; 

    /**
     * Lowercase phrases without final punctuation, so they read as part of a sentence when
     * appended after other text.
     */
    public static final String LICENSE_RESULT_DESCRIPTION_DEACTIVATED_LICENSE = "deactivated license"; 
    public static final String LICENSE_RESULT_DESCRIPTION_INTEGRITY_ERROR = "integrity error"; 
    public static final String LICENSE_RESULT_DESCRIPTION_NO_LICENSE_FOUND = "no license found"; 
    public static final String LICENSE_RESULT_DESCRIPTION_VALIDITY_PERIOD_IN_FUTURE = "validity period in future"; 
    public static final String LICENSE_RESULT_DESCRIPTION_VERSION_CONFLICT = "version conflict"; 
    public static final String LICENSE_RESULT_DESCRIPTION_WORKSTATION_ONLY_LICENSE = "workstation only license"; 

    public static final String LINK_REGISTER_DIALOG_TEXT = "Register:\t http://www.vendor.example/RegisterExplorer\nEmail to:\t licensing@vendor.example"; 
    /**
     * The <a> tags enclose only the address, so just that part becomes a link;
     * LINK_CONTRIBUTE_PLUGINS and LINK_DOWNLOAD_EXPLORER use the same tag form.
     */
    public static final String LINK_DOWNLOAD_PLUGINS = "Download additional plugins from the community portal: <a>http://community.vendor.example/plugins/dt</a>"; 
    public static final String LINK_CONTRIBUTE_PLUGINS = "Contribute your own plugin to the community: <a>http://community.vendor.example/plugins/contribute</a>"; 
    public static final String LINK_DOWNLOAD_EXPLORER = "Download dynaTrace Viewer: <a>http://community.vendor.example/</a>"; 

    /**
     * The header texts each take a name as {0}, inserted without quotes: Measures for {0} with
     * Main reads Measures for Main.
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
     * An ampersand marks the following letter as the keyboard mnemonic in toolkits that use this
     * convention and is not shown itself; R&eport... marks e. A literal ampersand would be written
     * as two. Labels in one menu should use distinct letters, as &File, &Edit, &View, &Tools and
     * &Help do.
     */
    public static final String MENU_CLOSE_DASHBOARD = "&Close Dashboard"; 
    public static final String MENU_DASHBOARD_PROPERTIES = "Dashboard &Properties..."; 
    public static final String MENU_CLIENT_PREFERENCES = "&Client Preferences..."; 
    public static final String MENU_EDIT_TITLE = "&Edit"; 
    public static final String MENU_FILE_TITLE = "&File"; 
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
     * The constant's text is &View, so the shown caption and the word in the name differ; the text
     * is what users see.
     */
    public static final String MENU_WINDOW_TITLE = "&View"; 
    public static final String MENU_DASHLET_TITLE = "&Dashlet"; 
    /**
     * A plain label without ampersand, so it has no keyboard mnemonic.
     */
    public static final String MENU_SENSORGROUP_DELETESENSORGROUP = "Delete Sensor Group"; 

    public static final String MESSAGE_DEFINE_BUSINESS_TRANSACTION_PATTERN = "Define a pattern for Business Transactions."; 
    /**
     * One quoted {0}; with Web it reads Configure Sensor Pack 'Web'.
     */
    public static final String MESSAGE_INSTRUMENTATION_GLOBAL_RULES_CONFIGURATION_DIALOG = "Configure Sensor Pack ''{0}''"; 
    /**
     * Both measure messages take one quoted {0}; with CPU, MESSAGE_NEW_MEASURE_ADDED reads Added
     * new Measure 'CPU' to subscription. Create a new Measure.
     */
    public static final String MESSAGE_MEASURE_ALREADY_SUBSCRIBED = "Measure with name ''{0}'' is already subscribed, choose another Measure or enter unique name."; 
    public static final String MESSAGE_NEW_MEASURE_ADDED = "Added new Measure ''{0}'' to subscription. Create a new Measure."; 
    public static final String MESSAGE_NEW_MEASURE_CREATE = "Create a new Measure."; 
    public static final String MESSAGE_PERMISSION_CHOOSER_DIALOG = "Choose Permissions"; 
    public static final String MESSAGE_RENAME_SESSION_DIALOG = "Specify a new name and description for the Session"; 
    public static final String MESSAGE_SAVE_DASHBOARD_NOW = "Do you want to save the dashboard now?"; 
    public static final String MESSAGE_SESSION_INFO_DIALOG = "Specify details for new Session"; 
    public static final String MESSAGE_SOURCE_LOOKUP_DIALOG = "Specify the IDEs to open the source in"; 
    public static final String MESSAGE_STORE_APPLICATION_SESSION_DIALOG = "Specify details for storing session"; 
    public static final String MESSAGE_UNABLE_TO_RENAME_OLD_DUMPS = "Dump session created prior 3.1 cannot be renamed"; 

    /**
     * LDAP field names without colons, for use as captions.
     */
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_BASEDN = "Base DN"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_BINDDN = "Bind DN"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_BINDPASSWORD = "Bind Password"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_HOST = "LDAP Host"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_PORT = "LDAP Port"; 
    public static final String NAME_LDAP_USERS_CONFIGURATION_COMPONENT_SEARCHATTRIB = "Search Attribute"; 

    /**
     * Same text as OPTION_SQLSTRINGLENGTH; both end with a colon and no trailing space.
     */
    public static final String OPTION_JDBC_SQLSTRINGLENGTH = "Max. SQL Command capture length:"; 
    public static final String OPTION_SENSOR_PLACEMENT_CONFIGURATION_COMPONENT_ENABLESYNC = "Enable synchronization diagnosis"; 
    public static final String OPTION_SENSOR_PLACEMENT_CONFIGURATION_COMPONENT_IGNOREGETTERSETTER = "Ignore getter and setter methods (primitive, instrumentation)"; 
    public static final String OPTION_SENSOR_PLACEMENT_CONFIGURATION_COMPONENT_STRINGCAPTURE = "Capture Strings automatically (instrumentation)"; 
    /**
     * Starts with a space, like the next line; a checkbox label built from it shows one blank
     * before the words.
     */
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_CAPTURE_CPU_TIME = " Enable CPU time capturing"; 
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_CAPTURE_DESCHEDULED_TIME = " Enable virtualization suspension time capturing"; 
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_STRINGLENGTH = "Max. String capture length:"; 

    /**
     * The unit in square brackets, then a colon and a trailing space.
     */
    public static final String OPTION_SENSOR_RUNTIME_CONFIGURATION_COMPONENT_SYNCTHRESHOLD = "Synchronization threshold [ms]: "; 
    public static final String OPTION_SQLSTRINGLENGTH = "Max. SQL Command capture length:"; 

    /**
     * Percentage choices are text, not numbers; Double.parseDouble on PERCENTAGE_STRING_0_001
     * gives 0.001, while PERCENTAGE_STRING_0_TO_100 is a range label with a percent sign and does
     * not parse that way.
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
     * Five bare placeholders separated by commas; with 1, IDE-A, 4.2, demo and /src it reads
     * Protocol Version: 1, IDE: IDE-A, IDE Version String: 4.2, Project: demo, Path: /src. A
     * number above 999 in any slot would get locale grouping.
     */
    public static final String PLUGIN_IDE_STRING = "Protocol Version: {0}, IDE: {1}, IDE Version String: {2}, Project: {3}, Path: {4}"; 

    /**
     * Task property texts; the two validation messages repeat STRING_PLEASE_ENTER_A_VALID_NUMBER
     * and STRING_PLEASE_ENTER_A_VALID_DATE word for word.
     */
    public static final String PLUGABLE_TASK_HINT_PLUGINS = "Specify Plugin default settings."; 
    public static final String PLUGABLE_TASK_HINT_ENTER_PROPERTY_DEFAULT = "Enter value for the task property."; 
    public static final String PLUGABLE_TASK_VALID_NUMBER = "Please enter a valid number."; 
    public static final String PLUGABLE_TASK_VALID_DATE = "Please enter a valid date."; 
    /**
     * A lowercase pair, blocking and non-blocking, fit for use inside a sentence.
     */
    public static final String PROFILE_CONFIGURATION_COMPONENT_BLOCKING_COMMUNICATION = "blocking communication"; 
    public static final String PROFILE_CONFIGURATION_COMPONENT_NON_BLOCKING_COMMUNICATION = "non-blocking communication"; 
    /**
     * Lowercase with underscores rather than sentence text; String.equals is case-sensitive, so
     * anything comparing against it matches only this exact spelling.
     */
    public static final String PROFILECONFIG_TRANSFER_NAME = "profileconfig_transfer_format"; 

    /**
     * Refresh radio labels; the automatic one ends with every, so a value and unit follow it.
     */
    public static final String RADIO_AUTOMATIC_REFRESH_EVERY = "Automatically every"; 
    public static final String RADIO_MANUAL_REFRESH = "Manual"; 
    public static final String REPORT_CONFIGURATION_DELETE_GENERATED_REPORT = "Delete generated report when client closes"; 
    /**
     * File filter names each with one {0} in parentheses: HTML ({0}) with *.html gives HTML
     * (*.html).
     */
    public static final String REPORT_CONFIGURATION_FILE_FILTER_NAMES_HTML = "HTML ({0})"; 
    public static final String REPORT_CONFIGURATION_FILE_FILTER_NAMES_PDF = "Portable Document Format ({0})"; 
    public static final String REPORT_CONFIGURATION_FILE_FILTER_NAMES_CSV = "Comma Separated Values ({0})"; 
    public static final String REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES_JPG = "JPG ({0})"; 
    public static final String REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES_PNG = "PNG ({0})"; 
    /**
     * Report prompts end with a colon and no trailing space.
     */
    public static final String REPORT_CONFIGURATION_PROVIDE_DESCRIPTION = "Provide a description to your report:"; 
    public static final String REPORT_CONFIGURATION_PROVIDE_TITLE = "Provide a title to your report:"; 

    public static final String ROLE_ALREADY_EXISTS = "A user role with this value already exists."; 
    public static final String ROLE_CANNOT_BE_EMPTY = "Please specify a valid role name."; 
    /**
     * The Java escapes leave '[\/?:*"<>|]' at run time: \\ becomes one backslash and \" a double
     * quote. USERID_ILLEGAL_CHARACTER_SEQUENCE_MESSAGE writes four backslashes in source and so
     * shows two. Neither has a placeholder.
     */
    public static final String ROLE_ILLEGAL_CHARACTER_SEQUENCE_MESSAGE = "A role name cannot contain one of the following characters '[\\/?:*\"<>|]'"; //$NON-NLS-1$

    /**
     * {0} follows Description with no space, so the argument carries any separator itself; with :
     * it reads Description:.
     */
    public static final String SENSORGROUPCFG_LABEL_SENSORGROUPDESCRIPTION = "Description{0}"; 

    /**
     * Servlet validation messages, one per value type; all end with a period.
     */
    public static final String SPECIFY_VALID_HEADER_FIELD = "Please specify a value for Servlet Header."; 
    public static final String SPECIFY_VALID_PARAMETER = "Please specify a value for Servlet Parameter."; 
    public static final String SPECIFY_VALID_REQUEST_ATTRIBUTE_ = "Please specify a value for Servlet Request attribute."; 
    public static final String SPECIFY_VALID_SESSION_ATTRIBUTE = "Please specify a value for Servlet Session attribute."; 

    public static final String SPECIFY_VALID_URI_PATTERN = "Please specify a regular expression for this Servlet URI Pattern."; 

    public static final String SPECIFY_VALID_OUTPUT_FILE = "Please specify a valid output file."; 

    /**
     * Cookie and server variable messages end without a period, unlike the servlet ones above.
     */
    public static final String SPECIFY_VALID_COOKIE = "Please specify a value for Cookie"; 
    public static final String SPECIFY_VALID_SERVERVARIABLE = "Please specify a value for Server Variable"; 
    /**
     * Each state text starts with a space and sits in parentheses, so it is appended straight
     * after a name: Agent plus this gives Agent (Not Connected).
     */
    public static final String STATE_SKIPPED_DISCONNECTED = " (Not Connected)"; 
    public static final String STATE_SKIPPED_DOTNET = " (not available)"; 
    public static final String STATE_SKIPPED_IBMJVM = " (IBM JVM not supported)"; 

    /**
     * No trailing space, so appended text needs its own leading space, as in Report successfully
     * generated in plus " out".
     */
    public static final String STATE_REPORT_SUCCESS = "Report successfully generated in";
    public static final String STATE_REPORT_FAILED = "Report failed";

    /**
     * Lowercase and capitalized forms of the same word; equals tells them apart, equalsIgnoreCase
     * does not.
     */
    public static final String STATUS_CONNECTED = "connected"; 
    public static final String STATUS_CONNECTED_UPPERCASE = "Connected"; 

    /**
     * Lowercase status tails such as created successfully, appended after a name.
     */
    public static final String STATUS_CREATED_SUCCESSFULLY = "created successfully"; 
    public static final String STATUS_ERROR_EMBEDDED_SERVER_START = "Unable to start embedded server"; 
    public static final String STATUS_ERROR_EMBEDDED_SERVER_SHUTDOWN = "Unable to shutdown embedded server"; 
    public static final String STATUS_EXPORTED_SUCCESSFULLY = "exported successfully"; 
    /**
     * STATUS_FEATURE_NOT_AVAILABLE and STATUS_FEATURE_NOT_AVAILABLE_TAIL end with spaces, and
     * STATUS_FEATURE_MESSAGE_TAIL is a full sentence, so with inserted text they form one message
     * by concatenation, each fragment bringing its own separating spaces.
     */
    public static final String STATUS_FEATURE_MESSAGE_TAIL = "Press 'More Information' to enable this feature."; 
    public static final String STATUS_FEATURE_NOT_AVAILABLE = "Sorry, your license "; 
    public static final String STATUS_FEATURE_NOT_AVAILABLE_TAIL = " does not allow to "; 
    public static final String STATUS_HOTUPDATE = "Hot Sensor Placement performed"; 
    public static final String STATUS_IMPORTED_SUCCESSFULLY = "imported successfully"; 
    /**
     * Two counts, {0} successful and {1} not; with 3 and 0 it reads 3 look-up(s) successful, 0
     * look-up(s) not successful.
     */
    public static final String STATUS_LOOK_UPS_SUCCESSFUL_UNSUCCESSFUL = "{0} look-up(s) successful, {1} look-up(s) not successful."; 
    public static final String STATUS_PASSWORD_CHANGED = "Password changed successfully"; 
    public static final String STATUS_SERVER_DIRECTORY_CONFIGURATION_CLEAR_CACHES_FINISHED = "Finished clearing caches"; 
    public static final String STATUS_SESSION_IMPORTED_SUCCESSFULLY = "Session imported successfully."; 
    public static final String STATUS_SOURCE_LOOKUP_TIMED_OUT = "Source Lookup timeout reached."; 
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
    /**
     * One {0} at the end; with Server it reads Allow Agent Connections to Server.
     */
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
    /**
     * Ends with a space after on, so the location is appended directly.
     */
    public static final String STRING_AVAILABLE_DASHBOARDS_ON = "Available Dashboards on "; 
    public static final String STRING_AUTOMATIC = "Automatic"; 
    public static final String STRING_ALWAYS_ON = "Always On"; 
    public static final String STRING_ALWAYS_OFF = "Always Off"; 
    public static final String STRING_AUTO_GENERATED_INCIDENT_RULE = "auto generated incident rule"; 
    public static final String STRING_AVERAGE_EVENT_SIZE = "Average event size"; 

    /**
     * Starts with an ampersand and ends with an equals sign; in mailto URI syntax this adds a body
     * field after an existing query such as the subject patterns, and the appended body text has
     * to be percent-encoded where it holds spaces or reserved characters.
     */
    public static final String STRING_BODY = "&body="; 
    public static final String STRING_BROWSE = "Browse"; 
    /**
     * One quoted {0}; with lib it reads Browse through 'lib'.
     */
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

	
	/**
	 * A label ending with a colon and a space, like STRING_LICENSE_NO_WS and STRING_LICENSED_TO_WS
	 * below.
	 */
	public static final String STRING_ISSUE_DATE_WS = "Issue Date: ";
	public static final String STRING_MSUS = "Max. Millions of Service Units";
	public static final String STRING_CPUS = "Max. CPUs";
	public static final String STRING_MAX_SESSION_DURATION = "Max. Session Duration";
	public static final String STRING_MAX_SESSION_SIZE = "Max. Session Size";
	public static final String STRING_VIRTUAL_USERS = "Max. Virtual Users";
	public static final String STRING_LAST_CHECKOUT = "Last Checkout";
	public static final String STRING_LAST_CHECKOUT_EXPIRES = "Expires";

	/**
	 * Technology captions; STRING_DOTNET is written .Net here, while STRING_NET_MEMORY further
	 * down writes .NET.
	 */
	public static final String STRING_JVM = "JVM";
	public static final String STRING_JVMTI = "JVMTI";
	public static final String STRING_JVMTI_EVENTS = "JVMTI Events";
	public static final String STRING_JVMPI = "JVMPI";
	public static final String STRING_DOTNET = ".Net";

	public static final String STRING_KEY = "Key";
	/**
	 * Lowercase fragment ending with a colon and a space, fit for the middle of a sentence.
	 */
	public static final String STRING_KEY_FOR_ACTIVATION_WS = "key for activation: ";

	public static final String STRING_LANDSCAPE = "Landscape";
	public static final String STRING_LAUNCH_EMAIL_CLIENT = "Launch EMail Client";
	public static final String STRING_LAUNCH_ONLINE_ACTIVATION = "Online License Services";
	/**
	 * Lowercase words all and instances for use inside phrases.
	 */
	public static final String STRING_LC_ALL = "all";
	public static final String STRING_LC_INSTANCES = "instances";
	public static final String STRING_LDAP = "LDAP";
	public static final String STRING_LICENSE_KEY_FILE_FORMAT = "License Key File Format";
	public static final String STRING_LICENSE_NO = "License Number";
	/**
	 * The label forms ending with a colon and a space precede a value on the same line, while
	 * STRING_LICENSE_NO and STRING_LICENSED_TO hold the same words bare for captions.
	 */
	public static final String STRING_LICENSE_NO_WS = "License No.: ";
	public static final String STRING_LICENSED_TO = "Licensed to";
	public static final String STRING_LICENSED_TO_WS = "Licensed To: ";
	public static final String STRING_LOADING = "Loading";
	public static final String STRING_LOADING_PARAMETERS = "Loading parameters";
	public static final String STRING_LOADING_FAILED = "Loading failed";
	public static final String STRING_LOCATION = "Location";
	public static final String STRING_LOG_FILE = "Log File:";
	public static final String STRING_LOCATED_AT = "located at";
	public static final String STRING_DASHBOARDS_COULD_NOT_BE_OPENED = "Dashboard(s) could not be opened";
	public static final String STRING_LOG_IN = "Log In";
	/**
	 * Ends with a space; the server name is appended.
	 */
	public static final String STRING_LOGGING_IN_TO = "Logging in to ";
	public static final String STRING_LOOKUP = "Lookup";


	/**
	 * The unit in parentheses and a trailing colon with no space.
	 */
	public static final String STRING_INCIDENT_DELAY = "Delay after Incident End (s):";

	public static final String STRING_MANAGEMENT = "Management";
	public static final String STRING_MANAGEMENT_ROLE = "Management Role";
	public static final String STRING_MATCH = "Match";
	/**
	 * Count captions for agents and for several Windows edition limits.
	 */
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
	 * {0} and {1}: with Server and host1 it reads Server Memory Settings (host1).
	 */
	public static final String STRING_MEMORY_SETTINGS_SERVER = "{0} Memory Settings ({1})";
	public static final String STRING_METHOD_SENSOR_RULES = "Method Sensor Rules";
	public static final String STRING_METHODS_WITH_ANY_ARGUMENTS = "Methods with any Arguments";
	public static final String STRING_METHODS_ON_PURE_PATH = "Methods on PurePath";
	/**
	 * Starts and ends with a space so it can sit between two words; STRING_NODE_INFO and
	 * STRING_PATH_INFO share this form.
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
	 * Lowercase and capitalized forms of no.
	 */
	public static final String STRING_NO = "no";
	public static final String STRING_NO_UPPER = "No";
	public static final String STRING_NO_AGENT_GROUP_AVAILABLE = "No agent group available";
	public static final String STRING_NO_DESCRIPTION_AVAILABLE = "No Description available";
	public static final String STRING_NO_FILTER_SPECIFIED = "No filter specified.";
	/**
	 * Three empty-selection texts for the main source and three for the comparison source, matched
	 * line by line.
	 */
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
	 * One {0} after since the; with Client it reads Memory Settings cannot be changed since the
	 * Client was started via command line.
	 */
	public static final String STRING_NO_INI_FILE_AVAILABLE = "Memory Settings cannot be changed since the {0} was started via command line.";
	public static final String STRING_NODES = "nodes";

	public static final String STRING_NODE_INFO = " (NodeInfo) ";
	public static final String STRING_NOW = "Now";
	public static final String STRING_OCCURRENCES = "occurrences";
	public static final String STRING_OFF = "off";
	/**
	 * A validation message without placeholder.
	 */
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
	 * Ends with a colon and \n, so what follows starts on a new line.
	 */
	public static final String STRING_OVERALL_RESULT = "Overall Result:\n";
	/**
	 * Starts with a space, like the other checkbox labels that begin that way.
	 */
	public static final String STRING_OVERRIDE_LOCAL_LOG_SETTINGS_OF_AGENT = " Override local log settings of agent";

	public static final String STRING_PACKAGES = "Packages";
	public static final String STRING_PARAMETER = "Parameter";
	public static final String STRING_PASSWORD = "Password";
	public static final String STRING_PATH_INFO = " (PathInfo) ";
	public static final String STRING_PATTERN_DECLARES_A_PACKAGE = " Pattern declares a package";
	/**
	 * Lowercase with a trailing space, so the action word is appended directly.
	 */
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
	 * One {0}, a noun placed after a.
	 */
	public static final String STRING_PLEASE_CHOOSE_A_SERVER_TO_CONFIGURE = "Please choose a {0} to configure.";
	public static final String STRING_PLEASE_ENTER_A_VALID_DATE = "Please enter a valid date.";
	public static final String STRING_PLEASE_ENTER_A_VALID_NUMBER = "Please enter a valid number.";
	/**
	 * Ends with a space; the item to register is appended.
	 */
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
	/**
	 * A label with a colon and a space.
	 */
	public static final String STRING_PRODUCT_WS = "Product: ";
	public static final String STRING_PROVIDER = "Provider";
	public static final String STRING_PUREPATH_NODES_DISPLAY_LIMIT_TEXT = "PurePath Nodes display limit";
	public static final String STRING_PURE_PATHS_AND_MEASUREMENTS = "PurePaths and Measurements";

	public static final String STRING_SECONDS = "seconds";
	public static final String STRING_PASTE_HTTP_RESPONSE_HEADER_HERE = "Paste HTTP response header here";
	public static final String STRING_SEARCH_FOR_PURE_PATH = "Search for a PurePath";
	/**
	 * Starts lowercase and continues a sentence rather than standing as a label.
	 */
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
	 * Ends with a hyphen and no space; appended text follows directly, as in report- plus 7 giving
	 * report-7.
	 */
	public static final String STRING_REPORT = "report-";
	public static final String STRING_REPORT_DETAILS = "Report Details";
	public static final String STRING_REPORT_NAME = "Report Name";
	public static final String STRING_REPORTING = "Reporting";
	public static final String STRING_REPORTLETS = "Reportlets";

	public static final String STRING_REPOSITORY_ACCESS = "Repository Access";
	public static final String STRING_REPOSITORY_MEASURE_COUNT = "Measure Count";
	/**
	 * {0,number,##} prints without grouping and without fraction digits, so 12500 gives (Current
	 * Measure Count: 12500), where a plain {0} would give 12,500 in an English locale.
	 */
	public static final String STRING_REPOSITORY_MEASURE_COUNT_CURRENT = "(Current Measure Count: {0,number,##})";
	public static final String STRING_REPOSITORY_RESOLUTION_HIGH = "High Resolution Duration";
	public static final String STRING_REPOSITORY_RESOLUTION_MID = "Medium Resolution Duration";
	public static final String STRING_REPOSITORY_RESOLUTION_LOW = "Low Resolution Duration";
	public static final String STRING_REPOSITORY_RESOLUTION_SELECT_DBMS_FOR_CALCULATION = "DBMS for usage calculation:";
	/**
	 * A notice that the calculation may take time; no placeholder.
	 */
	public static final String STRING_REPOSITORY_SIZE_CALCULATION_INFORMATION = "The calculation time depends on the amount of data in the repository. This might take some time.";
	
	public static final String STRING_REQUEST_ATTRIBUTE = "Request Attribute";
	public static final String STRING_ALLOW_TUNNELLED_CONNECTIONS = "Allow HTTP Tunnel Connections";
	public static final String STRING_REQUIRED_PERMISSION_IS = "Required permission is";
	public static final String STRING_RETURN_VALUE = "return value";

	public static final String STRING_ROLE = "Role";
	public static final String STRING_ROLE_NEW = "New Role";
	public static final String STRING_ROLE_PERMISSIONS = "Role Permissions";
	public static final String STRING_ROWS = "Rows";
	/**
	 * Two radio labels for manual and scheduled runs.
	 */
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
	/**
	 * Selection prompts, each a full sentence with a period.
	 */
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
	/**
	 * Lowercase with a colon and a space; the method name follows.
	 */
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
	 * Starts with a space, so it follows a name directly.
	 */
	public static final String STRING_SPECIFIC_ATTRIBUTES = " Specific Attributes";
	public static final String STRING_SPECIFY_CLASS_PATTERN = "Specify Class Pattern";
	public static final String STRING_SPECIFY_METHODS_BY_ARGUMENTS = "Specify Methods by Arguments";
	/**
	 * Ends with a space; the noun completing the phrase is appended.
	 */
	public static final String STRING_SPECIFY_PREFERENCES_OF_THIS = "Specify preferences of this ";
	public static final String STRING_SPECIFY_VALID_MEASURE_NAME = "Please specify a valid measure name.";
	public static final String STRING_SSL_LISTEN_PORT = "SSL Listen Port";
	public static final String STRING_SSL_ADDRESS = "SSL Bind Address";
	public static final String STRING_LISTEN_PORT = "Listen Port";
	public static final String STRING_BIND_ADDRESS = "Bind Address";
	public static final String STRING_STACK = "Stack";
	/**
	 * Four spaces, at, then one space; appending a frame text gives a stack-trace style line such
	 * as     at a.B.c(B.java:10).
	 */
	public static final String STRING_STACKTRACE_AT = "    at ";
	public static final String STRING_START = "Start";
	public static final String STRING_RESTART = "Restart";
	public static final String STRING_RESTART_NOW = "Restart Now";
	public static final String STRING_RESTART_LATER = "Restart Later";
	/**
	 * One {0}; with Server it reads Restart Server, the same as DIALOG_COLLECTOR_TITLE_RESTART.
	 */
	public static final String STRING_RESTART_MERGETXT = "Restart {0}";
	public static final String STRING_RESET_WARNING_DIALOGS = "Reset Warning Dialogs";
	public static final String STRING_RESET_DIALOG_LAYOUTS = "Reset Dialog Layouts";
	/**
	 * Scheduling validation messages. The minimal interval message states its limit in its own
	 * text, so a change to the limit that is checked needs a matching change here.
	 */
	public static final String STRING_START_AFTER_END = "Start date and time can not be after end date and time.";
	public static final String STRING_START_IN_PAST = "Start date can not be in the past.";
	public static final String STRING_MINIMAL_INTERVAL = "Minimal task interval is 10 seconds.";
	public static final String STRING_SHOW_RUNNING_TASKS = "Show Running Tasks";
	public static final String STRING_START_ON = "Start on";
	/**
	 * Starting and Stopping with a trailing space; the name of what starts or stops is appended.
	 */
	public static final String STRING_STARTING_WS = "Starting ";
	public static final String STRING_STOPPING_WS = "Stopping ";
	/**
	 * Each result ends with an exclamation mark, so appended text reads as a new sentence.
	 */
	public static final String STRING_STATE_FAILED = "Failed!";
	public static final String STRING_STATE_INCOMLETE = "Incomplete!";
	public static final String STRING_STATE_SKIPPED = "Skipped!";
	public static final String STRING_STATE_SUCCESS = "Success!";
	public static final String STRING_STATIC_CONSTRUCTOR = "Static Constructor";
	public static final String STRING_SYSTEM_PROFILE_MANAGEMENT = "System Profiles Management";

	/**
	 * The constant's text is Process Configuration Changes; the text is what users see, whatever
	 * the name says.
	 */
	public static final String STRING_REANALYZE_SESSION = "Process Configuration Changes";
	public static final String STRING_STREAMING_SESSION_DATA = "Streaming session data";
	public static final String STRING_SUBSCRIPTION = "Subscription";
	public static final String STRING_SUPERCLASSES = "Super Classes";
	public static final String STRING_SUSPEND_RESUME = "Suspend/Resume";
	public static final String STRING_LICENSE_CHECKOUT = "License Checkout";
	public static final String STRING_SYNCHNIZATION_THRESHOLD = "Synchronization threshold";
	public static final String STRING_SYSTEM_PROFILE_ID = "System Profile Id";
	/**
	 * One {0}; with 12 MB it reads Size 12 MB.
	 */
	public static final String STRING_SYSTEM_PROFILE_SIZE_MB = "Size {0}";
	public static final String STRING_RELOAD_DASHBOARD = "Reload Dashboard";
	public static final String STRING_PLUGIN_DETAILS = "Plugin Details";

	public static final String PDE_TEST_STRING_TASK_SCHEDULER_EDIT_TAB_SETTINGS = "Settings";
	public static final String STRING_TASK_SCHEDULER_EDIT_TAB_MEASURES = "Measures";
	/**
	 * One {0} between a and Type; with Task it reads Select a Task Type.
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

	public static final String TOOLTIP_ACTIVATE_CONFIGURATION = "Activate Configuration";

	/**
	 * Tooltip text identical to STRING_ADD_CONFIGURATION; a label and its tooltip can therefore be
	 * changed separately.
	 */
	public static final String TOOLTIP_ADD_CONFIGURATION = "Add Configuration";
	
	/** Tooltip for the Add Server connection action button */
	public static final String TOOLTIP_ADD_SERVER_CONFIGURATION_ACTION = "Add a new {0} connection";
		
	//--------------------------------------------------------------------------------------------------------------TOOLTIP_ADD_AGENT_GROUP_ACTION
	/** Tooltip for the Add Agent group action button */
	public static final String TOOLTIP_ADD_AGENT_GROUP_ACTION = "Add a new Agent Group";
	
	/**
	 * Tooltips for the four class browser views: package, flat class, interface and hierarchy.
	 */
	public static final String TOOLTIP_BROWSER_PACKAGE_VIEW = "Display detailed classes grouped by packages.";

	public static final String TOOLTIP_BROWSER_CLASS_VIEW = "Display flat detailed class list.";

	public static final String TOOLTIP_BROWSER_INTERFACE_VIEW = "Display class overview grouped by interfaces.";

	public static final String TOOLTIP_BROWSER_HIERARCHY_VIEW = "Display class hierarchy.";

	public static final String TOOLTIP_DASHBOARD_OPEN = "Open Dashboard";

	public static final String TOOLTIP_COPY_ACTION = "Copy";

	/**
	 * Three create-business-transaction tooltips for nodes, paths and a single table entry; the
	 * subscribe tooltips further down come in the same three forms.
	 */
	public static final String TOOLTIP_CREATE_BUSINESS_TRANSACTION_NODE_ACTION = "Create Business Transaction for actual selected Path Nodes";

	public static final String TOOLTIP_CREATE_BUSINESS_TRANSACTION_PATH_ACTION = "Create Business Transaction for actual selected Paths";

	public static final String TOOLTIP_CREATE_BUSINESS_TRANSACTION_RECORD_ACTION = "Create Business Transaction from this table entry";

	public static final String TOOLTIP_CUSTOMIZE_ACTION = "Open Customization Dialog";

	public static final String TOOLTIP_DELETE_ACTION = "Delete";

	public static final String TOOLTIP_DETAILS_ACTION = "Details";

	public static final String TOOLTIP_EDIT_STORED_SESSION = "Edit Stored Session";

	/**
	 * Help-related tooltips: support website, community portal, online help and knowledge base.
	 */
	public static final String TOOLTIP_FORUM_ACTION = "Support Website";
	
	public static final String TOOLTIP_COMMUNITY_PORTAL_ACTION = "Community Portal";

	public static final String TOOLTIP_ONLINE_HELP_ACTION = "Online Help";
	
	public static final String TOOLTIP_KNOWLEDGE_BASE_ACTION = "Knowledge Base";

	public static final String TOOLTIP_IMPORT_SESSION_ACTION = "Import Session";
	
	public static final String TOOLTIP_LICENSE_ACTION = "Show License Information";
	
	public static final String TOOLTIP_MANAGE_SERVERS_ACTION = "Manage Servers";
	
	public static final String TOOLTIP_OPEN_SLEAK_WINDOW_ACTION = "Opens the SLeak resource tracker tool";

	public static final String TOOLTIP_PASTE_ACTION = "Paste";

	/**
	 * Names both the active dashboard and the sidebar as refreshed.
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
	 * Toggle wording, as the same action turns full screen on and off.
	 */
	public static final String TOOLTIP_FULLSCREEN_ACTION = "Toggle full screen mode";
	
	public static final String TOOLTIP_SENSORGROUP_MANAGE = "Manage SensorGroups ...";
	
	/**
	 * Rate tooltips for measurements and skipped events per second.
	 */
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
	 * Subscribe tooltips, parallel to the create-business-transaction tooltips above.
	 */
	public static final String TOOLTIP_SUBSCRIBE_MEASURES_NODE_ACTION = "Subscribe Measures for actual selected Path Nodes";

	public static final String TOOLTIP_SUBSCRIBE_MEASURES_PATH_ACTION = "Subscribe Measures for actual selected Paths";

	public static final String TOOLTIP_SUBSCRIBE_RECORD_ACTION = "Subscribe Measures from this table entry";

	// Memory Related
	/** Total memory title */
	public static final String TOTALMEMORY_TITLE = "Total Memory"; 
	
	// --------------------------------------------------------------------<<
	// TOOLTIPS >>--------------------------------------------------------------------
	
	

	public static final String UNIT_B = "B";

	public static final String UNIT_BYTES = "Bytes";

	public static final String UNIT_D = "d";

	public static final String UNIT_GB = "GB";

	public static final String UNIT_H = "h";

	/**
	 * kB with a lowercase k and a capital B, while UNIT_STRING_KB below is kb; String.equals
	 * treats them as different strings.
	 */
	public static final String UNIT_KB = "kB";

	public static final String UNIT_MEGABYTES = "MB";

	//--------------------------------------------------------------------------------------------------------------UNIT_MIN
	/** The unit min as a string */
	public static final String UNIT_MIN = "min";
	
	/**
	 * Ends with a space, so following text is separated; UNIT_MIN has no space, and UNIT_WEEKS
	 * likewise ends w plus a space.
	 */
	public static final String UNIT_MIN_WS = "min ";

	/**
	 * UNIT_MM and UNIT_STRING_MM both hold mm; equal literals are one interned String, yet they
	 * remain separate constants.
	 */
	public static final String UNIT_MM = "mm";

	public static final String UNIT_NA_MPS = "n/a Mps";

	public static final String UNIT_NA_SEPS = "n/a SEps";

	public static final String UNIT_NODES = "nodes";

	public static final String UNIT_NS = "ns";

	public static final String UNIT_PATHS = "paths";

	//--------------------------------------------------------------------------------------------------------------UNIT_S
	/** The unit string 's' */
	public static final String UNIT_S = "s";

	public static final String UNIT_SECONDS = "seconds";

	/**
	 * Millimetre values written without a space between number and unit, unlike the time choices
	 * below that use number, space, unit.
	 */
	public static final String UNIT_STRING_10MM = "10mm";

	public static final String UNIT_STRING_25MM = "25mm";

	public static final String UNIT_STRING_2MM = "2mm";

	public static final String UNIT_STRING_2W = "2w";

	public static final String UNIT_STRING_3_M = "3M";

	public static final String UNIT_STRING_3Y = "3y";

	public static final String UNIT_STRING_5MM = "5mm";

	public static final String UNIT_STRING_6_2MM = "6.2mm";

	/**
	 * Hour choices keep the singular word hour for every count, so 10 hour is the exact text; any
	 * matching against these needs the same form.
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

	public static final String UNIT_STRING_KB = "kb";

	/**
	 * Minute choices follow the number, space, unit form, unlike the compact STRING_5_MINUTES
	 * group further down that writes 5min.
	 */
	public static final String UNIT_STRING_MIN_1_TEXT = "1 min";

	public static final String UNIT_STRING_MIN_10_TEXT = "10 min";

	public static final String UNIT_STRING_MIN_2_TEXT = "2 min";

	public static final String UNIT_STRING_MIN_20_TEXT = "20 min";

	public static final String UNIT_STRING_MIN_3_TEXT = "3 min";

	public static final String UNIT_STRING_MIN_30_TEXT = "30 min";

	public static final String UNIT_STRING_MIN_5_TEXT = "5 min";

	public static final String UNIT_STRING_MM = "mm";

	/**
	 * Second choices in the same form, from 1 sec to 30 sec.
	 */
	public static final String UNIT_STRING_SEC_1_TEXT = "1 sec";

	public static final String UNIT_STRING_SEC_10_TEXT = "10 sec";

	public static final String UNIT_STRING_SEC_2_TEXT = "2 sec";

	public static final String UNIT_STRING_SEC_3_TEXT = "3 sec";

	public static final String UNIT_STRING_SEC_30_TEXT = "30 sec";

	//--------------------------------------------------------------------------------------------------------------UNIT_UC_M
	public static final String UNIT_UC_M = "M";
	
	public static final String UNIT_W = "w";

	public static final String UNIT_WEEKS = "w ";

	public static final String UNIT_Y = "y";

	/**
	 * Message and title for the password dialog.
	 */
	public static final String USER_PASSWORD_MESSAGE = "Enter a new password for your user account";

	public static final String USER_PASSWORD_TITLE = "Change User Password";

	public static final String USERID_ALREADY_EXISTS = "A user with this id already exists.";
	public static final String USERID_CANNOT_BE_EMPTY = "Please specify a valid user id.";
	/**
	 * Four backslashes in source become two at run time, so the shown list is '[\\/?:*"<>|]'; the
	 * role message above shows one.
	 */
	public static final String USERID_ILLEGAL_CHARACTER_SEQUENCE_MESSAGE = "A user id cannot contain one of the following characters '[\\\\/?:*\"<>|]'";

	public static final String USERID_RESERVED = "This user id is reserved and cannot be used.";
	
	
	// --------------------------------------------------------------------<< WARNINGS
	// >>--------------------------------------------------------------------
	public static final String WARNING_FAILED_TO_SAVE_DASHBOARD = "Failed to save Dashboard with name ''{0}''";

	/**
	 * Business transaction validation warnings; each is a complete sentence with no placeholder.
	 */
	public static final String WARNING_FILTERS_WITHOUT_EVALUATION = "Please do not define more than one filter function without evaluation function";

	public static final String WARNING_EVALUATION_WITHOUT_FILTER_AND_GROUP = "At least one filter or group function is required in a Business Transaction";

	/**
	 * Two literals joined by +; both are constants, so the compiler joins them into one constant
	 * value.
	 */
	public static final String WARNING_INCIDENT_RULE_EDIT_UNIQUE_NAME = "Please enter an" + " unique name for this Incident Rule.";

	public static final String WARNING_NO_TIMEZONE = "Please select a Timezone.";
	
	public static final String WARNING_ONE_EVALUATION = "Please select only one evaluation function per Transaction. ";

	/**
	 * Ends with a period and a space, so a following sentence can be appended;
	 * WARNING_UNIQUE_NAME_EXT stops after The name and leaves the rest of its sentence to appended
	 * text.
	 */
	public static final String WARNING_UNIQUE_NAME = "Please enter a name for this Business Transaction. ";

	public static final String WARNING_UNIQUE_NAME_EXT = "Please enter a name for this Business Transaction. The name";

	public static final String WARNING_VALID_CONFIG = "Please select filters, evaluations, ...";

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
	 * Group name validation hints without placeholders.
	 */
	public static final String HINT_PLEASE_SPECIFY_A_VALID_GROUP_NAME = "Please specify a valid group name.";
	
	public static final String HINT_CHOOSE_THE_DEFAULT_MEASURE_COLOR = "Choose the default measure color.";
	
	/**
	 * A pair: available for all agent groups or only for the selected ones.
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

    /**
     * Label for the future seconds value; PLUGIN_PROPERTY_STORED_SESSION_DESCRIPTION on the next
     * line names the past and future values n and m.
     */
    public static final String PLUGIN_PROPERTY_STORED_SESSION_NEXT_N_SECONDS_LABEL = "Future [s]"; //$NON-NLS-1$
    public static final String PLUGIN_PROPERTY_STORED_SESSION_DESCRIPTION = "Stored Session contains data of past n and future m seconds."; //$NON-NLS-1$

    /**
     * Duration label and description pair; the description uses n for the seconds.
     */
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_DURATION_LABEL = "Duration [s]"; //$NON-NLS-1$
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_DURATION_DESCRIPTION = "Session recording is started and terminated after n seconds."; //$NON-NLS-1$

    // $NON-NLS-$ diverse
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_OPTION_LABEL = "Session Recording Option"; //$NON-NLS-1$
    /**
     * The description lists the recording choices in its own text.
     */
    public static final String PLUGIN_PROPERTY_RECORDED_SESSION_OPTION_DESCRIPTION = "Select if all PurePaths and Time Series, Violated PurePaths or Time Series only should be recorded."; //$NON-NLS-1$

    /**
     * Label and hint pair for dynamic measures.
     */
    public static final String STRING_MEASURE_DYNAMIC = "Create Dynamic Measures"; // $NON-NLS-$
    public static final String HINT_MEASURE_DYNAMIC = "For each connected Agent matching the selected Agent Groups a Dynamic Measure will be generated."; // $NON-NLS-$

    /**
     * Label and hint pair for aggregated time series.
     */
    public static final String STRING_MEASURE_TIMESERIES = "Generate Aggregated Timeseries"; // $NON-NLS-$
    public static final String HINT_MEASURE_TIMESERIES = "Generate aggregated value for usage in Incidents configuration, Business Transaction Mapping and Charting."; // $NON-NLS-$

    /**
     * This hint, HINT_SPECIFY_MATCH_API and HINT_DATABASE_MEASURE_CONFIGURATION end with the same
     * sentence about * as a separator; only their first sentence differs.
     */
    public static final String HINT_SPECIFY_HOW_TO_MATCH = "Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."; // $NON-NLS-$

    /**
     * States that an empty text matches all values; no placeholder.
     */
    public static final String HINT_SPECIFY_TRANSACTION_GROUP_PATTERN = "Specify a case-sensitive pattern for the Business Transaction's group values. An empty text matches with all values."; // $NON-NLS-$

    public static final String HINT_SPECIFY_MATCH_API = "Specify how to match the API. "
            + "You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."; //$NON-NLS-1$

    public static final String HINT_DATABASE_MEASURE_CONFIGURATION = "Specify how to match the SQL statement. "
            + "You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."; //$NON-NLS-1$

    /**
     * A validation hint for the reports directory.
     */
    public static final String HINT_REPORTS_DIRECTORY = "Please specify a valid directory where server-side reports should be stored."; //$NON-NLS-1$

    /**
     * Accessor label and its two validation warnings.
     */
    public static final String STRING_ACCESSOR = "Accessor"; // $NON-NLS-$
    public static final String WARNING_ATTRIBUTE_ACCESSOR = "Please enter attribute for accessor."; // $NON-NLS-$
    public static final String WARNING_ACCESSOR_WITH_ARGUMENTS = "Please define accessor without arguments."; // $NON-NLS-$
    /**
     * Two lines split by \n, joined from two literals into one constant.
     */
    public static final String DIALOG_CONVERT_SESSION_FOR_RE_ANALYSIS = "Session needs to be converted before configuration changes can be processed.\n"
            + "Do you want to create a converted session?";

    // proxy configuration
    public static final String STRING_PROXYCONFIGURATION = "Proxy Configuration"; //$NON-NLS-1$
    /**
     * Proxy and tunnel labels; STRING_CHECKBOX_IS_TUNNELLED is the checkbox caption.
     */
    public static final String STRING_HTTPTUNNELCONFIGURATION = "HTTP Tunnel Configuration"; //$NON-NLS-1$
    public static final String STRING_USEPROXY = "Use Proxy"; //$NON-NLS-1$
    public static final String STRING_CHECKBOX_IS_TUNNELLED = "Use HTTP Tunnel";

    /**
     * Proxy field captions without colons.
     */
    public static final String DTD_SERVER_PROXY_ADDRESS = "Proxy Server Address"; //$NON-NLS-1$
    public static final String DTD_SERVER_PROXY_PORT = "Proxy Port"; //$NON-NLS-1$

    /**
     * Proxy hints, one per field.
     */
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_USEPROXY = "Enable to connect through a proxy server."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYADDRESS = "Enter the hostname or IP address of your proxy."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYPORT = "Enter the port of your proxy."; //$NON-NLS-1$

    // authentication
    public static final String STRING_USEPROXYAUTHENTICATION = "Use Proxy Authentication"; //$NON-NLS-1$

    /**
     * Proxy credential captions.
     */
    public static final String DTD_SERVER_PROXY_USERNAME = "Proxy Username"; //$NON-NLS-1$
    public static final String DTD_SERVER_PROXY_PASSWORD = "Proxy Password"; //$NON-NLS-1$

    /**
     * Proxy authentication hints, one per field.
     */
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_USEPROXYAUTHENTICATION = "Enable to allow authentication."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYUSERNAME = "Enter the username to authenticate with."; //$NON-NLS-1$
    public static final String HINT_SERVER_CONFIGURATION_COMPONENT_PROXYPASSWORD = "Enter the password to authenticate with."; //$NON-NLS-1$

    /**
     * LABEL_SENSOR_GROUP has a trailing colon, STRING_SENSOR_GROUP on the next line does not.
     */
    public static final String LABEL_SENSOR_GROUP = "Sensor Group:"; //$NON-NLS-1$
    public static final String STRING_SENSOR_GROUP = "Sensor Group"; //$NON-NLS-1$

    /**
     * Hints for the measure and transaction definition pages; the captions Configuration, Details
     * and Customize below pair with HINT_MEASURE_CONFIGURATION, HINT_MEASURE_DETAILS and
     * HINT_MEASURE_SPECIFIC.
     */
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
    /**
     * Web service hint and byte counting label.
     */
    public static final String HINT_WEBSERVICE_PROPERTY_COMPONENT = "Configure Web Service Sensor Properties."; //$NON-NLS-1$
    public static final String LABEL_ENABLE_BYTECOUNTING = "Enable Byte Counting"; //$NON-NLS-1$
    public static final String LABEL_ALWAYS_SEND_DT_HEADER = "Always send Contoso Header"; //$NON-NLS-1$

    /**
     * A long hint with no placeholder.
     */
    public static final String HINT_SENSORGROUPMANAGE_DIALOG = "Add, edit and delete the available Sensor Groups. Additionally, this dialog enables you to copy and paste Sensor Groups."; //$NON-NLS-1$

    /**
     * Show and hide labels with mnemonics S and H.
     */
    public static final String TITLE_DECORATIONS_SHOW_ALL_ACTION = "&Show Headers"; //$NON-NLS-1$
    public static final String TITLE_DECORATIONS_HIDE_ALL_ACTION = "&Hide Headers"; //$NON-NLS-1$

    /**
     * Two hierarchy captions, by metrics or by agents.
     */
    public static final String HIERARCHICAL_BY_METRICS = "Hierarchical by Metrics"; //$NON-NLS-1$
    public static final String HIERARCHICAL_BY_AGENTS = "Hierarchical by Agents"; //$NON-NLS-1$
    public static final String MESSAGE_ACTIVATE_SENSOR_PACK_FOR_ALL_SYSTEM_PROFILES = "Activate Sensor Pack for all System Profiles?"; //$NON-NLS-1$
    /**
     * One quoted {0}; with http it reads Sensor 'http' already exists. Do you want to replace this
     * Sensor?.
     */
    public static final String MESSAGE_SENSOR_PACK_ALREADY_EXISTS = "Sensor ''{0}'' already exists. Do you want to replace this Sensor?"; //$NON-NLS-1$
    public static final String STRING_IMPORT_SENSOR_PACK = "Import Sensor Pack"; //$NON-NLS-1$

    public static final String STRING_CUSTOM_HEADER_REPORTINGDASHLETS = "Dashlets"; //$NON-NLS-1$

    public static final String STRING_SAMPLING_DATA = "Sampling Data"; // $NON-NLS-$

    /**
     * Measure picker captions; MSG_INCIDENTSTRING matches STRING_ALL_INCIDENTS word for word.
     */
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

    /**
     * Plugin table column captions.
     */
    public static final String MSG_PLUGINTABLE_STATE = "Active"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_INSTALL_STATE = "State"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_SUPPORT_LEVEL = "Support level"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_TYPES = "Types"; // $NON-NLS-$
    public static final String MSG_PLUGINTABLE_NAME = "Name"; // $NON-NLS-$
    public static final String BUTTON_TEXT_CREATE_INCIDENTRULE = "Create Incidentrule"; // $NON-NLS-$
    /**
     * Four lowercase severity words ending with a period; INCIDENTS_WITH_SEVERITY_SET_TO ends with
     * a space, so joining it with MSG_WARNING_DOT gives Incidents with severity set to warning.
     */
    public static final String MSG_UNKNOWN_DOT = "unknown."; // $NON-NLS-$
    public static final String MSG_WARNING_DOT = "warning."; // $NON-NLS-$
    public static final String MSG_SEVERE_DOT = "severe."; // $NON-NLS-$
    public static final String MSG_INFORMATIONAL_DOT = "informational."; // $NON-NLS-$
    public static final String INCIDENTS_WITH_SEVERITY_SET_TO = "Incidents with severity set to "; // $NON-NLS-$
    /**
     * Incident picker title and column captions.
     */
    public static final String TITLE_TEXT_INCIDENT_PICKER = "Incident Picker"; // $NON-NLS-$
    public static final String COLUMN_NAME_DESCRIPTION = "Description"; //$NON-NLS-1$
    public static final String COLUMN_NAME_INCIDENT_RULE_NAME = "Incident Rule Name"; //$NON-NLS-1$
    /**
     * Both end with a colon and a space; the file list or error text follows.
     */
    public static final String MSG_COULD_NOT_COPY_ALL_FILES = "Could not copy all files into the Plugin directory: "; //$NON-NLS-1$
    public static final String MSG_AN_ERROR_OCCURRED = "An error occurred: "; //$NON-NLS-1$
    public static final String REFLECTOR_COULD_NOT_CONNECT = "Could not connect to Reflector plugin. Please download the Contoso Reflector Plugin from http://community.contoso.example/ and install it in Reflector via 'View' - 'Add-Ins'.";
    public static final String REFLECTOR_COULD_NOT_CONNECT_INTERNAL = "Could not connect to Reflector plugin: Internal communication error";
    public static final String REFLECTOR_COULD_NOT_DISPLAY = "Could not display the method {0} in Reflector.";
    public static final String MESSAGE_DASHBOARD_NOT_CONTAIN_FILTER = "The dashboard does not contain any filter-based dashlet.";
    /**
     * An identifier-like value without spaces, unlike the display captions around it.
     */
    public static final String TABLE_NAME_CHECKABLE_RECORD_TABLE_CONFIG = "CheckableRecordsTable";
    /**
     * Captions naming three tables.
     */
    public static final String THE_AGENTS_TABLE = "The Agents Table";
    public static final String THE_API_TABLE = "The API Table";
    public static final String THE_DEBUG_AGENT_SETTINGS_TABLE = "The Debug Agent Settings Table";
    /**
     * The save result messages take the profile name as quoted {0}; with Main,
     * ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_TO_SAVE reads Failed to save system profile 'Main'. See
     * log for details. INFO_SYSTEM_PROFILE_SAVED further down is a shorter success text with the
     * same placeholder.
     */
    public static final String INFO_MESSAGE_SYSTEM_PROFILE_SAVED = "System profile ''{0}'' saved successfully";
    public static final String ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_TO_SAVE = "Failed to save system profile ''{0}''. See log for details.";
    public static final String ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_INTEGRITY_CHECK = "Integrity check of system profile ''{0}'' failed. System Profile could not be saved. See log for details.";
    public static final String ERROR_MESSAGE_SYSTEM_PROFILE_FAILED_LICENSE = "License does not support system profile ''{0}''. System Profile could not be saved. See log for details.";
    /**
     * One bare {0} for the directory; \n\n leaves an empty line before the second sentence, and
     * the two literals are joined into one constant.
     */
    public static final String OFFLINE_SESSIONS_NOT_AVAILABLE = "Offline sessions are not available in directory {0}.\n\n" +
            "Please make sure that this directory exists and that you have read and write permissions for it.";
    public static final String INFO_SYSTEM_PROFILE_SAVED = "Systemprofile ''{0}'' saved.";
    public static final String INFO_NO_SYSTEM_PROFILE_FOUND_FOR_NEW_DASHBOARD = "No System Profiles found for a new Dashboard."; //$NON-NLS-1$
    public static final String INFO_IMPORT_SESSION_OR_ESTABLISH_CONNECTION = "Please import a Session or establish a connection to a Contoso Server with System Profiles."; //$NON-NLS-1$
    /**
     * Title, column and hint texts without placeholders.
     */
    public static final String DIALOG_TITLE_SAVE_SYSTEM_PROFILE = "Save System Profile";
    public static final String TABLE_COLUMN_AGENTGROUP = "Agent Group";
    public static final String AGENTGROUP_TABLE_HINT_TEXT = "Select Agent Groups for this measure";
    public static final String STRING_SESSIONSTART_BYPLUGIN = "Automatically started by Plugin-Interface";
    /**
     * Success and failure pairs for applying placement and configuration.
     */
    public static final String INFO_PLACEMENT_OPTIONS_APPLIED = "Sensor Placement applied successfully.";
    public static final String ERROR_PLACEMENT_OPTIONS_APPLIED = "Failed to apply Sensor Placement.";
    public static final String INFO_CONFIGURATION_OPTIONS_APPLIED = "Sensor Configuration applied successfully.";
    public static final String ERROR_CONFIGURATION_OPTIONS_APPLIED = "Failed to apply Sensor Configuration.";
    public static final String STRING_DATA = "Data";
    /**
     * Clipboard messages; the empty-collection warning states that the copy is ignored.
     */
    public static final String COPY_FAILED = "Clipboard storage failed";
    public static final String WARNING_CLIPBOARD_EMPTY_COLLECTION = "Tried to send an empty collection to clipboard. Ignoring copy operation.";
    /**
     * Three messages naming a class in bare {0}, for paste, copy and delete support; com.x.Foo
     * prints as is.
     */
    public static final String NO_PERMISSION_CHECKER_IN_PASTESUPPORT = "Class {0} is supporting paste operations but does not provide a permission checker.";
    public static final String NO_PERMISSION_CHECKER_IN_COPYSUPPORT = "Class {0} is supporting copy operations but does not provide a permission checker.";
    public static final String NO_PERMISSION_CHECKER_IN_DELETESUPPORT = "Class {0} is supporting delete operations but does not provide a permission checker.";
    public static final String UNABLE_TO_DESERIALIZE_CLIPBOARD = "Unable to deserialize clipboard contents.";
    /**
     * One bare {0} for the class name.
     */
    public static final String UNABLE_TO_SERIALIZE_CLIPBOARD = "Unable to serialize class {0}. Nothing will be stored into clipboard.";
    public static final String REPOSITORY_STATE_IS_RECONNECTING = "Repository is disconnected. Server is trying to reconnect";
    public static final String BUTTON_SET_STATUS_LINE_COMPONENT = "Use dashboard location as single datasource for status line";
    /**
     * Renaming texts: validation, prompts and results.
     */
    public static final String RENAMING_SPECIFIED_NAME_IS_ALREADY_USED = "Specified name is already used";
    public static final String RENAMING_ENTER_A_VALUE_FOR_NAME = "Please enter a value for new name";
    public static final String RENAMING_HINT_NEW_NAME_HAS_TO_BE_UNIQUE = "The new name has to be unique and must not already be in use.";
    public static final String RENAMING_ENTER_NEW_NAME = "Enter new name";
    /**
     * Ends with for and no trailing space, so an appended name needs its own leading space.
     */
    public static final String RENAMING_SPECIFY_A_NEW_NAME_FOR = "Specify a new name for";
    public static final String RENAMING_FAILED_SEE_LOG = "Renaming failed, see log for details";
    public static final String RENAMING_NOT_POSSIBLE = "Renaming was not possible";
    public static final String RENAMING_FAILED_ALREADY_IN_USE = "Renaming failed, name is already in use";
    public static final String RENAMING_WAS_SUCCESSFULL = "Renaming was successful";
    /**
     * One bare {0}, preceded by WARNING: and two spaces.
     */
    public static final String RENAMING_WARNING = "WARNING:  If Repository is not connected all previously collected data for this {0} will be lost."; //$NON-NLS-1$
    public static final String STRING_INFINITE_LOW_RES_DURATION_HINT_TEXT = "If box is unchecked data older than specified in low duration will be purged from repository";
    /**
     * The REQUEST_ texts name work in progress as short phrases without a final period; the few
     * ending with a space, such as REQUEST_CONFIGURATIONS_FOR, expect a name to be appended.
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
    /**
     * Ends with two spaces after for, so an appended name follows after a double space: Toggling
     * License for  X.
     */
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

	
	/**
	 * A chart hint without placeholder.
	 */
	public static final String ADDS_ALL_INCIDENTS_FOR_THE_GIVEN_SYSTEMPROFILE_TO_THE_CHART = "Adds all Incidents for the given system profile to the chart";

	public static final String ALL_AGENT_GROUPS = "All agent groups";

	public static final String SELECT_SYSTEM = "Select System:";
	public static final String NO_THRESHOLD_IS_SET_ON_THE_SELECTED_MEASURE = "No threshold is set on the selected measure!";
	public static final String MIXED = "mixed";
	
	/**
	 * Captions with a slash joining two terms.
	 */
	public static final String GROUP_MEASURE = "Group/Measure";
	public static final String AGENT_HOST = "Agent/Host";
	public static final String AGENTGROUP_MONITOR = "Agentgroup/Monitor";
	public static final String MEASURE_INCIDENT = "Measure";
	public static final String GROUP = "Group";

	public static final String NO_NAME_FOR_THE_MONITOR_FOUND = "No name for the monitor found";
	public static final String SERIES_CONFIGURATOR = "Series Configurator";

	/**
	 * A single hyphen stands for an unknown bundle state, where the other states are words.
	 */
	public static final String BUNDLE_STATE_UNKNOWN = "-";
	public static final String BUNDLE_STATE_UNRESOLVED = "Unresolved";
	public static final String BUNDLE_STATE_RESOLVED = "Resolved";
	/**
	 * Bundle install state caption and the two dependency captions.
	 */
	public static final String STRING_BUNDLE_INSTALL_STATE = "Install State";
	public static final String STRING_RESOLVED_BUNDLE_DEPENDENCY = "Resolved dependency";
	public static final String STRING_UNRESOLVED_BUNDLE_DEPENDENCY = "Unresolved dependency";

	/**
	 * Title, message and hint for adding a task or monitor.
	 */
	public static final String DIALOG_ADD_TASK_MONITOR_TITLE = "System Profile and Type";
	public static final String DIALOG_ADD_TASK_MONITOR_MESSAGE = "Please select a System Profile and a Type.";

	public static final String HINT_ADD_TASK_MONITOR = "The new scheduled Task / Monitor will be added to the selected System Profile.";

	public static final String MESSAGE_SHUTDOWN_OF_EMBEDDED_SERVER_IS_NOT_POSSIBLE = "Shutdown of Embedded Server is not possible.";
	
	/**
	 * Lowercase joiner; the surrounding spaces must be supplied by the code that joins with it.
	 */
	public static final String STRING_AND = "and";

	/**
	 * The two missing-type texts differ in {0}: this one names the bundles to reinstall,
	 * TASK_MONITOR_MISSING_TYPE_INFO_WITHOUT_BUNDLE_NAMES has no placeholder. Both are joined from
	 * literals into constants.
	 */
	public static final String TASK_MONITOR_MISSING_TYPE_INFO_WITH_BUNDLE_NAMES = "Task/Monitor can not be edited due to missing type information. " +
																"Please reinstall bundles {0} to allow editing again, or delete task/monitor if it is no longer required.";

	public static final String STRING_EDIT_NAME = "Edit Name";
	/**
	 * One {0} for the list of forbidden characters, inserted bare after the colon.
	 */
	public static final String HINT_EDIT_CONFIGURATION_NAME = "The name of a Configuration has to be unique within the System Profile and must not contain one of the following characters: {0}";
	public static final String HINT_PLUGIN_LICENSE = "This license is only effective for the currently selected plugin.";

	public static final String TASK_MONITOR_MISSING_TYPE_INFO_WITHOUT_BUNDLE_NAMES = "Task/Monitor can not be edited due to missing type information. " +
																	"Please check if all required bundles are available, " +
																	"or delete task/monitor if it is no longer required.";

	/**
	 * Default picker hints and a not-found text.
	 */
	public static final String TEXT_MEASUREPICKER_DEFAULT_HINT_TEXT = "Select measures for the dashlet.";
	public static final String TEXT_INCIDENTEPICKER_DEFAULT_HINT_TEXT = "Select incidents for the dashlet.";
	public static final String TEXT_NO_ATTACHED_RULECONFIGDESCRIPTION_FOUND = "No attached description for this incidentrule can be found.";

	/**
	 * License-related notices; missing and expired licenses have separate texts.
	 */
	public static final String ADD_THE_SELECTED_INCIDENTS_TO_DASHLET = "Add the selected incidents to the dashlet.";
	public static final String FEATURE_NOT_AVAILABLE_MISSING_LICENSE = "This feature is not available because of a missing license.";
	public static final String FEATURE_NOT_AVAILABLE_EXPIRED_LICENSE = "This feature is not available because of an expired license.";
	public static final String LINK_OPEN_DASHBOARD_SETTINGS = "Open Dashboard settings...";

	/**
	 * Override and print option captions for reporting.
	 */
	public static final String HEADER_CONFIGURATIONINHERITANCE_ENABLE_DASHLET = "Enable dashlet specific Settings";
	public static final String HEADER_OVERRIDE_SETTINGS = "Override Settings";
	public static final String CHECKBOX_PRINT_IMAGES = "Print Images";
	public static final String CHECKBOX_PRINT_LEGENDS = "Print Legends";
	public static final String LABEL_MAX_NUMBER_OF_LINES_PER_TABLE = "Max. number of lines per table:";
	public static final String LABEL_MAX_NUMBER_OF_LINES_PER_TREE = "Max. number of levels per tree:";

	/**
	 * MESSAGE_SET_VALID_INPUT_MAX_LINES_PER_TABLE and
	 * WARNING_ENTER_VALID_NUMBER_OF_LINES_PER_TABLE further down cover the same limit in different
	 * words; the tree messages come in the same two forms.
	 */
	public static final String MESSAGE_SET_VALID_INPUT_MAX_LINES_PER_TABLE = "Please set a valid input for max. lines per table.";
	public static final String MESSAGE_SET_VALID_INPUT_MAX_LINES_PER_TREE = "Please set a valid input for max. levels per tree.";
	public static final String MESSAGE_REFLECTOR_EXECUTABLE_WAS_NOT_FOUND = "Reflector executable was not found. Please download the .NET Reflector from \"http://www.red-gate.com/products/reflector/index.htm\" and configure the path in the client preferences.";
	public static final String MESSAGE_LOOKING_UP_METHOD_IN_REFLECTOR = "Looking up method in Reflector";
	public static final String NAME_JOB_REFLECTOR = "Reflector";
	
	/**
	 * Sensor group dialog titles, hint and header.
	 */
	public static final String TITLE_ADD_SENSORGROUP = "Add Sensor Group";
	public static final String TITLE_EDIT_SENSORGROUP = "Edit Sensor Group";
	public static final String HINT_EDIT_SENSORGROUP_PROPERTIES = "Edit Sensor Group Properties";
	public static final String HEADER_EDIT_SENSORGROUP_PROPERTIES = "Sensor Group Properties";

	public static final String TITLE_MANAGE_SENSORGROUPS = "Manage Sensor Groups";
	public static final String HINT_MANAGE_SENSORGROUPS = "Manage Sensor Groups.";
	
	/**
	 * STRING_REUSE_INDEX_LEFT and STRING_REUSE_INDEX_RIGHT bracket a value, and the left part
	 * brings its own leading space, so Name plus " (" plus 2 plus ")" gives Name (2).
	 */
	public static final String STRING_REUSE_INDEX_LEFT = " (";
	public static final String STRING_REUSE_INDEX_RIGHT = ")";
	
	/**
	 * Caption over the four client mode names: Viewer, Monitoring, Simple and Full.
	 */
	public static final String STRING_CLIENT_MODE = "Client Mode";

	public static final String STRING_CLIENT_MODE_VIEWER = "Viewer Mode";

	public static final String STRING_CLIENT_MODE_MONITORING = "Monitoring Mode";
	public static final String STRING_CLIENT_MODE_SIMPLE = "Simple Mode";
	public static final String STRING_CLIENT_MODE_FULL = "Full Mode";
	

	public static final String STRING_CLIENT_USER_INTERFACE = "Client User Interface";
	
	
	/**
	 * Returns one of two mailto patterns by the flag: true gives the first literal, false the
	 * second. Both keep {0} and {1} in the subject, so the result still has to be formatted: with
	 * X and Y the subject reads X Y license activation. A boolean has no null case, and each call
	 * returns the same interned literal.
	 */
	public static String getDIALOG_LICENSE_EMAIL_ACTIVATION_URL(boolean isEditionCoradiant) {
		// The two branches differ only in the recipient address; the subject after the question
		// mark is identical.
		if (isEditionCoradiant) {
			return "mailto:license-office@partner-edition.example?subject={0} {1} license activation";
		} else {
			return "mailto:license-office@vendor.example?subject={0} {1} license activation";
		}

	}

	/**
	 * Returns one of two multi-line texts by the same flag as
	 * getDIALOG_LICENSE_EMAIL_ACTIVATION_URL. They hold no placeholders, so they are shown as
	 * returned, each \n starting a new line. The two differ only in the address named in the
	 * second line, so a wording change has to be made in both branches.
	 */
	public static String getDIALOG_LICENSE_EMAIL_DESCRIPTION(boolean isEditionCoradiant) {
		if (isEditionCoradiant) {
			return "For license activation / deactivation the Online License Services can be used or the necessary information\nhas to be sent to license-office@partner-edition.example.\nThis can be done by \n- using the Online License Services for license activation / deactivation, by \n- launching your default email-client or by \n- copying the information to clipboard for further processing.\n";
		} else {
			return "For license activation / deactivation the Online License Services can be used or the necessary information\nhas to be sent to license-office@vendor.example.\nThis can be done by \n- using the Online License Services for license activation / deactivation, by \n- launching your default email-client or by \n- copying the information to clipboard for further processing.\n";
		}

	}
	
	/**
	 * A default dashboard name, a plain word.
	 */
	public static final String INTEGRATION_DEFAULT_DASHBOARD_NAME = "Integration";

	/**
	 * Compact duration labels from 10sec to 365d, written without a space; they are text, so any
	 * conversion into a time span happens elsewhere.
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
	
	/**
	 * Reporting tab and group captions and button labels.
	 */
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
	/**
	 * BUTTON_ADD holds Add..., the same text as STRING_ADD_DIALOG.
	 */
	public static final String BUTTON_ADD = "Add...";
	public static final String BUTTON_ENABLE_RATING_BASED_FILTERING = "Enable rating-based filtering";
	/**
	 * Option names in single quotes with no placeholder; used as a pattern, the quotes would be
	 * dropped.
	 */
	public static final String HINT_DASHLET_FILTER_INHERITS_DASHBOARD_SETTINGS = "This Dashlet filter inherits the filter options from the Dashboard. Activate 'Enable Dashlet specific filter' to overwrite or click 'Edit Dashboard filter...' to edit the Dashboard filter.";
	
	/**
	 * Labels ending with a colon and no trailing space.
	 */
	public static final String LABEL_TOP = "Top:";
	public static final String LABEL_CRITERION = "Criterion:";
	public static final String LABEL_TYPE = "Type:";
	public static final String LABEL_KEY = "Key:";
	public static final String LABEL_UNIT = "Unit:";
	public static final String LABEL_DEFAULT = "Default:";
	/**
	 * Top-X criterion captions.
	 */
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
	 * One quoted {0} for the forbidden characters, inserted by the caller instead of written into
	 * the text.
	 */
	public static final String DASHBOARD_VALIDATOR_ILLEGAL_CHARACTER_SEQUENCE = "A Dashboard name cannot contain one of the following characters ''{0}''";
	
	/**
	 * The context menu's mnemonics R, O, C, A, S and P are all distinct, so each item has its own
	 * key; a new entry needs a letter not taken by these.
	 */
	public static final String DASHBOARD_CONTEXT_MENU_RESET = "&Reset...";
	public static final String DASHBOARD_CONTEXT_MENU_CLOSE_OTHERS = "Close &Others";
	public static final String DASHBOARD_CONTEXT_MENU_CLOSE = "&Close";
	public static final String DASHBOARD_CONTEXT_MENU_SAVE_AS = "Save &As...";
	public static final String DASHBOARD_CONTEXT_MENU_SAVE = "&Save";
	public static final String DASHBOARD_CONTEXT_MENU_PROPERTIES = "&Properties...";
	
	/**
	 * Import session dialog texts.
	 */
	public static final String IMPORT_SESSION_DIALOG_LABEL_HINT = "Select a destination and a session to import.";
	public static final String IMPORT_SESSION_DIALOG_LABEL_MESSAGE = "Import a session to the specified destination";
	public static final String IMPORT_SESSION_DIALOG_TITLE = "Import Session";
	public static final String IMPORT_SESSION_DIALOG_SESSSION_GROUP_LABEL = "Import";
	public static final String IMPORT_SESSION_DIALOG_SESSSION_IMPORT_LABEL = "Import from file";
	/**
	 * One {0}; with a time string it reads Imported at followed by that string.
	 */
	public static final String IMPORT_SESSION_DIALOG_ADD_LABEL_IMPORTED_AT = "Imported at {0}";
	/**
	 * Progress prefixes ending with a colon and a space; the import and export copying texts are
	 * identical.
	 */
	public static final String IMPORT_SESSION_PROGRESS_DIALOG_SESSION_EXTRACTING = "Extracting Sessions: ";
	public static final String IMPORT_SESSION_PROGRESS_DIALOG_SESSION_COPYING = "Copying Sessions: ";
	public static final String EXPORT_SESSION_PROGRESS_DIALOG_SESSION_COPYING = "Copying Sessions: ";
	public static final String EXPORT_SESSION_PROGRESS_DIALOG_SESSION_EXPORTING = "Exporting Sessions: ";

	/**
	 * Simple mode recommendation and confirmation.
	 */
	public static final String INFO_RECOMMEND_SIMPLE_MODE = "We recommend switching to Simple Mode in the Client Preferences. This will hide all features in the user interface which are not supported by this Edition.";
	public static final String CONFIRM_SWITCH_TO_SIMPLE_MODE = "Do you want to switch to Simple Mode now?";
	public static final String INFO_CONNECTED_TO_SERVER_X = "You are now connected to a dynaTrace Server {0}.";

	/**
	 * Lock labels; ARTIFACT_COLUMN_DELETION_LOCK shares the text Lock.
	 */
	public static final String ARTIFACT_SET_DELETION_LOCK = "Lock";
	public static final String ARTIFACT_REMOVE_DELETION_LOCK = "Unlock";
	public static final String ARTIFACT_TOGGLE_DELETION_LOCK = "Toggle Deletion Lock";
	
	/**
	 * Artifact table column captions.
	 */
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
	 * Ends with a space; each GROUP_ARTIFACTS_BY_*_HINT below is this prefix plus a label.
	 */
	public static final String GROUP_ARTIFACTS_BY_HINT = "Group by ";
	
	public static final String GROUP_ARTIFACTS_BY_TYPE_LABEL = "Type";
	/**
	 * Both operands are constant variables, so the sum is a constant expression the compiler
	 * evaluates to Group by Type; if the label changes, the hint follows on the next compile of
	 * this class.
	 */
	public static final String GROUP_ARTIFACTS_BY_TYPE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_TYPE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_SYSTEM_PROFILE_LABEL = "System Profile";
	public static final String GROUP_ARTIFACTS_BY_SYSTEM_PROFILE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_SYSTEM_PROFILE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_STATE_LABEL = "State";
	public static final String GROUP_ARTIFACTS_BY_STATE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_STATE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_DATE_LABEL = "Capturing Start";
	/**
	 * Evaluates to Group by Capturing Start, the same text as ARTIFACT_COLUMN_BEGIN_DATE after the
	 * prefix.
	 */
	public static final String GROUP_ARTIFACTS_BY_DATE_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_DATE_LABEL;
	
	public static final String GROUP_ARTIFACTS_BY_LABEL_LABEL = "Label";
	public static final String GROUP_ARTIFACTS_BY_LABEL_HINT = GROUP_ARTIFACTS_BY_HINT + GROUP_ARTIFACTS_BY_LABEL_LABEL;
	/**
	 * Written in capitals, unlike the other labels.
	 */
	public static final String GROUP_ARTIFACTS_NO_LABEL_LABEL = "NO LABELS ASSIGNED";
	
	/**
	 * Singular artifact type names; the plural forms follow in the next group.
	 */
	public static final String ARTIFACT_TYPE_PUREPATH_SESSION = "PurePath Session";
	public static final String ARTIFACT_TYPE_EXTENDED_MEMORY_DUMP = "Total Memory (Extended)";
	public static final String ARTIFACT_TYPE_SIMPLE_MEMORY_DUMP = "Total Memory (Simple)";
	public static final String ARTIFACT_TYPE_SELECTIVE_MEMORY_DUMP = "Selective Memory Dump";
	public static final String ARTIFACT_TYPE_THREAD_DUMP = "Thread Dump";
	public static final String ARTIFACT_TYPE_SAMPLING = "Sampling";
	public static final String ARTIFACT_TYPE_UNKNOWN = "Unknown Type";

	/**
	 * Plural artifact type names; ARTIFACT_TYPE_PUREPATH_SESSIONS and ARTIFACT_GROUP_TYPE_PUREPATH
	 * hold the same text.
	 */
	public static final String ARTIFACT_TYPE_PUREPATH_SESSIONS = "PurePath Sessions";
	public static final String ARTIFACT_TYPE_TOTAL_MEMORY_DUMPS = "Total Memory Dumps";
	public static final String ARTIFACT_TYPE_SELECTIVE_MEMORY_DUMPS = "Selective Memory Dumps";
	public static final String ARTIFACT_TYPE_THREAD_DUMPS = "Thread Dumps";
	public static final String ARTIFACT_TYPE_SAMPLINGS = "Samplings";
	
	/**
	 * Group type names; there is one memory dump group where the type names split total and
	 * selective dumps.
	 */
	public static final String ARTIFACT_GROUP_TYPE_PUREPATH = "PurePath Sessions";
	public static final String ARTIFACT_GROUP_TYPE_MEMORY_DUMP = "Memory Dumps";
	public static final String ARTIFACT_GROUP_TYPE_THREAD_DUMP = "Thread Dumps";
	public static final String ARTIFACT_GROUP_TYPE_SAMPLING = "Samplings";
	public static final String ARTIFACT_GROUP_TYPE_UNKNOWN = "Unknown Types";

	/**
	 * The toLowerCase call makes this not a constant expression: the value, finished, is computed
	 * when the class initializes, readers fetch it at run time instead of inlining it, and it
	 * cannot serve as a switch case label. Lowercasing these letters gives the same result in
	 * every locale.
	 */
	public static final String ARTIFACT_STATE_FINISHED = "Finished".toLowerCase();
	/**
	 * Lowercase states matching ARTIFACT_STATE_FINISHED.
	 */
	public static final String ARTIFACT_STATE_INCOMPLETE = "incomplete";
	public static final String ARTIFACT_STATE_IN_PROGRESS = "in progress";
	public static final String ARTIFACT_STATE_CORRUPT = "corrupt";
	public static final String ARTIFACT_STATE_UNKNOWN = "unknown state";

	/**
	 * Label texts for adding and copying labels.
	 */
	public static final String ADD_LABEL_GROUP = "Add Label";
	public static final String ADD_LABEL_KEEP_EXISTING_LABELS = "Copy labels";
	
	/**
	 * Server performance column captions.
	 */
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

	/**
	 * Detail captions for the physical hierarchy and memory values.
	 */
	public static final String STRING_PHYSICAL_HIERARCHY = "Physical Hierarchy";
	public static final String STRING_COLLECTOR_DETAILS = "Collector Details";
	public static final String STRING_SERVER_DETAILS = "Server Details";
	public static final String STRING_MAXIMAL_HEAP_MEMORY = "Maximal Heap Memory";
	public static final String STRING_MAXIMAL_PERM_MEMORY = "Maximal Perm Memory";
	public static final String STRING_AVAILABLE_PHYSICAL_MEMORY = "Available Physical Memory";
	public static final String STRING_USING_RECOMMENDED_MEMORY_SETTINGS = "Using recommended Memory Settings";

	/**
	 * The two incident sensitivity names.
	 */
	public static final String STRING_INCIDENT_SENSITIVITY_PER_VIOLATION = "Per Violation";
	public static final String STRING_INCIDENT_SENSITIVITY_SUSTAINED = "Sustained";
	
	
	/**
	 * English color names only; this class holds no color values.
	 */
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
	
	/**
	 * Chart template names.
	 */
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
	 * Private constructor with an empty body: with the class final and no other constructor, no
	 * instance or subclass can be created outside this class, so every member is reached
	 * statically.
	 */
	private MessageConstants () {
	}	
	
}
