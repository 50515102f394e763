/*
 * Keeps a time series of stamped thresholds per measure and answers time-range queries over it,
 * while subclasses supply the storage through getSequence, putSequence and clear. Incoming keys
 * are reduced to a LightweightUniqueMeasureIdentifier before any lookup, so the add path and the
 * query path address the same entries. Every sequence read and write made here happens inside
 * mutex. Each add prunes the sequence to the last 24 hours but keeps its newest entry.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListenerAdapter;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public abstract class AbstractThresholdCenter extends SystemProfileChangeListenerAdapter {

	protected final TimestampProvider timeStampProvider;
	
	/**
	 * Guards each getSequence and putSequence call made by this class.
	 */
	protected final Object mutex;

	protected AbstractThresholdCenter(TimestampProvider timeStampProvider) {
		this.timeStampProvider = timeStampProvider;
		this.mutex = new Object();
	}

	public void addThresholdToCache(UniqueMeasureIdentifierInterface key, Thresholds value, long timeStamp) {
		this.addThresholdInternal(createLightweightMeasureIdentifier(key), value, timeStamp);
	}

	/**
	 * Fetch, append, prune and store run as one locked step; putSequence is needed because a newly
	 * created sequence is not yet in storage.
	 */
	protected ThresholdsTimeStampAware addThresholdInternal(LightweightUniqueMeasureIdentifier key, Thresholds value, long timeStamp) {

		synchronized (mutex) {
			ThresholdTimeStampAwareSequence beanSequence = getSequence(key);

			if (beanSequence == null) {
				beanSequence = new ThresholdTimeStampAwareSequence();
			}
			ThresholdsTimeStampAware element = new ThresholdsTimeStampAware(value);
			element.setTimeStamp(timeStamp);
			beanSequence.add(element);
			removeOutdatedBeansButNotLast(beanSequence);

			putSequence(key, beanSequence);
			
			return element;
		}
	}

	/**
	 * The newest entry is captured before pruning and added back after it. Example: with the
	 * current time at 100 hours and a single entry at 50 hours, the cutoff is 76 hours, so the
	 * entry is removed and then re-added, and a non-empty sequence stays non-empty.
	 */
	protected void removeOutdatedBeansButNotLast(ThresholdTimeStampAwareSequence beanSequence) {
		ThresholdsTimeStampAware lastElement = beanSequence.getLatestElement();

		// keeps the last 24 hours, plus the latest element even if it is older
		beanSequence.removeBeansBeforeTimeStamp(this.timeStampProvider.getCurrentTimestamp() - TimeUnit.HOURS.toMillis(24));

		if (lastElement != null) {
			beanSequence.add(lastElement);
		}
	}

	protected abstract Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> getThresholds(List<UniqueMeasureIdentifierInterface> keys, LocationIndependentTimeframe lit);

	/**
	 * Keys with no stored sequence are left out of the result. Each found key gets the entries in
	 * the requested range plus the last entry before startTimeMs, so the threshold in force at the
	 * start of the range is included. The lock is taken per key, so different keys may reflect
	 * different moments.
	 */
	protected Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> getThresholdsInternal(List<UniqueMeasureIdentifierInterface> keys,
			long startTimeMs, long endTimeMs) {

		Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> result = new HashMap<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence>();

		for (UniqueMeasureIdentifierInterface key : keys) {
			LightweightUniqueMeasureIdentifier lightKey = createLightweightMeasureIdentifier(key);

			synchronized (mutex) {
				ThresholdTimeStampAwareSequence beans = getSequence(lightKey);
				if (beans != null) {
					ThresholdTimeStampAwareSequence subSet = beans.getSubSet(startTimeMs, endTimeMs);
					ThresholdsTimeStampAware before = beans.getThresholdBefore(startTimeMs);
					if (before != null) {
						subSet.add(before);
					}
					result.put(key, subSet);
				}
			}
		}
		return result;
	}

	/**
	 * Copies the measure reference fields into a new identifier; a null measure gives a null
	 * measure type instead of failing.
	 */
	protected LightweightUniqueMeasureIdentifier createLightweightMeasureIdentifier(UniqueMeasureIdentifierInterface key) {
		return new LightweightUniqueMeasureIdentifier(key.getSystemId(), key.getMeasureReference().getKeyId(), key.getMeasureReference().getAgentName(),
				key.getMeasureReference().getAgentHost(), key.getMeasureReference().getMetricKeyId(), key.getMeasureReference().getMetricSimpleDisplayName(), key
						.getMeasureReference().getMetricGroupKeyId(), key.getMeasureReference().getParentKeyId(), key.getMeasureReference().getCollectorId(), key
						.getMeasureReference().getApplication(), key.getMeasureReference().getMeasure() == null ? null : key.getMeasureReference().getMeasure()
						.getMeasureType(), key.getMeasureReference().getTags());
	}

	@Override
	public void systemProfileRemoved(ApplicationConfig applicationConfig) {
		this.clear(applicationConfig.getName());
	}
	
	/**
	 * Returns null for a key with no sequence, which the add path answers by creating one and the
	 * query path by skipping the key.
	 */
	@Nullable
	protected abstract ThresholdTimeStampAwareSequence getSequence(LightweightUniqueMeasureIdentifier lightweightUM);
	
	protected abstract void putSequence(LightweightUniqueMeasureIdentifier lightweightUM, ThresholdTimeStampAwareSequence sequence);
	
	protected abstract void clear(String profileName);

}
