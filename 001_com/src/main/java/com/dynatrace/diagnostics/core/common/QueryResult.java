/*
 * Declares a serializable query result that reports its timeframe and creation timestamp.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;

import java.io.Serializable;

public interface QueryResult extends Serializable {
	
	public Timeframe getTimeframe();
	
	public long getCreationTimestamp();

}
