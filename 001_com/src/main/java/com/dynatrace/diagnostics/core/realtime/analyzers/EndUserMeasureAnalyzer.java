/*
 * Books two mobile action measures for each matching node. analyzeNode accepts only nodes that
 * have a tag agent and a native mobile end-user action attachment. It prepares the matcher's query
 * measure from the action, stores node and action in fields, and asks the matcher for the agent's
 * measures. The matcher calls back onMeasureMatch for each match, which reads those fields to pick
 * a value and book it.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.RealtimeMobileActionAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.MobileActionMeasure;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Books the mobile action values of the transaction grouping metric group (action name and
 * action value) for the mobile action measures that match a native mobile action node.
 */
public final class EndUserMeasureAnalyzer extends MeasureAnalyzer {

	/**
	 * Created once and reused for every node. Its query measure is set again for each node before
	 * matching.
	 */
	private final MeasureMatcher2<MobileActionMeasure> measureMatcher;

	/**
	 * The node and its action being matched; set only while matchAgentMeasures runs.
	 */
	ProcessibleExecPathNode currentNode;
	EuActionNodeAttachment currentAction;

	public EndUserMeasureAnalyzer(AnalyzerGroup analyzerGroup, SystemIdAware systemIdProvider) {
		super(analyzerGroup);
		this.measureMatcher = new MeasureMatcher2<MobileActionMeasure>(new MobileActionMeasure(), systemIdProvider, analyzerGroup);
	}

	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		// The tag agent is required because the matching at the end of analyzeNode runs per agent.
		return node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE) != null && node.getExecPath().getTagAgent() != null;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface info) {
		return false;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface nodeInfo, boolean withTraces,
			MetricGroupReferenceInterface metricGroupReference) {
		return new ArrayList<MeasureReferenceInterface<?>>();
	}

	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		// Checked again so a direct call never goes on with a missing attachment or agent.
		if (!canAnalyzeNode(node)) {
			return;
		}
		EuActionNodeAttachment action = node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (!action.isMobileNative()) {
			return;
		}
		// Depth 0 tells the query measure whether the node is the root of its path.
		RealtimeMobileActionAnalyzer.initQueryMeasure(measureMatcher.getMeasure2(), node.getDepth() == 0, action.getName());

		// Set before matching because onMeasureMatch reads them, and cleared afterwards so no node
		// is held past the call.
		currentNode = node;
		currentAction = action;
		measureMatcher.matchAgentMeasures(node.getExecPath().getTagAgent(),
				ApplicationNameBeautifier.getApplicationName(node.getExecPath()), matchListener);
		currentNode = null;
		currentAction = null;
	}

	private final MeasureMatcher2.MatchListener matchListener = new MeasureMatcher2.MatchListener() {
		@Override
		public void match(UniqueMeasureIdentifierInterface umi) {
			onMeasureMatch(umi);
		}
	};

	private void onMeasureMatch(UniqueMeasureIdentifierInterface umi) {
		String keyId = umi.getMeasureReference().getMetricKeyId();
		Object value;
		// Example: for a Value measure and arguments ["42", ...], the first argument 42 is booked,
		// and with no arguments nothing is. Any other metric key is ignored.
		if ("Mobile Actions - Name".equals(keyId)) {
			value = currentAction.getName();
		} else if ("Mobile Actions - Value".equals(keyId)) {
			Object[] arguments = currentNode.getArguments();
			value = arguments != null && arguments.length > 0 ? arguments[0] : null;
		} else {
			return;
		}
		if (value == null) {
			return;
		}
		// The value goes through toString, so an argument of any type can be booked as text.
		bookMeasureAtNode(umi, 1, Double.NaN, value.toString(), currentNode, false);
	}
}
