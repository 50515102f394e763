package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup of overhead weights by event type, kept separately for weight type 1 and 2.
 */
public class EventOverheadWeights {
	
	private static final Map<Integer, Double> overheadWeightsFirst;
	private static final Map<Integer, Double> overheadWeightsSecond;

	
	/**
	 * Fixed weights per event type for both weight types.
	 */
	static {
		// Only event types 1, 2 and 3 have weights, all 0.5 in both maps. Any other event type
		// yields null.
		overheadWeightsFirst = new HashMap<Integer, Double>();
		overheadWeightsSecond = new HashMap<Integer, Double>();
		
		overheadWeightsFirst.put(1, 0.5);
		overheadWeightsFirst.put(2, 0.5);
		overheadWeightsFirst.put(3, 0.5);
		
		overheadWeightsSecond.put(1, 0.5);
		overheadWeightsSecond.put(2, 0.5);
		overheadWeightsSecond.put(3, 0.5);
	}

	
	/**
	 * Returns the assigned weight for weight type 1 or 2, or null if the
	 * event type has no weight. Returns 0 for any other weight type.
	 * 
	 * @param typeOfEvent - MetricEventRecord's type.
	 * @param overheadWeightType - weight type (1 or 2).
	 * @return Weight as a Double-Value.
	 */
	public static Double getOverhead(int typeOfEvent, int overheadWeightType){
		
		// Callers unboxing the result must handle null for unknown event types.
		Double returnValue = null;
		
		if (overheadWeightType == 1) {
			returnValue = overheadWeightsFirst.get( (Integer) typeOfEvent);
		}else if (overheadWeightType == 2) {
			returnValue = overheadWeightsSecond.get( (Integer) typeOfEvent);
		}else{
			// Unknown weight types give 0.0, not null.
			returnValue = 0.0;
		}
		
		return returnValue;
	}
	
}
