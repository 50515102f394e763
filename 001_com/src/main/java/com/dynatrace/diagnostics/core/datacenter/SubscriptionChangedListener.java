/*
 * Callback for subscription changes on one PurePath session reader. Each call receives that reader
 * and four measure collections: measures added, measures removed, measures whose watchers changed,
 * and measures left unmodified.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Collection;

public interface SubscriptionChangedListener {
	public void subscriptionChanged(PurePathSessionReaderInterface reader, Collection<MeasureReferenceInterface<?>> addedMeasures,
			Collection<MeasureReferenceInterface<?>> removedMeasures, Collection<MeasureReferenceInterface<?>> changedWatchers,
			Collection<MeasureReferenceInterface<?>> unmodifiedMeasures);
}
