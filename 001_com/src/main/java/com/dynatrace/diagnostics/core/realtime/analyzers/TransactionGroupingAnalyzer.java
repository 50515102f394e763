package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.geoinfo.LookupServiceFactory;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TransactionGroupingAnalyzer extends RealtimeAbstractAnalyzer {

	protected MetricGroupReferenceInterface metricGroupReference = null;

	protected ApplicationConfig applicationConfig = null;

	/**
	 * the possible TransactionDataConfigs for this MeasurementLine
	 */
	private final Map<TransactionConfigReference, ArrayList<MeasureReferenceInterface<?>>> configMeasureReferences = ReHashableFactory.createReHashMap(null);
	/**
	 * Config to its evaluate reference; the reverse map below goes from a measure reference to
	 * every config that uses it.
	 */
	private final Map<TransactionConfigReference, MeasureReferenceInterface<?>> evaluateMeasureReferences = ReHashableFactory.createReHashMap(null);
    private final Map<MeasureReferenceInterface<?>, ArrayList<TransactionConfigReference>> measureReferenceConfigs = ReHashableFactory.createReHashMap(null);

	// groupingStarts, groupingFounds and transactionsMeasurements must have the same keys
	protected Map<TransactionConfigReference, GroupingRange> groupingStarts = ReHashableFactory.createReHashMap(null); // used for comparing timestamps
	/**
	 * Per config, slot i holds the reference found for grouping position i, or null while still
	 * missing.
	 */
	protected Map<TransactionConfigReference, ArrayList<MeasureReferenceInterface<?>>> groupingFounds = ReHashableFactory.createReHashMap(null);
	protected Map<TransactionConfigReference, ExtendedStatCounter2> transactionsMeasurements  = ReHashableFactory.createReHashMap(null);
	/**
	 * Reused result list, cleared on every checkTransactionsGroups call; callers must consume it
	 * before the next call.
	 */
	private final List<ExtendedStatCounter2> pendingTransactionMeasurements = new ArrayList<ExtendedStatCounter2>(64);

	protected Object mutex = new Object();

	private final GroupingRange groupingWindow = new GroupingRange();

	public TransactionGroupingAnalyzer(MetricGroupContext metricGroupContext, ApplicationConfig config) {
		super(metricGroupContext, "Business Transaction Evaluation/Filter/Grouping Values");

		metricGroupReference = metricGroupContext.getMetricGroupReference();

		setApplicationProfileConfig(config);
	}

	@Override
	public MetricGroupReferenceInterface getSupportedMetrics() {
		return metricGroupReference;
	}

	/**
	 * @param measureRef Measure to add
	 * @param addToMeasureCenter Whether to add the Measure to the MeasureCenter
	 * @return <code>null</code> if (a) value in MMI isn't of type Measure or (b) the subscription wasn't successful (value in MMI isn't a valid RealtimeMeasure),
	 *				 otherwise the <i>UniqueMeasureIdenitifer</i> to the given URI
	 */
	@Override
	public UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> measureRef, boolean addToMeasureCenter) {
		Measure measure = (Measure) measureRef.getDataObjectReadOnly();

		// the measure has to have a MetricReference and the MetricReference has to have a MetricGroupConfig
		if (measure == null || measure.getMetricReference() == null || measure.getMetricReference().getMetricGroupReference() == null) {
			return null;
		}

		// check whether measureObj is a postfix measure of baseGroupId
		if (!"Business Transaction Evaluation/Filter/Grouping Values".equals(measure.getMetricReference().getMetricGroupReference().getKeyId())) {
			localLog.warning("not a btm grouping measure: " + measure);
			return null;
		}

        if ("Geo Information".equals(measureRef.getMetricKeyId())) {
            LookupServiceFactory.getLookupService();
        }

        return super.subscribeMeasure(measureRef, addToMeasureCenter);
	}

	/**
	 * Unsubscribe the whole given measureRef from the RealtimeAnalyzer.
	 */
	@Override
	public void unsubscribeMeasure(MeasureReferenceInterface<?> measureRef) {
		Measure measure = (Measure) measureRef.getDataObjectReadOnly();
		if (measure == null || measure.getMetricReference() == null || measure.getMetricReference().getMetricGroupReference() == null) {
			return;
		}

		// check whether measureObj is a postfix measure of baseGroupId
		if (!"Business Transaction Evaluation/Filter/Grouping Values".equals(measure.getMetricReference().getMetricGroupReference().getKeyId())) {
			return;
		}

		super.unsubscribeMeasure(measureRef);

	}

	public void setApplicationProfileConfig(ApplicationConfig config) {
		// Rebuilt under mutex; every map is cleared first so removed or disabled configs stop
		// contributing.
		synchronized(mutex) {
			this.applicationConfig = config;
			//clear transaction map
			configMeasureReferences.clear();
			measureReferenceConfigs.clear();
			evaluateMeasureReferences.clear();
			groupingStarts.clear();
			groupingFounds.clear();
			transactionsMeasurements.clear();

			if (this.applicationConfig == null
					|| this.applicationConfig.getTransactionConfigs() == null
					|| this.applicationConfig.getTransactionConfigs().size() == 0) {
				return;
			}

			for (TransactionConfigReference txRef :
				this.applicationConfig.getTransactionConfigs()) {
				if (txRef == null) {
					continue;
				}

				TransactionConfigInterface dataConfig = txRef.getDataObjectReadOnly();
				if (dataConfig == null || ! dataConfig.isEnabled()) {
					continue;
				}

				// Every enabled config gets a list, even one with zero groups; that list just
				// stays empty.
				ArrayList<MeasureReferenceInterface<?>> groupingRefs = configMeasureReferences.get(txRef);
				if(groupingRefs == null) {
					groupingRefs = new ArrayList<MeasureReferenceInterface<?>>();
					configMeasureReferences.put(txRef, groupingRefs);
				}

				if (dataConfig.getNrOfGroups() == 0) {
					continue;
				}
				
				MeasureReferenceInterface<?> evaluateRef = null;

				// Only active, non-filter data configs of this metric group count; each one is
				// registered in the reverse map below.
				for (TransactionDataConfigInterface tdc: dataConfig.getTransactionDataConfigs(true)) {
					if (tdc == null || tdc.getMeasureReference() == null
							|| tdc.getMeasureReference().getMetricGroupKeyId() == null
							|| !"Business Transaction Evaluation/Filter/Grouping Values".equals(tdc.getMeasureReference().getMetricGroupKeyId())
							|| tdc.getFunction() == TransactionDataConfigInterface.FunctionType.inactive
							|| tdc.getFunction() == TransactionDataConfigInterface.FunctionType.filter) {
						continue;
					}

					if (tdc.getFunction() == TransactionDataConfigInterface.FunctionType.evaluate) {
						evaluateRef = tdc.getMeasureReference(); 
					}
	
					if (tdc.getFunction() == TransactionDataConfigInterface.FunctionType.group && tdc.getMeasureReference() != null ) {
						if(!groupingRefs.contains(tdc.getMeasureReference())) {
							groupingRefs.add(tdc.getMeasureReference());
						}
					}

					ArrayList<TransactionConfigReference> txConfigs = measureReferenceConfigs.get(tdc.getMeasureReference());
					if (txConfigs == null) {
						txConfigs = new ArrayList<TransactionConfigReference>();
						measureReferenceConfigs.put(tdc.getMeasureReference(), txConfigs);
					}
					if (!txConfigs.contains(txRef)) {
						txConfigs.add(txRef);
					}
				}
				
				if (evaluateRef != null) {
					evaluateMeasureReferences.put(txRef, evaluateRef);
					// if the evaluated measure is one of the grouping measures, we won't add it to the groupingMeasureReferences
					// because we handle the evaluation measure separately
					MeasureInterface<?> measure = evaluateRef.getMeasure();
					// The evaluate measure joins the grouping order only when it yields a real
					// value. Occurrence evaluation and Value or None method and servlet grouping
					// are skipped. When added, it comes last, after all group references.
					if (
							(measure != null && ((Measure<?>) measure).getEvalForBtm().equals(Measure.Evaluation.occurrence))
						||
							(	measure instanceof MethodMeasure
								&& 
								(
									((MethodMeasure)measure).getMethodGroupMeasurement() == MethodMeasure.MethodGroupMeasurement.Value
									||
									((MethodMeasure)measure).getMethodGroupMeasurement() == MethodMeasure.MethodGroupMeasurement.None
								)
							)
						||
							(	measure instanceof WebrequestMeasure
								&& 
								(
									((WebrequestMeasure)measure).getServletGroupMeasurement() == WebrequestMeasure.ServletGroupMeasurement.Value
									||
									((WebrequestMeasure)measure).getServletGroupMeasurement() == WebrequestMeasure.ServletGroupMeasurement.None
								)
							)
					) {
						continue; // not a real value
					}
					if (! groupingRefs.contains(evaluateRef)) {
						groupingRefs.add(evaluateRef);
					}
					
				}

			} // for all transactions configs
		}
		
	}

	/**
	 * Test if the raw measure matches to the filter and if yes, add the value to the StateCounter
	 *
	 * @param umi      measure reference
	 * @param rawVal1   raw measure value1 to add to its StateCounter
	 * @param rawVal2   raw measure value2 to add to its StateCounter
	 * @param sourceName measure source (host/agent)
	 * @param startIndex Index of the (first) measure in the Purepath from which this value was created (relevant for order)
	 * @param endIndex   Index of the (last) measure in the Purepath from which this value was created (relevant for order)
	 */
	public List<ExtendedStatCounter2> checkTransactionsGroups(
			UniqueMeasureIdentifierInterface umi,
			double rawVal1, double rawVal2, String sourceName,
			int startIndex, int endIndex) {
		if(sourceName == null) 
			return null;
		
		pendingTransactionMeasurements.clear();

		groupingWindow.setRange(startIndex, endIndex); // store the window to be bale to compare it

		final MeasureReferenceInterface<?> umiMR = umi.getMeasureReference();
		MeasureReferenceInterface<?> mr = null;
		// Dynamic instance references are mapped back to their parent config key, because the maps
		// are keyed by config references.
		if (umiMR.isDynamic()) {
			mr = new MeasureReference<>();
			mr.setKeyId(umiMR.getParentKeyId());
			mr.setParentKeyId(umiMR.getParentKeyId());
			mr.setMetricKeyId(umiMR.getMetricKeyId());
			mr.setMetricGroupKeyId(umiMR.getMetricGroupKeyId());
		} else {
			mr = umiMR;
		}


		// use only the _following_ TransactionDataConfigs
		ArrayList<TransactionConfigReference> possibleGroupings = measureReferenceConfigs.get(mr);
		// Returns null, not an empty list, when no config uses this measure.
		if (possibleGroupings == null || possibleGroupings.isEmpty()) { // transactions do not have this measure => skip
			return null;
		}

		// have a local copy because possibleGroupings is not thread-safe
		int size = possibleGroupings.size();
		for (int cn = 0; cn < size; cn++) {
			TransactionConfigReference txRef = possibleGroupings.get(cn); // The config of the current grouping
			if (txRef == null || txRef.getDataObjectReadOnly() == null
					|| ! txRef.getDataObjectReadOnly().isEnabled()) {
				continue;
			}

			ArrayList<MeasureReferenceInterface<?>> possibleGroupingRefs = configMeasureReferences.get(txRef);
			if(possibleGroupingRefs == null) {
				continue;
			}

			// Position of this measure in the config's grouping order; index 0 starts a grouping.
			int txIndex = possibleGroupingRefs.indexOf(mr);
			if(txIndex == -1) { // measure not there for group
				continue;
			}

			// check this grouping:

			GroupingRange start = groupingStarts.get(txRef); // has this grouping been started

			ArrayList<MeasureReferenceInterface<?>> found = groupingFounds.get(txRef); // what was found in the grouping
			if(found == null) { // first time
				// Pre-filled with nulls to the grouping length so set(txIndex) works for any
				// position.
				found = new ArrayList<MeasureReferenceInterface<?>>(possibleGroupingRefs.size());
				for(int t = 0; t < possibleGroupingRefs.size(); t++) {
					found.add(null);
				}

				groupingFounds.put(txRef, found);
			}
			// check whether the start precedes the current grouping window => no grouping target
			// happens only if agent root is in different agent
			if (start != null && groupingWindow.precedes(start)) { // found?refs are empty
				clearElements(found);
				transactionsMeasurements.put(txRef, null);
			}

			if (txIndex == 0) { // we received the first measure for this grouping
				// Index 0 starts or restarts the grouping unless the window follows the stored
				// start.
				if (start == null || !groupingWindow.follows(start)) { // !follows so it preceedes or overlaps
					// there was no previous grouping for this measure
					// or the current grouping is in the same execution unit as the start.
					//set the time of the first addMeasurement()
					if (mr.getMeasure() != null)
						groupingStarts.put(txRef, groupingWindow);
					ExtendedStatCounter2 extStat = resolveTransactionMeasurement(rawVal1, rawVal2, sourceName, mr, txRef, possibleGroupingRefs, found, txIndex);
					if (extStat != null)
						pendingTransactionMeasurements.add(extStat);
				} // else follows -> ignore (already started earlier)
			} // else we received a measure for another group
			else if (txIndex > 0) {
				/*
				 * from the executionwindow, we know that the groupingWindow overlaps with the start window
				 * otherwise we would have ended up in the case below (no previous grouping)
				 */
				// there was a previous grouping. we received a measure for another grouping
				if (start == null || groupingWindow.overlaps(start)) {
					ExtendedStatCounter2 extStat = resolveTransactionMeasurement(rawVal1, rawVal2, sourceName, mr, txRef, possibleGroupingRefs, found, txIndex);
					if (extStat != null)
						pendingTransactionMeasurements.add(extStat);
				}
			}
		}
		
		return pendingTransactionMeasurements;
	}

	private ExtendedStatCounter2 resolveTransactionMeasurement(double rawVal1, double rawVal2, String sourceName, MeasureReferenceInterface<?> mr, TransactionConfigReference txRef,
			List<MeasureReferenceInterface<?>> possibleGroupingRefs, List<MeasureReferenceInterface<?>> found, int txIndex) {
		// References without a measure are not marked as found.
		if (mr.getMeasure() != null)
			found.set(txIndex, mr);

		// A found reference out of its expected position yields no result.
		if (!isPrefixMatch(possibleGroupingRefs, found)) {
			return null;
		}
		boolean addmeasure = true; // whether to add the plain measure value, too.
		ExtendedStatCounter2 statCounter = transactionsMeasurements.get(txRef); // getting the intermediate result
		if(statCounter == null) {
			//add also a transactionMeasurement for the btm
			statCounter = new ExtendedStatCounter2(txRef);
			if (mr.getMeasure() != null)
				transactionsMeasurements.put(txRef, statCounter);
		}
		
		MeasureReferenceInterface<?> evaluateRef = evaluateMeasureReferences.get(txRef);
		// measure is the evaluate measure and measure is Server-& CustomBusinessMeasure => set additional measures
		if(evaluateRef != null
			&& mr.equals(evaluateRef)
			&& "Business Transaction Evaluation/Filter/Grouping Values".equals(evaluateRef.getMetricGroupKeyId())) {
	
			// this is the BT specific measure, only set once. The measure may be included in the grouping, too
			statCounter.setMeasureReference(evaluateRef);
			statCounter.addValue(rawVal1, rawVal2, sourceName, possibleGroupingRefs.size(), addmeasure);
			// we don't want to add the plain measure if it is a btm!
			addmeasure = evaluateRef.getMeasureType() != MeasureType.BtValueMeasure;
		}

		// On completion the full counter is returned and start, found slots and pending counter
		// are reset for the next transaction.
		if(matchesAllGroups(possibleGroupingRefs, found)) {
			// since the mr now exists in groupingFounds no further check about all groups being filled is needed
			statCounter.addValue(rawVal1, rawVal2, sourceName, txIndex, addmeasure);
			groupingStarts.put(txRef, null);
			clearElements(found);
			transactionsMeasurements.put(txRef, null);
			return statCounter;
		}

		// Non-evaluate measures of a BtValueMeasure config are counted with value 0; otherwise the
		// value is kept as partial.
		if(evaluateRef != null && !mr.equals(evaluateRef) && evaluateRef.getMeasureType() == MeasureType.BtValueMeasure) {
			// the measure is not the evaluate measure
			statCounter.addValue(0, 0, sourceName, txIndex, false); // add with value 0, but count
		} else {
			statCounter.addValue(rawVal1, rawVal2, sourceName, txIndex);
		}

		return null;
	}

	/**
	 * Whether measures from all groups have been added to transactionsMeasurements in correct order
	 * i.e. all groups have a measureRef in groupingFounds
	 *
	 * @param groupingRefs  List of groups for this grouping
	 * @param groupingFounds List of measureRefs that have been added to this ArrayList in order
	 */
	private boolean matchesAllGroups(List<MeasureReferenceInterface<?>> groupingRefs, List<MeasureReferenceInterface<?>> groupingFounds) {
		if(groupingFounds.size() > groupingRefs.size()) {
			return false;
		}
		// Counts slots filled with their expected reference. Example: refs [A,B,C], found
		// [A,null,C] gives 2, not 3, so false.
		int nulls = 0;
		for(int x=0; x<groupingFounds.size(); x++) {
			if(groupingFounds.get(x) != null) { // this was added to the grouping, test if it's the right one
				if(groupingFounds.get(x).equals(groupingRefs.get(x))) {
					nulls++;
				} else {
					return false;
				}
			}
		}

		if(nulls == groupingRefs.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Whether every measureRef found so far sits at its expected position in the grouping
	 *
	 * @param groupingRefs  List of groups for this grouping
	 * @param groupingFounds List of measureRefs that have been added to this grouping
	 */
	private boolean isPrefixMatch(List<MeasureReferenceInterface<?>> groupingRefs, List<MeasureReferenceInterface<?>> groupingFounds) {
		// Null slots are ignored. Example: refs [A,B,C] with found [A,null,C] is true; found
		// [B,null,null] is false.
		if(groupingFounds.size() > groupingRefs.size()) {
			return false;
		}

		for(int x=0; x<groupingFounds.size(); x++) {
			if(groupingFounds.get(x) != null) { // this was added to the grouping, test if it's the right one
				if(! groupingFounds.get(x).equals(groupingRefs.get(x))) {
					return false;
				}
			} // else this parameter wasn't checked yet for this grouping
		}
		return true;
	}
	
	/**
	 * Sets every element of the list to null, but leaves it's length
	 */
	private void clearElements(List<?> list) {
		if(list == null)
			return;
		for(int i=0; i<list.size(); i++)
			list.set(i, null);
	}
	
	/**
	 * A range of indexes to be able to compare these
	 */
	private static class GroupingRange {
		
		private int startIndex = 0;
		private int endIndex = 0;
		
		void setRange(int start, int end) {
			this.startIndex = start;
			this.endIndex = end;
		}
		
		/**
		 * True when this range starts at or after the other's start and ends after its end.
		 * Example: this [5,9], other [3,7] gives true.
		 */
		boolean precedes(GroupingRange range) {
			if (range.startIndex > this.startIndex)
				return false;
			else if (range.endIndex < this.endIndex)
				return true;
			else
				return false;
		}
		
		/**
		 * True when the other range starts at or after this start and ends after this end.
		 * Example: this [3,7], other [5,9] gives true; other [5,7] gives false.
		 */
		boolean follows(GroupingRange range) {
			if (range.startIndex < this.startIndex) {
				return false;
			} else if (range.endIndex > this.endIndex) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * True when the other range starts at or after this start and ends at or after this end,
		 * so equal ranges give true, unlike follows.
		 */
		boolean overlaps(GroupingRange range) {
			if (range.startIndex < this.startIndex) {
				return false;
			} else if (range.endIndex < this.endIndex) { // returns true equality
				return false;
			} else {
				return true;
			}
		}
	}
}
