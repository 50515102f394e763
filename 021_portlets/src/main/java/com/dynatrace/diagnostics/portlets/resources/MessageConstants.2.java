package com.dynatrace.diagnostics.portlets.resources;

/**
 * Every field is a compile-time constant String, so callers copy the value into their own class
 * files; after changing a text, recompile the code that uses it, not just this class.
 */
public final class MessageConstants extends MessageConstantsClient {
    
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
     * The second literal starts with a space so the two sentences don't run together when joined.
     * The escaped quotes show the property name in double quotes.
     */
    public static final String DIALOG_INFO_PROCESS_TRANSFORMED_BYTECODE_FAILED = "Cannot process transformed bytecode from server." //$NON-NLS-1$
     + " Please check if the server was started with the \"holdTransformedByteCode\" property set to true.";
    
    /**
     * {0} names the target of the connection test.
     */
    public static final String DIALOG_INFO_REPOSITORY_TEST_CONNECTION = "The connection attempt to the {0} was successful";
    
    public static final String DIALOG_INFO_REPOSITORY_INCOMPATIBLE_SCHEMA = "The Repository contains an incompatible Schema. Please rebuild the Schema or delete it manually.";
    
    public static final String DIALOG_INFO_REPOSITORY_NO_SCHEMA = "The Repository contains no Schema. Do you want to create a Schema?";
    
    /**
     * {0} is the target being saved to. The text ends in "..." because the save is still in
     * progress.
     */
    public static final String DIALOG_INFO_SAVING_CHANGES_TO_PLEASE_WAIT = "Saving changes to {0}. Please wait...";
    
    /**
     * This ends with a space because the export path is added after it by concatenation, not
     * through a placeholder.
     */
    public static final String DIALOG_INFO_SENSOR_PACK_EXPORTED_TO = "Sensor Pack exported to ";
    
    public static final String DIALOG_INFO_SENSOR_PACK_IMPORTED = "Sensor Pack imported.";
    
    /**
     * The \n forces a line break inside the message, and {0} takes the session file name.
     */
    public static final String DIALOG_INFO_SESSION_LT_VERSION2 = "The session file {0} has been created by a\nAcme Version < 2.0! Use the conversion tool to convert the session to a current format.";
    
    public static final String DIALOG_REMOVE_FILTER_TITLE = "Remove Filter";
    
    public static final String DIALOG_REMOVE_FILTER_CONFIRM_MESSAGE_DASHBOARD = "This dashboard contains PurePath filters referencing data source specific information. After changing the data source these filters will never match. Do you want to remove these filters?";
    
    public static final String DIALOG_REMOVE_FILTER_CONFIRM_MESSAGE_DASHLET = "This dashlet contains a PurePath filter referencing data source specific information. After changing the data source this filter will never match. Do you want to remove this filter?";
    
    public static final String DIALOG_INFO_SESSION_QUOTA_EXCEEDED = "The session diskspace quota has been exceeded. Either delete existing sessions or increase the quota.";
    
    public static final String DIALOG_TITLE_SESSION_QUOTA_EXCEEDED = "Session diskspace quota exceeded";
    
    public static final String DIALOG_TITLE_CONFIRM_HOT_SENSOR_PLACEMENT = "Confirm Hot Sensor Placement";
    
    public static final String DIALOG_INFO_USER_CANCELED_IMPORT_PROCESS = "User canceled import process.";
    
    public static final String DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_EXCLUDE = "Generate Exclusion Sensor Rules for {0}.";
    
    public static final String DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_INCLUDE = "Generate Inclusion Rules for {0}.";
    
    public static final String DIALOG_INSTRUMENTATION_WIZARD_FLAT_MESSAGE_INCLUDE_CALLEES = "Generate Inclusion Sensor Rules for Callee Methods.";
    
    /**
     * The mailto subject takes two arguments, {0} and {1}, separated by a space.
     */
    private static final String DIALOG_LICENSE_EMAIL_ACTIVATION_URL = "mailto:licensing@acme.example?subject={0} {1} license activation";
    
    /**
     * The " + " joins inside a line still give one continuous sentence. The text ends with a
     * newline so that further content can follow on a new line.
     */
    private static final String DIALOG_LICENSE_EMAIL_DESCRIPTION =
        "For license activation / deactivation the Online License Services can " + "be used or the necessary information\n"
            + "has to be sent to licensing@acme.example.\n"
            + "This can be done by \n"
            + "- using the Online License Services for license activation / deactivation, " + "by \n"
            + "- launching your default email-client or by \n"
            + "- copying the information to clipboard for further processing.\n";
    
    /**
     * This has the same layout and placeholders as the mailto pattern above, for a different
     * recipient address.
     */
    private static final String DIALOG_LICENSE_EMAIL_ACTIVATION_URL_CORADIANT = "mailto:licensing@partner.example?subject={0} {1} license activation";
    
    /**
     * The text is the same as the description above except for the address. Keep the two in step
     * when one is reworded.
     */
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
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_RULE_ACTION = "Add a new Rule Action";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_RULE_CONDITION = "Add a new Rule Condition";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_RULE_INTERVAL = "Add a new Rule Interval";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_SCHEDULE_RUN = "Add a new Schedule Run";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_TRANSACTION = "Add a new Transaction";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_TRANSACTION_DATA = "Add a Measure to the Transaction";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_USER_CONFIGURATION = "Add a new User Configuration";
    
    public static final String DIALOG_MESSAGE_ADD_A_NEW_USER_GROUP = "Add a new User Group";
    
    public static final String DIALOG_MESSAGE_CONFIGURE = "Configure {0}";
    
    /**
     * The doubled quotes around {0} give 'name' in the output while {0} is still replaced. A
     * single quote here would make {0} literal text.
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
    
    public static final String DIALOG_MODIFY_SENSOR_TYPE_DESCRIPTION = "Modify Custom Sensor Pack";
    
    public static final String DIALOG_QUESTION_RESET_DASHBOARD =  "Do you want to reset the current Dashboard configuration?"; //$NON-NLS-1$
    
    /**
     * The embedded \n splits the dialog text onto two lines after the quoted file name.
     */
    public static final String DIALOG_QUESTION_FILE_EXISTS =  "File ''{0}'' already exists.\nDo you want to replace it?"; //$NON-NLS-1$
    
    public static final String DIALOG_REMEMBER_DECISION_REMEMBER_DECISION = "Remember my decision";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_INPUT_PATH = "Input Embedded Repository path";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_PATH = "Embedded Repository Path";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_PATH_CHOOSER = "Choose Embedded Repository Path";
    
    public static final String DIALOG_MESSAGE_REPOSITORY_MIGRATION = "Repository Import";
    
    /**
     * The caller has to supply three arguments. With fewer, MessageFormat prints the missing ones
     * as the literal "{1}" or "{2}".
     */
    public static final String DIALOG_MESSAGE_RENAME_COLLECTOR = "Renaming the {0} results in a loss of all associations of this {1} to any Measures. Do you really want to rename the {2}?";
    
    /**
     * Under java.text.MessageFormat the doubled quotes print as 'Ok' and 'Apply'; a single quote
     * would start a quoted section and hide text. {0}, {1} and {2} are separate arguments, so the
     * caller has to pass all three, even if they are the same name.
     */
    public static final String DIALOG_MESSAGE_RESTART_COLLECTOR = "Changes to {0} settings only take effect after ''Ok'' or ''Apply'' is pressed and the {1} is restarted. Do you want to restart the {2}?";
    
    public static final String DIALOG_MESSAGE_COLLECTORS_NEED_RESTART = "Changes to {0} settings only take effect after the {1} is restarted.";
    
    /**
     * This text has no placeholders, so it can be shown as it is; run through MessageFormat, the
     * single quotes would be dropped.
     */
    public static final String DIALOG_MESSAGE_SUSPEND_RESUME = "Suspend/Resume changes only take effect after 'Ok' or 'Apply' is pressed.";
    
    /**
     * {0} appears three times, and every occurrence takes the same argument, so one value fills
     * all of them. The literal is split over four lines only for width, and each part ends or
     * starts with the space that separates the words.
     */
    public static final String DIALOG_MESSAGE_CAPTURE_RETURN_VALUES = "Capturing of return values requires calling the {0} method for " //$NON-NLS-1$
													                            + "return values that are no primitive data type. Depending on the " //$NON-NLS-1$
													                            + "implementation of the {0} method, this might lead to a different " //$NON-NLS-1$
													                            + "behavior of your application."; //$NON-NLS-1$
    
    /**
     * This is the argument version of the message above, with the same single {0} used three
     * times.
     */
    public static final String DIALOG_MESSAGE_CAPTURE_ARGUMENTS = "Capturing of arguments requires calling the {0} method for " //$NON-NLS-1$
												                            + "arguments that are no primitive data type. Depending on the " //$NON-NLS-1$
												                            + "implementation of the {0} method, this might lead to a different " //$NON-NLS-1$
												                            + "behavior of your application."; //$NON-NLS-1$
    
    public static final String DIALOG_MESSAGE_LICENSE_CHECKOUT = "Please checkout license for user ''{0}'' by connecting to a Development Edition Server.";
    
    /**
     * The \n puts the reset notice on a separate line from the file name.
     */
    public static final String DIALOG_MESSAGE_LOAD_CLIENT_CONFIGURATION = "Could not load configuration file ''{0}'', it was created with a different version.\nThe configuration file has been reset to default values.";
    
    public static final String DIALOG_REGISTER_BY_EMAIL = "Register By Email";
    
    public static final String DIALOG_REGISTER_ENTER_CODE = "After the registration code has been sent to your email address enter it below:";
    
    public static final String DIALOG_REGISTER_ONLINE = "Register Online";
    
    /**
     * The subject takes {0} and {1} just like the license activation mailto pattern, but the
     * subject ends in "registration".
     */
    public static final String DIALOG_REGISTER_REGISTRATION_EMAIL_URL = "mailto:licensing@acme.example?subject={0} {1} registration";
    
    public static final String DIALOG_REPOSITORY_CREATE_SCHEMA_SUCCESSFULL = "Creating Schema finished successfully.";
    
    public static final String DIALOG_REPOSITORY_CREATE_SCHEMA_TITLE = "Create Schema"; 
    
    public static final String DIALOG_REPOSITORY_ERROR_TITLE = "Repository Error"; 
    
    /**
     * The error text from the repository is added after the colon and space.
     */
    public static final String DIALOG_REPOSITORY_ERROR = "The repository returned the following error: "; 
    
    public static final String DIALOG_REPOSITORY_DESTROY_SCHEMA_TITLE = "Destroy Schema";
    
    public static final String DIALOG_REPOSITORY_REBUILD_SCHEMA_CONFIRM = "Do you really want to rebuild the Schema? All recorded data will be lost. This can not be undone.";
    
    public static final String DIALOG_REPOSITORY_REBUILD_SCHEMA_SUCCESSFULL = "Rebuilding Schema finished successfully.";
    
    public static final String DIALOG_REPOSITORY_REBUILD_SCHEMA_TITLE = "Rebuild Schema";
    
    public static final String DIALOG_REPOSITORY_REMOVE_SYSTEMPROFILE_FAILED = "Remove System Profile failed.";
    
    public static final String DIALOG_REPOSITORY_REQUEST_APPLICATION_INFO = "Requesting application info objects";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_FAILED = "Repository Import failed";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_STARTED = "Repository Import Task started";
    
    public static final String DIALOG_REPOSITORY_TEST_MIGRATION = "Test Repository Import";
     
    /**
     * {0} names what owns the Repository. The message is used when the import test cannot run
     * because that repository is not connected.
     */
    public static final String DIALOG_REPOSITORY_MIGRATION_TEST_NOT_CONNECTED = "Import not possible. The Repository of this {0} needs to be connected to start migration.";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_TEST_FAILED = "Import not possible. Please re-check your settings for the repositories to migrate.";
    
    public static final String DIALOG_REPOSITORY_MIGRATION_TEST_SUCCESSFUL = "Import test was successful. Repository import can now be started.";
    
    public static final String DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_EDIT_MULTI = "Edit selected Method Rules";
    
    public static final String DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_EDIT_SINGE = "Edit this Method Rule";
    
    public static final String DIALOG_RULE_CONFIGURATION_DIALOG_MESSAGE_NEW = "Add a new Method Rule";
    
    public static final String DIALOG_RWARNING_CHANGE_USER_PASSWORD_FAILED = "Cannot change user password";
    
    public static final String DIALOG_SAVE_RULESET_DESCRIPTION = "Create New Custom Sensor Pack";
    
    /**
     * The trailing newline is there so that the list of System Profile names added after it starts
     * on its own line.
     */
    public static final String DIALOG_SELECT_THE_MEASUREMENT_AND_INCIDENT_DELETION_PERIOD = "Select the measurement and incident deletion period for the following System Profile(s):\n";
    
    /**
     * The search term is added after the trailing space.
     */
    public static final String DIALOG_SOURCE_CONTENT_SEARCH_FOR = "Search for: ";
    
    public static final String DIALOG_TIME_ZONE_SELECTION_DIALOG_MESAGE = "Select a Timezone.";
    
    public static final String DIALOG_USE_DASHBOARD_LOCATION = "Use Dashboard Location";
    
    /**
     * This ends with a space because the name of the item is added after it.
     */
    public static final String DIALOG_WARNING_COULD_NOT_DELETE = "Could not delete ";
    
    public static final String DIALOG_WARNING_FILES_COULD_NOT_BE_DELETED = "One or more files could not be deleted:";
    
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHBOARD =  "The Data Source of Dashboard ''{0}'' is unreachable. Do you want to edit the Dashboard preferences now?"; //$NON-NLS-1$
    
    /**
     * {1} comes before {0} in the text, but the arguments keep their order: the dashboard name is
     * argument 0 and the dashlet count is argument 1. For example, ("Main", 1) gives "1 Dashlet
     * within Dashboard 'Main' has an unreachable Data Source."
     */
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHLET =  "{1} Dashlet within Dashboard ''{0}'' has an unreachable Data Source."; //$NON-NLS-1$
    
    /**
     * This is the plural form of the message above, with the same argument order. The caller picks
     * the singular or plural constant by the count.
     */
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHLETS =  "{1} Dashlets within Dashboard ''{0}'' have unreachable Data Sources."; //$NON-NLS-1$
    
    /**
     * Argument 0 is the dashboard name and argument 1 is the count of dashlets with unreachable
     * sources.
     */
    public static final String DIALOG_WARNING_INVALID_DATA_SOURCE_IN_DASHBOARD_AND_DASHLETS = "The Data Sources of Dashboard ''{0}'' and {1} of its Dashlets are unreachable. Do you want to edit the Dashboard preferences now?"; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_NOT_TRACKING_RESOURCE_ALLOCATION = "Warning: Device is not tracking resource allocation";
    
    public static final String DIALOG_WARNING_OPEN_EMAILCLIENT = "Cannot open an email client"; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_OPEN_EMAILCLIENT_PROBLEM = "Problem while starting the email client"; //$NON-NLS-1$
    
    public static final String DIALOG_WARNING_OPEN_FILE = "Cannot open file ''{0}''."; //$NON-NLS-1$
    
    /**
     * The two sentences are joined with \n so the second one starts a new line in the dialog.
     */
    public static final String DIALOG_WARNING_OPEN_WEBBROWSER =   "The Browser support is currently not available.\n"
                                                             + "Please visit the Eclipse/SWT FAQ website to get information how to fix this problem."; //$NON-NLS-1$
    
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
     * This is the address offered when none has been entered.
     */
    public static final String DTD_SERVER_ADDRESS_DEFAULT = "localhost";
    
    public static final String DTD_SERVER_PERM = "Perm Memory";
    
    public static final String DTD_SERVER_AVAILABLE_PHYSICAL_MEMORY = "Physical Memory";
    
    public static final String DTD_SERVER_PLATFORM = "Platform";
    
    public static final String DTD_SERVER_PORT = "Server Port";
    
    public static final String DTD_TUNNEL_PORT = "HTTP Tunnel Port";
    
    public static final String DTD_SERVER_SETTINGS = "Server Settings";
    
    public static final String DTD_SERVER_MEMORY_SETTINGS = "Server Memory Settings";
    
    public static final String DTD_SERVER_VERSION = "Version";
    
    public static final String STRING_RECOMMENDED = "Recommended";
    
    public static final String STRING_CURRENT = "Current";
    
    public static final String STRING_HEAP = "Heap";
    
    public static final String STRING_PERM = "Perm";
    
    /**
     * The arguments are the dashboard name (0) and the target location (1).
     */
    public static final String ERROR_CANNOT_WRITE_DASHBOARD_FILE =  "Cannot write Dashboard file ''{0}'' on {1}."; //$NON-NLS-1$
    
    /**
     * This uses the same arguments as the message above, and the question again goes on a new
     * line.
     */
    public static final String ERROR_DASHBOARD_ALREADY_EXISTS =  "Dashboard ''{0}'' already exists on {1}.\nDo you want to replace it?"; //$NON-NLS-1$
    
    /**
     * {0} is the dashboard name and {1} is the location it is saved on. The \n puts the question
     * on its own line.
     */
    public static final String ERROR_CONCURRENT_DASHBOARD_MODIFICATION =  "Dashboard ''{0}'' already exists on {1} or was modified by another user.\nDo you want to proceed saving your current version?"; //$NON-NLS-1$
    
    /**
     * The arguments are the dashboard name (0) and the target location (1).
     */
    public static final String ERROR_FAILED_TO_SAVE_DASHBOARD =  "Failed to save Dashboard ''{0}'' on {1}. Please try again."; //$NON-NLS-1$    
    
    public static final String ERROR_FAILED_TO_OPEN_DASHBOARD =  "Failed to open Dashboard ''{0}''."; //$NON-NLS-1$
    
    /**
     * {0} is the value that was entered, shown in quotes, and {1} names the field it must be
     * unique for.
     */
    public static final String ERROR_SERVER_ADDRESS_NOT_UNIQUE = "The value ''{0}'' for {1} has to be unique.";
    
    public static final String ERROR_SERVER_ADDRESS_NOT_VALID = "The value for {0} address is not valid. Please make sure that a valid address is specified.";
        
    public static final String ERROR_SESSION_TO_SERVER_ALREADY_EXISTS = "This server is already configured and connected. Only one configuration per server is allowed.";
    
    public static final String ERROR_CONFIRM_PASSWORD = "The confirmed password does not match.";
    
    /**
     * {0} is the server name, shown in quotes.
     */
    public static final String ERROR_HOT_SENSOR_PLACEMENT_FAILED = "HotSensor Placement has been aborted. Failed to establish a connection to the Acme server ''{0}''.";
    
    public static final String ERROR_NO_API_SELECTED = "No API for Sensor Rules selected. ";
    
    public static final String ERROR_NO_PROFILE_SELECTED = "No Configuration for Sensor Rules selected.";
    
    public static final String ERROR_OPENING_DASHBOARD =  "Failed to open new dashboard ''{0}''."; //$NON-NLS-1$
    
    public static final String ERROR_SELECTEDITEM_NULL = "Selection is not valid. Please select a valid item.";
    
    public static final String ERROR_MONITOR_TASK_NULL = "Monitor Task not valid. Please try again.";
    
    public static final String ERROR_INSTALL_PLUGIN = "An error occurred while trying to install the Plugin.";
    
    /** Error message for plugin install state retrieval */
    public static final String ERROR_RETRIEVE_PLUGIN_INSTALL_STATE = "An error occurred while trying to verify the Plugin installation state.";

    public static final String ERROR_IS_SYSTEM_BUNDLE = "Can not update or remove system Bundle";

    public static final String ERROR_EXPORT_PLUGIN = "An error occurred while trying to export the Plugin.";

    public static final String ERROR_LOAD_LICENSE = "An error occurred while opening the license.";
    
    /** Error message for JAR file loading failure */
    public static final String ERROR_LOAD_PLUGIN_JAR = "An error occurred while trying to load the Plugin from the file ''{0}'': {1}";

    /**
     * {0} takes the build failure text.
     */
    public static final String ERROR_BUILD_PLUGIN = "An error occurred while trying to build the Plugin: {0}";
    
    public static final String ERROR_DASHBOARD_CREATE_WITH_NEWER_CLIENT =  "The Dashboard has been created with a newer version of {0}.";
    
    public static final String ERROR_DELETE_PLUGIN =  "Although the bundle was removed from memory, the bundle files could not be completely deleted. Remaining bundle files will be deleted on next server start.";
    
    public static final String ERROR_DEPLOY_PLUGIN_JAR =  "Could not find the file ''{0}''. Please build the Plugin.";
    
    /** Error message for JAR file creation failure */
    public static final String ERROR_CREATE_PLUGIN_FROM_JAR = "An error occurred while trying to load the Plugin JAR file: {0}";

    public static final String ERROR_ACCESSING_PLUGIN_TEMP_DIR = "Could not write client temp directory";

    public static final String INVALID_PLUGIN_JAR = "The bundle ''{0}'' is invalid.";

    /**
     * The first literal ends with a space before the sentence that follows. {0} is the directory
     * and is not quoted.
     */
    public static final String ERROR_ADDING_PLUGIN_PROJECT = "An error occurred while adding plugin project from directory {0}. " //$NON-NLS-1$
           + "Please check directory structure. No plugin project was added."; //$NON-NLS-1$
 
}
