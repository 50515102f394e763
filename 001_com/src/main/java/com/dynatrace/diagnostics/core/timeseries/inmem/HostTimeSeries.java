package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.HostTimeSeriesIdentifier;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of a {@link TimeSeries} for Host Performance Measures.
 * Stores single raw values in a fixed ring buffer of 10 second slots (no 'multi value sample' like 'TimestampBasedSeriesSample').
 */
public class HostTimeSeries implements TimeSeries {
	
	/** Resolution of 10 seconds in milliseconds. */
	private static final long resolutionMs = TimeUnit.SECONDS.toMillis(10L);

	/** Data is kept in memory for 60 minutes. */
	public static final long INMEMORY_LIFETIME_MS = TimeUnit.MINUTES.toMillis(60);
	
	/**
	 * 360 × 10 s = 3600 s, matching the 60 minute lifetime.
	 */
	private static final int MAX_SAMPLES = 360; // 360 samples for 10s raw resolution
	
    /** Indicates that timestamp has not been set.*/
    private static final long NOT_SET = -1;
    
    /** Identifies the host performance measure of this time series. */
    private final HostTimeSeriesIdentifier key;
    
    // Every invocation writes a new value to 1 slot of the sample array.
    private final SingleValueWithTimestampSeriesSample samples[];
    
    /** Timestamp of the value which was last added (used to align the index for get'ting data).*/
    private long latestTimestamp = NOT_SET;

    /**
     * Creates new instance of this time series for the specified host time series identifier.
     * @param hostTimeSeriesIdentifier
     */
    public HostTimeSeries(HostTimeSeriesIdentifier hostTimeSeriesIdentifier) {
    	// Null is rejected only with assertions enabled.
    	assert hostTimeSeriesIdentifier != null : "key must not be null";
    	
    	this.key = hostTimeSeriesIdentifier;
    	
    	samples = new SingleValueWithTimestampSeriesSample[MAX_SAMPLES];
	}

	@Override
	public long getResolution() {
		return resolutionMs;
	}

	@Override
	public int getMaxSampleNo() {
		return MAX_SAMPLES;
	}

	@Override
	public StatisticalRecord getLatestNotNullValue() {
		SingleValueWithTimestampSeriesSample result = null;
		if (hasData()) {
			// This slot may have been cleared by flush since the last add, giving null.
			result = samples[slotIndex(latestTimestamp)];
		}
		return result;
	}
	
	/**
	 * Returns the latest value unless it is older than the validity interval before startTime.
	 */
	@Override
	public StatisticalRecord getLatestIntervalValue(long startTime) {
		assert 0 <= startTime : "timestamp " + startTime + "must be greater equal 0.";
		StatisticalRecord value = this.getLatestNotNullValue();
		if (value == null) {
			return null;
		}

		// Same rule as elsewhere: align down to 10 s, then subtract the validity window.
		long earliestValidTimestamp = alignDown(startTime, 10000L) - BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;
		return value.getTimestamp() < earliestValidTimestamp ? null : value;
	}
	
	@Override
	public long getFlushInterval() {
		return resolutionMs;
	}
	
	@Override
	public long getStartTime() {
		StatisticalRecord first = getFirst();
		return first!=null ? first.getTimestamp() : -1;
	}
	
	@Override
	public void aggregate(float value, long timestamp) {
		SingleValueWithTimestampSeriesSample newSample = new SingleValueWithTimestampSeriesSample(value, timestamp);
		// Each value overwrites its slot, so of two values within one 10 s slot only the later one
		// is kept.
		int sampleIndex = slotIndex(timestamp);
		// No need for atomism - only AtomicTimeSeries is thread-safe (atomic).
		samples[sampleIndex] = newSample;
		// Timeline is assumed to be monotonically increasing.
		latestTimestamp = timestamp;
	}
	
	@Override
	public void aggregate(float min, float max, int count, float sum, long timestamp) {
		assert false : "aggregate(min, max, count, sum, timestamp) not supported for Host Performance Measures";
		// Always throws; with assertions enabled the assert fails first.
		throw new UnsupportedOperationException("Not supported for Host Performance Measures");
	}
	
	@Override
	public boolean flush(long upTo) {
		// Samples older than 360 × 10000 = 3,600,000 ms before upTo are dropped.
		long validFrom = upTo - MAX_SAMPLES * resolutionMs;
		
		boolean flushed = false;
		for(int i = 0; i < MAX_SAMPLES; i++){
			do{
				SingleValueWithTimestampSeriesSample sample = samples[i];
				if (sample == null) {
					break;
				}
				
				if (sample.getTimestamp() < validFrom) {
					// atomicity not needed
					samples[i] = null;
					// Removed expired sample.
					break;
				} else {
					//sample is still valid
					flushed = true;
					break;
				}
			} while(true);
		}
		
		// True when at least one sample remains.
		return flushed;
	}
	

	@Override
	public boolean hasValues() {
		for(int i = 0; i < MAX_SAMPLES; i++){
			if(samples[i] != null){
				return true;
			}
		}
		return false;
	}

	@Override
	public List<StatisticalRecord> get(long from, long to) {
		return collectSamples(from, to);
	}
	
	@Override
	public List<TimeAwareSeriesSample> getSamples(long from, long to) {
		return collectSamples(from, to);
	}
	
	/**
	 * Generic implementation to collect the samples, which will be the different "StatisticalRecord" implementations.
	 * @param from
	 * @param to
	 */
	private <T extends StatisticalRecord> List<T> collectSamples(long from, long to) {
		List<T> samplesValues = new ArrayList<T>();
		
		// Without this guard, the slot arithmetic would run on NOT_SET (-1) and trip the slot
		// assertion.
		if (!hasData()) {
			return samplesValues;
		}
		
		long earliestStart = earliestStart(from);
		int firstSlot = slotIndex(earliestStart);
		long latestEnd = clampEnd(to);
		// The end slot is one past the slot of latestEnd, so that slot is included. If firstSlot
		// equals it, the whole ring is walked once.
		int endSlot = nextSlot(slotIndex(latestEnd));
		
		int slot = firstSlot;
		do {
			SingleValueWithTimestampSeriesSample sample = samples[slot];
			slot = nextSlot(slot);
			if (sample != null) {
				long latestTimestamp = sample.getTimestamp();
				// A slot may hold data from an earlier wrap, so timestamps, not slot position,
				// decide inclusion.
				if (latestTimestamp <= latestEnd && latestTimestamp >= earliestStart) {
					@SuppressWarnings("unchecked")
					T cast = (T) sample;
					samplesValues.add(cast);
				}
			}
		} while (slot != endSlot);
		
		return samplesValues;
	}

	/**
	 * @deprecated costly - we have to iterate all samples
	 */
	@Override
	@Deprecated
	public StatisticalRecord getFirst() {
		SingleValueWithTimestampSeriesSample first = null;
		
		for(int i = 0; i < MAX_SAMPLES; i++){
			SingleValueWithTimestampSeriesSample sample = samples[i];
			if(sample!=null && (first == null || sample.getTimestamp()<first.getTimestamp())){
				first=sample;
			}
		}
		
		return first;
	}
	
	@Override
    public Collection<UMIStatisticalRecord> getAggregated(long from, long to, UniqueMeasureIdentifierInterface umii) {
		// One-minute buckets hold up to six 10 s samples.
		long bucketInterval = TimeUnit.MINUTES.toMillis(1); // in 1 minute buckets aggregate data
    	return collectAggregated(from, to, umii, bucketInterval);
	}
	
    /**
     * Aggregation based on interval (bucket length). Only a single sample per interval will be returned. 
     * Data for these time buckets is aggregated via min(), max(), sum() and count().
     * 
     * @param decodedFrom timestamp of first sample to be included; will be clamped down if too old
     * @param decodedTo timestamp of last sample to be included; will be clamped to latest timestamp if too recent
     * @param umii
     * @param sampleRate = bucket interval
     */
	private Collection<UMIStatisticalRecord> collectAggregated(long decodedFrom, long decodedTo, UniqueMeasureIdentifierInterface umii, long sampleRate) {
    	List<UMIStatisticalRecord> result = new ArrayList<UMIStatisticalRecord>();
		
		if (!hasData()) {
			return result;
		}
		
		long earliestStart = earliestStart(decodedFrom);
		int firstSlot = slotIndex(earliestStart);
		long latestEnd = clampEnd(decodedTo);
		int endSlot = nextSlot(slotIndex(latestEnd));
		
		int slot = firstSlot;
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        float sum = 0;
        int tcount = 0;
        long buckettimestamp = NOT_SET;
        
       do {
    	   SingleValueWithTimestampSeriesSample sample = samples[slot];
    	   // The slot is advanced before any continue, so skipping a sample still moves the loop
    	   // forward.
    	   slot = nextSlot(slot);
    	   if(sample != null) {
    		   long sampletimestamp = sample.getTimestamp();
    		   if(sampletimestamp > latestEnd || sampletimestamp < earliestStart) {
    			   continue;
    		   }
    		   
    		   long newbuckettimestamp = alignDown(sampletimestamp, sampleRate);
    		   
              // A bucket closes when a sample falls into a new minute. It is kept only if its
              // start lies in [decodedFrom, latestEnd].
              if(buckettimestamp != NOT_SET && newbuckettimestamp != buckettimestamp) {
            	  if(decodedFrom <= buckettimestamp && buckettimestamp<=latestEnd) {
            		// here the resolution during collection is set as sample rate
            		  result.add(new UMIStatisticalRecord(umii, min, max, sum, tcount, buckettimestamp));
            	  }
            	  tcount = 0;
            	  max = -Float.MAX_VALUE;
            	  min = Float.MAX_VALUE;
            	  sum = 0;
              }
              
              tcount += sample.getCount();
              max = Math.max(sample.getMax(), max);
              min = Math.min(sample.getMin(), min);
              sum += sample.getSum();
              
              buckettimestamp = newbuckettimestamp;
    	   }
       } while (slot != endSlot);
    	
        // The last bucket is checked against decodedTo rather than latestEnd.
        if(tcount>0 && decodedFrom <= buckettimestamp && buckettimestamp<=decodedTo ) {
        	result.add(new UMIStatisticalRecord(umii, min, max, sum, tcount, buckettimestamp));
        }
        return result;    	
    }
	
	private long alignDown(long value, long to) {
		if(value==-1){
			return -1;
		}

		return value/to*to;
	}
	
	@Override
	public StatisticalRecord getSingleAggregated(long start, long end) {
		List<SingleValueWithTimestampSeriesSample> timeSeries = collectSamples(start, end);
		return combineSamples(timeSeries);
	}
	
	/**
	 * With an empty list the result has min Float.MAX_VALUE, max -1, count 0 and timestamp 0.
	 */
	private StatisticalRecord combineSamples(List<SingleValueWithTimestampSeriesSample> timeSeries) {
		float max = timeSeries.isEmpty() ? -1 : Float.NEGATIVE_INFINITY;
		float min = Float.MAX_VALUE;
		float sum = 0;
		int totalCount = 0;
		long latestTimestamp = 0;
		
		for (SingleValueWithTimestampSeriesSample sample : timeSeries) {
			min = Math.min(sample.getMin(), min);
			max = Math.max(sample.getMax(), max);
			
			sum = sum + sample.getSum();
			totalCount = totalCount + sample.getCount();
			
			latestTimestamp = Math.max(sample.getTimestamp(), latestTimestamp);
		}
		
		return new DefaultTimeSeriesRecord(min, max, sum, totalCount, latestTimestamp);
	}
	

	@Override
	public int getNrOfSamples() {
		return -1;
	}

	private int slotIndex(long timestamp) {
		assert timestamp >= 0 : "The timestamp must be equal to or greater than 0, but it was " + timestamp;
		// For example, 3,610,000 / 10000 = 361, and 361 % 360 = slot 1.
		return (int)((timestamp/ resolutionMs) % MAX_SAMPLES);
	}
	
	private int nextSlot(int current) {
		current++;
		return current % MAX_SAMPLES;
	}
	
	private long earliestStart(long from) {
		//circular buffer is only of max size
		//use earliest timestamp that is within this time range
		//slot N = latest buffer -> next=first buffer, next = oldest buffer
		long maxTimeWindow = MAX_SAMPLES * resolutionMs;
		// For example, a latest timestamp of 3,600,000 gives 3,600,000 − 3,600,000 + 10,000 =
		// 10,000.
		return Math.max(from, latestTimestamp - maxTimeWindow + resolutionMs);
	}
	
	private long clampEnd(long end){
		return Math.min(end, latestTimestamp);
	}
	
	/**
	 * For debug output.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(!hasData() || getFirst() == null) {
			return sb.toString();
		}
		sb.append("from: ").append(new Date(getFirst().getTimestamp())).append(" till: ").append(new Date(latestTimestamp)).append(".");
		sb.append(" Resolution[ms]: ").append(getResolution());
		return sb.toString();
	}
	
	/**
	 * Expired if there is no data or the latest timestamp is older than maxAge.
	 */
	@Override
	public boolean isExpired(long now, long maxAge) {
		// A series that never received data counts as expired.
		boolean expired = !hasData();
		if (!expired) {
			expired = this.latestTimestamp <= now - maxAge;
		}
		return expired;
	}
	
	/**
	 * Alternate version using the fixed in-memory lifetime.
	 * @param now
	 */
	public boolean isExpired(long now) {
		assert 0 <= now : "now must be greater equal than zero";
		return isExpired(now, INMEMORY_LIFETIME_MS);
	}
	
	/**
	 * @return the key (immutable object that identifies 1 Host performance measures)
	 */
	public HostTimeSeriesIdentifier getKey() {
		assert key != null;
		return this.key;
	}
	
	/**
	 * Returns timestamp at which the data expires. 0 if never data.
	 */
	public long getExpiryTime() {
		// Expiry is the latest sample's timestamp plus 60 minutes, or 0 if there is none.
		StatisticalRecord lastData = getLatestNotNullValue();
		// if has no data will be considered as expired.
		return lastData == null ? 0 : lastData.getTimestamp() + INMEMORY_LIFETIME_MS;
	}

	private boolean hasData() {
		// latestTimestamp is never reset, so this stays true after flush has emptied every slot.
		return this.latestTimestamp != NOT_SET;
	}
}
