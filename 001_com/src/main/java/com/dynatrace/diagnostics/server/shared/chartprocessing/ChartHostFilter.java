/*
 * Decides whether a measure or an incident passes a host criterion, plugging host-specific rules
 * into GenericChartFilter. A measure is matched by the host name of its agent. In host-group mode,
 * the host's group and label ids are tried first, then the name. Measures with no host always
 * pass. Filtering is skipped when the criterion mode is all, and the host matcher is fetched from
 * the infrastructure provider.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostMatcher;
import com.dynatrace.diagnostics.server.shared.util.IncidentUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Dashboard filter to filter entities (incidents, measures ...) by host.
 */
class ChartHostFilter extends GenericChartFilter {

	private final InfrastructureProvider infrastructureProvider;

	ChartHostFilter(InfrastructureProvider infrastructureProvider) {
		// Fails at construction with a NullPointerException, rather than later at getHostMatcher.
		this.infrastructureProvider = Objects.requireNonNull(infrastructureProvider, "The given infrastructure provider must not be null");
	}

	boolean matchesHostIdentifier(LightweightUniqueMeasureIdentifier umi, HostFilterCriterion hostFilterCriterion,
	                              InfrastructureComponentIdProvider hostMatcher, MeasureReferenceInterface<?> selectedKeyMeasure) {
		String host = umi.getAgentHost();

		// A null, empty or "-" host counts as no host, so the measure passes whatever the
		// criterion says.
		if (!Strings.isNullOrEmpty(host) && !"-".equals(host)) {
			return matchesHostName(hostFilterCriterion, hostMatcher, host);
		}

		return true;  // accept measures without a host
	}

	/**
	 * In selectedHostGroups mode, any matching group or label id of the host returns true at once.
	 * In every mode, the host name itself is then tried. Example: a host whose group matches
	 * passes; if no group matches, it still passes when its name matches.
	 */
	private boolean matchesHostName(HostFilterCriterion hostFilterCriterion, InfrastructureComponentIdProvider componentIdProvider, String hostName) {
		HostMatcher hostMatcher = hostFilterCriterion.createMatcher();

		if(hostFilterCriterion.getMode() == HostFilterCriterion.HostFilterMode.selectedHostGroups) {
			for(String hostGroupId : componentIdProvider.getHostGroupAndLabelId(hostName)) {
				if(hostMatcher.matches(hostGroupId)) {
					return true;
				}
			}
		}
		return hostMatcher.matches(hostName);
	}

	/**
	 * Incident matching is fully delegated to IncidentUtils with the same three arguments.
	 */
	boolean matchesIncident(IncidentRecord incidentRecord, HostFilterCriterion hostFilterCriterion, InfrastructureComponentIdProvider hostMatcher) {
		return IncidentUtils.matchesHostFilter(incidentRecord, hostFilterCriterion, hostMatcher);
	}

	boolean acceptsAllHosts(HostFilterCriterion hostFilterCriterion) {
		return hostFilterCriterion.getMode() == HostFilterCriterion.HostFilterMode.all;
	}

	@Override
	protected InfrastructureComponentIdProvider getHostMatcher() {
		// A matcher is fetched from the provider on every call; none is cached here.
		return infrastructureProvider.getInfrastructureComponentIdProvider();
	}

	@Override
	boolean matchesIncident(IncidentRecord record, AbstractFilterCriterion criterion, InfrastructureComponentIdProvider hostMatcher) {
		// The criterion is cast to HostFilterCriterion, so passing another criterion type throws
		// ClassCastException; the same holds for the two overrides below.
		return matchesIncident(record, ((HostFilterCriterion) criterion), hostMatcher);
	}

	@Override
	boolean matchesDynamicMeasure(LightweightUniqueMeasureIdentifier umi, AbstractFilterCriterion criterion, InfrastructureComponentIdProvider hostMatcher,
	                              MeasureReferenceInterface selectedKeyMeasure) {
		return matchesHostIdentifier(umi, (HostFilterCriterion) criterion, hostMatcher, selectedKeyMeasure);
	}

	/**
	 * Returns true only for mode all, in which case no series is checked.
	 */
	@Override
	boolean shouldSkipFiltering(AbstractFilterCriterion criterion) {
		return acceptsAllHosts((HostFilterCriterion) criterion);
	}
}
