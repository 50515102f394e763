package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.SUD;
import com.google.common.collect.FluentIterable;

import java.util.Collection;

/**
 * Online filter: asks the availability center for the SUDs of one agent name and keeps only those
 * that pass AGENT_TO_PROCESS_PREDICATE.
 */
public class InfrastructureComponentFilters extends AbstractInfrastructureComponentFilter {

	/**
	 * Constructs a new instance.
	 * 
	 * @param aci
	 *            The {@link AvailabilityCenterInterface} to query host info for real-time analyses
	 * @param rampi
	 *            The {@link RealtimeAnalysisMappingProviderInterface} to query agent mappings for real-time analyses
	 */
	public InfrastructureComponentFilters(AvailabilityCenterInterface aci, RealtimeAnalysisMappingProviderInterface rampi) {
		super(aci, rampi);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<SUD> getMatchingProcessSUDs(String agentName) {
		// toSet drops duplicate SUDs and returns an immutable snapshot, so later availability
		// changes do not show up in the result.
		return FluentIterable.from(getAvailabilityCenter().getSuds(agentName)).filter(AGENT_TO_PROCESS_PREDICATE).toSet();
	}

	@Override
	public Collection<SUD> getAllProcessSUDs() {
		// Here the availability center applies the predicate itself, so nothing is filtered
		// afterwards.
		return FluentIterable.from(getAvailabilityCenter().getSuds(AGENT_TO_PROCESS_PREDICATE)).toSet();
	}
}
