/*
 * Gives the ids of the visits that an object refers to.
 */
package com.dynatrace.diagnostics.core.analytics;

import java.util.List;

public interface VisitListAware {

	public List<Long> getVisitIds();

}
