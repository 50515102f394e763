package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * Interface for clientside utils that need to be executed on the client.
 * 
 */
public interface ClientsideHelperInterface {
	/**
	 * Takes the start page, event name and crash id of the crash visit together with the portlet
	 * configuration.
	 */
	public void performMobileCrashVisitSearch(String startPage, String eventName, long crashId, PortletConfig<?> portletConfig);
}
