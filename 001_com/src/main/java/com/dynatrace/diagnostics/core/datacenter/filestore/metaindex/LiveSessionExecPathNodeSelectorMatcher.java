/*
 * Matches exec-path nodes against per-agent views of the filter's node-meta criteria. Each
 * sub-path pushes its tag agent's view when work starts and pops it when work finishes.
 * checkCriteria tests against the view on top of the stack.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.FilterCriteria;
import com.dynatrace.diagnostics.server.shared.NodeMatcherMetaData;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

public class LiveSessionExecPathNodeSelectorMatcher extends
		ExecPathNodeSelectorMatcher {
	
	/**
	 * Views cached by agent id. Nothing removes entries, so the cache holds one view per agent
	 * this matcher has seen.
	 */
	private final IntHashMap<FilterCriteria> criteriaByAgentId = new IntHashMap<FilterCriteria>(1500, 0.75f);
	private final Stack<FilterCriteria> criteriaStack = new UnsynchronizedStack<FilterCriteria>(32);

	public LiveSessionExecPathNodeSelectorMatcher(DefaultExecPathSelector _filter) {
		super(_filter);
	}

	@Override
	protected boolean checkCriteria(ExecPathNodeMetaInfo meta) {
		// An empty stack, as when the filter has no node-meta criteria, accepts every node.
		if (criteriaStack.isEmpty()) {
			return true;
		}			
		final FilterCriteria criteria = criteriaStack.peek();
		if (!criteria.nodeMetaCriteriaMatch(meta)) {
			return false;
		}
		return true;
	}

	@Override
	public void startWorkOnSubPath(ExecPathInterface path) {
		if (!filter.getFilterCriteria().hasNodeMetaCriteria()) {
			return;
		}
		final AnalyzableAgentRecord agentRecord = path.getTagAgent();
		// The first time an agent id is seen, its view is built from that agent's ApiStringMap.
		// Later sub-paths reuse it.
		FilterCriteria criteria = criteriaByAgentId.get(agentRecord.getId());
		if (criteria == null) {
			ApiStringMap apiStringMap = path.getTagAgent().getApiStringMap();
			NodeMatcherMetaData metaData = new NodeMatcherMetaData(apiStringMap);
			criteria = filter.getFilterCriteria().createView(metaData);
			criteriaByAgentId.put(agentRecord.getId(), criteria);
		}
		criteriaStack.push(criteria);		
	}

	@Override
	public void finishWorkOnSubPath(ExecPathInterface path) {
		// Uses the same check as startWorkOnSubPath, so pops pair with pushes when start and
		// finish calls are nested.
		if (!filter.getFilterCriteria().hasNodeMetaCriteria()) {
			return;
		}
		criteriaStack.pop();		
	}

	
	

}
