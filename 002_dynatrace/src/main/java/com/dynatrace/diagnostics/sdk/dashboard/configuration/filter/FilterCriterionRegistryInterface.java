package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

/**
 * Knows the criterion class of each criterion type id (the "type" a criterion saves in its
 * memento), so that a saved criterion can be restored from its type id.
 */
public interface FilterCriterionRegistryInterface {

	void registerCriterionClass(String typeId, Class<? extends AbstractFilterCriterion> criterionClass);

	/**
	 * @return the class registered for the type id, null if none is
	 */
	Class<? extends AbstractFilterCriterion> getCriterionClass(String typeId);
}
