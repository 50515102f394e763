/*
 * Builds the set of dashboard filter criteria used to drill down from a group of incident records
 * into their underlying data. One pass over the records collects path identifiers, agents, hosts,
 * transaction patterns and a covering time window. The requested criterion classes then decide
 * which filters are built from those collections. When no paths were collected and the caller is
 * the PurePath portlet, a filter of violated measures built by the static helper is used instead.
 * Only the rule window size read during the loop carries over to the later timeframe calculation.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.ConstructedMeasureInterface;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.AggregatorTypeDouble;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostRef;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state, so one instance can serve any number of calls; all collected data lives
 * in locals of createDrillDownFilterCriteria.
 */
public class IncidentDrillDownFilterGenerator {

	/**
	 * Given in milliseconds, so an open incident whose start is not yet in the past gets an end 30
	 * seconds after its start.
	 */
	public static final int TIMEFRAME_OFFSET = 30000; // for open ended incidents 
	
	/**
	 * Returns a new, possibly empty set and never null; each criterion type appears at most once,
	 * apart from the transaction meta info filter, which is added whenever any pattern was
	 * collected, whatever was requested.
	 */
	public Set<AbstractFilterCriterion> createDrillDownFilterCriteria(Collection<IncidentRecord> incidentRecords, Set<Class<? extends AbstractFilterCriterion>> requestedFilterCriteria, PortletTypeInterface currentPortletType, boolean exactTimeframe) {
		Set<AbstractFilterCriterion> drillDownFilterCriteria = new HashSet<AbstractFilterCriterion>();

		Set<PathIdentifier> selectedPathIDs = new HashSet<PathIdentifier>();
		Set<AgentReference> selectedAgents = new HashSet<AgentReference>();
		Set<TransactionPattern> selectedPatterns = new HashSet<TransactionPattern>();
        Set<String> selectedTransactionNames = new HashSet<String>();
        Set<HostRef> selectedHosts = new HashSet<HostRef>();

		// Start begins at Long.MAX_VALUE and end at -1, so the first record always replaces both;
		// start staying at MAX_VALUE later means no record was seen.
		long startTime = Long.MAX_VALUE, endTime = -1;

		// Stays 0 when no record has a rule reference; otherwise the last record with a rule
		// decides the window size that createTimeframe treats as seconds.
		int timeframe = 0;
		for (IncidentRecord incidentRecord: incidentRecords) {
			long recordStartTime = incidentRecord.getStartTime(), recordEndTime = incidentRecord.getEndTime();

			RuleConfigReference ruleConfigReference = incidentRecord.getRuleConfigReference();
			if (ruleConfigReference != null) {
				timeframe = ruleConfigReference.getDataObjectReadOnly().getTimeframe();
			}

			// are we dealing with an open incident ?!? - then add offset for timeframe
			if (!incidentRecord.isClosed()) {
				// An open incident ends at the current time; if its start is not before now, it
				// gets the fixed offset instead, e.g. start 1,000,000 gives end 1,030,000.
				long currentTimestamp = (new Date()).getTime();
                if (currentTimestamp > recordStartTime)
                    recordEndTime = currentTimestamp;
                else
                    recordEndTime = recordStartTime + TIMEFRAME_OFFSET;
			}
			if (recordStartTime < startTime)
				startTime = recordStartTime;
			if (recordEndTime > endTime)
				endTime = recordEndTime;

			Collection<ExtendedPathIdentifier> pathIDs = incidentRecord.getExtendedPathIdentifiers();
			Set<AgentReference> agents = incidentRecord.getAgents();
			if (pathIDs != null && !pathIDs.isEmpty()) {
				selectedPathIDs.addAll(pathIDs);
				// The combined path timeframe can widen the window beyond the record's own start
				// and end, so the drill-down covers every selected path.
				CustomTimeframe tf = ExtendedPathIdentifier.getPathTimeframe(pathIDs);
				long pathStartTime = tf.getStartTime(), pathEndTime = tf.getEndTime();
				if (startTime <= 0 || pathStartTime < startTime)
					startTime = pathStartTime;
				if (pathEndTime > endTime)
					endTime = pathEndTime;
			}
			// Measures are inspected only for records without agents; a record with agents
			// contributes no hosts or transaction patterns.
			if (agents != null && !agents.isEmpty()) {
				selectedAgents.addAll(agents);
			} else {
			    // handle measures here
			    Map<MeasureReferenceInterface<?>, Double> measures = incidentRecord.getMeasurements();
			    for (Map.Entry<MeasureReferenceInterface<?>, Double> measure: measures.entrySet()) {
			        // get measure (reference)
			        MeasureReferenceInterface<?> measureRef = measure.getKey();
			        // check for TransactionMeasure
			        MeasureType measureType = measureRef.getMeasure().getMeasureType();

			        String hostName = measure.getKey().getAgentHost();
			        String agentName = measure.getKey().getAgentName();

			        // Transaction measures become patterns only when the meta info filter was
			        // requested and the measure object really is a TransactionMeasure.
			        if (measureType == MeasureType.TransactionMeasure) {
			            // ok, we have a TM - so let's check for transaction meta info filter selection
			            if (requestedFilterCriteria.contains(TransactionMetaInfoFilterCriterion.class)) {
			                // a TransactionMeasure - yeah
			                MeasureInterface<?> mi = measureRef.getMeasure();
			                if (mi instanceof TransactionMeasure) {
			                    addTransactionPattern((TransactionMeasure) mi, measureRef, selectedPatterns, selectedTransactionNames);
			                }
			            }
			        } else {
			            // handle constructed and others
			            
			            MeasureInterface<?> mi = measureRef.getMeasure();
			            // A constructed measure is followed back through its source reference, at
			            // most two levels deep, to find an underlying transaction measure.
			            if (mi instanceof ConstructedMeasureInterface) {
			                MeasureReferenceInterface<?> smr = ((ConstructedMeasureInterface)mi).getSourceMeasureReference();
			                if (smr != null) {
			                    MeasureInterface<?> smi = smr.getMeasure();
			                    if (smi instanceof ConstructedMeasureInterface) {
			                        smr = (MeasureReferenceInterface<?>) ((ConstructedMeasureInterface)smi).getSourceMeasureReference();
			                        // A second-level constructed measure without a source makes
			                        // this measure undrillable, so the loop moves on to the next
			                        // measure.
			                        if (smr != null) {
			                            smi = smr.getMeasure();
			                        } else {
			                            // cannot drill - bail out!
			                            continue;
			                        }
			                    }
			                    if (smi instanceof TransactionMeasure) {
	                                addTransactionPattern((TransactionMeasure) smi, smr, selectedPatterns, selectedTransactionNames);
			                    }
			                }
			            } else if (hostName != null && !hostName.isEmpty()) {
			                // normal measure -- sources
			                if (measureType == MeasureType.MonitorMeasure) {
			                    // Host names become host filters only for monitor measures; other
			                    // measures need an agent name too and become agent references
			                    // instead.
			                    final HostRef host = new HostRef(hostName);
			                    host.setAddress(hostName); // just for completion...
			                    selectedHosts.add(host);
			                } else if (agentName != null && !agentName.isEmpty()) {
			                    selectedAgents.add(new AgentReference(agentName, hostName));
			                }
			            }
			        }
			    }
			}
		}
		
		// add transaction patterns here
		if (!selectedPatterns.isEmpty()) {
			// Removing through the iterator avoids a ConcurrentModificationException. The name set
			// holds only names added by addTransactionPattern for patterns that have no patterns.
			Iterator<TransactionPattern> iter = selectedPatterns.iterator();
			// A pattern carrying patterns is dropped when the same transaction name was also
			// collected without patterns, leaving only the plain entry for that name.
			while (iter.hasNext()) {
				TransactionPattern pattern = iter.next();
				// strip the TransactionPatterns with patterns whose transaction name was recorded
				if (pattern.hasPatterns() && selectedTransactionNames.contains(pattern.getTransactionName())) {
					iter.remove();
				}
			}

	        TransactionMetaInfoFilterCriterion txMetaFilterCriterion = new TransactionMetaInfoFilterCriterion();
	        txMetaFilterCriterion.setPatterns(selectedPatterns);
	        drillDownFilterCriteria.add(txMetaFilterCriterion);
		}

        if (requestedFilterCriteria.contains(PurePathFilterCriterion.class)) {
            // set selected pathIds as query criterion into the info center
            if (!selectedPathIDs.isEmpty()) {
                PurePathFilterCriterion ppFilterCriterion = new PurePathFilterCriterion();
                ppFilterCriterion.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedPaths);
                
                ppFilterCriterion.setSelectedPathIdentifiers(selectedPathIDs.toArray(new PathIdentifier[selectedPathIDs.size()]));
                drillDownFilterCriteria.add(ppFilterCriterion);
            } else if (currentPortletType != null && "com.dynatrace.diagnostics.portlets.purepath.PurePath".equals(currentPortletType.getId()) ) { // we have measures selected
                PurePathFilterCriterion ppFilterCriterion = createPurePathFilterBasedOnViolatedMeasures(incidentRecords);
                // The helper returns null when no usable measures remain, and then no PurePath
                // criterion is added.
                if (ppFilterCriterion != null) drillDownFilterCriteria.add(ppFilterCriterion);
            }
        }

		// set selected agents as query criterion into the info center
		if (requestedFilterCriteria.contains(AgentFilterCriterion.class) && selectedAgents.size() > 0) {
			AgentFilterCriterion agentFilterCriterion = new AgentFilterCriterion();
			agentFilterCriterion.setMode(AgentFilterCriterion.AgentFilterMode.selectedAgents);
			agentFilterCriterion.setSelectCompletePurePath(false);
			agentFilterCriterion.setSelectedAgents(selectedAgents);
			drillDownFilterCriteria.add(agentFilterCriterion);
		}

        // Now add host info
        // same as AgentFilterCriterion !
        if (requestedFilterCriteria.contains(HostFilterCriterion.class) && selectedHosts.size() > 0) {
            HostFilterCriterion hostFilterCriterion = new HostFilterCriterion();
            hostFilterCriterion.setMode(HostFilterCriterion.HostFilterMode.selectedHosts);
            hostFilterCriterion.setSelectCompletePurePath(false);
            hostFilterCriterion.setSelectedHosts(selectedHosts);
            drillDownFilterCriteria.add(hostFilterCriterion);
        }

        // add the calculated timeframe to the filter criteria
		if (requestedFilterCriteria.contains(TimeframeFilterCriterion.class) && startTime < Long.MAX_VALUE) {
			// The check on startTime ensures at least one record was processed, since an empty
			// collection leaves the sentinel in place.
			TimeframeFilterCriterion timeFrameFilter = new TimeframeFilterCriterion();
			// the incident management portlet always gets an exact timeframe
			if (currentPortletType != null && currentPortletType.getId().equals("com.dynatrace.diagnostics.portlets.incident.IncidentManagement"))
			    exactTimeframe = true;
			// Forcing exactTimeframe only changes the local copy of the parameter, so the caller's
			// value is unaffected.
			timeFrameFilter.setTimeframe(createTimeframe(startTime, endTime, timeframe, exactTimeframe));
			drillDownFilterCriteria.add(timeFrameFilter);
		}

        if (requestedFilterCriteria.contains(IncidentFilterCriterion.class)) {
            IncidentFilterCriterion ifc = new IncidentFilterCriterion();
            // The HashSet collapses records that share a rule reference into one entry; a record
            // without a reference contributes null.
            Collection<RuleConfigReference> ruleConfigRefs = new HashSet<RuleConfigReference>();
            for (IncidentRecord incidentRecord: incidentRecords) {
                ruleConfigRefs.add(incidentRecord.getRuleConfigReference());
            }
            ifc.setRulesMode(IncidentFilterCriterion.RulesMode.selected);
            ifc.setRules(ruleConfigRefs);
            drillDownFilterCriteria.add(ifc);
        }

		return drillDownFilterCriteria;
	}

	/**
	 * Example with a 60 second window, not exact: start 1,000,000 and end 1,120,000 become 940,000
	 * and 1,070,000 after the shift back and the 10 second extension.
	 */
	private CustomTimeframe createTimeframe(long startTime, long endTime, long ruleConfigWindowSizeInSeconds, boolean beExact) {
		if (!beExact) {
			//move the timeframe by one time window to the past
			long ruleConfigWindowSizeInMillis = ruleConfigWindowSizeInSeconds * 1000;
			// Both ends move by the same amount, so the window keeps its length before the
			// extension is added.
			startTime -= ruleConfigWindowSizeInMillis;
			endTime -= ruleConfigWindowSizeInMillis;
			//increase time frame by 10 seconds
			endTime += TimeUnit.SECONDS.toMillis(10);
		}
		return new CustomTimeframe(startTime, endTime);
	}
	
	/**
	 * The assert only runs when assertions are enabled; the pattern is built from the measure's
	 * transaction name and the reference's tags.
	 */
	private void addTransactionPattern(TransactionMeasure tm, MeasureReferenceInterface<?> measureRef, Set<TransactionPattern> patternSet, Set<String> transactionNameSet) {
		assert (tm == measureRef.getMeasure());
		Map<String, Object> tags = measureRef.getTags();
		final String txName = tm.getTransactionName();
		TransactionPattern txPattern = TransactionConfigurationUtils.createTransactionPattern(txName, tags);
		patternSet.add(txPattern);
		// Names are recorded only for patterns that carry no patterns, and this is what the stripping
		// in createDrillDownFilterCriteria keys on.
		if (!txPattern.hasPatterns()) {
			transactionNameSet.add(txName);
		}

	}

    /**
     * Collects each non-violation measure from non-baseline records into a map keyed by measure
     * reference and returns a selected measures PurePath filter, or null when the map ends up
     * empty.
     */
    public static PurePathFilterCriterion createPurePathFilterBasedOnViolatedMeasures(Collection<IncidentRecord> records) {
        PurePathFilterCriterion res = new PurePathFilterCriterion();
        res.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedMeasures);
        Map<MeasureReferenceInterface<?>, AggregatorTypeDouble<?>> filteredMeasures = new HashMap<MeasureReferenceInterface<?>, AggregatorTypeDouble<?>>();
        for (IncidentRecord record : records) {
            // Null records and baseline incidents are skipped; their measures never enter the
            // filter.
            if (record == null || record.getIncidentType() == IncidentType.Baseline) continue;
            Map<MeasureReferenceInterface<?>, AggregatorTypeDouble<?>> recordMeasures = record.getMeasurementsForDrilldown();
            if (recordMeasures == null || recordMeasures.isEmpty()) continue;
            for (Map.Entry<MeasureReferenceInterface<?>, AggregatorTypeDouble<?>> measure : recordMeasures.entrySet()) {
                if (measure == null || measure.getKey() == null || measure.getValue() == null ||
                        measure.getKey().getMeasure().getMeasureType() == MeasureType.ViolationMeasure) continue;
                AggregatorTypeDouble<?> value = measure.getValue();
                // The first value seen for a reference is stored as is; later values for the same
                // reference only adjust it according to the threshold they violate.
                AggregatorTypeDouble<?> origValue = filteredMeasures.get(measure.getKey());
                if (origValue == null)
                    filteredMeasures.put(measure.getKey(), value);
                else {
                    // A lower violation keeps the larger of the two values and an upper one the
                    // smaller, e.g. stored 120 with a new upper-violating 90 becomes 90; values
                    // without either violation leave the stored value unchanged, which is updated
                    // in place rather than replaced.
                    ThresholdViolationType violation = RealtimeUtils.checkThresholds(value.getDbl(), measure.getKey());
                    if (violation == ThresholdViolationType.lowerSevere || violation == ThresholdViolationType.lowerWarning)
                        origValue.setDbl(Math.max(origValue.getDbl(), value.getDbl()));
                    else if (violation == ThresholdViolationType.upperSevere || violation == ThresholdViolationType.upperWarning)
                        origValue.setDbl(Math.min(origValue.getDbl(), value.getDbl()));
                }
            }
        }
        res.setSelectedMeasurements(filteredMeasures);
        return res.getSelectedMeasurements().isEmpty() ? null : res;
    }
}
