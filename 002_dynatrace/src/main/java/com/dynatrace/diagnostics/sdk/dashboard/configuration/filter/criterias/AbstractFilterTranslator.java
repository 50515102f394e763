package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.Set;

/**
 * Base of the translators: finds the criterion a filter string extends among those already
 * parsed, or creates a new one.
 */
public abstract class AbstractFilterTranslator<T extends AbstractFilterCriterion> implements ExternalFilterTranslator<T> {

	/** A new, empty criterion of the translator's kind. */
	protected abstract T createFilterCriterionInstance();

	/**
	 * The criterion of the class among the criteria already parsed; if there is none, a new one
	 * that is added to them (when they are given).
	 */
	protected T provideFilterCriterion(Class<T> criterionClass, Set<AbstractFilterCriterion> customCriteria) {
		if (customCriteria != null) {
			for (AbstractFilterCriterion criterion : customCriteria) {
				if (criterionClass.isInstance(criterion)) {
					return criterionClass.cast(criterion);
				}
			}
		}
		T criterion = createFilterCriterionInstance();
		if (customCriteria != null) {
			customCriteria.add(criterion);
		}
		return criterion;
	}
}
