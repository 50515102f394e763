package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The translators of filter strings by filter type (the part before the first ':'). The
 * timeframe translator is known from the start; criterion classes register theirs when loaded.
 */
public final class FilterTranslatorIndex {

	private static final Map<String, ExternalFilterTranslator<? extends AbstractFilterCriterion>> TRANSLATORS = new LinkedHashMap<String, ExternalFilterTranslator<? extends AbstractFilterCriterion>>();

	static {
		TRANSLATORS.put(TimeframeFilterTranslator.FILTER_TIMEFRAME, new TimeframeFilterTranslator());
	}

	private FilterTranslatorIndex() {
	}

	/** Registers the translator for the filter type; a later registration replaces an earlier one. */
	public static synchronized void registerExternalFilterHandler(String filterType, ExternalFilterTranslator<? extends AbstractFilterCriterion> translator) {
		TRANSLATORS.put(filterType, translator);
	}

	/** Registers the translator for each of the filter types. */
	public static synchronized void registerExternalFilterHandler(Collection<String> filterTypes, ExternalFilterTranslator<? extends AbstractFilterCriterion> translator) {
		for (String filterType : filterTypes) {
			TRANSLATORS.put(filterType, translator);
		}
	}

	/** The translator of the filter type; null if none is registered. */
	public static synchronized ExternalFilterTranslator<? extends AbstractFilterCriterion> getExternalFilterType(String filterType) {
		return TRANSLATORS.get(filterType);
	}

	/** The filter types that have a translator, in the order registered. */
	public static synchronized String[] getExternalFilterTypes() {
		return TRANSLATORS.keySet().toArray(new String[TRANSLATORS.size()]);
	}

	/**
	 * The criterion for one filter string, made by the translator of its type; null when the
	 * translator yields none.
	 *
	 * @throws IllegalArgumentException if no translator is registered for the type, or the
	 *         string cannot be parsed
	 */
	public static AbstractFilterCriterion createFromFilterString(String filterType, String filterStringMajorPart, String filterStringMinorPart, Set<AbstractFilterCriterion> customCriteria) {
		ExternalFilterTranslator<? extends AbstractFilterCriterion> translator = getExternalFilterType(filterType);
		if (translator == null) {
			throw new IllegalArgumentException("Unknown filter type '" + filterType + "', known types are: " + java.util.Arrays.asList(getExternalFilterTypes())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return translator.createFilterCriterion(filterType, filterStringMajorPart, filterStringMinorPart, customCriteria);
	}
}
