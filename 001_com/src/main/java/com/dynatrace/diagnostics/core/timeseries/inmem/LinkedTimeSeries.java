/*
 * Keeps a rolling window of fixed-width time slots in memory. aggregate collects values into
 * pending min, max, sum and count. Each flush closes one slot: it appends a sample if anything is
 * pending, or else adds one to the last sample's count of trailing empty slots, so empty slots
 * take no memory. Slot i starts at startTime plus i times flushInterval. When the slot count
 * passes maxSamples, the oldest sample and its trailing empty slots are dropped, and that sample
 * is kept for reuse by the next createSample. Queries walk the slots with an iterator that yields
 * null for empty ones.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.SingleValueStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 
 * Implementation of {@link TimeSeries} using a linked list of {@link LinkedTimeSeriesSample}s
 * 
 *
 */
@Deprecated
class LinkedTimeSeries implements TimeSeries {
	
	private final int maxSamples;
	/**
	 * Head and tail of the sample chain; both are null when nothing is stored.
	 */
	private LinkedTimeSeriesSample firstSample;	
	private LinkedTimeSeriesSample lastSample;
	/**
	 * The sample most recently dropped from the head. createSample reuses it only when it is of
	 * the needed kind; otherwise it stays until trimming replaces it.
	 */
	private LinkedTimeSeriesSample recycledSample;

	/**
	 * Start of slot 0; it is -1 until the first flush.
	 */
	private long startTime = -1;
	/**
	 * Number of slots from startTime through the last flush, empty ones included; this is the
	 * value compared with maxSamples.
	 */
	private int sampleCount;
	/**
	 * NaN means nothing is pending, so the first aggregated value replaces it instead of being
	 * compared with a default.
	 */
	private float pendingMax = Float.NaN;
	private float pendingMin = Float.NaN;
	private float pendingSum = Float.NaN;
	private int pendingCount;

	private int multiValueSampleCount;
	private int singleValueSampleCount;
	/**
	 * These rise only when a new sample is allocated, not when a recycled one is reused.
	 */
	private long multiValueSamplesCreated;
	private long singleValueSamplesCreated;
	
	LinkedTimeSeries(int maxSamples) {
		this.maxSamples = maxSamples;		
	}

	int getMultiValueSampleCount() {
		return multiValueSampleCount;
	}
	
	int getSingleValueSampleCount() {
		return singleValueSampleCount;
	}
	
	@Override
	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		// Example: startTime 0 with 3 slots gives 20000, the start of the last slot.
		return startTime == -1 || lastSample == null ? -1 : startTime + flushInterval * (sampleCount - 1);
	}

	@Override
	public long getResolution() {
		return 0;
	}
	
	@Override
	public long getFlushInterval() {
		return flushInterval;
	}
	
	@Override
	public void aggregate(float value, long timestamp) {

		// Example: aggregate(3) then aggregate(5) leaves min 3, max 5, sum 8 and count 2.
		pendingMin = Float.isNaN(pendingMin) ? value : Math.min(value, pendingMin);
		pendingMax = Float.isNaN(pendingMax) ? value : Math.max(value, pendingMax);
		pendingSum = Float.isNaN(pendingSum) ? value : pendingSum + value;	
		pendingCount++;		
	}

	@Override
	public void aggregate(float min, float max, int count, float sum, long timestamp) {
		
		// Merges a pre-aggregated batch, adding its count as given.
		pendingMin = Float.isNaN(pendingMin) ? min : Math.min(min, pendingMin);
		pendingMax = Float.isNaN(pendingMax) ? max : Math.max(max, pendingMax);
		pendingSum = Float.isNaN(pendingSum) ? sum : pendingSum + sum;	
		pendingCount += count;		
	}

	@Override
	public boolean flush(long timestamp) {
		
		if (pendingCount == 0) {
			if (lastSample == null) {
				// Before any sample exists, empty flushes only move the start forward, so no
				// leading empty slots are kept.
				startTime = timestamp;
				sampleCount = 0;				
			} else {
				// The trailing empty-slot count is stored as a short, so it holds at most 32767.
				short offsetToNext = (short) (lastSample.getOffsetToNext() + 1);				
				lastSample.setOffsetToNext(offsetToNext);
				sampleCount++;
			}
		} else {
			// createSample reads the pending values, so they are cleared only after this call.
			LinkedTimeSeriesSample sample = createSample();
			if (lastSample == null) {				
				startTime = timestamp;
				sampleCount = 0;				
				firstSample = sample;
				lastSample = sample;
				sampleCount++;				
			} else {
				// link sample
				lastSample.setNext(sample);
				lastSample = sample;
				sampleCount++;				
			}
										
			pendingMax = Float.NaN;
			pendingMin = Float.NaN;
			pendingSum = Float.NaN;
			pendingCount = 0;
		}
		
		// remove/recycle samples		
		if (sampleCount > maxSamples) {			
			
			// Example with maxSamples 3: slots A, empty, B, C give sampleCount 4. A has offset 1,
			// so two slots are skipped, sampleCount becomes 2 and startTime moves by 20000.
			int timeUnitsToSkip = 1;
			if (firstSample != null) {				
				timeUnitsToSkip = firstSample.getOffsetToNext() + 1;							
				recycledSample = firstSample;	
				
				firstSample = firstSample.getNext();				
				// Dropping the only sample empties the chain, so the tail and both kind counts are
				// cleared too.
				if (firstSample == null) {				
					lastSample = null;
					multiValueSampleCount = 0;
					singleValueSampleCount = 0;
				} else if (recycledSample instanceof LinkedMultiValueTimeSeriesSample) {
					multiValueSampleCount--;						
				} else {
					singleValueSampleCount--;
				}				
			}
			
			// Moves startTime to the slot of the new head, which keeps every later slot timestamp
			// aligned.
			startTime += timeUnitsToSkip * flushInterval;
			sampleCount -= timeUnitsToSkip;			
		}
		
		return hasValues();
	}

	private StatisticalRecord toStatisticalRecord(final TimeSeriesSample sample, final long timeStamp) {
		// A count of 0 or below gives no record.
		if (sample.getCount() <= 0) {
			return null;
		}
		// A count of 1 becomes a single-value record built from the average.
		return sample.getCount() == 1 ? new SingleValueStatisticalRecord(sample.getAvg(), timeStamp) :
				new DefaultTimeSeriesRecord(sample.getMin(), sample.getMax(), sample.getSum(), sample.getCount(), timeStamp);
	}

	@Override
	public List<StatisticalRecord> get(long startDate, long endDate) {
		
		final List<StatisticalRecord> resultSamples = new ArrayList<StatisticalRecord>();
		// The timestamp advances once per slot, including empty slots where the iterator returns
		// null, so each sample is stamped with its own slot start. Both range bounds are
		// inclusive.
		long timestamp = startTime;				
		
		for(Iterator<LinkedTimeSeriesSample> it = iterator(); it.hasNext();) {
			final LinkedTimeSeriesSample tss = it.next();	
			if (tss != null && (startDate <= timestamp) && (timestamp <= endDate)) {
				final StatisticalRecord sr = toStatisticalRecord(tss, timestamp);
				
				if (sr != null) {
					resultSamples.add(sr);
				}
			}
			
			timestamp += flushInterval;
		}
		
		return resultSamples;
	}
	
	@Override
	public List<UMIStatisticalRecord> getAggregated(long startDate, long endDate, UniqueMeasureIdentifierInterface identifier) {
		
		final List<UMIStatisticalRecord> resultSamples = new ArrayList<UMIStatisticalRecord>();
			
		// Slots are grouped into minute buckets. A bucket is emitted when the next slot falls in a
		// later minute than the first slot counted, or after the last slot. Example: with
		// startTime 50000, the next slot at 60000 aligns past 0, so a bucket stamped 0 is emitted.
		long timestamp = startTime;				
		float localMax = -Float.MAX_VALUE;
		float localMin = Float.MAX_VALUE;
		float localSum = 0f;
		int localCount = 0;
		// -1 means no slot has been counted in the current bucket yet; the first counted slot sets
		// the minute that later slots are compared against.
		long lastTimeStamp = -1L;
		
		for(Iterator<LinkedTimeSeriesSample> it = iterator(); it.hasNext();) {
			final LinkedTimeSeriesSample tss = it.next();
			
			if (startDate <= timestamp && timestamp <= endDate && tss != null) {
				localCount += tss.getCount();
				localMax = Math.max(tss.getMax(), localMax);
				localMin = Math.min(tss.getMin(), localMin);
				localSum += tss.getSum();
				if (lastTimeStamp == -1){
					lastTimeStamp = timestamp;
				}
			}
			
			if(localCount > 0 && alignToMinute(timestamp + flushInterval) > alignToMinute(lastTimeStamp)) {
				// Only slots inside the range are summed, so the bucket is emitted even when the
				// slot that closes it lies past endDate.
				resultSamples.add(new UMIStatisticalRecord(identifier, localMin, localMax, localSum,
						localCount, alignToMinute(timestamp)));					
				// reset aggregates
				localCount = 0;
				localMax = -Float.MAX_VALUE;
				localMin = Float.MAX_VALUE;
				localSum = 0f;
				lastTimeStamp = -1;				
			}
			timestamp += flushInterval;
		}	
		
		// The slots may end inside the minute of the last bucket.
		if (localCount > 0) {
			resultSamples.add(new UMIStatisticalRecord(identifier, localMin, localMax, localSum,
					localCount, alignToMinute(lastTimeStamp)));
		}
		
		return resultSamples;
	}

	private long alignToMinute(long timestamp){
		// Truncates to the start of the minute; for example, 125000 becomes 120000.
		return (timestamp / 60000L) * 60000L;
	}
	
	@Override
	public StatisticalRecord getFirst() {
		// The head sample always sits in slot 0, because both the first flush and trimming set
		// startTime to its slot.
		return firstSample == null ? null : toStatisticalRecord(firstSample, startTime);
	}

	@Override
	public StatisticalRecord getLatestNotNullValue() {
		// Example: with 5 slots and the last sample followed by 2 empty ones, that sample is in
		// slot 2, at startTime plus 20000.
		return lastSample == null ? null : toStatisticalRecord(lastSample, startTime + flushInterval * (sampleCount - 1 - lastSample.getOffsetToNext()));
	}
	
	@Override
	public StatisticalRecord getLatestIntervalValue(long interval) {
		// Returns a record only when the newest slot holds the last sample, meaning no empty flush
		// followed it.
		return ((lastSample != null) && (lastSample.getOffsetToNext() <= 0)) ?
				toStatisticalRecord(lastSample, startTime + flushInterval * (sampleCount - 1)) :	null;
	}

	@Override
	public boolean hasValues() {
		return lastSample != null;
	}

	private Iterator<LinkedTimeSeriesSample> iterator() {
		return new LinkedTimeSeriesIterator(firstSample);
	}
	
	private static class LinkedTimeSeriesIterator implements Iterator<LinkedTimeSeriesSample> {

		private LinkedTimeSeriesSample current;
		/**
		 * Position within current's run of slots: 0 is the sample itself, and 1 up to offsetToNext
		 * are its trailing empty slots.
		 */
		private int offset;
		
		private LinkedTimeSeriesIterator(LinkedTimeSeriesSample current) {
			this.current = current;	
		}
				
		@Override
		public boolean hasNext() {
			// The last sample still has slots left while offset has not passed its offsetToNext.
			return current != null && (current.getNext() != null || current.getOffsetToNext() >= offset);			
		}

		@Override
		public LinkedTimeSeriesSample next() {
			if(current == null) {
				throw new NoSuchElementException();				
			}
			
			LinkedTimeSeriesSample value = null;
			
			// Example with offsetToNext 2: successive calls return the sample, then null, then
			// null, and the third call moves on to the next sample.
			if (offset == 0) {
				value = current;

				if (current.getOffsetToNext() == 0) {
					current = current.getNext();
					offset = 0;
				} else {
					offset++;
				} 

			} else if (current.getOffsetToNext() == offset) {
				current = current.getNext();
				offset = 0;
			} else {
				offset++;
			}
			
			return value;
		}

		@Override
		public void remove() {			
			throw new UnsupportedOperationException();
		}		
	}
	
	private LinkedTimeSeriesSample createSample() {
		
		LinkedTimeSeriesSample sample;
		// A pending count of 1 picks the single-value kind and stores pendingMax as its value; any
		// other count uses the multi-value kind.
		if (pendingCount == 1) {
			// single value sample
			
			if (recycledSample != null && recycledSample instanceof LinkedSingleValueTimeSeriesSample) {
				// reset clears the old link and offset, so the reused sample can be linked as the
				// new tail.
				recycledSample.reset();
				sample = recycledSample;
				recycledSample = null;
				sample.setValue(pendingMax);
			} else {
				sample = new LinkedSingleValueTimeSeriesSample(pendingMax);
				singleValueSamplesCreated++;
			}
			singleValueSampleCount++;
		} else {

			if (recycledSample != null && recycledSample instanceof LinkedMultiValueTimeSeriesSample) {
				recycledSample.reset();
				sample = recycledSample;
				recycledSample = null;
			} else {
				sample = new LinkedMultiValueTimeSeriesSample();
				multiValueSamplesCreated++;
			}
						
			sample.setMax(pendingMax);
			sample.setMin(pendingMin);
			sample.setSum(pendingSum);				
			sample.setCount(pendingCount);
			multiValueSampleCount++;
		}
		
		return sample;
	}

	/**
	 * @return the nrOfMultiValueSamplesCreated
	 */
	public long getNrOfMultiValueSamplesCreated() {
		return multiValueSamplesCreated;
	}

	/**
	 * @return the nrOfSingleValueSamplesCreated
	 */
	public long getNrOfSingleValueSamplesCreated() {
		return singleValueSamplesCreated;
	}

	@Override
	public StatisticalRecord getSingleAggregated(long startDate, long endDate) {
		long timestamp = startTime;				
		float localMax = -Float.MAX_VALUE;
		float localMin = Float.MAX_VALUE;
		float localSum = 0f;
		int localCount = 0;
		
		for(Iterator<LinkedTimeSeriesSample> it = iterator(); it.hasNext(); ) {
			final LinkedTimeSeriesSample tss = it.next();
			
			if (startDate <= timestamp && timestamp <= endDate && tss != null) {
				localCount += tss.getCount();
				localMax = Math.max(tss.getMax(), localMax);
				localMin = Math.min(tss.getMin(), localMin);
				localSum += tss.getSum();
			}
			
			timestamp += flushInterval;
		}	
		
		// When no slot falls in the range, it still returns a record with count 0, min
		// Float.MAX_VALUE and max -Float.MAX_VALUE, stamped with endDate.
		return new DefaultTimeSeriesRecord(localMin, localMax, localSum, localCount, endDate);
	}
	
	@Override
	public boolean isExpired(long now, long timeoutMinutes) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxSampleNo() {
		return -1;
	}

	@Override
	public List<TimeAwareSeriesSample> getSamples(long startDate, long endDate) {		
		return null;
	}

	@Override
	public int getNrOfSamples() {		
		// Counts stored samples only; empty slots are not included.
		return getMultiValueSampleCount() + getSingleValueSampleCount();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (firstSample != null && lastSample != null) {
			builder.append("from: " + new Date(getFirst().getTimestamp()) + " til: " + new Date(getLatestNotNullValue().getTimestamp()) + " - " + getNrOfSamples() + " samples.");			
		}
		return builder.toString();
	}
}
