/*
 * Adds a start and an end time to a list of visit ids.
 */
package com.dynatrace.diagnostics.core.analytics;

public interface VisitListRecordInterface extends VisitListAware {

	public long getVisitStart();

	public long getVisitEnd();

}
