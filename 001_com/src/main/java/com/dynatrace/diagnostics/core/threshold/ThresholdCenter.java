/*
 * Records a history of threshold sets per measure, keyed by an identifier copied from the measure
 * reference and kept in a map guarded by the inherited mutex. On subscription it appends a new
 * timestamped entry only when the measure's thresholds differ from the latest one, then tells
 * registered listeners. Timeframe queries resolve against the provider's current time and go
 * through the inherited lookup. Unsubscribing keeps history; clear and shutdown drop it all, and
 * clear with a system id drops one system.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class ThresholdCenter extends AbstractThresholdCenter implements ThresholdCenterInterface {

	public static final Logger logger = LoggerFactory.make();
	
	/**
	 * Copy-on-write, so listeners can be added or removed while a notification iterates over its
	 * snapshot.
	 */
	private final List<ThresholdAddedListenerInterface> listeners = new CopyOnWriteArrayList<ThresholdAddedListenerInterface>();
	
	/**
	 * One threshold history per identifier; the inherited mutex is also handed to the map factory.
	 */
	private final Map<LightweightUniqueMeasureIdentifier, ThresholdTimeStampAwareSequence> sequences = ReHashableFactory.createReHashMap(mutex);
	
	
	public ThresholdCenter(TimestampProvider timeStampProvider) {
		super(timeStampProvider);
	}
	
	/**
	 * The timeframe's start and end are resolved against one current timestamp before the
	 * inherited lookup.
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> getThresholds(final List<UniqueMeasureIdentifierInterface> umiiList, final LocationIndependentTimeframe locationIndependentTimeframe) {
		long now = timeStampProvider.getCurrentTimestamp();
		
		return getThresholdsInternal(umiiList, locationIndependentTimeframe.getStartTime(now), locationIndependentTimeframe.getEndTime(now));
		
	}
	
	
	
	/**
	 * Earliest first-element timestamp across all sequences, or the current time when there are
	 * none.
	 */
	@Override
	public long getOldestTimeStamp() {
		long l = timeStampProvider.getCurrentTimestamp();
		
		synchronized (mutex) {
		
			for (ThresholdTimeStampAwareSequence sequence : this.sequences.values()) {
				l = Math.min(sequence.getFirstElement().getTimestamp(), l);
			}
		}
		
		return l;
	}
	
	/**
	 * A null identifier, a dynamic reference, a missing measure or null thresholds record nothing.
	 */
	@Override
	public void notifyMeasureSubscribed(final UniqueMeasureIdentifierInterface umii) {
		if (umii == null) {
			return;
		}
		Measure<?> measure = (Measure<?>) umii.getMeasureReference().getDataObjectReadOnly();
		if (measure == null || umii.getMeasureReference().isDynamic() || measure.getThresholds() == null) {
			return;
		}
		// Copies the reference's fields, with a null measure type when no measure is attached, to
		// build the key into sequences.
		LightweightUniqueMeasureIdentifier l = new LightweightUniqueMeasureIdentifier(umii.getSystemId(), umii.getMeasureReference().getKeyId(), umii.getMeasureReference().getAgentName(), umii.getMeasureReference().getAgentHost(), umii.getMeasureReference().getMetricKeyId(), umii.getMeasureReference().getMetricSimpleDisplayName(), umii.getMeasureReference().getMetricGroupKeyId(), umii.getMeasureReference().getParentKeyId(), umii.getMeasureReference().getCollectorId(), umii.getMeasureReference().getApplication(), umii.getMeasureReference().getMeasure() == null ? null : umii.getMeasureReference().getMeasure().getMeasureType(), umii.getMeasureReference().getTags());


		// Comparison, append and notification run under one lock, so listeners are called while
		// the mutex is held.
		synchronized (mutex) {
			//check if previous measure had the same set of thresholds, add new one if not
			ThresholdTimeStampAwareSequence lastThresholds = getSequence(l);
			if (lastThresholds != null) {
				Thresholds thresholds = lastThresholds.getLatestElement() == null ? null : lastThresholds.getLatestElement().getThresholdBean();
				// Unchanged thresholds add no entry and notify no one.
				if (measure.getThresholds().equals(thresholds)) {
					return;
				}
			}
			
			// Stamped with the provider's current time.
			final ThresholdsTimeStampAware tt = addThresholdInternal(l, measure.getThresholds(), timeStampProvider.getCurrentTimestamp());
			if (umii.getMeasureReference().isDynamic()) {
				return;
			}
			
			notifyListeners(umii, tt);
		}
	}
	
	/**
	 * Iterates a snapshot; null entries are removed from the live list without disturbing the
	 * loop.
	 */
	private void notifyListeners(final UniqueMeasureIdentifierInterface umii, final ThresholdsTimeStampAware tt) {
		
		final Iterator<ThresholdAddedListenerInterface> iter = this.listeners.iterator();
		
		while(iter.hasNext()) {
			final ThresholdAddedListenerInterface tai = iter.next();
			if (tai != null) {
				tai.notifyThresholdAdded(umii, tt);
			} else {
				this.listeners.remove(tai);
			}
		}
	}

	
	@Override
	public void addThresholdAddedListener(
			final ThresholdAddedListenerInterface listener) {
		this.listeners.add(listener);
	}
	
	@Override
	public void removeThresholdAddedListener(final ThresholdAddedListenerInterface listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void notifyMeasureUnsubscribed(final UniqueMeasureIdentifierInterface umii) {
		// thresholds are kept on unsubscribe
	}

	@Override
	public void shutdown() {
		clear();
	}
	
	/**
	 * Drops every system's sequences.
	 */
	@Override
	public void clear() {
		sequences.clear();
	}
	
	/**
	 * Hook declared by the base class; returns null when the identifier has no history.
	 */
	@Override
	protected ThresholdTimeStampAwareSequence getSequence(
			final LightweightUniqueMeasureIdentifier l) {
		ThresholdTimeStampAwareSequence tt;
		synchronized (mutex) {
			tt = sequences.get(l);
		}
		
		return tt;
	}

	@Override
	protected void putSequence(final LightweightUniqueMeasureIdentifier l,
			final ThresholdTimeStampAwareSequence tt) {
		synchronized (mutex) {
			sequences.put(l, tt);
		}
	}
	
	/**
	 * systemId must be non-null; matching entries are removed through the iterator while the mutex
	 * is held.
	 */
	@Override
	public void clear(final String systemId) {
		synchronized (mutex) {
			for (Iterator<Map.Entry<LightweightUniqueMeasureIdentifier, ThresholdTimeStampAwareSequence>> iter = sequences.entrySet().iterator(); iter.hasNext();) {
				
				LightweightUniqueMeasureIdentifier umii = iter.next().getKey();
				if (systemId.equals(umii .getSystemId())) {
					iter.remove();
				}
			}
		}
	}

}
