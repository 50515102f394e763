/*
 * Answers incident queries over the subclass's single abstract lookup,
 * getIncidentRecords(CancelableState, Predicate), by building predicates for system, timeframe and
 * alerting rule. A relative timeframe is first resolved against the injected timestamp provider.
 * The records are then collected and wrapped with the span from the earliest incident to the end
 * of the window. Host incidents live on the shared ".*Infrastructure" system. Both the plain query
 * and the per-rule query therefore fetch them from there and narrow them to the requested systems
 * through HostIncidentUtils and the host system profile provider. Every subclass query issued here
 * uses NotCancelable, not the caller's state.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.server.shared.HostIncidentUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractIncidentCenter implements LightweightIncidentRecordProvider {

	/**
	 * Shared because it holds no state. It selects the incident used as the start of the reported
	 * occurrence span.
	 */
	private static final IncidentTimeStampComparator incidentStartTimeComparator = new IncidentTimeStampComparator();

	protected final InfrastructureSystemProfileProvider hostSystemProfileProvider;
	private final TimestampProvider timeStampProvider;
	
	/**
	 * Both dependencies are checked at construction, so a missing one fails with a
	 * NullPointerException here rather than at the first query.
	 */
	protected AbstractIncidentCenter(final InfrastructureSystemProfileProvider hostSystemProfileProvider, TimestampProvider timeStampProvider) {
		this.hostSystemProfileProvider = Objects.requireNonNull(hostSystemProfileProvider, "The host system profile provider must not be null");
		this.timeStampProvider = Objects.requireNonNull(timeStampProvider, "The timestamp provider must not be null");
	}

	/** {@inheritDoc} */
	@Override
	public IncidentRecordProviderQueryResult getIncidentRecords(final CancelableState cancelableState, final List<String> systemIds, final LocationIndependentTimeframe timeframe) {

		// "now" is read once and used both to resolve the window and in the result, so start, end
		// and the reported query time agree.
		final long now = this.timeStampProvider.getCurrentTimestamp();
		final long startTime = timeframe.getStartTime(now);
		final long endTime = timeframe.getEndTime(now);

		// Delegates to the final overload below with absolute bounds, so infrastructure incidents
		// are merged in here as well.
		final Collection<IncidentRecord> incidentRecords = this.getIncidentRecords(cancelableState, systemIds, startTime, endTime);

		// If records exist, the span starts at the start of the record the comparator orders
		// first. With no records it collapses to zero length at endTime. For example, with endTime
		// 9000 and no records, the span is (9000, 9000).
		final long effectiveStartTime;
		if (incidentRecords != null && !incidentRecords.isEmpty()) {
			final IncidentRecord earliestIncident = Collections.min(incidentRecords, incidentStartTimeComparator);
			effectiveStartTime = earliestIncident.getStartTime();
		} else {
			effectiveStartTime = endTime;
		}
		final Timeframe firstAndLastOccurrence = new Timeframe(effectiveStartTime, endTime);

		return new IncidentRecordProviderQueryResult(firstAndLastOccurrence, now, incidentRecords);
	}

	@Override
	public final Collection<IncidentRecord> getIncidentRecords(final CancelableState cancelableState, final List<String> systemIds, final long startTime, final long endTime) {
		// Copied into a new ArrayList so the infrastructure records can be appended without
		// changing the collection the subclass returned. The caller's cancelableState is not
		// passed on.
		final Collection<IncidentRecord> result = new ArrayList<>(this.getIncidentRecords(NotCancelable.getInstance(),
				new FilterBySystemIdAndTimeframePredicate(systemIds, startTime, endTime, false)));

		// infrastructure incidents are filtered by the given systems and their
		// corresponding infrastructure systems, so an incident on an unrelated
		// infrastructure system is not included
		if (!systemIds.contains(".*Infrastructure")) {
			// add the infrastructure incidents affecting the given systems
			result.addAll(this.collectInfrastructureIncidents(systemIds, startTime, endTime));
		}
		// The result is a fresh mutable list. Records may come from both queries, and no step
		// removes duplicates between them.
		return result;
	}
	
	
	/**
	 * Returns the incidents of the given alerting rules for each system, keyed by rule and system.
	 */
	@Override
	public Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(final CancelableState cancelableState, final Map<String, List<RuleConfigReference>> systemId2RuleConfigs, final long startTime, final long endTime) {
		// Same as the overload below, with an empty ignore set, so every listed rule is evaluated.
		return this.getIncidentRecordByRuleConfigReference(cancelableState, systemId2RuleConfigs, startTime, endTime, Collections.<RuleConfigReference>emptySet());
	}

	/**
	 * Returns the incidents of the given alerting rules for each system, keyed by rule and system.
	 * Systems or rules without incidents in the timeframe are left out.
	 */
	@Override
	public Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(final CancelableState cancelableState, final Map<String, List<RuleConfigReference>> systemId2RuleConfigs, final long startTime, final long endTime, final Collection<RuleConfigReference> ignoredRuleConfigs) {
		// Each (system, rule) pair is queried separately, so the cost grows with the total number
		// of rule references across all systems.
		final Set<Entry<String, List<RuleConfigReference>>> entrySet = systemId2RuleConfigs.entrySet();
		final Map<UniqueRuleConfigReference, IncidentRecordHolder> result = new HashMap<>();
		for (final Entry<String, List<RuleConfigReference>> systemID2RuleConfig : entrySet) {
			final String systemId = systemID2RuleConfig.getKey();
			final List<RuleConfigReference> ruleConfigReferences = systemID2RuleConfig.getValue();
			for (final RuleConfigReference ruleConfigReference : ruleConfigReferences) {
				// A null ignore collection is allowed and means nothing is skipped.
				if (ignoredRuleConfigs != null && ignoredRuleConfigs.contains(ruleConfigReference)) {
					continue;
				}
				
				Collection<IncidentRecord> records = this.collectRuleIncidents(startTime, endTime, systemId, ruleConfigReference);
				
				// Pairs with no matching records are left out of the map, so a missing key means
				// "no incidents", not an error.
				if (records == null || records.isEmpty()) {
					continue;
				}

				// The key combines the rule and the system, so one rule listed under two systems
				// yields two separate entries.
				result.put(new UniqueRuleConfigReference(ruleConfigReference, systemId), new IncidentRecordHolder(records, true, false, false));
			} // for each ruleConfigReference
		} // for each system Id
		return result;
	}

	/**
	 * Picks where to look for a rule's incidents. For example, a host rule asked for system "A" is
	 * queried on ".*Infrastructure" and then filtered down to records relevant to "A". A non-host
	 * rule for "A" is queried on "A" directly.
	 */
	private Collection<IncidentRecord> collectRuleIncidents(final long startTime, final long endTime, final String systemId,
			final RuleConfigReference ruleConfigReference) {
		final Collection<IncidentRecord> records;
		// The system id is compared with equals, so ".*Infrastructure" is matched as a literal id
		// here, not as a pattern.
		if (systemId.equals(".*Infrastructure") || !HostIncidentUtils.isHostIncident(ruleConfigReference)) {
			// infrastructure system or non-host incident: query the system directly
			records = this.queryRuleIncidents(ruleConfigReference, systemId, startTime, endTime);
		} else {
			// host incident for another system: filter the infrastructure incidents by the system
			final Collection<IncidentRecord> allRecords = this.queryRuleIncidents(ruleConfigReference, ".*Infrastructure", startTime, endTime);
			records = HostIncidentUtils.getFilteredIncidents(systemId, allRecords, this.hostSystemProfileProvider);
		}
		return records;
	}
	
	/**
	 * The one lookup subclasses must supply. Every query in this class goes through it with a
	 * predicate built here.
	 */
	public abstract Collection<IncidentRecord> getIncidentRecords(final CancelableState cancelableState, final Predicate<IncidentRecord> predicate);
	
	/**
	 * Lets subclasses read the same clock that is used to resolve relative timeframes.
	 */
	protected TimestampProvider getTimeStampProvider() {
		return this.timeStampProvider;
	}
	

	/**
	 * Matches one rule on one system within the window, using RuleConfigPredicate.
	 */
	private Collection<IncidentRecord> queryRuleIncidents(final RuleConfigReference ruleConfigReference, final String systemId, final long startTime, final long endTime) {
		final RuleConfigPredicate predicate = new RuleConfigPredicate(systemId, startTime, endTime, ruleConfigReference);
		return this.getIncidentRecords(NotCancelable.getInstance(), predicate);
	}

	/**
	 * Loads every incident of the infrastructure system in the window and keeps only those that
	 * HostIncidentUtils relates to one of the given systems through the host system profile
	 * provider.
	 */
	private Collection<IncidentRecord> collectInfrastructureIncidents(final List<String> systemsIds, final long startTime, final long endTime) {
		// infrastructure incidents in the timeframe, filtered by the given systems
		return HostIncidentUtils.getFilteredIncidents(systemsIds, this.getIncidentRecords(NotCancelable.getInstance(),
				new FilterBySystemIdAndTimeframePredicate(Collections.singletonList(".*Infrastructure"), startTime, endTime, false)),
				this.hostSystemProfileProvider);
	}

	/**
	 * Implements both the project's Predicate and Guava's Predicate, with apply delegating to
	 * eval, so one instance works with either API.
	 */
	private static class RuleConfigPredicate implements Predicate<IncidentRecord>, com.google.common.base.Predicate<IncidentRecord> {

		private final String systemId;
		private final long startTime;
		private final long endTime;
		private final RuleConfigReference ruleConfigReference;

		private RuleConfigPredicate(final String systemId, final long startTime, final long endTime, final RuleConfigReference ruleConfigReference) {
			this.systemId = systemId;
			this.startTime = startTime;
			this.endTime = endTime;
			this.ruleConfigReference = ruleConfigReference;
		}

		@Override
		public boolean eval(IncidentRecord incidentRecord) {
			// The cheap checks (same system, same rule) run before the time check. isPresent is
			// reached only for records of the right system and rule.
			if (!this.systemId.equals(incidentRecord.getSystemId())) {
				return false;
			}
			if (!this.ruleConfigReference.equals(incidentRecord.getRuleConfigReference())) {
				return false;
			}
			return incidentRecord.isPresent(this.startTime, this.endTime);
		}

		@Override
		public boolean apply(final IncidentRecord input) {
			return this.eval(input);
		}
	}

}
