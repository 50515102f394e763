/*
 * Keeps measure references per owner in two indexes: non-dynamic measures in a map keyed by owner
 * alone, and dynamic measures in a map keyed first by metric group key and then by owner.
 * addMeasure and removeMeasure pick the index from the measure's isDynamic flag, creating a set on
 * first add and dropping it once it is empty. Removing a dynamic-config parent also purges the
 * dynamic measures whose parent key id equals its key id. getMeasures merges both indexes for one
 * owner into a single list that is reused between calls.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory.ReHashSet;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a measure registry that is internally used by a measure analyzer. The implementation localizes measures into
 * plain and dynamic sets.
 *
 */
public class MeasureReferenceRegistry {

	/**
	 * Plain sets are keyed by owner only, and the metric group key passed to the methods plays no
	 * part in them.
	 */
	private Map<Object, ReHashSet<MeasureReferenceInterface<?>>> plainSets = new HashMap<Object, ReHashSet<MeasureReferenceInterface<?>>>();
	private Map<MeasureKey, Map<Object, ReHashSet<MeasureReferenceInterface<?>>>> dynamicSets = new HashMap<MeasureKey, Map<Object, ReHashSet<MeasureReferenceInterface<?>>>>();
	/**
	 * getMeasures clears and refills this one list, so a returned list changes on the next call
	 * and callers must copy it to keep its contents.
	 */
	private List<MeasureReferenceInterface<?>> results = new ArrayList<MeasureReferenceInterface<?>>();
	
	public void addMeasure(Object owner, MeasureKey metricGroupKey, MeasureReferenceInterface<?> measure) {
		ReHashSet<MeasureReferenceInterface<?>> measureSet = getMeasureSet(owner, metricGroupKey, measure.isDynamic());
		
		// A set is created lazily on the first add for each owner, key and dynamic-flag
		// combination.
		if (measureSet == null) {
			measureSet = ReHashableFactory.createReHashSet(null);
			putMeasureSet(owner, measureSet, metricGroupKey, measure.isDynamic());
		}
		
		// remove first so that an equal entry already in the set is replaced by the given instance
		measureSet.remove(measure);
		measureSet.add(measure);
	}
	
	public void removeMeasure(Object owner, MeasureKey metricGroupKey, MeasureReferenceInterface<?> measure) {
		boolean isDynamic = measure.isDynamic();
		
		HashSet<MeasureReferenceInterface<?>> measureSubscribedSet = getMeasureSet(owner, metricGroupKey, isDynamic);
		if (measureSubscribedSet != null && measureSubscribedSet.contains(measure)) {
			measureSubscribedSet.remove(measure);
			// Child purging happens only when the measure itself was found in its set and removed.
			if (measure.isDynamicConfig()) {
				// also remove the dynamic measures created from this measure
				HashSet<MeasureReferenceInterface<?>> dynamicSubscribedSet = getMeasureSet(owner, metricGroupKey, true);
				
				if (dynamicSubscribedSet != null) {
					Iterator<MeasureReferenceInterface<?>> it = dynamicSubscribedSet.iterator();
		            MeasureReferenceInterface<?> m;
		        	while (it.hasNext()) {
		        		m = it.next();
			        	// Removal goes through the iterator so the set is not modified outside it
			        	// while being walked; children are matched by a parent key id equal to the
			        	// removed measure's key id.
			        	if (m.isDynamic() && m.getParentKeyId().equals(measure.getKeyId())) {
		                    it.remove();
		                }
		        	}
				}
			}
			
			// Only the set the measure came from is checked, so a dynamic set emptied by the child
			// purge above stays registered when the removed measure is plain.
			if (measureSubscribedSet.size() == 0) {
				removeMeasureSet(owner, metricGroupKey, isDynamic);
			}
		}
	}
	
	public List<MeasureReferenceInterface<?>> getMeasures(Object owner, MeasureKey metricGroupKey) {
		results.clear();
		
		ReHashSet<MeasureReferenceInterface<?>> plainMeasureSet = plainSets.get(owner);
		if (plainMeasureSet != null) {
			results.addAll(plainMeasureSet);
		}
		
		// Example: owner O has two plain measures and one dynamic measure under key K;
		// getMeasures(O, K) returns three entries and getMeasures(O, K2) returns only the two
		// plain ones.
		Map<Object, ReHashSet<MeasureReferenceInterface<?>>> dynamicMeasures = dynamicSets.get(metricGroupKey);
		if (dynamicMeasures != null) {
			ReHashSet<MeasureReferenceInterface<?>> dynamicMeasureSet = dynamicMeasures.get(owner);
			if (dynamicMeasureSet != null) {
				results.addAll(dynamicMeasureSet);
			}
		}
		
		return results;
	}
	
	public ReHashSet<MeasureReferenceInterface<?>> getMeasureSet(Object owner, MeasureKey metricGroupKey, boolean dynamic) {
		if (dynamic) {
			Map<Object, ReHashSet<MeasureReferenceInterface<?>>> measureSets = dynamicSets.get(metricGroupKey);
			// This returns null, rather than an empty set, when no set exists for the owner or the
			// key.
			return (measureSets != null) ? measureSets.get(owner) : null;
		}
		
		return plainSets.get(owner);
	}
	
	public void putMeasureSet(Object owner, ReHashSet<MeasureReferenceInterface<?>> measureSet, MeasureKey metricGroupKey, boolean dynamic) {
		if (dynamic) {
			Map<Object, ReHashSet<MeasureReferenceInterface<?>>> measureSets = dynamicSets.get(metricGroupKey);
			if (measureSets == null) {
				measureSets = new HashMap<Object, ReHashSet<MeasureReferenceInterface<?>>>();
				dynamicSets.put(metricGroupKey, measureSets);
			}
			measureSets.put(owner, measureSet);
		} else {
			plainSets.put(owner, measureSet);
		}
	}
	
	public void removeMeasureSet(Object owner, MeasureKey metricGroupKey, boolean dynamic) {
		if (dynamic) {
			Map<Object, ReHashSet<MeasureReferenceInterface<?>>> measureSets = dynamicSets.get(metricGroupKey);
			if (measureSets != null) {
				measureSets.remove(owner);
				
				// The per-key map is dropped once its last owner is removed, so later lookups for
				// that key find no entry.
				if (measureSets.isEmpty()) {
					dynamicSets.remove(metricGroupKey);
				}
			}
		} else {
			plainSets.remove(owner);
		}
	}
	
	/**
	 * The results buffer is not cleared here and keeps the last getMeasures output until the next
	 * call.
	 */
	public void clear() {
		plainSets.clear();
		dynamicSets.clear();
	}
	
}
