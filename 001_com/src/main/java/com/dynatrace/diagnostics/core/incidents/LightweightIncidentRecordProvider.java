package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Queries for incident records that do not load incident details. The overloads differ in how the
 * time span is given (a timeframe object, or start and end in UTC) and in the shape of the result.
 */
public interface LightweightIncidentRecordProvider {

		/**
		 * Gets list of incident records without loading the incident details for a given timeframe.
		 * @param progressMonitor a progress monitor to be able to interrupt the operation.
		 * @param systemProfiles list of profile ids
		 * @param timeframe time in UTC
		 * @return the query result holding the incident records
		 */
		public abstract IncidentRecordProviderQueryResult getIncidentRecords(
				CancelableState progressMonitor, List<String> systemProfiles,
				LocationIndependentTimeframe timeframe);
		
		/**
		 * Gets list of incident records without loading the incident details (means its lighter than getIncidentRecords) for a given timeframe.
		 * @param progressMonitor a progress monitor to be able to interrupt the operation.
		 * @param systemProfiles list of profile ids
		 * @param startTime of the timeframe in UTC
		 * @param endTime of the timeframe in UTC
		 * @return the incident records
		 */
		public abstract Collection<IncidentRecord> getIncidentRecords(
				final CancelableState progressMonitor,
				final List<String> systemProfiles, final long startTime,
				final long endTime);

		/**
		 * Enables to query incidentRecords for multiple SystemProfiles and Rules having different rule references
		 * @param progressMonitor a progress monitor to be able to interrupt the operation.
		 * @param systemRuleConfigs the configs whose IncidentRecords are requested
		 * @param startTime of the timeframe in UTC
		 * @param endTime of the timeframe in UTC
		 * @return Map from UniqueRuleConfigReference to corresponding IncidentRecordHolder objects
		 */
		public abstract Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(
				final CancelableState progressMonitor,
				final Map<String, List<RuleConfigReference>> systemRuleConfigs, 
				final long startTime,
				final long endTime);
		
		
		/**
		 * Same query as the overload above, with an extra collection of overloadedRules. This
		 * interface does not define how those rules affect the result.
		 */
		public abstract Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(
				final CancelableState progressMonitor,
				final Map<String, List<RuleConfigReference>> systemRuleConfigs, 
				final long startTime,
				final long endTime,
				final Collection<RuleConfigReference> overloadedRules);
		
	/**
	 * Fetches a single record by profile UUID and rule name. There is no time span and no progress
	 * monitor, so this call cannot be cancelled through one.
	 */
	public abstract IncidentRecord getIncidentRecord(final UUID profileId, final String rule);

}
