/*
 * Keeps a lock-free in-memory time series in a ring of slots, where each slot covers one
 * resolution interval and is picked by timestamp divided by resolution, modulo the ring size.
 * Writers call aggregate, which swaps a slot's sample by compare-and-set, either starting a fresh
 * sample or merging into the one already there, and then raise the shared latest timestamp, kept
 * in seconds in field g. Readers take their window from that latest timestamp, walk the slots from
 * oldest to newest and pass each matching sample to a SampleAggregator, which returns either the
 * raw samples or one-minute buckets. Expired samples are cleared by flush and also while reads
 * walk the ring.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.DefaultInmemoryLifetimeProvider;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.InmemoryLifetimeProvider;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedInts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Atomic Version of common TimeSeries
 * 
 */
public class AtomicTimeSeries implements TimeSeries {
	/**
	 * Works on the volatile int g, so updateLatest can raise it by compare-and-set without a
	 * separate atomic object for each series.
	 */
	private static final AtomicIntegerFieldUpdater<AtomicTimeSeries> latestUpdater = AtomicIntegerFieldUpdater.newUpdater(AtomicTimeSeries.class, "g");	
	
	
	/**
	 * Width of one slot in milliseconds; the constructor limits it to 1..Integer.MAX_VALUE, so the
	 * int cast loses nothing.
	 */
	private final int resolution;
	private final AtomicRingBuffer<TimeAwareSeriesSample> samples;
	//use seconds granularity to permit AtomicFieldUpdater
	private static final int NO_TIMESTAMP = 0;
	//latest timestamp in seconds, updated via {@link #latestUpdater}
	private volatile int g = NO_TIMESTAMP;
	
	/**
	 * Shared by all series; aggregateSamples uses its lifetime to decide which samples to drop
	 * while reading.
	 */
	private static final InmemoryLifetimeProvider lifetimeProvider;
	
	
	/**
	 * Not final and package-visible, so code in this package can replace the clock that
	 * aggregateSamples reads.
	 */
	static TimestampProvider timestampProvider;
	static {
		lifetimeProvider = new DefaultInmemoryLifetimeProvider();
		timestampProvider = new DefaultTimestampProvider();
	}
	
	
	/**
	 * Creates a new Atomic Time series
	 * 
	 * @param samples a thread safe fixed length buffer of samples
	 * @param flushInterval the resolution of individual samples inside the
	 *        buffer. Multiple records per sample have to be pre-aggregated into
	 *        sample
	 */
	public AtomicTimeSeries(AtomicRingBuffer<TimeAwareSeriesSample> samples, long flushInterval) {
		this.samples = Objects.requireNonNull(samples, "timeSeriesBuffer");
		// For example, 10000 passes, while 0 or anything above Integer.MAX_VALUE is rejected with
		// IllegalArgumentException.
		Preconditions.checkArgument(flushInterval > 0 && flushInterval <= Integer.MAX_VALUE, "The given resolution needs to be greater than 0 and smaller than or equal to %s, but it was %s", Integer.MAX_VALUE, flushInterval);
		this.resolution = (int) flushInterval;
	}

	@Override
	public long getResolution() {
		return resolution;
	}

	@Override
	public int getMaxSampleNo() {
		return samples.maxSize();
	}

	@Override
	public StatisticalRecord getLatestNotNullValue() {
		// g stays at NO_TIMESTAMP until updateLatest stores a later second value, so zero means no
		// data yet.
		int timestamp = this.g;
		if(timestamp  == NO_TIMESTAMP){
			//no data
			return null;
		}
		else{
			// Looks up the slot that the latest timestamp maps to; the sample there may be null if
			// flush or a read has cleared it.
			long actualTimestamp = latestTimestamp();
			return samples.get(slotIndex(actualTimestamp));
		}
	}
	
	@Override
	public StatisticalRecord getLatestIntervalValue(long startTime) {
		StatisticalRecord value = getLatestNotNullValue();
		if(value==null){
			return null;
		}
		
		// Example: startTime 123,456 aligns down to 120,000, and the value is kept only if its
		// timestamp is at least 120,000 minus the validity constant.
		long earliestValidTimestamp = alignDown(startTime, 10000L) - BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;
		return value.getTimestamp()<earliestValidTimestamp ? null : value;
	}

	@Override
	public long getFlushInterval() {
		return resolution;
	}

	@Override
	public long getStartTime() {
		StatisticalRecord first = getFirst();
		// -1 when no slot holds a sample.
		return first!=null ? first.getTimestamp() : -1;
	}

	

	
	@Override
	public void aggregate(float value, long timestamp) {
		// A single value is its own min, max and sum with count 1, so createSample stores a
		// SingleValueWithTimestampSeriesSample.
		aggregate(value, value, 1, value, timestamp);
	}
	
	@Override
	public void aggregate(float min, float max, int count, float sum,
			long timestamp) {
		TimeAwareSeriesSample sample;
		// Slots are reused every maxSize*resolution ms; with resolution 10,000 and 360 slots,
		// timestamps 5,000 and 3,605,000 both map to slot 0.
		int slotIndex = slotIndex(timestamp);
		TimeAwareSeriesSample newSample;
		long aggregateTimestamp;
		//retry until the slot is swapped atomically
		do{
			sample = samples.get(slotIndex);
			aggregateTimestamp = sample==null ? NO_TIMESTAMP : sample.getTimestamp();
		
			// A stored sample older than timestamp - resolution belongs to an earlier interval or
			// an earlier lap of the ring and is replaced; otherwise the input merges into it. With
			// resolution 10,000 and a stored sample at 20,000, an input at 28,000 merges (18,000 <
			// 20,000), while one at 35,000 replaces it with a new sample at 35,000.
			if(aggregateTimestamp==NO_TIMESTAMP || aggregateTimestamp < timestamp - resolution){
				newSample = createSample(min, max, count, sum, timestamp);
			}
			else{
				newSample = mergeSample(min, max, count, sum, sample);
				
			}
		}while(!samples.compareAndSet(slotIndex, sample, newSample));
		
		// A merge keeps the stored timestamp, so passing both timestamps lets updateLatest skip
		// work when nothing new became latest.
		updateLatest(aggregateTimestamp, newSample.getTimestamp());
	}

	
	
	/**
	 * Raises g to the new second value only if it is higher, retrying on a failed compare-and-set,
	 * so concurrent writers cannot lower it.
	 */
	private void updateLatest(long previousTimestamp, long newTimestamp) {
		if(previousTimestamp==newTimestamp){
			//merged into an existing sample -> timestamp did not change
			return;
		}
		
		//convert to seconds for atomic updater
		int newSeconds = MillisInSecondGranularity.toIntSeconds(newTimestamp);
		do{
			int latestTimestamp = this.g; //volatile -> be sure to get latest from memory
			// UnsignedInts.compare reads both as unsigned, so NO_TIMESTAMP (0) ranks below any
			// nonzero second value.
			if(UnsignedInts.compare(latestTimestamp, newSeconds) >= 0){
				//latest timestamp is newer or equal than our sample -> nothing to update
				break;
			}
			
			
			if(latestUpdater.compareAndSet(this, latestTimestamp, newSeconds)){
				//Successfully updated latest
				break;
			}
			//else try again to check if timestamp is still latest
		}while(true);
	}

	/**
	 * @return the current timestamp of this time series
	 */
	private long latestTimestamp() {
		// Converts the stored whole seconds back to milliseconds, so it is at second precision,
		// not the newest sample's exact millisecond.
		return MillisInSecondGranularity.toMillis(g);
		
	}

	private static TimeAwareSeriesSample createSample(float min, float max,
			int count, float sum, long latestTimestamp) {
		// One value gets the lighter single-value sample; larger counts keep min, max, sum and
		// count.
		if(count==1){
			return new SingleValueWithTimestampSeriesSample(sum, latestTimestamp);
		}
		else{
			return new TimestampBasedSeriesSample(latestTimestamp, min, max, sum, count);
		}
	}

	private static TimestampBasedSeriesSample mergeSample(float min,
			float max, int count, float sum, TimeAwareSeriesSample existing) {
		float mergedMin = Math.min(min, existing.getMin());
		float mergedMax = Math.max(max, existing.getMax());
		
		float mergedSum = sum + existing.getSum();
		int mergedCount = count + existing.getCount();
		
		// Keeping the existing timestamp here is what lets updateLatest tell a merge from a new
		// sample.
		return new TimestampBasedSeriesSample(existing.getTimestamp(), mergedMin, mergedMax, mergedSum, mergedCount);
	}
	
	
	

	@Override
	public boolean flush(long upTo) {
		// Example: upTo 4,000,000 with 360 slots of 10,000 ms gives validFrom 400,000; samples
		// stamped earlier are cleared.
		long validFrom = upTo - samples.maxSize() * resolution;
		
		boolean flushed = false;
		for(int i=0; i<samples.maxSize(); i++){
			do{
				TimeAwareSeriesSample sample = samples.get(i);
				if(sample==null){
					break;
				}
				
				if(sample.getTimestamp() < validFrom){
					// If another thread changed the slot in the meantime, the loop rereads it and
					// tests the new sample.
					if(samples.compareAndSet(i, sample, null)){
						//removed expired sample
						break;
					}
					//try again
				}
				else{
					//sample is still valid
					flushed = true;
					break;
				}
			}while(true);
		}
		
		// False means every slot was found empty or was just cleared.
		return flushed;
	}

	@Override
	public boolean hasValues() {
		for(int i=0; i<samples.maxSize(); i++){
			if(samples.get(i)!=null){
				return true;
			}
		}
		return false;
	}
		
	@Override
	public List<StatisticalRecord> get(long from, long to) {
		// The default aggregator returns the samples themselves in slot order, without bucketing.
		return aggregateSamples(from, to, new DefaultSampleAggregator<StatisticalRecord>());
	}
	
	@Override
	public List<TimeAwareSeriesSample> getSamples(long from, long to) {
		return aggregateSamples(from, to, new DefaultSampleAggregator<TimeAwareSeriesSample>());
	}
	
	@Override
	public Collection<UMIStatisticalRecord> getAggregated(long from, long to, UniqueMeasureIdentifierInterface umii) {
		// Groups samples into one-minute buckets tagged with umii.
		return aggregateSamples(from, to, new UmiSampleAggregator(from, to, umii));
	}
	
	@Override
	public StatisticalRecord getSingleAggregated(long start, long end) {
		List<TimeAwareSeriesSample> timeSeries = aggregateSamples(start, end, new DefaultSampleAggregator<TimeAwareSeriesSample>());

		return combineSamples(timeSeries);
	}
	
	/**
	 * -1 passes through as the no-timestamp marker; otherwise integer division rounds down, e.g.
	 * 125,000 aligned to 10,000 gives 120,000.
	 */
	private long alignDown(long value, long to) {
		if(value==-1){
			return -1;
		}
		
		return value/to*to;
	}
	
	
	private <T> List<T> aggregateSamples(long from, long to,
			SampleAggregator<T> aggregator) {
		long earliestStart = earliestStart(from);
		int firstSlot = slotIndex(earliestStart);
		long latestEnd = clampEnd(to);
		// endSlot is one past the slot of latestEnd, so the loop below includes that slot.
		int endSlot = nextSlot(slotIndex(latestEnd));
		
		// Samples older than now minus the in-memory lifetime minus a further 60 seconds count as
		// expired.
		long minTimestampAllowed = timestampProvider.getCurrentTimestamp() - lifetimeProvider.getInmemoryLifetimeInMilliseconds() - TimeUnit.SECONDS.toMillis(60);
	
		
		int slot = firstSlot;
		// The do-while visits at least one slot; when firstSlot equals endSlot it goes round the
		// whole ring.
		do{
			int currentSlot = slot;
			TimeAwareSeriesSample sample = samples.get(currentSlot);
			slot=nextSlot(slot);
			if(sample!=null){
				
				long latestTimestamp = sample.getTimestamp();
				// A failed compare-and-set below means a writer replaced the sample, and the new
				// one is left in place.
				if(latestTimestamp < minTimestampAllowed){
					//remove expired as we go (and see them)
					samples.compareAndSet(currentSlot, sample, null);
				}
				else if (latestTimestamp <= latestEnd && latestTimestamp >= earliestStart){
					aggregator.aggregate(sample);
				}
			}
		
		}while(slot!=endSlot);
		
		return aggregator.getAggregate();
	}

	
	
	private StatisticalRecord combineSamples(List<TimeAwareSeriesSample> timeSeries) {
		// For an empty list the record has min Float.MAX_VALUE, max -1, sum 0, count 0 and
		// timestamp 0.
		float max = timeSeries.isEmpty() ? -1 : Float.NEGATIVE_INFINITY;
		float min = Float.MAX_VALUE;
		float sum = 0;
		int totalCount = 0;
		long latestTimestamp = 0;
		
		for(StatisticalRecord sample : timeSeries){
			min = Math.min(sample.getMin(), min);
			max = Math.max(sample.getMax(), max);
			
			sum = sum + sample.getSum();
			totalCount = totalCount + sample.getCount();
			
			latestTimestamp = Math.max(sample.getTimestamp(), latestTimestamp);
		}
		
		return new DefaultTimeSeriesRecord(min, max, sum, totalCount, latestTimestamp);
	}

	
	
	/**
	 * Collects samples unchanged; both callers use TimeAwareSeriesSample or its supertype
	 * StatisticalRecord as T, so the unchecked cast holds.
	 */
	private class DefaultSampleAggregator<T> implements SampleAggregator<T>{
		
		private final List<T> samples = new ArrayList<T>();
		@Override
		public void aggregate(TimeAwareSeriesSample sample) {
			//we promise to return what we got from caller, so we are fine
			@SuppressWarnings("unchecked")
			T cast = (T) sample;
			samples.add(cast);
		}

		@Override
		public List<T> getAggregate() {
			return samples;
		}

		
	}
	
	/**
	 * aggregateSamples feeds samples in slot order and calls getAggregate once at the end.
	 */
	private interface SampleAggregator<T>{
		void aggregate(TimeAwareSeriesSample sample);
		List<T> getAggregate();
	}
	
	/**
	 * Folds samples into one-minute buckets, relying on aggregateSamples to deliver them oldest
	 * first, so a bucket is complete once a sample from another minute arrives.
	 */
	private class UmiSampleAggregator implements SampleAggregator<UMIStatisticalRecord>{
		private final long bucketMillis = TimeUnit.MINUTES.toMillis(1);
		private final UniqueMeasureIdentifierInterface measureId;
		private final long startTime; 
		private final long endTime;
		private final long clampedEnd;
		
		private float maxValue;
		private float minValue;
		private float sum;
		private int count;
		private long bucketTimestamp;
		
		List<UMIStatisticalRecord> aggregates = new ArrayList<UMIStatisticalRecord>();
		

		public UmiSampleAggregator(long start, long end, UniqueMeasureIdentifierInterface umii) {
			this.measureId = umii;
			this.maxValue = -1;
			this.minValue = Float.MAX_VALUE;
			this.sum = 0;
			this.count=0;
			
			this.bucketTimestamp = -1;
			
			this.startTime = start;
			this.endTime = end;
			// Takes the series' latest timestamp as it is when the aggregator is built.
			this.clampedEnd = clampEnd(endTime);
			
		}
		
		@Override
		public void aggregate(TimeAwareSeriesSample sample) {
			long sampleBucket = alignDown(sample.getTimestamp(), bucketMillis);
			// -1 means no bucket yet, so the first sample opens one without emitting anything.
			boolean sameBucket = bucketTimestamp == -1 || sampleBucket == bucketTimestamp;
			
			if(!sameBucket){
				//new bucket -> write last bucket - if we are in correct timerange 
				if(startTime<=bucketTimestamp && bucketTimestamp<=clampedEnd){
					aggregates.add(new UMIStatisticalRecord(this.measureId, this.minValue, this.maxValue, this.sum, this.count, bucketTimestamp));
				}
				
				//reset for new one
				this.count=0;
				// Same start values as the constructor, so the next bucket begins empty.
				this.maxValue = -1;
				this.minValue=Float.MAX_VALUE;
				this.sum=0f;
			}
			
			this.count+=sample.getCount();
			this.maxValue = Math.max(sample.getMax(), maxValue);
			this.minValue = Math.min(sample.getMin(), minValue);
			this.sum += sample.getSum();
			
			bucketTimestamp = sampleBucket;
			
			
			
		}

		@Override
		public List<UMIStatisticalRecord> getAggregate() {
			// The last open bucket is only emitted here, checked against startTime and endTime.
			if(count > 0){
				if(startTime<=bucketTimestamp && bucketTimestamp<=endTime){
					aggregates.add(new UMIStatisticalRecord(this.measureId, this.minValue, this.maxValue, this.sum, this.count, bucketTimestamp));
				}
				
			}
			
			return aggregates;
		}
		
	}

	@Override
	public int getNrOfSamples() {
		return -1;
	}
	

	private int slotIndex(long timestamp){
		assert timestamp>=0 : "The timestamp must be equal to or greater than 0, but it was " + timestamp;
		// timestamp/resolution numbers the interval and the modulo picks the slot; e.g. 3,615,000
		// with 10,000 and 360 slots gives interval 361, slot 1.
		return (int)((timestamp/ resolution) %samples.maxSize());
	}
	
	private int nextSlot(int current){
		current++;
		// Wraps from the last slot back to 0.
		return current % samples.maxSize();
	}
	
	private long earliestStart(long from){
		//circular buffer is only of max size
		//use earliest timestamp that is within this time range
		//slot N = latest buffer -> next=first buffer, next = oldest buffer
		long maxTimeWindow = samples.maxSize() * resolution;
		
		
		// The ring spans maxSize intervals that end at the latest one, so from is raised to the
		// oldest interval still held: latest 3,600,000 with 360 slots of 10,000 gives 10,000.
		return Math.max(from, latestTimestamp()-maxTimeWindow+resolution);
	}
	
	private long clampEnd(long end){
		return Math.min(end, latestTimestamp());
	}

	@Override
	@Deprecated //costly - we have to iterate all samples
	public StatisticalRecord getFirst() {
		StatisticalRecord first=null;
		
		// Slot order does not follow age across the ring's wrap, so every slot is checked.
		for(int i=0; i<samples.maxSize(); i++){
			TimeAwareSeriesSample sample = samples.get(i);
			if(sample!=null && (first==null || sample.getTimestamp()<first.getTimestamp())){
				first=sample;
			}
		}
		
		return first;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// An empty string is returned when no sample was ever created or none is left.
		StatisticalRecord first = getFirst();
		if(g==NO_TIMESTAMP || first==null){
			return sb.toString();
		}
		sb.append("from: ").append(new Date(first.getTimestamp())).append(" till: ").append(new Date(latestTimestamp())).append(".");
		sb.append(" Resolution[ms]: ").append(getResolution());
		return sb.toString();
	}

	@Override
	public boolean isExpired(long now, long maxAge) {
		// Example: now 100,000 and maxAge 60,000 mark the series expired when its latest timestamp
		// is 40,000 or earlier.
		return latestTimestamp() <= now - maxAge;
	}
	


}
