/*
 * Keeps samples in a TreeSet ordered by the samples' own comparison. getSamples relies on that
 * order being ascending by timestamp, so a range read stops at the first sample past max, and the
 * latest value is the set's last element. The capacity and lifetime are handed to
 * AbstractLightweightTimeSeries.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Simple lightweight time series that stores the data sorted by timestamp. This
 * timeseries does not align entries to full-minutes. Data is added as it comes as
 * {@link com.dynatrace.diagnostics.core.timeseries.inmem.TimeAwareSeriesSample}.
 * 
 */
public class BasicTimeSeries extends AbstractLightweightTimeSeries {

	/**
	 * A TreeSet drops a sample that compares equal to one already stored.
	 */
	private final SortedSet<TimeAwareSeriesSample> samples = new TreeSet<TimeAwareSeriesSample>();

	public BasicTimeSeries(int maxSampleNo, long lifetime) {
		super(maxSampleNo, lifetime);
	}
	
	public void add(TimeAwareSeriesSample sample){
		samples.add(sample);
	}
	
	public void addAll(Collection<TimeAwareSeriesSample> samples){
		this.samples.addAll(samples);
	}
	
	public SortedSet<TimeAwareSeriesSample> getAllSamples(){
		// Read-only view backed by the live set, so later adds show through it.
		return Collections.unmodifiableSortedSet(samples);
	}

	@Override
	protected List<TimeAwareSeriesSample> getSamples(long min, long max) {

		ImmutableList.Builder<TimeAwareSeriesSample> builder = ImmutableList
				.builder();

		for (TimeAwareSeriesSample s : samples) {
			if (s == null) {
				continue;
			}

			long ts = s.getTimestamp();
			// In ascending order, every sample after one beyond max is beyond it too, so the loop
			// can stop.
			if (ts > max) {
				break;
			}
			if (ts < min) {
				continue;
			}

			builder.add(s);
		}

		return builder.build();
	}

	@Override
	public StatisticalRecord getLatestNotNullValue() {
		if (samples.isEmpty()) {
			return null;
		}
		// The highest element in set order is taken as the newest value.
		return samples.last();
	}


	

}
