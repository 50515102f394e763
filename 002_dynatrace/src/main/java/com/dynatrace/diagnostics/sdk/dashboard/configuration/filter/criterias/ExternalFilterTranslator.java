package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.Collection;
import java.util.Set;

/**
 * Translates between filter criteria of one kind and their filter strings
 * ({@code <type>:<major part>[?<minor part>]}).
 */
public interface ExternalFilterTranslator<T extends AbstractFilterCriterion> {

	/**
	 * The criterion for one filter string; null when the string yields none.
	 *
	 * @param customCriteria criteria already parsed from the same request, which the translator
	 *        may extend instead of creating a new criterion
	 * @throws IllegalArgumentException if the string cannot be parsed
	 */
	T createFilterCriterion(String filterType, String filterStringMajorPart, String filterStringMinorPart, Set<AbstractFilterCriterion> customCriteria);

	/** The filter strings that stand for the criterion; null when it stands for none. */
	Collection<String> createFilterStrings(T filterCriterion);
}
