/*
 * Supplies the default filter criteria through one shared instance. The protected constructor
 * still allows subclasses.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.CustomLinkedPathsFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.PathStateFilterCriterion;

import java.util.Collection;

public class DefaultFilterCriteriaFactory {
	private static final DefaultFilterCriteriaFactory defaultInstance = new DefaultFilterCriteriaFactory();

	protected DefaultFilterCriteriaFactory() {
	}

	public static DefaultFilterCriteriaFactory instance() {
		return defaultInstance;
	}

	public Collection<AbstractFilterCriterion> getDefaultFilterCriteria() {
		// New criterion objects are built on every call: linked paths, end-user path meta info
		// with the flags false and true, and path state.
		return AbstractFilterCriterion.list(
			new CustomLinkedPathsFilterCriterion(),
			new EndUserPathMetaInfoFilterCriterion(false, true), 
			new PathStateFilterCriterion()
			);
	}

}
