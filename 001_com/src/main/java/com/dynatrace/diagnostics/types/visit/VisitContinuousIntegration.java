package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

/**
 * Collects the measurements of a visit that a continuous integration run asked for.
 */
public interface VisitContinuousIntegration {

	/**
	 * Adds the measurements of one more user action of the visit.
	 */
	void add(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements);
}
