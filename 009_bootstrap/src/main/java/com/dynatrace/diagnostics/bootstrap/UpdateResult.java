package com.dynatrace.diagnostics.bootstrap;

import java.util.Collection;

/**
 * Outcome of one update, or a meta-result grouping sub-results. A missing target id may show up as
 * null or as UNKNOWN_TARGET_ID, so callers must check for both.
 */
public interface UpdateResult {

	/**
	 * This is the expected name of a targetId of an UpdateTarget that is
	 * neither found nor does not contains any info.
	 */
	public static final String UNKNOWN_TARGET_ID = "0.0.0.0";

	/**
	 * Returns whether this update was successful.
	 * 
	 * @return true if this update was successful, otherwise false
	 */
	boolean isSuccess();

	/**
	 * Get the error message to describe the reason for update failure. May be
	 * null or empty if update was successful.
	 * 
	 * @return the error message
	 */
	String getRawErrorMessage();

	/**
	 * Locale-dependent counterpart of getEnglishErrorMessage below.
	 */
	String getLocalizedErrorMessage();

	String getEnglishErrorMessage();

	/**
	 * The message items are passed separately from the message rather than merged into it by the
	 * caller.
	 */
	void setErrorMessage(String message, Object... messageItems);

	/**
	 * If true, signal the running framework that an unchecked shutdown is
	 * required.
	 * 
	 * @return true if the framework must be restarted.
	 */
	boolean isRestartRequired();

	/**
	 * Can be used for meta-results. E.g., in order to collect results from a
	 * collection of updates.
	 * 
	 * @return the sub-results if this is a meta-result, otherwise it shall be
	 *         empty - never null.
	 */
	Collection<UpdateResult> getSubResults();

	/**
	 * Returns true if a sub-result requires a restart.
	 * 
	 * @return true if a sub-result requires a restart, false otherwise. If
	 *         {@link #isRestartRequired()} is true then this shall be true as
	 *         well.
	 */
	boolean isRestartRequiredBySubResults();

	/**
	 * The id of the updatetarget that was stopped. If this is unknown / not
	 * present then this can be null or {@link #UNKNOWN_TARGET_ID}.
	 */
	String getTargetId();

	/**
	 * The reason for failure. This should be:
	 * <ul>
	 * <li>in case of success: {@link UpdateResultState#FINE}
	 * <li>a clear mapping from target-state to endstate
	 * <li>a clear and documented not-allowed operation, e.g., no fixpack found
	 * -> {@link UpdateResultState#NOT_ALLOWED}
	 * <li>for all other failure reasons that are not specified:
	 * {@link UpdateResultState#UNKNOWN_ERROR}
	 * </ul>
	 */
	UpdateResultState getResultState();

	/**
	 * If the new state of an update is given either the UpdateStatus or the
	 * reason for invalidity of the input is returned. {@link #FINE} is always
	 * accompanied with a successful result.
	 */
	public enum UpdateResultState {

		/**
		 * UNKNOWN_ERROR is the catch-all for failures with no documented state. NOT_ALLOWED is for
		 * clearly documented rejected operations.
		 */
		FINE, UNKNOWN_ERROR, NOT_ALLOWED
	}
}
