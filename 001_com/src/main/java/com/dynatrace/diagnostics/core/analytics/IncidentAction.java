package com.dynatrace.diagnostics.core.analytics;

/***
 * Defines what should be done to the incident (how to proceed with it).
 */
public enum IncidentAction {
	/***
	 * Do nothing (raise/update/send notification e-mail/etc.)
	 */
	none,
	/***
	 * Raise the incident and send notification mails
	 */
	raised,
	/***
	 * Unraise the incident and send clearing mails
	 */
	ended;
}
