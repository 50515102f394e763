/*
 * Books JMS destination measures for execution path nodes that carry a messaging attachment and
 * whose path has a tag agent. analyzeNode passes the destination name to recordDestinationMeasure.
 * That method puts the name on the matcher's measure, stores the node and destination in fields,
 * and runs matchAgentMeasures with destinationMatchListener. For each match, the listener checks
 * first occurrence and the metric key. addDestinationValue then filters by the measure's match
 * value, optionally extracts with the tagged regex, and books according to the measure's
 * evaluation.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Analyzes JMS calls to match JMS measures.
 */
public final class MessagingMeasureAnalyzer extends MeasureAnalyzer {

	/**
	 * The {@link MeasureMatcher2} for JMS Measures
	 */
	private final MeasureMatcher2<JmsMeasure> jmsMeasures;
	
	/**
	 * Constructor
	 * @param groupingAnalyzer
	 */
	public MessagingMeasureAnalyzer(final AnalyzerGroup groupingAnalyzer, SystemIdAware systemIdAware) {
		super(groupingAnalyzer);
		this.jmsMeasures = new MeasureMatcher2<JmsMeasure>(new JmsMeasure(), systemIdAware, groupingAnalyzer);
	}
	
	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		// Needs both the messaging attachment and a tag agent, since analyzeNode hands that agent
		// to the matcher.
		if (node.getFirstNodeAttachment(MessagingNodeAttachment.TYPE) == null)
			// there is no jms information stored in the node
			// attachment
			return false;

		if (node.getExecPath().getTagAgent() == null) {
			// there is no valid agent stored with the path
			return false;
		}

		return true;
	}
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfoInterface) {
		if (nodeInfoInterface.getFirstNodeAttachment(MessagingNodeAttachment.TYPE) == null)
			// there is no messaging information stored in the node
			// attachment
			return false;
		return true;
	}
	
	/**
	 * Builds a JmsMeasure named after the attachment's destination for every non-null metric in
	 * the group whose measure class is JmsMeasure. The result is empty when the node info has no
	 * messaging attachment.
	 */
	@Override
	public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface nodeInfoInterface, boolean forGroup, MetricGroupReferenceInterface metricsGroup) {
		List<MeasureReference<?>> defaultMeasures = new ArrayList<MeasureReference<?>>();
		// now build all measures for all available metrics
		for (MetricReferenceInterface<?> metricReferenceInterface : metricsGroup.values()) {
			if (metricReferenceInterface == null)
				continue;
			
			// now get the original metric
			MetricInterface metric = metricReferenceInterface.getDataObjectReadOnly();
			if (metric != null) {
				if (metric.getMeasureClass() == JmsMeasure.class) {
					if(canAnalyzeNodeInfo(nodeInfoInterface))
					{
						MessagingNodeAttachment jma = nodeInfoInterface.getFirstNodeAttachment(MessagingNodeAttachment.TYPE);
						defaultMeasures.add(new MeasureReference<JmsMeasure>(new JmsMeasure((MetricReferenceInterface<JmsMeasure>) metricReferenceInterface, jma.getDestinationName())));
					}
				}
			}
		}
		return defaultMeasures;
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void startPath(ProcessibleRootExecPath rootPath) {
		super.startPath(rootPath);
	}

	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		if (!canAnalyzeNode(node))
			return;

		MessagingNodeAttachment jma = node.getFirstNodeAttachment(MessagingNodeAttachment.TYPE);
		
		recordDestinationMeasure(node.getExecPath().getTagAgent(), jma.getDestinationName(), node);
	}
	
	
	/**
	 * Destination and node of the match in progress; recordDestinationMeasure sets them before
	 * matching and clears them to null after, so the listener sees them only during
	 * matchAgentMeasures.
	 */
	String currentDestination;
	ProcessibleExecPathNode currentNode;
	
	private final void recordDestinationMeasure(final AgentRecord agent, final String destination, final ProcessibleExecPathNode node) {
		/*
		 * Now match this against agent measures.
		 */
		currentNode = node;
		currentDestination = destination;
		
		// The destination is set on the matcher's measure so agent measures can be compared
		// against it.
		jmsMeasures.getMeasure2().setDestinationName(destination);
		
		String applicationName = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
		
		jmsMeasures.matchAgentMeasures(agent, applicationName, destinationMatchListener);
		
		currentDestination = null;
		currentNode = null;
	}
	
	private final MeasureMatcher2.MatchListener destinationMatchListener  = new MeasureMatcher2.MatchListener() {

		public void match(UniqueMeasureIdentifierInterface id) {
			onDestinationMatch(id);
		}
		
	};
	
	/**
	 * For first-occurrence measures, booking is skipped when the id is already in bookedMeasures,
	 * and callOnce is passed on so the booking itself is treated as one-time.
	 */
	private final void onDestinationMatch(UniqueMeasureIdentifierInterface measureId) {
		JmsMeasure jmsMeasure = (JmsMeasure) measureId.getMeasureReference().getMeasure();
		if (jmsMeasure == null) {
			return;
		}

		boolean callOnce = false;
		if (jmsMeasure.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			callOnce = true;
			if (bookedMeasures.contains(measureId)) {
				return;
			}
		}
		
		// No group value is derived for JMS, so NaN is always passed.
		double groupMeasure = Double.NaN;

		/* Now if our measure is matched, attach it to the current child. */
		if ("Messaging - Destination".equals(jmsMeasure.getMetricReference().getKeyId())) {
			// Only the messaging destination metric is booked.
			addDestinationValue(jmsMeasure, measureId, currentNode, currentDestination, groupMeasure, callOnce);
		}
	}

	/**
	 * Adds the destination name a value for this jms measureId
	 * @param jmsMeasure
	 * @param measureId
	 * @param node
	 * @param value
	 * @param groupMeasure
	 */
	private void addDestinationValue(final JmsMeasure jmsMeasure, final UniqueMeasureIdentifierInterface measureId, final ProcessibleExecPathNode node, Object value, final double groupMeasure, final boolean callOnce) {
		Object extractedValue = value;
		// Nothing is booked unless the destination passes the measure's configured comparison.
		if (matchesValue(extractedValue, jmsMeasure)) {

			/*
			 * Extract the appropriate value.
			 */
			if ((jmsMeasure.getTaggedRegex() != null) && (!"".equals(jmsMeasure.getTaggedRegex()))) {
				// A null result from the tagged regex books nothing.
				String searchString = RegExSupport.getInstance().getFirstGroupForPattern(jmsMeasure.getTaggedRegex(), extractedValue.toString());
				if (searchString == null)
					return;

				extractedValue = searchString;
			}

			/*
			 * Consider measurement type. Here we record the number of
			 * occurrences.
			 */
			if (jmsMeasure.getEvaluation() == Measure.Evaluation.occurrence) {
				// Occurrence books a count of 1, with no node or value attached.
				bookMeasure(measureId, 1, callOnce);
			}

			/*
			 * If the measurement type is numericValue, do conversions and
			 * wrapping.
			 */
			else if (jmsMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
				// Example: an extracted value of 42 books 42.0 with the text 42, while a value
				// such as orders.queue fails to parse and is dropped silently.
				double doubleValue;

				try {
					doubleValue = Double.parseDouble(extractedValue.toString());
					bookMeasureAtNode(measureId, doubleValue, groupMeasure, extractedValue.toString(), node, callOnce);
				} catch (NumberFormatException e) {
					return;
				}
			}

			/*
			 * If it's just a string, simple!
			 */
			else if (jmsMeasure.getEvaluation() == Measure.Evaluation.stringValue) {
				// The text is booked as is, with a count of 1.
				bookMeasureAtNode(measureId, 1, groupMeasure, extractedValue.toString(), node, callOnce);
			} // case-insensitive
			else if (jmsMeasure.getEvaluation() == Measure.Evaluation.lowercaseStringValue) {
				// Example: Orders.Queue is booked as orders.queue; any evaluation not handled here
				// books nothing.
				bookMeasureAtNode(measureId, 1, groupMeasure, extractedValue.toString().toLowerCase(), node, callOnce);
			}
		}
	}

	/**
	 * Delegates to RealtimeAbstractAnalyzer.compareValues with the measure's value to match, match
	 * mode, case sensitivity and whitespace setting.
	 */
	private static boolean matchesValue(final Object extractedValue, final JmsMeasure jmsMeasure) {
		return RealtimeAbstractAnalyzer.compareValues(extractedValue, jmsMeasure.getValueToMatch(), jmsMeasure.getMatch(), jmsMeasure.isMatchCaseSensitive(), jmsMeasure.isMatchIgnoreWhitespaces());
	}

}
