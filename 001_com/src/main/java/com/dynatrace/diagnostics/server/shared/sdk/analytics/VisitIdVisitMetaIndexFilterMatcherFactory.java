/*
 * Builds one visit-index matcher from the visit-id criteria of a filter configuration. It unions
 * the ids of active VisitFilterCriterion instances with the ids of every VisitIdsFilterCriterion
 * instance. The returned matcher accepts a visit whose id is in that combined set.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.executor.VisitMetaIndexFilterMatcherFactory;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Collection;
import java.util.HashSet;

/**
 * Creates a visit id matcher for {@link VisitFilterCriterion} and 
 * {@link VisitIdsFilterCriterion}.
 */
class VisitIdVisitMetaIndexFilterMatcherFactory implements VisitMetaIndexFilterMatcherFactory {

	@Override
	public MatchEntryInterface<VisitMetadataProvider> create(FilterConfigInterface fci, PurePathSessionReaderInterface ppsri) {
		Collection<VisitFilterCriterion> visitCriteria = fci.getCriteria(VisitFilterCriterion.class);
		Collection<VisitIdsFilterCriterion> visitIdsCriteria = fci.getCriteria(VisitIdsFilterCriterion.class);
		final HashSet<Long> visitIds = new HashSet<>();
		for (VisitFilterCriterion c : visitCriteria) {
			// Inactive criteria hold no ids, and an active criterion with only the end-time flag
			// set adds nothing either.
			if (c.isActive()) {
				visitIds.addAll(c.getVisitIdSet());
			}
		}
		for (VisitIdsFilterCriterion c : visitIdsCriteria) {
			// No activity check is made here, so every id counts.
			visitIds.addAll(c.getVisitIds());
		}
		// With no ids at all, null is returned instead of a matcher. Example: ids {3} and {5} from
		// two criteria give a matcher that accepts visits 3 and 5.
		return visitIds.isEmpty() ? null : new MatchEntryInterface<VisitMetadataProvider>() {
			
			@Override
			public boolean match(VisitMetadataProvider element) throws SerializationException {
				return visitIds.contains(element.getVisitID());
			}
		};
	}

	@Override
	public Expense getExpense() {
		return VisitMetaIndexFilterMatcherFactory.Expense.REQUIRE_NOTHING;
	}

}
