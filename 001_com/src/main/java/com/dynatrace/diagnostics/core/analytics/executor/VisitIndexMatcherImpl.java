/*
 * Keeps a static registry of visit matcher factories sorted by expense and joins the matchers they
 * produce into one chain matcher. The application and timeframe factories are registered when the
 * class loads; more may be added through register. createMatcher asks every factory, cheapest
 * first, and leaves out those that return null.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ChainMatcher;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VisitIndexMatcherImpl implements VisitIndexMatcher {

	/**
	 * Sorts by the declaration order of Expense, so REQUIRE_NOTHING factories come first.
	 */
	private static final class VisitMetaIndexFilterComparator implements Comparator<VisitMetaIndexFilterMatcherFactory> {

		@Override
		public int compare(VisitMetaIndexFilterMatcherFactory first, VisitMetaIndexFilterMatcherFactory second) {
			return first.getExpense().compareTo(second.getExpense());
		}

	}

	private static final VisitMetaIndexFilterComparator comparator = new VisitMetaIndexFilterComparator();

	/**
	 * The copy-on-write list lets createMatcher iterate over a snapshot without locking while
	 * register inserts.
	 */
	private static final List<VisitMetaIndexFilterMatcherFactory> factories;

	static {
		factories = new CopyOnWriteArrayList<>();
		register(new ApplicationVisitMetaIndexFilterMatcherFactory());
		register(new TimeframeVisitMetaIndexFilterMatcherFactory());
	}

	public static void register(VisitMetaIndexFilterMatcherFactory factory) {
		// The lock makes the contains check and the insert one step, so a factory that is equal by
		// equals is never added twice.
		synchronized (factories) {
			if (!(factories.contains(factory))) {
				// Example: with expenses [NOTHING, SIMPLE], adding EXTENDED finds no equal key,
				// gets -3 and is inserted at 2. Among factories of equal expense, the insert
				// position is whichever index binarySearch finds.
				int index = Collections.binarySearch(factories, factory, comparator);
				if (index < 0) {
					// a negative result encodes the insertion point
					index = -(index + 1);
				}

				factories.add(index, factory);
			}

			assert (factories.contains(factory));
		}
	}

	/**
	 * Create a {@link MatchEntryInterface} based on the registered {@link VisitMetaIndexFilterMatcherFactory}s and the provided parameters.
	 * 
	 * @param fci
	 * 		the {@link FilterConfigInterface} to check for supported filter criteria
	 * @param ppsri
	 * 		passed only to factories whose expense requires more than nothing
	 * @return
	 * 		the {@link MatchEntryInterface}
	 */
	@Override
	public MatchEntryInterface<VisitMetadataProvider> createMatcher(FilterConfigInterface fci, PurePathSessionReaderInterface ppsri) {
		final ChainMatcher<VisitMetadataProvider> chainMatcher = new ChainMatcher<VisitMetadataProvider>();
		for (VisitMetaIndexFilterMatcherFactory factory : factories) {
			// Factories of REQUIRE_NOTHING get a null reader, so only costlier ones can load data
			// through it.
			MatchEntryInterface<VisitMetadataProvider> mei = factory.create(fci, factory.getExpense() == VisitMetaIndexFilterMatcherFactory.Expense.REQUIRE_NOTHING? null : ppsri);
			if (mei != null) {
				chainMatcher.addSubMatcher(mei);
			}
		}
		return chainMatcher;
	}

}
