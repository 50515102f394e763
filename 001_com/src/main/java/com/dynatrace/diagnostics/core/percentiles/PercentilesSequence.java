/*
 * Keeps Percentiles entries with at most one per timestamp and sorts them by timestamp lazily. add
 * replaces any entry with the same timestamp and marks the list unsorted. The first-element,
 * last-element and sorted-list getters sort on demand through the shared comparator, while
 * getAsList returns the current internal order.
 */
package com.dynatrace.diagnostics.core.percentiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PercentilesSequence {

	private List<Percentiles> percentiles;
	private boolean sorted;
	private static PercentilesComparator comparator;
	
	static {
		comparator = new PercentilesComparator();
	}
	
	public PercentilesSequence(){
		percentiles = new ArrayList<Percentiles>();
		sorted = true;
	}

	public void addAll(PercentilesSequence percentileValues) {
		for (Percentiles item : percentileValues.percentiles) {
			add(item);
		}
	}

	public void add(Percentiles item) {
		// Removing an entry with the same timestamp keeps timestamps unique, and stopping at the
		// first match suffices because that uniqueness holds; adding t=10 twice leaves only the
		// second.
		removeByTimestamp(item);
		percentiles.add(item);
		// Set even when the new item happens to land in order, so the next sorted read sorts
		// again.
		sorted = false;
	}

	private void removeByTimestamp(Percentiles newRecord) {
		Iterator<Percentiles> itemIter = percentiles.iterator();
		while (itemIter.hasNext()) {
			Percentiles item = itemIter.next();
			if(item.getTimestamp() == newRecord.getTimestamp()) {
				itemIter.remove();
				return;
			}
		}	
	}
	
	private void ensureSorted() {
		if(!sorted) {
			Collections.sort(percentiles, comparator);
			sorted = true;
		}		
	}
	
	public Percentiles getFirstElement() {
		Percentiles firstElem = null;
		// An empty sequence returns null without sorting.
		if(percentiles.size() > 0) {	
			ensureSorted();
			firstElem = percentiles.get(0);
		}
		return firstElem;
	}
	
	public Percentiles getLastElement() {
		Percentiles lastElem = null;
		if(percentiles.size() > 0) {	
			ensureSorted();
			lastElem = percentiles.get(percentiles.size() - 1);
		}
		return lastElem;
	}
	
	public List<Percentiles> getAsSortedList() {
		ensureSorted();
		return new ArrayList<Percentiles>(percentiles);
	}

	public List<Percentiles> getAsList() {
		// Returns a copy in the current internal order, which is sorted only if a sorted getter
		// ran since the last add.
		return new ArrayList<Percentiles>(percentiles);
	}
	
	public boolean isEmpty() {
		return percentiles.isEmpty();
	}

}
