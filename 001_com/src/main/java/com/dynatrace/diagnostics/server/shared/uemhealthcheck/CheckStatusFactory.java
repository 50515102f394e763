package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import java.util.ArrayList;
import java.util.List;

/**
 * A Factory for creating CheckStatus objects. It collects warning messages
 * (instances of CheckStatus) for creating the final CheckStatus.
 */
public class CheckStatusFactory {

	private AbstractCheck check;
	private List<CheckStatus> warnings;

	/**
	 * Create a new CheckStatusFactory with the check as the source of the
	 * status.
	 * 
	 * @param check
	 *            source of the status
	 */
	public CheckStatusFactory(AbstractCheck check) {
		this.check = check;
		this.warnings = new ArrayList<CheckStatus>();
	}

	/**
	 * Add a new warning message with an AbstractCheck as the source of the
	 * status.
	 * 
	 * @param message
	 *            status message with warning
	 * @param logMessage
	 *            log message with warning
	 */
	public void addWarning(String message, String logMessage) {
		// Each warning is stored as returned by check.fireWarning, without a doc link. build fires
		// one more warning that combines all of them.
		CheckStatus warning = this.check.fireWarning(message, logMessage, null);
		warnings.add(warning);
	}

	/**
	 * Build a new CheckStatus of type WARNING with an overview warning title and a
	 * (perhaps) documentation link.
	 * 
	 * @param warningTitle
	 *            title of the warning
	 * @param docuLink
	 *            link to documentation. May be <code>null</code>.
	 * @return the CheckStatus instance
	 */
	public CheckStatus build(String warningTitle, String docuLink) {
		// Example: title "T" and warnings "a", "b" give the message "T\n - a\n - b\n". The log
		// string is each entry's getLogMessage followed by " ,", trailing separator included. With
		// no warnings the message is "T\n" and the log string is empty.
		StringBuilder warningMessageBuilder = new StringBuilder(warningTitle).append("\n");
		StringBuilder warningLogMessageBuilder = new StringBuilder();
		for (CheckStatus status : warnings) {
			warningMessageBuilder.append(" - ").append(status.getMessage()).append("\n");
			warningLogMessageBuilder.append(status.getLogMessage()).append(" ,");
		}

		return check.fireWarning(warningMessageBuilder.toString(), warningLogMessageBuilder.toString(), docuLink);
	}

	/**
	 * Tells whether the factory has any warnings or not.
	 * 
	 * @return <code>true</code> if warnings exists, <code>false</code> if not
	 */
	public boolean hasWarnings() {
		return warnings.size() > 0;
	}

	/**
	 * Clear all warnings
	 */
	public void clear() {
		// A new list replaces the old one. Warnings already fired by addWarning are not undone.
		warnings = new ArrayList<CheckStatus>();
	}
}
