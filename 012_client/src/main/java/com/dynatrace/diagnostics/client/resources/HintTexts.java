/*
 * Hint texts shown in the client UI for session and Incident Rule dialogs, kept as public
 * constants so dialogs share one wording. The sensitivity hints contain a {0} placeholder that
 * stays in the literal text until a caller substitutes a number of seconds.
 */
package com.dynatrace.diagnostics.client.resources;

/**
 * Class that holds all strings which are displayed as hints in the dynaTrace
 * Servers user interface.
 */
public class HintTexts {

	// Hint Texts for Incident Rules
	public static final String HINT_SESSION_INFO_DIALOG_OPTION_LOCK_SESSION = "A locked Session will not be deleted when a cleanup routine is started because of disk space shortage.";
	/**
	 * Hint for the actions tab; the email part only applies once the named plug-in is configured
	 * and active on the server.
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_ACTIONS_TAB = "Configure actions for the Incident Rule. To set up email notifications the 'Email Notification Plug-In' needs to be configured and activated on dynaTrace Server.";
	public static final String HINT_INCIDENT_RULE_EDIT_EXTENDED_TAB = "The extended tab allows in depth configuration of Action Plug-Ins for the Incident Rule.";
	public static final String HINT_INCIDENT_RULE_EDIT_SENSITIVITY_IMMEDIATE = "A threshold violation immediately raises an incident.";
	/**
	 * After {0} is replaced with, say, 30, this reads "After min. 30s of threshold violation an
	 * incident is raised."
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_SENSITIVITY_MIN_VIOLATION = "After min. {0}s of threshold violation an incident is raised.";
	/**
	 * Counterpart of the minimum-violation hint: {0} is the compliance period in seconds after
	 * which the incident closes.
	 */
	public static final String HINT_INCIDENT_RULE_EDIT_SENSITIVITY_MIN_NON_VIOLATION = "The incident is closed if for a period of {0}s no threshold violation occurs.";
	public static final String HINT_INCIDENT_RULE_EDIT_SENSITIVITY_MIN_NON_VIOLATION_DESCR = "Specify the duration of threshold compliance which causes an incident to close.";

}
