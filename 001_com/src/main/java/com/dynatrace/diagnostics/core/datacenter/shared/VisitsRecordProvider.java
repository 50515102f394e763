package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import java.util.Collection;

/**
 * Provides the visits of analyzer records, e.g. to export them with their paths.
 */
public interface VisitsRecordProvider {

	/**
	 * Ids of visits together with the timeframe they lie in.
	 */
	public static final class VisitIdsAndTimeframe {

		private final Collection<Long> visitIds;
		private final LocationIndependentTimeframe timeframe;

		public VisitIdsAndTimeframe(Collection<Long> visitIds, LocationIndependentTimeframe timeframe) {
			this.visitIds = visitIds;
			this.timeframe = timeframe;
		}

		public Collection<Long> getVisitIds() {
			return visitIds;
		}

		public LocationIndependentTimeframe getTimeframe() {
			return timeframe;
		}
	}
}
