package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.List;

/**
 * Abstracts a class that knows about all measures of SystemProfiles that exist in the existing SystemProfiles and can be configured as a Rule
 * within those Profiles.
 */
public interface MeasureProvider extends LightweightMeasureProvider {

	/**
	 * Returns every measure that is available for configuration as a rule.
	 */
	List<UniqueMeasureIdentifierInterface> getAvailableMeasures();

	/**
	 * Filters with the project's own Predicate type, not java.util.function.Predicate.
	 */
	List<UniqueMeasureIdentifierInterface> getMeasures(Predicate<UniqueMeasureIdentifierInterface> filter);
}
