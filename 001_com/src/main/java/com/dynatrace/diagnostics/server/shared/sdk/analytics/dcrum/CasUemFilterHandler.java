/*
 * Builds a single CAS UEM dimension criterion from "dimension?pattern" pairs. It reuses any such
 * criterion already present so that repeated calls switch on more dimension terms of the same
 * object.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class CasUemFilterHandler extends AbstractDCRumFilterHandler {

	@Override
	public AbstractFilterCriterion createFilterCriterionForFilterString(final String filterName, final String filterValue,
		final Set<AbstractFilterCriterion> existingFilters) {
		// Only one CAS UEM criterion is reused: whichever one the set yields first.
		CasUemDimensionFilterCriterion filter = null;
		if (existingFilters != null) {
			for (AbstractFilterCriterion existingFilter : existingFilters) {
				if (existingFilter instanceof CasUemDimensionFilterCriterion) {
					filter = (CasUemDimensionFilterCriterion) existingFilter;
					break;
				}
			}
		}

		if (filter == null) {
			filter = new CasUemDimensionFilterCriterion();
		}

		// The check comes after the criterion is obtained so the error message can list its known
		// dimension keys.
		if ((StringUtils.isEmpty(filterName)) || (StringUtils.isEmpty(filterValue))) {
			throw new IllegalArgumentException(
				"Could not convert the specified CAS UEM dimension-filter, need a filter in the form of "
					+ "'ca:<Dimension>?<DimensionTextPattern>(@<MatchtType>)' with possible values for Dimension: " + filter.getFilterTerms().keySet()
					+ ". " + "Had Dimension: " + filterName + " and DimensionTextPattern: " + filterValue);
		}

		CasUemDimensionFilterTerm term;
		// Dimension keys are looked up in lower case, so "Region" and "region" select the same
		// term, and an unknown key is rejected.
		if ((term = filter.getFilterTerm(filterName.toLowerCase())) != null) {
			term.setEnabled(true);
			term.setTextPattern(parseTextPattern(filterValue));
		} else {
			throw new IllegalArgumentException("Unexpected type of CAS UEM dimension filter encountered: " + filterName);
		}
		return filter;
	}

}
