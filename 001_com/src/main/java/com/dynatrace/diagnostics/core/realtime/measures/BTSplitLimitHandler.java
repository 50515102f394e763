package com.dynatrace.diagnostics.core.realtime.measures;

/**
 * describes the handling of split limits requests 
 */
public interface BTSplitLimitHandler {

	
	/** handles a split value that has been ignored since the split limit was exceeded */
	public void handleSplitLimitExceeded(String measureName, String splitValue);
	/** this handler might provide customized limits to the realtime analysis */
	public Integer getCustomLimit(String measureName);
	
}
