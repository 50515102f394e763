package com.dynatrace.diagnostics.sdk.string;

import java.util.List;

/**
 * Defines interface for performance measurement of regular expression.
 *
 * @see RegExPerformanceMonitor
 */
public interface RegExPerformanceMonitorInterface {

	/**
	 * Called before a 'matches' operation.
	 *
	 * @param namedOperationName named operation.
	 * @param regEx regular expression.
	 */
	public void beforeMatches(String namedOperationName, String regEx);

	/**
	 * Called before a 'group' operation.
	 *
	 * @param namedOperationName named operation.
	 * @param regEx regular expression.
	 */
	public void beforeGroup(String namedOperationName, String regEx);

	/**
	 * Called after a 'matches' operation.
	 *
	 * @param namedOperationName named operation.
	 * @param regEx regular expression.
	 * @param result result of operation
	 */
	public void afterMatches(String namedOperationName, String regEx, boolean result);

	/**
	 * Called after a 'group' operation.
	 *
	 * @param namedOperationName named operation.
	 * @param regEx regular expression.
	 * @param result result of operation
	 */
	public void afterGroup(String namedOperationName, String regEx, String result);

	/**
	 * Called after a 'matches' operation threw an exception.
	 *
	 * @param namedOperationName named operation.
	 * @param regEx regular expression string.
	 * @param exception thrown exception
	 */
	public void afterMatchesException(String namedOperationName, String regEx, Exception exception);

	/**
	 * Called after a 'group' operation threw an exception.
	 *
	 * @param namedOperationName named operation.
	 * @param regEx regular expression string.
	 * @param exception thrown exception
	 */
	public void afterGroupException(String namedOperationName, String regEx, Exception exception);

	/**
	 * Requests clearing the collected statistic data.
	 */
	public void clearStatistics();

	/**
	 * Returns the top 10 most expensive regular expressions.
	 *
	 * @return
	 *            The top 10 most expensive regular expressions
	 */
	public List<RegExPerformanceMonitor.RegExPerformanceBean> getStatistics();

	/**
	 * @return Amount of saved statistic elements
	 */
	public int getStatisticsSize();

	/**
	 * Return time in ms, when RegEx calculation statistics started collecting.
	 *
	 * @return start time in milliseconds
	 */
	public long getCapturingStartTime();

	/**
	 * Returns the current pending bean of a RegEx calculation that has begun but not yet ended.
	 *
	 * @return the pending bean, or {@code null}
	 */
	public RegExPerformanceMonitor.PendingBean getPendingBean();

}
