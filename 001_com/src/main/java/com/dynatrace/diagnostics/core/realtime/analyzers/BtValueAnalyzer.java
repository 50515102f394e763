package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementHandlerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BtValueMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Analyzer which books the values of a node attachment<br>
 * 
 * For every value of the attachment that belongs to a matching measure
 * the value is transformed and booked.
 */
public class BtValueAnalyzer extends MeasureAnalyzer {

	/**
	 * needed for creating and subscribing measures's
	 */
	private final MeasureMatcher2<BtValueMeasure> measureLookup;

	/**
	 * used to book measure values
	 */
	private final MeasurementHandlerInterface measurementHandler;

	/**
	 * current node attachment
	 */
	private BtValueNodeAttachment nodeAttachment = null;

	public BtValueAnalyzer(AnalyzerGroup metricGroupContext,
			SystemIdAware commonSystemProfileId,
			MeasurementHandlerInterface measurementHandler) {
		super(metricGroupContext);
		this.measurementHandler = measurementHandler;

		// The BtValueMeasure given here is the query template that analyzeNode later gets back
		// through getMeasure2 and refines.
		measureLookup = new MeasureMatcher2<BtValueMeasure>(new BtValueMeasure(),
				commonSystemProfileId, metricGroupContext);
	}
	
	/**
	 * callback declaration
	 */
	private final MeasureMatcher2.MatchListener matchCallback = new MeasureMatcher2.MatchListener() {

		@Override
		public void match(UniqueMeasureIdentifierInterface umi) {
			bookMeasureValues(umi);
		}

	};
	
	/**
	 * check node analyzable. If yes search for measures and book values
	 */
	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {

		if (!canAnalyzeNode(node)) {
			return;
		}		

		BtValueMeasure queryMeasure = measureLookup.getMeasure2();		

		// Stored in a field because the match callback gets only the UMI. It is valid only during
		// matchAgentMeasures and is cleared right after.
		nodeAttachment = node
				.getFirstNodeAttachment(BtValueNodeAttachment.TYPE);

		// add node attachment to the attachment->query part of measure
		queryMeasure.setQueryAttachment(nodeAttachment);
		
		// search for matching measures and register matches to the measure center
		measureLookup.matchAgentMeasures(node.getExecPath().getTagAgent(),
				ApplicationNameBeautifier.getApplicationName(node.getExecPath()), matchCallback);

		//clear the field
		nodeAttachment = null;
	
	}
	
	/**
	 * callback for matches, used to book the measure values
	 * @param umi
	 */
	@SuppressWarnings("unchecked")
	private void bookMeasureValues(UniqueMeasureIdentifierInterface umi) {
		// Book the values for this measure
		BtValueMeasure toBook = (BtValueMeasure) umi.getMeasureReference()
				.getMeasure();

		if (toBook == null) { // safty
			return;
		}		
		
		
		//get values from node attachment
		String key = toBook.getBtKey();
		// Relies on nodeAttachment set by analyzeNode, so bookMeasureValues may only run from
		// inside matchAgentMeasures.
		List<String> nodeValues =  nodeAttachment.getValues(key);
		
		//evaluate the measure with this values		
		for (String value : nodeValues) {
			// Each value is booked separately, so a key with three values in the attachment
			// produces three bookings for this UMI.
			RealtimeAbstractAnalyzer.transformAndBook(value, umi, toBook.getMeasureMatcher(), toBook
					.getMeasureEvaluation(), measurementHandler, owner);
		}
	}

	/**
	 * checks if BT value attachment is present and agent exists
	 */
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {

		// The attachment is checked before the tag agent. A node without a tag agent is never
		// analyzed, because matching needs the agent.
		if (node.getFirstNodeAttachment(BtValueNodeAttachment.TYPE) == null) {
			return false;
		}

		if (node.getExecPath().getTagAgent() == null) {
			return false;
		}

		return true;
	}

	/**
	 * checks if BT value attachment is present
	 */
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {

		if (nodeInfo
				.getFirstNodeAttachment(BtValueNodeAttachment.TYPE) == null) {
			return false;
		}

		return true;
	}
	
	/**
	 * returns all BT value attachment measures 
	 */
	@Override
	public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(
			NodeInfoInterface nodeInfo, boolean bookToExecPathTable,
			MetricGroupReferenceInterface metricGroupReference) {

		ArrayList<MeasureReference<?>> measuresToUse = new ArrayList<MeasureReference<?>>();
		for (MetricReferenceInterface umi : metricGroupReference.values()) {
			if (umi == null) {
				continue;
			}
			
			MetricInterface mt = umi.getDataObjectReadOnly();
			
			if (mt == null) {
				continue;
			}
			
			// One measure is created per unique key in the attachment. For keys "a" and "b", each
			// BtValue metric yields two measures.
			if (mt.getMeasureClass() == BtValueMeasure.class	&& canAnalyzeNodeInfo(nodeInfo)) {
				BtValueNodeAttachment attatchment =
		            nodeInfo.getFirstNodeAttachment(BtValueNodeAttachment.TYPE);
				
				String[] keys = attatchment.getUniqueKeys();
				for (String key : keys) {					
					measuresToUse.add(new MeasureReference(new BtValueMeasure(umi, key)));
				}
			}			
		}
		return measuresToUse;
	}

}
