package com.dynatrace.diagnostics.sdk.analytics;

/**
 * A transaction flow record that a drill-down can start from.
 */
public interface TransactionFlowDrillDownInterface {

	/**
	 * @return <code>true</code> if a drill-down from this record may filter by its agents
	 */
	boolean allowAgentFiltering();
}
