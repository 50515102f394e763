/*
 * Builds a single DC-RUM dimension criterion, one dimension name and value per call, reusing any
 * DC-RUM criterion already present so that successive calls accumulate terms on it. The interval
 * field is handled on its own as a start:end pair. Every other name must match a known dimension
 * term, whose text pattern is then parsed and enabled.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.core.dcrum.DCRumFieldType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

class DCRumFilterHandler extends AbstractDCRumFilterHandler {

	private static final Logger logger = Logger.getLogger(DCRumFilterHandler.class.getName());

	@Override
	public AbstractFilterCriterion createFilterCriterionForFilterString(final String filterName, final String filterValue,
		final Set<AbstractFilterCriterion> existingFilters) {
		// Reusing the existing criterion keeps all DC-RUM terms of one request on one object
		// rather than creating competing criteria.
		DCRumDimensionFilterCriterion filter = null;
		if (existingFilters != null) {
			for (AbstractFilterCriterion existingFilter : existingFilters) {
				if (existingFilter instanceof DCRumDimensionFilterCriterion) {
					filter = (DCRumDimensionFilterCriterion) existingFilter;
					break;
				}
			}
		}

		if (filter == null) {
			filter = new DCRumDimensionFilterCriterion();
		}

		if (StringUtils.isEmpty(filterName) || StringUtils.isEmpty(filterValue)) {
			throw new IllegalArgumentException(
				"Could not convert the specified DC RUM dimension-filter, need a filter in the form of "
					+ "'dc:<Dimension>?<DimensionTextPattern>(@<MatchtType>)' with possible values for Dimension: " + filter.getDimensions() + ". "
					+ "Had Dimension: " + filterName + " and DimensionTextPattern: " + filterValue);
		}

		DCRumDimensionFilterTerm term;
		String filterKey = filterName.toLowerCase();
		if (filterKey.equals(DCRumFieldType.INTERVAL.getName())) {
			// StringUtils.split drops empty tokens, so "10:20" gives start "10" and end "20",
			// while "10:" or "a:b:c" gives a count other than two.
			String[] intervals = StringUtils.split(filterValue, ':');
			if (intervals.length != 2) {
				logger
					.log(Level.WARNING,
						TextUtils
							.merge(
								"Found interval filter, however the provided interval is invalid. It was ''{0}'', but it has to be in form of ''<START_TIME>:<END_TIME>''",
								filterValue));
				// A malformed interval only logs a warning, and the criterion is returned with its
				// interval filter left as it was.
				return filter;
			}
			filter.setIntervalFilterEnabled(true);
			filter.setIntervalStart(intervals[0]);
			filter.setIntervalEnd(intervals[1]);

		} else if ((term = filter.getFilterTerm(filterKey)) != null) {
			term.setEnabled(true);
			term.setTextPattern(parseTextPattern(filterValue));
		} else {
			throw new IllegalArgumentException("Unexpected type of DC-RUM filter encountered: " + filterName);
		}

		return filter;
	}

}
