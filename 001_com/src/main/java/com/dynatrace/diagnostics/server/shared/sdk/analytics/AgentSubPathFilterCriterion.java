/*
 * Matches a sub-path by passing its tag agent to the matcher of a wrapped agent filter. The
 * matcher is created on first use and cleared by resetTemporaryData on restore or on an effective
 * rename.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentMatcherInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;

/**
 * Filter agents in sub paths
 */
public class AgentSubPathFilterCriterion extends AbstractSubPathFilterCriterionWrapper<AgentFilterCriterion>{
	private static final String typeId = "agentsubpathfiltercriterion";

	/**
	 * Cached result of wrappedCriterion.createMatcher(). Null until first use or after a reset.
	 */
	private AgentMatcherInterface matcher;

	public AgentSubPathFilterCriterion(AgentFilterCriterion criterion) {
		super(criterion);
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
		if(matcher == null){
			this.matcher = this.wrappedCriterion.createMatcher();
		}
		return this.matcher;
	}

	@Override
	public boolean matches(ExecPathInterface epi) {
		// Only the tag agent is tested, not every agent on the sub-path.
		return getMatcher().matches(epi.getTagAgent());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// restoreConfiguration replaces the null wrapped criterion with a restored one.
		return new AgentSubPathFilterCriterion(null);
	}

	@Override
	public String getTypeId() {
		return typeId;
	}
}
