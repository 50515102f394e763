/*
 * Declares two queries, event type and presence of a total time, each able to throw
 * SerializationException.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

public interface EventTypeProviding {
	
	public String getEventType() throws SerializationException;
	
	public boolean hasTotalTime() throws SerializationException;
}
