/*
 * Matches a PurePath when the agent matcher from a wrapped agent filter accepts the agents
 * involved in it. The matcher is built lazily on first use. resetTemporaryData drops it whenever
 * the wrapper restores or a rename takes effect, so the next match rebuilds it from the current
 * configuration.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentMatcherInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Arrays;

/**
 * Filter by the agents involved in an ExecPath
 */
public class AgentExecPathMetaInfoFilterCriterion extends AbstractExecPathMetaInfoFilterCriterionWrapper<AgentFilterCriterion>{
	private static final String typeId = "agentexecpathmetainfofiltercriterion";

	/**
	 * Cached result of wrappedCriterion.createMatcher(). Null means it has not been built yet or
	 * was invalidated.
	 */
	private AgentMatcherInterface matcher;

	public AgentExecPathMetaInfoFilterCriterion(AgentFilterCriterion wrappedCriterion) {
		super(wrappedCriterion);
	}

	@Override
	protected void resetTemporaryData() {
		this.matcher = null;
	}

	@Override
	protected AgentFilterCriterion createWrappedCriterion() {
		return new AgentFilterCriterion();
	}

	private AgentMatcherInterface getMatcher(){
		// Builds once and reuses the matcher until resetTemporaryData clears it.
		if(matcher == null){
			this.matcher = this.wrappedCriterion.createMatcher();
		}
		return this.matcher;
	}

	@Override
	public boolean matches(ExecPathMetaInfo info, SessionBasedPurePathMetadataDataProvider provider) throws SerializationException {
		// Tests all agents involved in the path, not just one.
		// The involved agents are the server's agent records.
		AnalyzableAgentRecord[] agents = info.getInvolvedAgents();
		// Arrays.copyOf with AgentRecord[].class makes a new array of the type the matcher takes,
		// holding the same records.
		return getMatcher().matches(Arrays.copyOf(agents, agents.length, AgentRecord[].class));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The null wrapped criterion is replaced in restoreConfiguration by one from
		// createWrappedCriterion.
		return new AgentExecPathMetaInfoFilterCriterion(null);
	}

	@Override
	public String getTypeId() {
		return typeId;
	}
}
