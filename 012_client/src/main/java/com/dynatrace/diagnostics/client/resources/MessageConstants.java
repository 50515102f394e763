package com.dynatrace.diagnostics.client.resources;

/**
 * Constants, HintTexts and similar klickable strings.
 */
public final class MessageConstants {

	/** Hint for server configuration component. */
	public static final String HINT_SERVER_CONFIGURATION_COMPONENT_ENABLE_SELFMONITORING = "Self-Monitoring stores dynaTrace Server Measures to the repository and allows to configure the dynaTrace Server System Profile.";

	/** Hint for a permission. */
	public static final String HINT_PERMISSION = "Permission for ''{0}''. Used by {1} roles.";

	/** String for adding an email receiver to an action config tab. */
	public static final String STRING_ADD_RECEIVER = "Add Receiver";
	/** Label for users available to add to a rule. **/
	public static final String STRING_AVAILABLE_USERS = "Available Users";
	/** Checkbox text self-monitoring activate. */
	public static final String STRING_CHECKBOX_ENABLE_SELFMONITORING = "Enable Self-Monitoring";
	/** Title of checkbox in trigger tab for store session trigger of create incident plug-in. */
	public static final String STRING_CHECKBOX_TRIGGER_STORE_SESSION = "Store Session (Violated PurePaths and all Timeseries recorded during Incident duration)";
	/** String for email receiver list title of an action config tab. */
	public static final String STRING_EMAIL_RECIPIENTS = "Email Recipients";
	/** String for the incident rule overtake name of an action config tab. */
	public static final String STRING_EMAIL_NOTIFICATION = "Email Notification";
	/** Warning: Message if the record file extension is not allowed. */
	public static final String STRING_FILE_EXTENSION_INVALID = "The entred file's extension is not allowed.";
	/** Warning: Message if the given record file does not exist. */
	public static final String STRING_FILE_NOT_EXISTING = "The entered file does not exist.";
	/** Warning: Message if no record file has been given. */
	public static final String STRING_FILE_NOT_SPECIFIED = "No file entered.";
	/** String for input field in incident rule sensitivity tab */
	public static final String STRING_MIN_NON_VIOLATED_PERIOD = "Min. Non-Violated Period (s):";
	/** Warning: Message if the given storage path does not exist. */
	public static final String STRING_PATH_NOT_EXISTING = "The entered path does not exist.";
	/** Send E-Mail and disable config. */
	public static final String STRING_SEND_MAIL_AND_DISABLE = "Send one email and then disable until incident is confirmed";
	/** Store session and disable config. */
	public static final String STRING_STORE_SESSION_AND_DISABLE = "Store one session and then disable until incident is confirmed";

	/**
	 * Dummy constructor should never be called.
	 */
	private MessageConstants() {
		// do nothing
	}

}
