package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * This class represents the checks status.
 */
public class CheckStatus {

	/**
	 * An empty initial check status.
	 */
	public final static CheckStatus INITIAL = new CheckStatus("", "", "", Status.INIT);

	/**
	 * Message and log string are stored as given and may be null; their getters turn null or empty
	 * into "".
	 */
	private final String message;
	private final String logString;
	private final String docuLink;
	private final Status checkStatus;

	/**
	 * Details can be used for additional information in failure/warning cases.
	 */
	public interface Details {
		/**
		 * Get the detail type.
		 * 
		 * @return detail type
		 */
		public String getType();

		/**
		 * Get the detail source.
		 * 
		 * @return detail source
		 */
		public String getSource();

		/**
		 * Get the detail keywords.
		 * 
		 * @return detail keywords
		 */
		public String[] getKeyWords();
	}

	/**
	 * Not final because only the five-argument constructor sets it, after delegating. It stays
	 * null for statuses built without details.
	 */
	private Details details = null;

	/**
	 * An enum representing the HealthChecks state
	 */
	public enum Status {
		/** The Check is initialized. */
		INIT,
		/** The Check is passed successfully. */
		PASSED,
		/** There where errors, execution failed. */
		FAILED,
		/** There where warnings which might not have caused a failure. */
		WARNING,
		/** The Check is in progress. */
		INPROGRESS,
		/** The check has been canceled. */
		CANCELED,
		/** The check has been skipped. */
		SKIPPED;
	}

	/**
	 * Create a new status without any details.<br>
	 * The use of {@link #CheckStatus(String, String, String, CheckStatus.Status, Details)}
	 * is recommended in error cases.<br>
	 * 
	 * @param message
	 *            message describing the result of the check (will be displayed
	 *            to the user, e.g. "Cookie not found!").
	 * @param logString
	 *            log message describing the result of the check (will usually
	 *            be logged as error message without any additional context data,
	 *            e.g. "Cookie not found!").
	 * @param docuLink
	 *            link to documentation. May be <code>null</code>.
	 * @param status
	 *            the check status. Must not be <code>null</code>.
	 */
	public CheckStatus(String message, String logString, String docuLink, Status status) {
		// Checked before any field is set. toString, getLogMessage and equals call methods on the
		// status without a null guard.
		if (status == null)
			throw new IllegalArgumentException("status MUST NOT be null");

		this.message = message;
		this.logString = logString;
		// Null becomes "", so getDocuLink never returns null and equals can call equals on it
		// directly.
		this.docuLink = (docuLink == null || docuLink.isEmpty()) ? "" : docuLink;
		this.checkStatus = status;
	}

	/**
	 * Create a new status with details.<br>
	 * This constructor is recommended for error cases. Even though using the given
	 * details is optional, at least basic information about the error should be at
	 * least handed over.<br>
	 * 
	 * @param message
	 *            message describing the result of the check (will be displayed
	 *            to the user, e.g. "Cookie not found!").
	 * @param logString
	 *            log message describing the result of the check (will usually
	 *            be logged as error message without any additional context data,
	 *            e.g. "Cookie not found!").
	 * @param docuLink
	 *            link to documentation. May be <code>null</code>.
	 * @param status
	 *            the check status. Must not be <code>null</code>.
	 * @param details
	 *            details for additional information in the error case.
	 */
	public CheckStatus(String message, String logString, String docuLink, Status status, Details details) {
		// Delegating first applies the null-status check and doc link normalisation to detailed
		// statuses as well.
		this(message, logString, docuLink, status);
		this.details = details;
	}

	/**
	 * Return message describing the result of the check (will be displayed
	 * to the user, e.g. "Cookie not found!").
	 * 
	 * @return check message
	 */
	public String getMessage() {
		// Returns "" for null or empty, so toString and equals never see null here.
		return TextUtils.isNullOrEmpty(message) ? "" : message;
	}

	/**
	 * Returns the checks status
	 * 
	 * @return the checks status
	 */
	public Status getCheckStatus() {
		return checkStatus;
	}

	/**
	 * Get the link which leads to documentation dealing with the results of the
	 * check.
	 * 
	 * @return documentation link
	 */
	public String getDocuLink() {
		return docuLink;
	}

	@Override
	public String toString() {
		return checkStatus.toString() + ": " + getMessage();
	}

	/**
	 * Get a log message with the same status as the check message
	 * (will usually be logged as error message without any additional
	 * context data, e.g. "Cookie not found!").
	 * 
	 * @return a log message for logging
	 */
	public String getLogMessage() {
		return checkStatus.toString() + ": " + getLogString();
	}

	/**
	 * Return a log message describing the result of the check (will usually be
	 * logged as error message without any additional context data, e.g.
	 * "Cookie not found!").
	 * 
	 * @return log message for logging purposes
	 */
	public String getLogString() {
		return TextUtils.isNullOrEmpty(logString) ? "" : logString;
	}
	
	/**
	 * Check if additional details for failure cases are available.
	 * 
	 * @return <code>true</code> if additional details can be retrieved
	 * 			and are available, <code>false</code> otherwise.
	 */
	public boolean hasDetails() {
		return details != null;
	}
	
	/**
	 * Get additional details for failure cases.
	 * 
	 * @return additional details for failure cases.
	 * 			can be <code>null</code>.
	 */
	public Details getDetails() {
		return details;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails instanceof, so equals(null) returns false rather than throwing.
		if(obj instanceof CheckStatus) {
			return equals((CheckStatus) obj);
		}

		return false;
	}

	/**
	 * Details are ignored: two statuses with the same status, message, log string and doc link are
	 * equal even if their details differ. A null argument throws NullPointerException.
	 */
	public boolean equals(CheckStatus checkStatus) {
		return this.getCheckStatus().equals(checkStatus.getCheckStatus())
				&& this.getMessage().equals(checkStatus.getMessage())
				&& this.getLogString().equals(checkStatus.getLogString())
				&& this.getDocuLink().equals(checkStatus.getDocuLink());
	}
}
