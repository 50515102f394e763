/*
 * Adapts a ProcessibleMeasureSubscription to the ReadOnlyMeasureSubscription type, so the configs
 * built from it reach the subscription only through iterator().
 */
package com.dynatrace.diagnostics.server.shared.rta.impl;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.ReadOnlyMeasureSubscription;

import java.util.Iterator;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Predicate;

public class MeasureSubscriptionWrapper implements ReadOnlyMeasureSubscription {
	
	private final ProcessibleMeasureSubscription measureSubscription;
	
	public MeasureSubscriptionWrapper(ProcessibleMeasureSubscription measureSubscription) {
		this.measureSubscription = measureSubscription;
	}

	/**
	 * Each call builds a new iterator over the wrapped subscription. Because the predicate rejects
	 * nothing, it yields the same references in the same order.
	 */
	public Iterator<MeasureReferenceInterface<?>> iterator() {
		// read-only view that accepts every measure reference
		return IteratorUtils.filteredIterator(measureSubscription.iterator(),
			new Predicate<MeasureReferenceInterface<?>>() {
				public boolean evaluate(MeasureReferenceInterface<?> mri) {
					return true;
				}
			});
	}

}
