/*
 * Holds the fixed English texts of the dashlet warnings; warning classes pick a base text by type,
 * and getMessage appends WARNING_DETAILS filled with the result text.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

/**
 * Texts of the dashlet warnings. Texts with <code>{0}</code> are merged with
 * <code>TextUtils.merge</code> (the dashlet name first).
 */
public final class Messages {

	/**
	 * With java.text.MessageFormat each doubled quote prints as one, so the name appears in single
	 * quotes.
	 */
	public static final String LOW_CLIENT_MEMORY_CANNOT_LOAD_PORTLET_DATA_ERROR_MESSAGE = "Not enough memory on the client: the dashlet ''{0}'' could not load all of its data."; //$NON-NLS-1$
	public static final String WARNING_LOW_CLIENT_MEMORY = "The client is low on memory. Not all data could be loaded."; //$NON-NLS-1$
	public static final String WARNING_LOW_SERVER_MEMORY = "The server is low on memory. Not all data could be loaded."; //$NON-NLS-1$
	public static final String WARNING_INSUFFICIENT_LICENSE = "The license does not cover the data shown by this dashlet."; //$NON-NLS-1$
	public static final String WARNING_INSUFFICIENT_PERMISSION = "You do not have the permission to see the data of this dashlet."; //$NON-NLS-1$
	public static final String WARNING_LICENSE_EXPIRED = "The license has expired."; //$NON-NLS-1$
	public static final String WARNING_LICENSE_STATUS = "The license does not allow this action."; //$NON-NLS-1$
	public static final String WARNING_UNKNOWN_SESSION = "The session of this dashlet was not found."; //$NON-NLS-1$
	public static final String WARNING_ANALYZER_EXCEPTION = "The data of this dashlet could not be analyzed."; //$NON-NLS-1$
	public static final String WARNING_PATH_READ_ERRORS = "{0} PurePaths could not be read and are not shown."; //$NON-NLS-1$
	/**
	 * Filled by MessageFormat with the result and appended after a space: a result of timeout
	 * gives "The license has expired. Details: timeout".
	 */
	public static final String WARNING_DETAILS = "Details: {0}"; //$NON-NLS-1$

	/**
	 * Private constructor: the class only holds constants.
	 */
	private Messages() {
	}
}
