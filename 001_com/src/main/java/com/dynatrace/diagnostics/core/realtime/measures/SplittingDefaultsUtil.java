/*
 * Sets and applies the splitting flags of metrics and measures. A metric has four flags: whether
 * agent and application splitting are allowed, and whether each is on by default.
 * enableSplitting(MetricInterface, SPLITTSETTING) writes all four from a preset, and
 * setAggregationFlags chooses the preset from the metric group. The Measure overload turns those
 * defaults into the measure's aggregated flags. setSplittings applies a caller's choice to many
 * measures, limited by what each metric allows.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;

import java.util.Collection;

public class SplittingDefaultsUtil {
	
	/**
	 * Each preset fixes all four flags; every preset whose default is on also allows that split.
	 */
	public static enum SPLITTSETTING {
		APPLICATION_AGENT_DEFAULT_BOTH_NO,
		APPLICATION_AGENT_DEFAULT_APPLICATION_YES,
		NO_SPLITTING,
		AGENT_DEFAULT_YES,
		APPLICATION_DEFAULT_YES
	}
	
	public static void enableSplitting (MetricInterface metricInterface, SPLITTSETTING setting) {
		// All five constants are handled; a null setting makes the switch throw
		// NullPointerException.
		switch (setting) {
			case NO_SPLITTING:
				metricInterface.setAllowAgentSplit(false);
				metricInterface.setAgentSplitDefault(false);
				metricInterface.setAllowApplicationSplit(false);
				metricInterface.setApplicationSplitDefault(false);		
				break;

			case APPLICATION_AGENT_DEFAULT_BOTH_NO:
				metricInterface.setAllowAgentSplit(true);
				metricInterface.setAgentSplitDefault(false);
				metricInterface.setAllowApplicationSplit(true);
				metricInterface.setApplicationSplitDefault(false);		
				break;
				
			case APPLICATION_AGENT_DEFAULT_APPLICATION_YES:
				metricInterface.setAllowAgentSplit(true);
				metricInterface.setAgentSplitDefault(false);
				metricInterface.setAllowApplicationSplit(true);
				metricInterface.setApplicationSplitDefault(true);		
				break;
				
			case AGENT_DEFAULT_YES:
				metricInterface.setAllowAgentSplit(true);
				metricInterface.setAgentSplitDefault(true);
				metricInterface.setAllowApplicationSplit(false);
				metricInterface.setApplicationSplitDefault(false);		
				break;

			case APPLICATION_DEFAULT_YES:
				metricInterface.setAllowAgentSplit(false);
				metricInterface.setAgentSplitDefault(false);
				metricInterface.setAllowApplicationSplit(true);
				metricInterface.setApplicationSplitDefault(true);		
				break;
		}
		
	}

	public static void setAggregationFlags(MetricGroupReference metricGroupReference, MetricReference metricReference) {
		
		// A missing group, reference or metric data object leaves everything unchanged.
		if (metricGroupReference == null || metricReference == null || metricReference.getDataObjectReadOnly() == null) {
			 return;
		}
		MetricInterface metricInterface = metricReference.getDataObjectReadOnly();
		
		// The branches are tested in order and the first match wins. Example: a group that is both
		// a BTM group and not path-based gets NO_SPLITTING, not AGENT_DEFAULT_YES.
		if (metricGroupReference.getKeyId().equals("API Breakdown")) {
			enableSplitting(metricInterface, SPLITTSETTING.APPLICATION_DEFAULT_YES);
		} else if (metricGroupReference.isBtmGroup()) {
			enableSplitting(metricInterface, SPLITTSETTING.NO_SPLITTING);
		} else if (!metricGroupReference.isPathBased()) {
			enableSplitting(metricInterface, SPLITTSETTING.AGENT_DEFAULT_YES);
		} else if (metricGroupReference.isEndUserMetricGroup()) {
			enableSplitting(metricInterface, SPLITTSETTING.APPLICATION_DEFAULT_YES);
		} else {
			//the standard case = per default path based measures support application aggregation
			metricInterface.setAgentSplitDefault(true);
			// No preset turns all four flags on, so this case writes them directly.
			metricInterface.setApplicationSplitDefault(true);		
			metricInterface.setAllowAgentSplit(true);
			metricInterface.setAllowApplicationSplit(true);
		}
		
	}
	
	public static void enableSplitting(Measure<?> mea) {
	    
        MetricInterface metricInterface = mea.getMetric();

        // A measure without a metric keeps its current flags.
        if (metricInterface != null) {
            // A measure is aggregated over agents when its metric does not split by agent by
            // default, and likewise for applications. Example: after AGENT_DEFAULT_YES the measure
            // ends with aggregated false and applicationAggregated true.
            mea.setAggregated(!metricInterface.isAgentSplitDefault());
            mea.setApplicationAggregated(!metricInterface.isApplicationSplitDefault());          
        }
    }
    
    public static void setSplittings(Collection<MeasureReferenceInterface<?>> measures,
            boolean applicationAggregated, boolean agentAggregated) {

        MetricInterface metricInterface;
        MeasureInterface measureInterface;

        for (MeasureReferenceInterface<?> measureReference : measures) {
        	
            measureInterface = measureReference.getMeasure();

            // Missing measures or metrics are skipped so the rest of the collection is still
            // processed.
            if (measureInterface == null) {
                continue;
            }
            metricInterface = measureInterface.getMetric();
            if (metricInterface == null) {
                continue;
            }
            // Each flag is written only where the metric allows that split, so other measures keep
            // their value; the value written is the negation of the argument. Example:
            // agentAggregated true leads to setAggregated(false).
            if (metricInterface.isAllowAgentSplit()){
                measureInterface.setAggregated(!agentAggregated);
            }
            if (metricInterface.isAllowApplicationSplit()) {
                measureInterface.setApplicationAggregated(!applicationAggregated);
            }
        }
    }
}
