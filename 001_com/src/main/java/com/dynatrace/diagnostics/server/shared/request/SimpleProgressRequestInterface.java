package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;

/**
 * Interface used to pass basic data information to any
 * simple progress callback
 * 
 */
public interface SimpleProgressRequestInterface {
	public FilterConfigInterface getFilterConfig();
}
