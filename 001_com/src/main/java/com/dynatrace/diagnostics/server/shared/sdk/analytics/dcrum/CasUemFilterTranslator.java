/*
 * Turns one "ca" filter string (dimension name plus text pattern) into a CAS UEM dimension
 * criterion obtained through provideFilterCriterion from the given criteria set. The matching term
 * is enabled and the parsed pattern is appended, so repeated calls for one dimension collect
 * patterns in the same criterion. An empty dimension or pattern, or an unknown dimension, raises
 * IllegalArgumentException.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class CasUemFilterTranslator extends AbstractDCRumFilterTranslator<CasUemDimensionFilterCriterion> {
    public static final String FILTER_CAS_UEM = "ca";

    @Override
    public CasUemDimensionFilterCriterion createFilterCriterion(String operator, String filter, String textPattern, Set<AbstractFilterCriterion> filterCriteria) {
	CasUemDimensionFilterCriterion filterCriterion = provideFilterCriterion(CasUemDimensionFilterCriterion.class, filterCriteria);
        if (!StringUtils.isEmpty(filter) && !StringUtils.isEmpty(textPattern)) {
            // Lowercased because the criterion keys its terms by lowercased field identifiers.
            final String filterKey = filter.toLowerCase();
            if (filterCriterion.getTerm(filterKey) != null) {
		 CasUemDimensionFilterTerm filterTerm = filterCriterion.getTerm(filterKey);
                filterTerm.setEnabled(true);
                // Appends without firing a property change, unlike setPatterns; "abc@wildcard"
                // yields a wildcard pattern on "abc".
                filterTerm.addPattern(parseTextPattern(textPattern));
                return filterCriterion;
            } else {
                throw new IllegalArgumentException("Unexpected type of CAS UEM dimension filter encountered: "+ filter);
            }
        } else {
            throw new IllegalArgumentException("Could not convert the specified CAS UEM dimension-filter, need a filter in the form of 'ca:<Dimension>?<DimensionTextPattern>(@<MatchtType>)' with possible values for Dimension: "
		+ filterCriterion.getTerms().keySet()
		+ ". Had Dimension: " + filter
		+ " and DimensionTextPattern: " + textPattern);
        }
    }

	@Override
	protected CasUemDimensionFilterCriterion createFilterCriterionInstance() {
		return new CasUemDimensionFilterCriterion();
	}
}
