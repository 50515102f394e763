/*
 * Keeps threshold records in ascending timestamp order and answers range and "latest before"
 * queries. add, removeBeansBeforeTimeStamp and addAll with sort true re-sort with the shared
 * comparator. The list constructor and addAll with sort false do not re-sort. The methods that
 * read the first or last record or scan backwards assume the order holds.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ThresholdTimeStampAwareSequence implements Serializable {

    private static final long serialVersionUID = 2L;
    
    /**
     * Static and shared by all instances; the comparator keeps no state.
     */
    private static ThresholdsBeanComparator sortComparator = new ThresholdsBeanComparator();
    
    private List<ThresholdsTimeStampAware> records;
    
    public ThresholdTimeStampAwareSequence() {
        records = new ArrayList<ThresholdsTimeStampAware>();
    }
    
    public ThresholdTimeStampAwareSequence(List<ThresholdsTimeStampAware> t) {
    	// Copies the list but does not sort it, so the caller's order stays until the next sort; a
    	// null list throws NullPointerException.
    	this.records = new ArrayList<>(t);
    }
    
    public void add(ThresholdsTimeStampAware threshold) {
        Objects.requireNonNull(threshold, "threshold bean must not be null");
        // Records already present by equals are ignored, and every new record triggers a full
        // sort. Collections.sort is stable, so records with equal timestamps keep their insertion
        // order.
        if(!records.contains(threshold)) {
            records.add(threshold);
            sortRecords();
        }
    }
    
    private void sortRecords() {
        Collections.sort(records, sortComparator);
    }
    
    public ThresholdsTimeStampAware getFirstElement() {
        ThresholdsTimeStampAware first = null;
        if(!records.isEmpty()) {
            first = records.get(0);
        }
        return first;
    }
    
    public ThresholdsTimeStampAware getLatestElement() {
        ThresholdsTimeStampAware latest = null;
        if(!records.isEmpty()) {
            latest = records.get(records.size() - 1);
        }
        return latest;
    }
    
    public List<ThresholdsTimeStampAware> getAsSortedList(){
        // Returns the internal list, not a copy, so changes made through it affect this sequence
        // and its order.
        return this.records;
    }
    
    public void removeBeansBeforeTimeStamp(long timeStamp) {
        List<ThresholdsTimeStampAware> newList = new ArrayList<ThresholdsTimeStampAware>();
        for (ThresholdsTimeStampAware thresholdsTimeStampAware : records) {
            // Only records strictly after the time stay. Example: timestamps 10, 20 and 30 with 20
            // given keep only 30.
            if(thresholdsTimeStampAware.getTimestamp() > timeStamp) {
                newList.add(thresholdsTimeStampAware);
            }
        }
        records = newList;
        sortRecords();
    }
    
    public ThresholdTimeStampAwareSequence getSubSet(long startTime, long endTime) {
        ThresholdTimeStampAwareSequence ret = new ThresholdTimeStampAwareSequence();
        for (ThresholdsTimeStampAware thre : records) {
            // Both bounds are exclusive: with records at 10, 20 and 30, getSubSet(10, 30) holds
            // only 20.
            if (thre.getTimestamp() > startTime && thre.getTimestamp() < endTime) {
                ret.add(thre);
            }
        }
        return ret;
    }
    
    public int size(){
        return records.size();
    }

    /**
     * This method returns the last threshold before the given time
     */
    public ThresholdsTimeStampAware getThresholdBefore(long measureStart) {
        List<ThresholdsTimeStampAware> sortedThresholds = this.getAsSortedList();	
	// Scans from the newest backwards, so the first hit is the latest record strictly before the
	// time. With records at 10, 20 and 30, passing 25 returns 20 and passing 10 returns null.
	for(int i = sortedThresholds.size() - 1; i >= 0; i--){
            ThresholdsTimeStampAware t = sortedThresholds.get(i);
            if(t.getTimestamp() < measureStart){
                return t;
            }
	}
    	
        return null;
    }
    
    public void addAll(List<ThresholdsTimeStampAware> t, boolean sort) {
        // Unlike add, no duplicate check is made here.
        records.addAll(t);
        if (sort) {
            sortRecords();
        }
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((records == null) ? 0 : records.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
	ThresholdTimeStampAwareSequence other = (ThresholdTimeStampAwareSequence) obj;
	// Records are compared in list order, so the same records in a different order are not equal.
	if (records == null) {
	    if (other.records != null) {
		return false;
	    }
	} else if (!records.equals(other.records)) {
	    return false;
	}
	return true;
    }
    
    public void clear() {
        records.clear();
    }
    
    public boolean isEmpty() {
        return (this.size() == 0);
    }
}
