package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;

/**
 * Lets the visits of the applications that an active application filter criterion selects pass.
 */
public class ApplicationVisitMetaIndexFilterMatcherFactory implements VisitMetaIndexFilterMatcherFactory {

	@Override
	public MatchEntryInterface<VisitMetadataProvider> create(FilterConfigInterface fci, PurePathSessionReaderInterface ppsri) {
		ApplicationFilterCriterion criterion = fci.getCriterion(ApplicationFilterCriterion.class);
		// Without an active criterion every application passes, so no sub-matcher is needed.
		if (criterion == null || !criterion.isActive()) {
			return null;
		}
		final ApplicationMatcherInterface applicationMatcher = criterion.createMatcher();
		return new MatchEntryInterface<VisitMetadataProvider>() {

			@Override
			public boolean match(VisitMetadataProvider v) throws SerializationException {
				return applicationMatcher.matches(v.getApplicationName());
			}
		};
	}

	/**
	 * The application name is read from the visit's stored data, unlike its start and end.
	 */
	@Override
	public Expense getExpense() {
		return Expense.REQUIRE_LOADING_SIMPLE;
	}
}
