/*
 * Looks up the measure references that apply to a measure key, holding static references in sets
 * keyed by MeasureKey and dynamic-config references in one list that is filtered by source group
 * on each lookup. Every method synchronizes on the instance. getMeasureReferences fills and
 * returns one shared list, so a caller must finish with it before the next lookup clears it.
 * Removing a dynamic reference also purges matching entries from all keyed sets.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory.ReHashSet;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AggregateAwareMeasureReferenceCache {
    
    /**
     * dynamic measure references, matched against the source group of a key on lookup
     */
    private List<MeasureReferenceInterface<?>> dynamicReferences = new ArrayList<MeasureReferenceInterface<?>>();
    
    /**
     * static measure references mapped to their measure keys
     */
    private Map<Object, ReHashSet<MeasureReferenceInterface<?>>> referencesByKey = new HashMap<Object, ReHashSet<MeasureReferenceInterface<?>>>();
    
    /**
     * cached list of measure references that match the measure key in getMeasureReferences(MeasureKey)
     */
    private List<MeasureReferenceInterface<?>> matchingReferences = new ArrayList<MeasureReferenceInterface<?>>();
    
    /**
     * find measure reference for given measure key
     */
    public synchronized List<MeasureReferenceInterface<?>> getMeasureReferences(MeasureKey measureKey) {
        // The same list object is reused and returned on every call, so its previous contents are
        // discarded here.
        matchingReferences.clear();

        ReHashSet<MeasureReferenceInterface<?>> set = referencesByKey.get(measureKey);
        if(set != null && !set.isEmpty()){
            matchingReferences.addAll(set);
        }
        
        if (dynamicReferences != null){
            for(MeasureReferenceInterface<?> ref : dynamicReferences) {
                // A dynamic reference applies when its measure accepts the key's source group id;
                // keyed static matches come first in the result.
                if(!ref.getMeasure().matchesSourceGroup(measureKey.getSourceGroupId())) {
                    continue;
                }
                matchingReferences.add(ref);
            }
        }
        
        return matchingReferences;
    }
    
    public synchronized boolean isDynamicMeasureInCache(MeasureReferenceInterface<?> mr, MeasureKey measureKey) {
        ReHashSet<MeasureReferenceInterface<?>> set = referencesByKey.get(measureKey);
        // Only the keyed sets are searched, not the dynamic list.
        if(set != null){
            return set.contains(mr);
        }
        return false;
    }
    
    /**
     * add the given measure reference to the cache
     */
    public synchronized void addMeasureReference(MeasureReferenceInterface<?> measureReference, MeasureKey measureKey) {
        // Dynamic references go to the list and the given key is not used for them.
        if(measureReference.isDynamicConfig()) {
            dynamicReferences.add(measureReference);
        } else {
            // if measure is static, put it in matching key
            ReHashSet<MeasureReferenceInterface<?>> set = referencesByKey.get(measureKey);
            if(set == null) {
                set = ReHashableFactory.createReHashSet(null);
                referencesByKey.put(measureKey, set);
            }
            // Removing before adding replaces an equal entry already in the set with this
            // instance.
            set.remove(measureReference);
            set.add(measureReference);
        }
    }
    
    public synchronized void removeMeasureReference(MeasureReferenceInterface<?> measureReference, MeasureKey measureKey) {
        // The keyed set is cleaned for both kinds of reference; a set emptied here stays in the
        // map.
        ReHashSet<MeasureReferenceInterface<?>> set = referencesByKey.get(measureKey);
        if(set != null){
            set.remove(measureReference);
        }
        
        if(measureReference.isDynamicConfig()) {
            dynamicReferences.remove(measureReference);
            
            Iterator<Map.Entry<Object, ReHashSet<MeasureReferenceInterface<?>>>> it = referencesByKey.entrySet().iterator();
            
            // Every cached reference whose BasicMeasureKey equals the removed reference's key is
            // dropped from all keyed sets, and each set left empty is removed from the map;
            // measureKeyCache is one key object reused for each entry.
            BasicMeasureKey keyToMatch = new BasicMeasureKey(measureReference);
            BasicMeasureKey measureKeyCache = new BasicMeasureKey();
            
            while(it.hasNext()){
                Map.Entry<Object, ReHashSet<MeasureReferenceInterface<?>>> e = it.next();
                
                // Null sets are skipped rather than removed.
                if(e.getValue() == null) {
                    continue;
                }
                
                Iterator<MeasureReferenceInterface<?>> i = e.getValue().iterator();
                while(i.hasNext()) {
                    measureKeyCache.update(i.next());
                    if(keyToMatch.equals(measureKeyCache)) {
                        i.remove();
                    }
                }
                if(e.getValue().isEmpty()) {
                    it.remove();
                }
            }
        }
    }
    
    /** Clears any referenceinstances */
    public synchronized void clear(){
        if (dynamicReferences!=null) dynamicReferences.clear();
        if (referencesByKey!=null) referencesByKey.clear();
        if (matchingReferences!=null) matchingReferences.clear();
    }
}
