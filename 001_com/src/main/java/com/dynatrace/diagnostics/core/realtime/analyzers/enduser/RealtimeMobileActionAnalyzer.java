/*
 * Turns native mobile action nodes into path measurements for the Mobile Actions metric group.
 * getAnalyzerInfo captures a node's event type, name, duration and arguments, and whether it is at
 * depth zero. initQueryMeasure fills the shared query measure from that info, and umiMatch books a
 * value for each measure key when the event type fits. getDefaultMeasuresForNodeInfo builds the
 * measures offered for a node info, one per metric whose key fits the attachment's event kind,
 * each matching the action name exactly.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment.MobileEventType;
import com.dynatrace.diagnostics.core.realtime.analyzers.RecursionAwareAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MobileActionMeasure;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Analyzer for mobile app actions.
 */
public class RealtimeMobileActionAnalyzer extends RecursionAwareAnalyzer<MobileActionMeasure> {

	/**
	 * Per-node snapshot that is passed from getAnalyzerInfo to initQueryMeasure and umiMatch as an
	 * Object.
	 */
	private static class MobileActionInfo {
		private final boolean countOnlyRootActions;
		private final String actionName;
		private final MobileEventType eventType;
		private final double duration;
		private final Object[] arguments;

		public MobileActionInfo(boolean countOnlyRootActions, String actionName,
				MobileEventType eventType, double duration, Object[] arguments) {
			this.countOnlyRootActions = countOnlyRootActions;
			this.actionName = actionName;
			this.eventType = eventType;
			this.duration = duration;
			this.arguments = arguments;
		}
	}

	public RealtimeMobileActionAnalyzer(CallStackContext context) {
		super(context, "Mobile Actions", new MobileActionMeasure(), EuActionNodeAttachment.TYPE, false);
	}

	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode node) {
		// The attachment is dereferenced without a null check, so a node lacking one throws
		// NullPointerException here.
		EuActionNodeAttachment actionNode = node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);

		// sanity check
		if (!actionNode.isMobileNative()) {
			// skip action nodes that are not mobile native
			return SKIP;
		}

		// A node at depth zero is a root action, and that alone makes countOnlyRootActions true.
		return new MobileActionInfo(node.getDepth() == 0, actionNode.getName(),
				actionNode.getMobileEventType(), node.getTotalTime(), node.getArguments());
	}

	@Override
	protected void initQueryMeasure(Object analyzerInfo) {
		final MobileActionInfo info = (MobileActionInfo) analyzerInfo;
		initQueryMeasure(queryMeasure, info.countOnlyRootActions, info.actionName);
	}

	/**
	 * Static so that the same query setup can be applied to any MobileActionMeasure, not only this
	 * analyzer's own query measure.
	 */
	public static void initQueryMeasure(MobileActionMeasure queryMeasure, boolean countOnlyRootActions, String actionName) {
		queryMeasure.setCountOnlyRootActions(countOnlyRootActions);
		queryMeasure.getNameMatcher().setPattern(actionName);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface measureIdentifier, Object analyzerInfo, ProcessibleExecPathNode node) {
		MobileActionInfo info = (MobileActionInfo) analyzerInfo;
		String key = measureIdentifier.getMeasureReference().getMetricKeyId();
		if("Interval Event Count".equals(key)) {
			// Actions and the four lifecycle event types each add 1 per match; every other event
			// type adds nothing for this key.
			if(MobileEventType.action == info.eventType ||
			   MobileEventType.lifecycleAppStart == info.eventType ||
			   MobileEventType.lifecycleDisplay == info.eventType ||
			   MobileEventType.lifecycleRedisplay == info.eventType ||
			   MobileEventType.lifecycleHide == info.eventType) {
				addPathMeasurement(measureIdentifier, 1.);
			}
		}

		else if("Named Event Count".equals(key)) {
			if(MobileEventType.namedEvent == info.eventType) {
				addPathMeasurement(measureIdentifier, 1.);
			}
		}

		else if("Interval Event Duration".equals(key)) {
			// The duration is booked only when it is positive: an action with a total time of 0
			// adds nothing here, even though it is still counted under Interval Event Count.
			if ((MobileEventType.action == info.eventType ||
				 MobileEventType.lifecycleAppStart == info.eventType ||
				 MobileEventType.lifecycleDisplay == info.eventType ||
				 MobileEventType.lifecycleRedisplay == info.eventType ||
				 MobileEventType.lifecycleHide == info.eventType) &&
				info.duration > 0) {
				addPathMeasurement(measureIdentifier, info.duration);
			}
		}

		else if("Custom Value".equals(key)) {
			if(MobileEventType.valueInt == info.eventType && info.arguments != null && info.arguments.length > 0) {
				// Only a Long or Integer first argument is booked, as its numeric value: a Long 42
				// books 42, while a String argument books nothing.
				if(info.arguments[0] instanceof Long)
					addPathMeasurement(measureIdentifier, ((Long) info.arguments[0]).longValue());
				else if(info.arguments[0] instanceof Integer)
					addPathMeasurement(measureIdentifier, ((Integer) info.arguments[0]).intValue());
			}
		}

		else if("Double Value".equals(key)) {
			// A missing or empty argument array, or a first argument that is not a Double, books
			// nothing.
			if(MobileEventType.valueDouble == info.eventType && info.arguments != null && info.arguments.length > 0 && info.arguments[0] instanceof Double) {
				addPathMeasurement(measureIdentifier, ((Double) info.arguments[0]).doubleValue());
			}
		}

		else if("String Value Count".equals(key)) {
			if(MobileEventType.valueString == info.eventType) {
				addPathMeasurement(measureIdentifier, 1.);
			}
		}

		else if("Error Code".equals(key)) {
			// Same conversion as Custom Value, applied to errorCode events.
			if(MobileEventType.errorCode == info.eventType && info.arguments != null && info.arguments.length > 0) {
				if(info.arguments[0] instanceof Long)
					addPathMeasurement(measureIdentifier, ((Long) info.arguments[0]).longValue());
				else if(info.arguments[0] instanceof Integer)
					addPathMeasurement(measureIdentifier, ((Integer) info.arguments[0]).intValue());
			}
		}

		else if("Error Event Count".equals(key)) {
			if(MobileEventType.errorName == info.eventType) {
				addPathMeasurement(measureIdentifier, 1.);
			}
		}
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(
			NodeInfoInterface nodeInfo, boolean checkCanAnalyze) {
		// Returns null, not an empty list, when the capability check fails; a missing or
		// non-native attachment yields an empty list instead.
		if (checkCanAnalyze && !canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}

		EuActionNodeAttachment actionNode = nodeInfo.getNodeAttachmentByClass(EuActionNodeAttachment.class);
		if (actionNode != null && actionNode.isMobileNative()) {
			List<MeasureReferenceInterface<?>> actionAnalyzer = new ArrayList<MeasureReferenceInterface<?>>(0);

			// For each metric of the group, only the first branch that fits the event kind is
			// tested. Named events are checked before actions and lifecycle actions, so a named
			// event offers only Named Event Count.
			for (MetricReferenceInterface mRef : metricGroupReference.values()) {
				boolean addToList = false;
				if (actionNode.isMobileNamedEvent()) {	// mobile action with named event
					if ("Named Event Count".equals(mRef.getKeyId())) {
						addToList = true;
					}
				} else if (actionNode.isMobileAction() || actionNode.isMobileLifecycleAction()) {	// mobile action
					if ("Interval Event Count".equals(mRef.getKeyId()) ||
						"Interval Event Duration".equals(mRef.getKeyId())) {
						addToList = true;
					}


				} else if (actionNode.getMobileEventType() == MobileEventType.valueInt) {

					if ("Custom Value".equals(mRef.getKeyId())) {
						addToList = true;
					}

				} else if (actionNode.getMobileEventType() == MobileEventType.valueDouble) {

					if ("Double Value".equals(mRef.getKeyId())) {
						addToList = true;
					}

				} else if (actionNode.getMobileEventType() == MobileEventType.valueString) {

					if ("String Value Count".equals(mRef.getKeyId())) {
						addToList = true;
					}

				} else if (actionNode.isMobileErrorCode()) {

					if ("Error Code".equals(mRef.getKeyId())) {
						addToList = true;
					}

				} else if (actionNode.isMobileError()) {

					if ("Error Event Count".equals(mRef.getKeyId())) {
						addToList = true;
					}
				}

				if (addToList) {
					MobileActionMeasure measure = new MobileActionMeasure(mRef);
					measure.getNameMatcher().setPattern(actionNode.getName());
					measure.getNameMatcher().setMatch(StringMatch.equals);
					// Root-only counting is set when the node info is at level 1, while
					// getAnalyzerInfo sets the same flag for nodes at depth 0.
					measure.setCountOnlyRootActions(nodeInfo.getLevel() == 1);
					actionAnalyzer.add(new MeasureReference(measure));
				}
			}

			return actionAnalyzer;
		}
		return Collections.emptyList();
	}

}
