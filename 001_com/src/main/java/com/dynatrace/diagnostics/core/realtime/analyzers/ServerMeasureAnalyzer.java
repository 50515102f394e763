/*
 * Matches each node against the agent's method measures and books a value for each match.
 * analyzeNode fills the matcher's query with the node's class name, method name and argument
 * types. It then stores the node in currentNode and runs the match. The listener hands each match
 * to onMeasureMatch, which reads currentNode, so it depends on being called back during
 * matchAgentMeasures.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.server.shared.rta.BtmGroupingRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Books the method values of the transaction grouping metric group (argument, return, class name
 * and method name values) for the method measures that match a node.
 */
public final class ServerMeasureAnalyzer extends MeasureAnalyzer {

	private final MeasureMatcher2<MethodMeasure> measureMatcher;

	/**
	 * The node being matched; set only while matchAgentMeasures runs.
	 */
	ProcessibleExecPathNode currentNode;

	public ServerMeasureAnalyzer(AnalyzerGroup analyzerGroup, SystemIdAware systemIdProvider, BtmGroupingRTAConfig realtimeConfig) {
		super(analyzerGroup);
		this.measureMatcher = new MeasureMatcher2<MethodMeasure>(new MethodMeasure(), systemIdProvider, analyzerGroup);
	}

	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		// A node needs both a method and a tag agent: the method fills the query, and the agent
		// selects the measures to match.
		return node.getMetaMethod() != null && node.getExecPath().getTagAgent() != null;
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
		if (!canAnalyzeNode(node)) {
			return;
		}
		MetaMethod metaMethod = node.getMetaMethod();
		// The query is refilled on every call, so nothing carries over from the previous node.
		MethodMeasure query = measureMatcher.getMeasure2();
		query.setInternedClassName(metaMethod.getClassName());
		query.setInternedMethodName(metaMethod.getName());
		query.setArgumentTypes(metaMethod.getArgumentTypeStringsAsList());

		// Set just around the match so the listener can read the node; clearing it afterwards
		// drops the reference to the node.
		currentNode = node;
		measureMatcher.matchAgentMeasures(node.getExecPath().getTagAgent(),
				ApplicationNameBeautifier.getApplicationName(node.getExecPath()), matchListener);
		currentNode = null;
	}

	private final MeasureMatcher2.MatchListener matchListener = new MeasureMatcher2.MatchListener() {
		@Override
		public void match(UniqueMeasureIdentifierInterface umi) {
			onMeasureMatch(umi);
		}
	};

	private void onMeasureMatch(UniqueMeasureIdentifierInterface umi) {
		MethodMeasure measure = (MethodMeasure) umi.getMeasureReference().getMeasure();
		if (measure == null) {
			return;
		}
		// A first-occurrence measure is skipped once bookedMeasures holds its identifier, so it is
		// booked at most once there.
		boolean onlyFirst = measure.getUsedMethod() == Measure.UsedMethod.firstOccurrence;
		if (onlyFirst && bookedMeasures.contains(umi)) {
			return;
		}
		// The metric key decides which value of the node is booked; a measure with any other key
		// books nothing.
		String keyId = measure.getMetricReference().getKeyId();
		Object value;
		if ("Argument Value".equals(keyId)) {
			value = currentNode.getArgumentByNo(measure.getArgumentNoToMatch());
		} else if ("Return Value".equals(keyId)) {
			value = currentNode.getReturnValue();
		} else if ("Classname Value".equals(keyId)) {
			value = currentNode.getMetaMethod().getClassName();
		} else if ("Methodname Value".equals(keyId)) {
			value = currentNode.getMetaMethod().getName();
		} else {
			return;
		}
		// A null value, such as a null return value or a missing argument, books nothing.
		if (value == null) {
			return;
		}
		String valueString = value.toString();
		// Only a non-null, non-empty tagged regex filters the value; when the pattern lookup
		// returns null, the measure books nothing.
		if (measure.getTaggedRegex() != null && !"".equals(measure.getTaggedRegex())) {
			valueString = RegExSupport.getInstance().getFirstGroupForPattern(measure.getTaggedRegex(), valueString);
			if (valueString == null) {
				return;
			}
		}
		// Booked with a count of 1 and NaN as the numeric value, so the string alone carries the
		// data.
		bookMeasureAtNode(umi, 1, Double.NaN, valueString, currentNode, onlyFirst);
	}
}
