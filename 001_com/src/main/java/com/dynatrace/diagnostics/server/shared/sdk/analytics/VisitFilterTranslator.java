/*
 * Turns an external filter string such as "vi:id?1:2" into a VisitFilterCriterion holding visit
 * ids 1 and 2. The parsed ids are added to any ids that the provided criterion already holds. The
 * reverse direction is not supported: createFilterStrings logs a message and returns null.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterTranslator;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class VisitFilterTranslator extends AbstractFilterTranslator<VisitFilterCriterion> {
	private static final Logger LOGGER = ThrottledLogger.builder(
			VisitFilterTranslator.class.getName()).throttle(Level.WARNING).build();

	/** {@inheritDoc} */
	@Override
	public VisitFilterCriterion createFilterCriterion(String application, String key, String value,
			Set<AbstractFilterCriterion> filterCriteria) {
		// Only the key "id" with a non-empty value is accepted; anything else throws with a usage
		// message.
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value) || !key.equals(VisitFilterCriterion.ID_PARAM_KEY)) {
			throw new IllegalArgumentException(
					String.format("Could not convert the specified visit filter, need a filter in " //$NON-NLS-1$
							+ "the form of '%s:%s?<VISIT_ID>(:<VISIT_ID_2>:<VISIT_ID_3>)', " //$NON-NLS-1$
							+ "for example '%1$s:%2$s?1:2' for visit ids '1' and '2'", //$NON-NLS-1$
							VisitFilterCriterion.EXTERNAL_FILTER_PREFIX, VisitFilterCriterion.ID_PARAM_KEY));
		}

		VisitFilterCriterion criterion = provideFilterCriterion(VisitFilterCriterion.class,
				filterCriteria);

		// Copies the ids into a new modifiable set, because getVisitIdSet returns a read-only
		// view.
		Set<Long> visitIds = new HashSet<Long>();
		visitIds.addAll(criterion.getVisitIdSet());
		visitIds.addAll(parseVisitIds(value));

		// Replacing the set fires a property change on the criterion.
		criterion.setVisitIdSet(visitIds);

		return criterion;
	}

	Collection<Long> parseVisitIds(String value) {
		// Example: "1:2:2" yields {1, 2}, while "1::2" contains an empty token that parseLong
		// rejects, so the whole value is refused.
		String[] visitIds = value.split(":"); //$NON-NLS-1$
		Set<Long> visits = new HashSet<Long>(visitIds.length, 1f);

		try {
			for (String visitId : visitIds) {
				visits.add(Long.parseLong(visitId));
			}
		} catch(NumberFormatException ex) {
			// Any bad token aborts the parse, and the message quotes the whole value rather than
			// that token.
			throw new IllegalArgumentException(String.format(
					"The string '%s' is no valid decimal number - no filtering according to this visit id", //$NON-NLS-1$
					value));
		}

		return visits;
	}

	/** {@inheritDoc} */
	@Override
	public Collection<String> createFilterStrings(VisitFilterCriterion criterion) {
		LOGGER.log(Level.INFO, "Creation of filter strings for VisitFilterCriterion is not supported."); //$NON-NLS-1$
		// Callers receive null rather than an empty collection.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected VisitFilterCriterion createFilterCriterionInstance() {
		return new VisitFilterCriterion();
	}

}
