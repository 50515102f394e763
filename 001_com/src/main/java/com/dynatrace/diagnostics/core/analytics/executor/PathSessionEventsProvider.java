package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.PathSessionEvents;

/**
 * Yields PathSessionEvents batches instead of single PathSessionEvent items.
 */
public interface PathSessionEventsProvider{

	/** 
	 * Returns the next PathSessionEvents
	 * 
	 * @throws PathSessionEventProviderException if the events cannot be provided
	 */
	public PathSessionEvents get() throws PathSessionEventProviderException ;
	
}
