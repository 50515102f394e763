package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

/**
 * Interface to access visit IDs without knowing implementing details.
 */
public interface VisitIdProvider {
	/**
	 * Same signature as VisitMetadataProvider.getVisitID, so one class can implement both.
	 */
	public long getVisitID();
}
