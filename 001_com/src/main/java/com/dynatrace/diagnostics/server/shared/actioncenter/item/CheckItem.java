package com.dynatrace.diagnostics.server.shared.actioncenter.item;

/**
 * Checks user actions that need to be taken to make the server work properly.
 */
public interface CheckItem {

	/**
	 * Negative markers returned by getAnalysisServerMem; AnalysisServerCheckItem rates every
	 * negative value except ANALYSIS_SERVER_UNCHECKED.
	 */
	public static final long ANALYSIS_SERVER_UNAVAILABLE = -1;
	public static final long ANALYSIS_SERVER_UNCHECKED = -2;
	public static final long ANALYSIS_SERVER_INCOMPATIBLE_VERSION = -54;

	CheckType getType();

	/**
	 * Sets the WarnResponse for WarnID.
	 * 
	 * @param displayItemData
	 *            information about the server
	 */
	void setResponse(DisplayItemData displayItemData);

	/**
	 * Gets the number of errors that the system has because the warning exists
	 * 
	 * @return the number of errors for this Warning item
	 */
	int getErrors();

	/**
	 * Gets the number of warnings that the system has because the warning exists
	 * 
	 * @return the number of warnings for this Warning item
	 */
	int getWarnings();

	/**
	 * Returns whether this is an item where the checkItem reports only one warning even if the warning is caused by different elements. can be used if
	 * there are several elements (e.g. agents, collectors, dashlets) which trigger the same warning (e.g. not running, outdated)
	 */
	boolean isSingle();

	/**
	 * Zeroes errors and warnings so the same item can run setResponse again.
	 */
	void clear();
}
