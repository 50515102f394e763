/*
 * Turns a dimension name and a text pattern into settings on a DC-RUM dimension filter criterion,
 * which is obtained through the inherited provider from the given filter set. The interval
 * dimension sets start and end times. Any other known dimension gets an enabled term with a parsed
 * pattern, and unknown dimensions are rejected.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.core.dcrum.DCRumFieldType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Used in the DC-RUM module for creating {@link DCRumDimensionFilterCriterion}s from <code>dc:</code> filter strings
 */
class DCRumFilterTranslator extends AbstractDCRumFilterTranslator<DCRumDimensionFilterCriterion> {

	private static final Logger LOGGER = Logger.getLogger(DCRumFilterTranslator.class.getName());

	protected static final String FILTER_DCRUM = "dc";

	@Override
	public DCRumDimensionFilterCriterion createFilterCriterion(String key,String dimension,String dimensionTextPattern,
			Set<AbstractFilterCriterion> filterList) {

		DCRumDimensionFilterCriterion filterCriterion = provideFilterCriterion(DCRumDimensionFilterCriterion.class,
				filterList);

		// Both parts are required. The criterion is fetched first so that the error message can
		// list its known filter names.
		if (StringUtils.isEmpty(dimension) || StringUtils.isEmpty(dimensionTextPattern)) {
			throw new IllegalArgumentException("Could not convert the specified DC RUM dimension-filter, " +
					"need a filter in the form of 'dc:<Dimension>?<DimensionTextPattern>(@<MatchtType>)' " +
					"with possible values for Dimension: " + filterCriterion.getFilterNames() +
					". Had Dimension: " + dimension +
					" and DimensionTextPattern: " + dimensionTextPattern);
		}

		// Lookup ignores case because both the interval check and the term lookup use the
		// lowercased name.
		String lowerCaseDimension = dimension.toLowerCase();
		if (lowerCaseDimension.equals(DCRumFieldType.INTERVAL.getName())) {
			// StringUtils.split drops empty tokens, so "100:200" gives start "100" and end "200",
			// while "100:" or "1:2:3" fails the two-part check.
			String[] startAndEnd = StringUtils.split(dimensionTextPattern, ':');
			if (startAndEnd.length != 2) {
				LOGGER.log(Level.WARNING, TextUtils.merge(
						"Found interval filter, however the provided interval is invalid. " +
								"It was ''{0}'', but it has to be in form of ''<START_TIME>:<END_TIME>''",
						dimensionTextPattern));
				// A malformed interval is only logged, and the criterion is returned with its
				// interval settings unchanged, whereas an unknown dimension throws.
				return filterCriterion;
			}
			filterCriterion.setIntervalFilterEnabled(true);
			filterCriterion.setIntervalStart(startAndEnd[0]);
			filterCriterion.setIntervalEnd(startAndEnd[1]);
		}

		else if (filterCriterion.getFilterTerm(lowerCaseDimension) != null) {
			DCRumDimensionFilterTerm term = filterCriterion.getFilterTerm(lowerCaseDimension);
			term.setEnabled(true);
			term.addPattern(parseTextPattern(dimensionTextPattern));
		}

		// Invalid filter
		else {
			// Reached when the lowercased name is neither the interval nor a term of the
			// criterion.
			throw new IllegalArgumentException("Unexpected type of DC-RUM filter encountered: " + dimension);
		}

		return filterCriterion;
	}

	@Override
	protected DCRumDimensionFilterCriterion createFilterCriterionInstance() {
		return new DCRumDimensionFilterCriterion();
	}

}
