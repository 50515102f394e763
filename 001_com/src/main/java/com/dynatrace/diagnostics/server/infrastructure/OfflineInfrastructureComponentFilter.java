/*
 * Answers process lookups from the availability center alone. Both overridden methods return every
 * SUD that passes AGENT_TO_PROCESS_PREDICATE, whatever name is passed in; the remaining filter
 * methods come from the abstract base.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.SUD;

import java.util.Collection;

public class OfflineInfrastructureComponentFilter extends AbstractInfrastructureComponentFilter {

	public OfflineInfrastructureComponentFilter(AvailabilityCenterInterface availabilityCenter, RealtimeAnalysisMappingProviderInterface rampi) {
		super(availabilityCenter, rampi);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<SUD> getMatchingProcessSUDs(String processName) {
		// processName is ignored, so the result equals getAllProcessSUDs. It is returned as the
		// availability center supplies it, without the set copy that
		// InfrastructureComponentFilters makes.
		return getAvailabilityCenter().getSuds(AGENT_TO_PROCESS_PREDICATE);
	}

	@Override
	public Collection<SUD> getAllProcessSUDs() {
		return getAvailabilityCenter().getSuds(AGENT_TO_PROCESS_PREDICATE);
	}

}
