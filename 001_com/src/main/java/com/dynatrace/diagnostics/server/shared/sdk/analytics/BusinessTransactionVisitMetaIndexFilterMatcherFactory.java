/*
 * Turns the transaction meta-info criteria of a filter configuration into a single matcher over
 * visits. create collects the TransactionMetaInfoFilterCriterion entries and wraps each one in a
 * private matcher. That matcher reads the visit's business transaction data through the session
 * reader and then passes it to the criterion. Several such matchers are combined with AnyMatcher,
 * and a null result means the configuration holds nothing for this factory to match.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.executor.AnyMatcher;
import com.dynatrace.diagnostics.core.analytics.executor.VisitMetaIndexFilterMatcherFactory;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 	This is the Visit-Based implementation of {@link TransactionMetaInfoFilterCriterion}.
 */
class BusinessTransactionVisitMetaIndexFilterMatcherFactory implements VisitMetaIndexFilterMatcherFactory {

	@Override
	public MatchEntryInterface<VisitMetadataProvider> create(FilterConfigInterface fc, PurePathSessionReaderInterface reader) {

		Collection<TransactionMetaInfoFilterCriterion> filters = fc.getCriteria(TransactionMetaInfoFilterCriterion.class);

		// When the configuration has no criterion of this type, null is returned instead of a
		// matcher.
		if (filters.isEmpty()) {
			return null;
		}
		// A single criterion is wrapped directly, without the isActive check that the loop below
		// applies.
		if (filters.size() == 1) {
			TransactionMetaInfoFilterCriterion filter = filters.iterator().next();
			return new BusinessTransactionVisitMetaIndexFilter(reader, filter);
		}

		List<MatchEntryInterface<VisitMetadataProvider>> l = new ArrayList<MatchEntryInterface<VisitMetadataProvider>>();
		for (TransactionMetaInfoFilterCriterion filter : filters) {
			// With several criteria, the inactive ones are dropped. For example, three criteria
			// with one active yield that one matcher on its own, while two active ones are joined
			// through AnyMatcher.
			if (!filter.isActive()) {
				continue;
			}
			l.add(new BusinessTransactionVisitMetaIndexFilter(reader, filter));
		}

		if (l.isEmpty()) {
			return null;
		}
		if (l.size() == 1) {
			return l.get(0);
		}
		return AnyMatcher.create(l);
	}

	/**
	 * Reports that matching needs extended loading, since each match reads the business
	 * transaction data of the visit.
	 */
	@Override
	public Expense getExpense() {
		return Expense.REQUIRE_LOADING_EXTENDED;
	}

	private static class BusinessTransactionVisitMetaIndexFilter implements MatchEntryInterface<VisitMetadataProvider> {

		public static final Logger log = Logger.getLogger(BusinessTransactionVisitMetaIndexFilter.class.getName());
		/**
		 * Per-matcher counter that LogUtil uses to throttle repeated warnings about read failures.
		 */
		private final AtomicLong throttleCounter = new AtomicLong(0);

		private final PurePathSessionReaderInterface reader;
		private final TransactionMetaInfoFilterCriterion criterion;

		private BusinessTransactionVisitMetaIndexFilter(PurePathSessionReaderInterface reader, TransactionMetaInfoFilterCriterion criterion) {
			super();
			this.reader = reader;
			this.criterion = Objects.requireNonNull(criterion);
		}

		@Override
		public boolean match(VisitMetadataProvider visit) throws SerializationException {
			// Starts as an empty list so that, if the read fails, the criterion is still evaluated
			// but without any business transaction data. The IOException is logged and not
			// rethrown.
			Collection<BusinessTransactionData> btData = Collections.emptyList();
			try {
				btData = reader.readVisitRelatedPurePathBtData(visit);
			} catch (IOException e) {
				LogUtil.logThrottledErrorMessage(log, Level.WARNING, throttleCounter,
						"Exception while reading visit-related BtData", e);
			}
			return criterion.matches(visit, btData);
		}

	}

}
