/*
 * Builds a visit matcher from the timeframe criteria of a filter config. A visit matches when it
 * falls into at least one active timeframe. The visit filter criterion decides whether only the
 * visit end is tested or the span from start to end must overlap. Without timeframe criteria it
 * returns null, so no matcher is added, and it never uses the session reader.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TimeframeVisitMetaIndexFilterMatcherFactory implements VisitMetaIndexFilterMatcherFactory {

	@Override
	public MatchEntryInterface<VisitMetadataProvider> create(final FilterConfigInterface fci, PurePathSessionReaderInterface ppsri) {
		final VisitFilterCriterion visitFilterCriterion = fci.getCriterion(VisitFilterCriterion.class);

		Collection<TimeframeFilterCriterion> criteria = fci.getCriteria(TimeframeFilterCriterion.class);
		// If criteria exist but all are inactive, the list stays empty and the matcher rejects
		// every visit, because the loop never returns true.
		if (criteria != null && !criteria.isEmpty()) {
			final List<LocationIndependentTimeframe> timeframes = new ArrayList<>(criteria.size());

			for (TimeframeFilterCriterion timeframeFilterCriterion : criteria) {
				if (!timeframeFilterCriterion.isActive()) {
					continue;
				}
				timeframes.add(timeframeFilterCriterion.getTimeframe());
			}

			// Without a visit criterion the end time is not used, and visits are matched by
			// overlap instead.
			final boolean useEndTime = visitFilterCriterion == null? false : visitFilterCriterion.isUseEndTimeForTimeframeFilter();
			return new MatchEntryInterface<VisitMetadataProvider>() {
				
				@Override
				public boolean match(VisitMetadataProvider v) throws SerializationException {
					long visitStart = v.getStart();
					long visitEnd;

					// A stored end of zero marks a visit without an end time. For such a visit,
					// start plus duration serves as its end even when useEndTime is set.
					boolean oldSODs = v.getEnd() == 0;
					if (oldSODs || !useEndTime) {
						// visits without an end time, or when the end time is not used:
						// use start time + duration as visit end
						visitEnd = visitStart + v.getDuration();
					}
					else {
						// In end-time mode an unfinished visit never matches, whatever the
						// timeframes are.
						if (useEndTime && !v.isFinished()) {
							return false;
						}
						else {
							visitEnd = v.getEnd();
						}
					}

					for (LocationIndependentTimeframe t : timeframes) {
						// Example: timeframe 100..200, visit 150..250. End-time mode tests only
						// 250, which is past 200, so there is no match. Overlap mode tests 150 <=
						// 200 and 250 >= 100, so it matches.
						if (useEndTime && !oldSODs) {
							if (visitEnd <= t.getEndTime() && visitEnd >= t.getStartTime()) {
								return true;
							}
						}
						else {
							if (visitStart <= t.getEndTime() && visitEnd >= t.getStartTime()) {
								return true;
							}
						}
					}
					return false;
				}
			};
		}
		else {
			return null;
		}
	}

	@Override
	public Expense getExpense() {
		// REQUIRE_NOTHING makes VisitIndexMatcherImpl pass a null session reader, which create
		// does not touch.
		return Expense.REQUIRE_NOTHING;
	}

}
