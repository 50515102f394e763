package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * interface to retrieve resource timings and information from an event
 */
public interface EndUserResourceTimingsProvider extends EndUserInfoProvider{

	/**
	 * Resource timings of the event, returned as one string.
	 */
	public String getResourceTimings();
}
