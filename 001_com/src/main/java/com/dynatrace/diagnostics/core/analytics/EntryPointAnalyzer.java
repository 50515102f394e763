/*
 * Groups root paths by the first node's API bit set and method, the path's tag value and the
 * tagging agent, one AggregatedExecPath per group. For each path start, analyzeExecPathStart
 * builds a key, looks up or creates the group, accumulates the path into it and updates its error
 * counts. Node, end and sub path callbacks do nothing, and sub paths are declined. getRecords
 * turns each group into a path info. One key object and one agent wrapper are reused as lookup
 * probes and replaced only after they become a stored map key.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class EntryPointAnalyzer extends AbstractPurePathBasedAnalyzer {
	public EntryPointAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
		if (analyzerParameters != null) {
			// Casts to EntryPointAnalyzerParameters. Null parameters keep the default grouping
			// assigned by the field initializer, which runs before this constructor body.
			groupByTier = ((EntryPointAnalyzerParameters)analyzerParameters).getAggregationType() == EntryPointAnalyzerParameters.AggregationType.byTier;
		}
	}

	@Override
	public boolean applySubPathFiltersToRootPath() {
		return true;
	}

	/**
	 * True makes agents compare by name only; false compares them through equalsForAggregation.
	 */
	private boolean groupByTier = EntryPointAnalyzerParameters.getDefaultGrouping() == EntryPointAnalyzerParameters.AggregationType.byTier;
	private final HashMap<AggregationKey, AggregatedExecPath> aggregatedPaths = new HashMap<AggregationKey, AggregatedExecPath>();
	/**
	 * A mutable probe reused for every lookup, so no new key is allocated when the group already
	 * exists.
	 */
	private AggregationKey currentKey = new AggregationKey();
	private AgentWrapper currentAgent = new AgentWrapper();

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface startNode, SessionBasedPurePathDataProvider dataProvider)
			throws IOException {
		ExecPathNodeInterface firstNode = dataProvider.readFirstNode();

		// Paths without a first node or method belong to no group and add to no error counts.
		if (firstNode == null || firstNode.getMetaMethod() == null) {
			// no method to group by, ignore
			return true;
		}

		// set grouping key
		assert startNode.getFirstNode() != null : "readFirstNode didn't set the read node to the execPath it belongs to";
		// The agent wrapper is changed in place and passed into the probe key.
		currentKey.setKeyParts(firstNode.getApiBitSet(), firstNode.getMetaMethod(), startNode.getTagValue(),
				currentAgent.setAgent(startNode.getEntryPath().getTagAgent(), groupByTier));
		
		// grouping
		AggregatedExecPath aggregatedExecPath = aggregatedPaths.get(currentKey);
		if (aggregatedExecPath == null) {
			aggregatedExecPath = new AggregatedExecPath(startNode);
			// The probe itself becomes the stored key, so fresh probe and wrapper objects are
			// needed. Otherwise the next setKeyParts would change a key already inside the HashMap
			// and break later lookups.
			aggregatedPaths.put(currentKey, aggregatedExecPath);
			currentKey = new AggregationKey();
			currentAgent = new AgentWrapper();
		}
		// Runs for new and existing groups alike.
		aggregatedExecPath.accumulate(startNode);
		
		recordExecPath(aggregatedExecPath, startNode);
		
		return true;
	}

	private void recordExecPath(AggregatedExecPath aep, RootExecPathInterface startNode) {
		// Every grouped path raises the base count, and only paths with a detected failing
		// transaction raise the error count. Example: 10 paths with 3 failing give base 10 and
		// errors 3.
		aep.addErrorBaseCount(1);
		if (startNode.isPurePathErrorFailingTransactionDetected())
			aep.addErrorCount(1);
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface startNode, SessionBasedPurePathDataProvider dataProvider,
			SessionBasedPurePathDataUpdater dataUpdater) {
		// don't do anything
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider dataProvider) {
		// don't do anything
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface subPath, ExecPathNodeInterface linkNode, SessionBasedNodeDataProvider dataProvider,
			boolean needsDataProvider) {
		// current analysis ignores subpath
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface subPath, ExecPathNodeInterface lastNode, SessionBasedNodeDataProvider dataProvider) {
		// current analysis ignores subpath
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return aggregatedPaths.size();
	}
	
	@Override
	public Collection<AggregatedPathInfo> getRecords() {
		Collection<AggregatedPathInfo> result = new ArrayList<AggregatedPathInfo>(aggregatedPaths.size());
		for (AggregatedExecPath aggregatedPath : aggregatedPaths.values()) {
			// Builds one path info per group and passes the tier grouping flag along.
			result.add(aggregatedPath.buildPathInfo(false, groupByTier));
		}
		return result;
	}

	private static final class AgentWrapper {
		private AnalyzableAgentRecord agentRecord;
		private boolean nameOnly;
		
		private AgentWrapper setAgent(AnalyzableAgentRecord agent, boolean nameOnly) {
			this.agentRecord = agent;
			this.nameOnly = nameOnly;
			return this;
		}
		
		@Override
		public int hashCode() {
			// In name-only mode only the name is hashed, matching equals, which also compares only
			// names. Otherwise pid, name and host name are mixed with factor 31.
			if (nameOnly) {
				final int prime = 31;
				int result = 1;
				result = prime * result + agentRecord.getName().hashCode();
				return result;
			} else {
				final int prime = 31;
				int result = 1;
				result = prime * result + agentRecord.getPid();
				result = prime * result + agentRecord.getName().hashCode();
				result = prime * result + agentRecord.getHostName().hashCode();
				return result;
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			AgentWrapper other = (AgentWrapper) obj;
			if (nameOnly) {
				return this.agentRecord.getName().equals(other.agentRecord.getName());
			} else {
				return this.agentRecord.equalsForAggregation(other.agentRecord);
			}
		}
	}
	
	private static final class AggregationKey {
		private OpenBitSet apiBitSet;
		private MetaMethod metaMethod;
		private String tagValue;
		private AgentWrapper agent;
		
		private void setKeyParts(OpenBitSet apiBitSet, MetaMethod metaMethod, String tagValue, AgentWrapper agent) {
			assert metaMethod != null;
			this.apiBitSet = apiBitSet;
			this.metaMethod = metaMethod;
			this.tagValue = tagValue;
			this.agent = agent;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			// Starts from 32 plus the tag hash, then folds in agent, bit set, method and the
			// method's class with factor 31. A null tag or bit set contributes 0.
			int result = 32 + (tagValue == null ? 0 : tagValue.hashCode());
			result = prime * result + agent.hashCode();
			result = prime * result + (apiBitSet == null ? 0 : apiBitSet.hashCode());
			result = prime * result + metaMethod.hashCode();
			result = prime * result + metaMethod.getMetaClass().hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			AggregationKey other = (AggregationKey) obj;
			// Compares the same parts as hashCode; a null tag or bit set equals only another null.
			if (tagValue == null) {
				if (other.tagValue != null) return false;
			} else if (!tagValue.equals(other.tagValue)) return false;
			if (agent == null) {
				if (other.agent != null) return false;
			} else if (!agent.equals(other.agent)) return false;
			if (apiBitSet == null) {
				if (other.apiBitSet != null) return false;
			} else if (!apiBitSet.equals(other.apiBitSet)) return false;
			// The method's class is compared before the method itself.
			if (!metaMethod.getMetaClass().equals(other.metaMethod.getMetaClass())) return false;
			return metaMethod.equals(other.metaMethod);
		}

	}
}
