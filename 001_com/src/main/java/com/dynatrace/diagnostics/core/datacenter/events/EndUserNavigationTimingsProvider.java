package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * interface to retrieve navigation timings and information from an event
 */
public interface EndUserNavigationTimingsProvider extends EndUserInfoProvider {

	/**
	 * Navigation timings of the event, returned as one string.
	 */
	public String getNavigationTimings();
}
