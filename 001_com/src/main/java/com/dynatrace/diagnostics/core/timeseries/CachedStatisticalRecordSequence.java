/*
 * Caches the aggregates of the inherited record sequence so that repeated queries skip
 * recomputation. Each of sum, avg, min and max creates its own LRU cache on first use and stores
 * the superclass result under the queried ValueType, while count keeps a single boxed Integer.
 * Every change to the records clears all of these so that the next query recomputes from the
 * current records: add and addAll always clear them, and trim, remove, retain and retainAfter
 * clear them only when they return a positive count.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;
import com.dynatrace.diagnostics.util.modern.caching.LRUCache;
import com.dynatrace.diagnostics.util.modern.caching.SingleMapLRUCache;

import java.util.Collection;
import java.util.List;

/**
 * {@link StatisticalRecordSequence} which caches min, max, avg, sum and count values
 */
public class CachedStatisticalRecordSequence extends UncachedStatisticalRecordSequence {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each cache stays null until its aggregate is first queried, so the reset code must allow for
	 * null.
	 */
	private LRUCache<ValueType, Double> minCache;
	private LRUCache<ValueType, Double> maxCache;
	private LRUCache<ValueType, Double> avgCache;
	
	private LRUCache<ValueType, Double> sumCache;
	/**
	 * A null value means the count is not yet known or has been invalidated; a boxed Integer is
	 * used so that null can carry this meaning.
	 */
	private Integer countCache;
	
	/**
	 * Create a new empty instance of {@link CachedStatisticalRecordSequence}
	 */
	public CachedStatisticalRecordSequence() {
		super();
	}

	/**
	 * Create a new instance from given list of records
	 * @param records
	 */
	public CachedStatisticalRecordSequence(List<StatisticalRecord> records) {
		super(records);
	}

	@Override
	public void add(StatisticalRecord statisticalRecord, boolean sortAfterAdd) {
		super.add(statisticalRecord, sortAfterAdd);
		// Clearing after the superclass call drops values that no longer match the new records.
		resetCaches();
	}
	
	@Override
	public void addAll(Collection<StatisticalRecord> statisticalRecords, boolean sortAfterAdd) {
		super.addAll(statisticalRecords, sortAfterAdd);
		resetCaches();
	}
	
    @Override
    public int trim(long startTime, long endTime) {
    	int removed = super.trim(startTime, endTime);
    	// A return of zero means no record was dropped, so the cached values are still valid and
    	// are kept.
    	if (removed > 0) {
    		resetCaches();
    	}
    	return removed;
    }
    
    @Override
    public int remove(long startTime, long endTime) {
        int removed = super.remove(startTime, endTime);
        if(removed > 0) {
        	resetCaches();
        }
        return removed;
    }

    @Override
    public int retain(long startTime, long endTime) {
    	int retained = super.retain(startTime, endTime);
    	// As with trim, the caches are cleared only when the returned count is positive.
    	if (retained > 0) {
    		resetCaches();
    	}
    	return retained;
    }
    
    @Override
    public int retainAfter(long timestamp) {    
    	int retained = super.retainAfter(timestamp);
    	if (retained > 0) {
    		resetCaches();
    	}
    	return retained;
    }
    
    private void resetCaches() {    	
		resetCache(maxCache);
    	resetCache(minCache);
    	resetCache(avgCache);
    	resetCache(sumCache);
    	// Count has no cache object, so nulling the field is what forces count() to recompute it.
    	countCache = null;
    }
    
    private void resetCache(LRUCache<?, ?> cache) {
		// A cache that was never queried has not been created, so there is nothing to clear.
		if (cache != null) {
    		cache.clear();
    	}
    }

	@Override
	public double sum(ValueType valueType) {
		if (sumCache == null) {
			sumCache = new SingleMapLRUCache<ValueType, Double>();
		}
		
		Double sum = sumCache.get(valueType);
		// A null lookup means this ValueType has not been computed. A NaN result is boxed as a
		// non-null Double, so it is cached and reused like any other value.
		if (sum == null) {
			sum = super.sum(valueType);
			sumCache.put(valueType, sum);
		}
		return sum;
	}
    
    @Override
    public int count() {
		if (countCache == null) {
			// The value is computed once and reused until resetCaches sets it back to null.
			countCache = super.count();
		}
		return countCache;
	}
    
	@Override
	public double avg(ValueType valueType) {
		if (avgCache == null) {
			avgCache = new SingleMapLRUCache<ValueType, Double>();
		}
		
		Double avg = avgCache.get(valueType);
		if (avg == null) {
			avg = super.avg(valueType);
			avgCache.put(valueType, avg);
		}
		return avg;
	}

	@Override
	public double min(ValueType valueType) {
		if (minCache == null) {
			minCache = new SingleMapLRUCache<ValueType, Double>();
		}
		
		Double min = minCache.get(valueType);
		if (min == null) {
			min = super.min(valueType);
			minCache.put(valueType, min);
		}
		return min;
	}
	
	@Override
	public double max(ValueType valueType) {
		if (maxCache == null) {
			maxCache = new SingleMapLRUCache<ValueType, Double>();
		}
		
		Double max = maxCache.get(valueType);
		if (max == null) {
			max = super.max(valueType);
			maxCache.put(valueType, max);
		}
		return max;
	}
}
