/*
 * A source of path session events that also supplies session metadata. Callers pull events one at
 * a time with next() and can log read statistics.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.access.PathSessionMetaDataProvider;

public interface PathSessionEventProvider extends PathSessionMetaDataProvider {
	
	/**
	 * Returns the next path session event.
	 */
	PathSessionEvent next() throws PathSessionEventProviderException;
	
	void printReadStatistics();
	
}
