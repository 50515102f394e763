package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.FilterCriteria;
import com.dynatrace.diagnostics.server.shared.NodeMatcherMetaData;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;

/**
 * An {@link ExecPathNodeSelectorMatcher} that reimplements
 * {@link #checkCriteria(ExecPathNodeMetaInfo)} by matching nodes against a
 * view of the selector's filter criteria created for the given api string map.
 */
public class StoredSessionExecPathNodeSelectorMatcher extends ExecPathNodeSelectorMatcher {

	/**
	 * Built once per matcher from the selector's criteria and reused for every node checked.
	 */
	private FilterCriteria filterCriteria;

	/**
	 * constructor
	 * @param selector the selector whose filter criteria are used
	 * @param apiStringMap the api string mapping used for the criteria view
	 */
	public StoredSessionExecPathNodeSelectorMatcher(DefaultExecPathSelector selector, ApiStringMap apiStringMap) {
		super(selector);

		final NodeMatcherMetaData nodeMatcherMetaData = new NodeMatcherMetaData(apiStringMap);
		this.filterCriteria = filter.getFilterCriteria().createView(nodeMatcherMetaData);
	}

	/**
	 * Matches the node meta info against the criteria view.
	 * @param node the node meta info to check
	 */
	@Override
	protected boolean checkCriteria(final ExecPathNodeMetaInfo node) {
		// Matches only against the view built in the constructor, not the selector's own criteria.
		return this.filterCriteria.nodeMetaCriteriaMatch(node);
	}

}
