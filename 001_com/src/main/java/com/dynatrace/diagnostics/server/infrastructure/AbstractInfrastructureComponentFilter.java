/*
 * Shared base for component filters that pick the SUD entries of a profile whose agent names
 * belong to a given transaction. A transaction name becomes a name predicate built from the
 * realtime analysis mapping. That predicate is applied to the profile's SUDs from the availability
 * center. Results come back either as host names or as process SUDs, each time as a freshly built
 * immutable set.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingProviderInterface;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.SUD;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A common base class for all {@code InfrastructureComponentFilter}s.
 */
public abstract class AbstractInfrastructureComponentFilter implements InfrastructureComponentFilter {
	private final AvailabilityCenterInterface availabilityCenter;
	private final RealtimeAnalysisMappingProviderInterface realtimeAnalysisMappingProvider;

	public AbstractInfrastructureComponentFilter(AvailabilityCenterInterface availabilityCenter, RealtimeAnalysisMappingProviderInterface realtimeAnalysisMappingProvider) {
		this.availabilityCenter = availabilityCenter;
		this.realtimeAnalysisMappingProvider = realtimeAnalysisMappingProvider;
	}

	/**
	 * Maps each agent reference to its name, the key that the matching uses.
	 */
	private static final Function<AgentReference, String> agentNameFunction = new Function<AgentReference, String>() {
		@Override
		public String apply(AgentReference agentRef) {
			return agentRef.getName();
		}
	};

	/**
	 * Builds the set of agent names from every list in the mapping's values; for example, lists
	 * [a,b] and [b,c] give {a,b,c}. A null transactionName throws NullPointerException at the
	 * equals call.
	 */
	private Predicate<String> createAgentNamePredicate(String profileName, String transactionName) {
		// "*" matches agents of every transaction
		if (transactionName.equals("*")) {
			return Predicates.alwaysTrue();
		}

		Map<?, List<AgentReference>> agentsForTransaction = realtimeAnalysisMappingProvider
				.getTransactionsAgents(profileName, transactionName);

		// Flattens the per-key lists into one sequence; the map keys play no part.
		Iterable<AgentReference> agentRefs = Iterables.concat(agentsForTransaction.values());
		return Predicates.in(FluentIterable.from(agentRefs).transform(agentNameFunction).toSet());
	}

	@Override
	public Collection<String> getMatchingHosts(String profileName, String transactionName) {
		final Predicate<String> predicate = createAgentNamePredicate(profileName, transactionName);
		// Hosts are gathered into a set, so several matching agents on one host yield a single
		// host name.
		return FluentIterable.from(getAvailabilityCenter().getSuds(profileName)).filter(predicateFor(predicate)).transform(new Function<SUD, String>() {
			@Override
			public String apply(SUD sud) {
				return sud.getAgentInfo().getHost();
			}
		}).toSet();
	}

	/**
	 * Adapts a name predicate to SUDs by testing each SUD's agent name.
	 */
	private Predicate<SUD> predicateFor(final Predicate<String> predicate) {
		return Predicates.compose(predicate, new Function<SUD, String>() {
			@Override
			public String apply(SUD sud) {
				return sud.getAgentName();
			}
		});
	}

	/**
	 * Keeps only SUDs whose agent is neither a host agent nor of type MASTER.
	 */
	protected static final Predicate<? super SUD> AGENT_TO_PROCESS_PREDICATE = new Predicate<SUD>() {
		@Override
		public boolean apply(SUD sud) {
			PersistedAgentInfo agentInfo = sud.getAgentInfo();
			return !agentInfo.isHostAgent() && agentInfo.getAgentType() != PersistedAgentInfo.AgentType.MASTER;
		}
	};

	@Override
	public Collection<SUD> getMatchingProcessSUDs(String profileName, String transactionName) {
		final Predicate<String> predicate = createAgentNamePredicate(profileName, transactionName);
		// The process filter runs before the name filter; a SUD is kept only if it passes both.
		return FluentIterable.from(getAvailabilityCenter().getSuds(profileName)).filter(AGENT_TO_PROCESS_PREDICATE)
				.filter(predicateFor(predicate))
				.toSet();
	}

	/**
	 * @return an {@code AvailabilityCenterInterface} instance (you can operate on {@code SUD}s, e.g. getting only processes
	 *         from a given profile).
	 */
	protected AvailabilityCenterInterface getAvailabilityCenter() {
		return availabilityCenter;
	}
}
