/*
 * Turns web service call attachments on PurePath nodes into measure bookings keyed by endpoint or
 * operation name. analyzeNode reads the attachment and fills an empty endpoint or operation from
 * the node's method. aggregateWebService then sets both values on the aggregator's measure and
 * runs agent matching. Each match arrives through the listener at onMeasureMatch, which reads the
 * endpoint, operation and node parked in instance fields during that call. Because of that shared
 * state, matching on one instance must not overlap. getDefaultMeasures separately builds one
 * endpoint/operation measure for each web-service metric in a group.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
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
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Realtime analyzer that analyzes Web Service calls.
 */
public final class WebServiceAnalyzer2 extends MeasureAnalyzer {

	/**
	 * The aggregator that does the magic.
	 */
	private final MeasureMatcher2<WebServiceMeasure> measureAggregator;

	/**
	 * These three hold the call being matched only while aggregateWebService runs and are null
	 * otherwise; onMeasureMatch reads them.
	 */
	String endpoint;
	String operationName;
	ProcessibleExecPathNode currentNode;

	/**
	 * Constructor.
	 */
	public WebServiceAnalyzer2(AnalyzerGroup analyzerGroup, SystemIdAware systemIdProvider) {
		super(analyzerGroup);
		this.measureAggregator = new MeasureMatcher2<WebServiceMeasure>(new WebServiceMeasure(), systemIdProvider, analyzerGroup);
	}

	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {	
		// A tag agent is required because matching uses the node's tag agent.
		return node.getExecPath().getTagAgent() != null;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo ) {
		if (nodeInfo.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE ) == null) {
			return false;
		}
		return true;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasures(
			NodeInfoInterface nodeInfo,
			boolean onlyAutomatic,
			MetricGroupReferenceInterface metricGroupReference)	{
		// A measure is added only for metrics whose measure class is exactly WebServiceMeasure,
		// and only when the node info carries a web service call attachment; null references and
		// null data objects are skipped.
		ArrayList<MeasureReferenceInterface<?>> defaultMeasures = new ArrayList<MeasureReferenceInterface<?>>();
		// Iterate over all metrics of the group
		for (MetricReferenceInterface server : metricGroupReference.values()) {
			if (server == null) {
				continue;
			}
			MetricInterface metric = server.getDataObjectReadOnly();
			if (metric == null) {
				continue;
			}

			if (metric.getMeasureClass() == WebServiceMeasure.class && canAnalyzeNodeInfo(nodeInfo)) {
				// Retrieve the endpoint and operation name and synthesize a measure from it
				WebserviceCallNodeAttachment wsCall = nodeInfo.getNodeAttachmentByClass(WebserviceCallNodeAttachment.class);
				MeasureReference measureReference = new MeasureReference(new WebServiceMeasure(server, wsCall.getEndpoint(), wsCall.getOperationName()));
				defaultMeasures.add(measureReference);
			}
		}
		return defaultMeasures;
	}

	@Override
	public void startPath(ProcessibleRootExecPath entryPath) {
		super.startPath(entryPath);
	}

	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		WebserviceCallNodeAttachment wsCall = (WebserviceCallNodeAttachment) node.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE); 
		if (wsCall == null) {
			return;
		}

		if (!this.canAnalyzeNode(node)) {
			return;
		}
		
		String endPoint = wsCall.getEndpoint();
		String operationName = wsCall.getOperationName();

		// Only empty values are replaced, and null stays null. For example, an empty endpoint on a
		// node whose method class is OrderService becomes "OrderService".
		if (node.getMetaMethod() != null) {
			if (endPoint != null && endPoint.isEmpty()) {
				endPoint = node.getMetaMethod().getClassName();
			}
			if (operationName != null && operationName.isEmpty()) {
				operationName = node.getMetaMethod().getName();
			}
		}

		this.aggregateWebService(endPoint, operationName, node);
	}
	
	/**
	 * Translates the attached endpoint and operate name into measure values.
	 */
	private final void aggregateWebService(String value, String value2, ProcessibleExecPathNode node) {
		// Endpoint and operation are written to the aggregator's measure before matching, so
		// matching sees the current call's values.
		WebServiceMeasure tempMeasure = this.measureAggregator.getMeasure2();
		tempMeasure.setEndPoint(value);
		tempMeasure.setOperationName(value2);
		
		this.endpoint = value;
		this.operationName = value2;
		this.currentNode = node;
		String appName = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
		// Callbacks fired during this call read the fields set just above; the fields are cleared
		// afterwards.
		this.measureAggregator.matchAgentMeasures(node.getExecPath().getTagAgent(), appName, this.matchListener);
		this.endpoint = null;
		this.operationName = null;
		this.currentNode = null;
	}


	private final MeasureMatcher2.MatchListener matchListener = new MeasureMatcher2.MatchListener() {
		@Override
		public void match(UniqueMeasureIdentifierInterface match) {
			WebServiceAnalyzer2.this.onMeasureMatch(match);
		}
	};
	

	/**
	 * Callback from {@link MeasureMatcher2#matchAgentMeasures(Agent, String, MatchListener)}.<br/>
	 * Should only be called from there.
	 */
	private final void onMeasureMatch(UniqueMeasureIdentifierInterface umii) {

		WebServiceMeasure measure = (WebServiceMeasure) umii.getMeasureReference().getMeasure();
		
		if (measure == null) {
			return;
		}
		
		boolean onlyFirst = false;
		// For firstOccurrence measures, a match already in bookedMeasures is not booked again.
		if (measure.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			onlyFirst = true;
			// already set?
			if (bookedMeasures.contains(umii)) {
				return;
			}
		}
		// NaN is passed as the numeric value; the booking carries a count of 1 and the string
		// value.
		double value = Double.NaN;

		// The metric key ID picks which string is booked; any other key ID books nothing.
		if ("Web Services - End Point Value".equals(measure.getMetricReference().getKeyId())) {
			aggregateMeasure(measure, umii, currentNode, endpoint, value, onlyFirst);
		} else if ("Web Services - Method Value".equals(measure.getMetricReference().getKeyId())) {
			aggregateMeasure(measure, umii, currentNode, operationName, value, onlyFirst);
		}

	}
	
	private void aggregateMeasure(WebServiceMeasure measure, UniqueMeasureIdentifierInterface match, 
			ProcessibleExecPathNode node, String valueString, double value, boolean onlyFirst) {
		
		// Only a value that passes isPresent is booked.
		if (isPresent(valueString)) {
			// Support tagged regular expression
			if (measure.getTaggedRegex() != null && !"".equals(measure.getTaggedRegex())) {
				// When a tagged regex is set, its result replaces the value; a null result means
				// nothing is booked for this match.
				String realValue = RegExSupport.getInstance().getFirstGroupForPattern(measure.getTaggedRegex(), valueString.toString());
				if (realValue == null) {
					return;
				} else {
					valueString = realValue;
				}
			}
			bookMeasureAtNode(match, 1, value, valueString.toString(), node, onlyFirst);
		}
	}
	
	/**
	 * Checks if the given value is likely to have a value.
	 */
	private static boolean isPresent(Object value) {
		return RealtimeAbstractAnalyzer.compareValues(value, "", Measure.Match.contains, false, false);
	}
}
