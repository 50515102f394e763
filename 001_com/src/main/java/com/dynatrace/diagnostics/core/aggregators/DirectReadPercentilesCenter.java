package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.RingBuffer;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 *         Percentiles center that keeps its aggregates in in-memory ring
 *         buffers. Used for direct evaluation of performance signatures.
 * 
 */
public class DirectReadPercentilesCenter implements PercentilesCenterInterface {

	private static final Logger logger = Logger.getLogger(DirectReadPercentilesCenter.class.getName());

	private static final double DEFAULT_PERCENTILE = 0.9;
	private static final int NO_OF_MARKERS = 27;

	private final Map<UniqueMeasureIdentifier, RingBuffer<Percentiles>> highQuantilesBuffer;
	private final Map<UniqueMeasureIdentifier, RingBuffer<Percentiles>> lowQuantilesBuffer;
	private Map<QueueId, Long> queueBuffer;
	private int queueBufferMaxSize;

	private TimestampProvider timeStampProvider;

	private final Object mutex;

	public DirectReadPercentilesCenter() {
		this(null, false, NO_OF_MARKERS, DEFAULT_PERCENTILE);
	}

	/**
	 * 
	 * @param timestampProvider
	 *            the timestamp provider
	 */
	public DirectReadPercentilesCenter(TimestampProvider timestampProvider) {
		this(timestampProvider, false, NO_OF_MARKERS, DEFAULT_PERCENTILE);
	}

	/**
	 * @param timestampProvider
	 *            the timestamp provider; if null, the current system time is used
	 * @param debug
	 *            not used
	 * @param no_of_markers
	 *            not used
	 * @param defaultpercentile
	 *            not used
	 */
	public DirectReadPercentilesCenter(TimestampProvider timestampProvider, boolean debug, int no_of_markers,
			double defaultpercentile) {
		if (timestampProvider == null) {
			this.timeStampProvider = new TimestampProvider() {
				private static final long serialVersionUID = 1L;

				@Override
				public long getCurrentTimestamp() {
					return TimeProvider.currentTimeMillis();
				}
			};
		} else {
			this.timeStampProvider = timestampProvider;
		}
		highQuantilesBuffer = new HashMap<UniqueMeasureIdentifier, RingBuffer<Percentiles>>();
		lowQuantilesBuffer = new HashMap<UniqueMeasureIdentifier, RingBuffer<Percentiles>>();
		queueBuffer = new HashMap<QueueId, Long>();
		mutex = new Object();
	}

	@Override
	public void aggregate(UniqueMeasureIdentifier key, double value) {
		// Each value gets its timestamp here, from the provider or from system time when the
		// constructor received null.
		long now = timeStampProvider.getCurrentTimestamp();
		aggregate(now, key, value);
	}

	@Override
	public void aggregate(long now, UniqueMeasureIdentifier key, double value) {
		synchronized (mutex) {
			RingBuffer<Percentiles> actualHighRingBuffer = highQuantilesBuffer.get(key);
			RingBuffer<Percentiles> actualLowRingBuffer = lowQuantilesBuffer.get(key);
			// Buffers and their first objects are created lazily on the first value for a key. The
			// high buffer is built with 24 and the low buffer with 2.
			if (actualHighRingBuffer == null) {
				actualHighRingBuffer = new RingBuffer<Percentiles>(24);
				highQuantilesBuffer.put(key, actualHighRingBuffer);
			}
			if (actualLowRingBuffer == null) {
				actualLowRingBuffer = new RingBuffer<Percentiles>(2);
				lowQuantilesBuffer.put(key, actualLowRingBuffer);
			}

			Percentiles actualHighQuantiles = actualHighRingBuffer.getLast();
			Percentiles actualLowQuantile = actualLowRingBuffer.getLast();
			if (actualHighQuantiles == null) {
				actualHighQuantiles = new Percentiles(DEFAULT_PERCENTILE, NO_OF_MARKERS);
				actualHighQuantiles.setTimestamp(getAlignedTimeStampHigh(now));
				actualHighQuantiles.setGranularity(Percentiles.GRANULARITY.HIGH);
				actualHighRingBuffer.put(actualHighQuantiles);
			}
			if (actualLowQuantile == null) {
				actualLowQuantile = new Percentiles(DEFAULT_PERCENTILE, NO_OF_MARKERS);
				actualLowQuantile.setTimestamp(getAlignedTimeStampLow(now));
				actualLowQuantile.setGranularity(Percentiles.GRANULARITY.LOW);
				actualLowRingBuffer.put(actualLowQuantile);
			}

			// The value is added before the age checks, so the sample that crosses a boundary is
			// counted in the older object, and the new object starts empty.
			actualHighQuantiles.add(value);
			actualLowQuantile.add(value);

			// high-resolution aggregation: start a new Percentiles object every 30 minutes
			if (now > actualHighQuantiles.getTimestamp() + 1800000) {
				actualHighQuantiles = new Percentiles(DEFAULT_PERCENTILE, NO_OF_MARKERS);
				actualHighQuantiles.setTimestamp(getAlignedTimeStampHigh(now));
				actualHighQuantiles.setGranularity(Percentiles.GRANULARITY.HIGH);
				actualHighRingBuffer.put(actualHighQuantiles);
			}
			// low-resolution aggregation: start a new Percentiles object every 24 hours
			if (now > actualLowQuantile.getTimestamp() + 24 * 60 * 60 * 1000) {
				actualLowQuantile = new Percentiles(DEFAULT_PERCENTILE, NO_OF_MARKERS);
				actualLowQuantile.setTimestamp(getAlignedTimeStampLow(now));
				actualLowQuantile.setGranularity(Percentiles.GRANULARITY.LOW);
				actualLowRingBuffer.put(actualLowQuantile);
			}
		}
	}

	/**
	 * Sets the minute to 30 within the same local hour, so the result can lie ahead of now.
	 * Example: 10:05:12 becomes 10:30:00.000, and 10:45 also becomes 10:30. The default time zone
	 * applies.
	 */
	private long getAlignedTimeStampHigh(long now) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Moves the time to 12:00:00.000 local time on the same day, so 08:00 and 23:10 both map to
	 * noon of that day.
	 */
	private long getAlignedTimeStampLow(long now) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Calculates the mean and adds it to the quantiles. A count of 0 is not
	 * aggregated; a warning is logged instead.
	 * 
	 * @param key
	 *            the key the value belongs to
	 * @param min
	 *            not used
	 * @param max
	 *            not used
	 * @param count
	 *            the count of how many times the measurement appeared
	 * @param sum
	 *            the sum of the measurement, whose mean will be calculated
	 */
	@Override
	public void aggregate(UniqueMeasureIdentifier key, double min, double max, int count, double sum) {
		// Example: sum 30 and count 3 add the single value 10. Negative counts are rejected too.
		// The key must be non-null because the warning reads from it.
		if (count > 0) {
			aggregate(key, sum / count);
		} else {
			logger.log(Level.WARNING, "aggregation of measurement with count=0 not allowed (systemId='"
					+ key.getSystemId() + "', measure='" + key.getMeasureReference().getKeyId() + "')");
		}
	}

	/**
	 * fast access to latest PSquareQuantiles
	 * 
	 * @param key
	 * @return the latest high-resolution percentiles, or null if none exist
	 */
	public Percentiles getLatestPSquareQuantiles(UniqueMeasureIdentifier key) {
		synchronized (mutex) {
			RingBuffer<Percentiles> actualHighRingBuffer = highQuantilesBuffer.get(key);
			if (actualHighRingBuffer == null) {
				return null;
			}
			return actualHighRingBuffer.getLast();
		}
	}

	private Map<UniqueMeasureIdentifier, PercentilesSequence> doGetQueueChangesHigh(QueueId queueId,
			List<UniqueMeasureIdentifier> keys, long now) {
		Long timeStamp;
		// The result is the time of the previous getQueueChanges call for this queue, or of
		// createQueue.
		synchronized (queueBuffer) {
			timeStamp = queueBuffer.get(queueId);
		}

		// This is a safety measure if an attempt to get changes with a queueid
		// was
		// made that simply does not exist
		if (timeStamp == null) {
			return null;
		}

		return getPSquareQuantileSequencesHigh(keys,
				timeStamp, now);
	}

	private Map<UniqueMeasureIdentifier, PercentilesSequence> doGetQueueChangesLow(QueueId queueId,
			List<UniqueMeasureIdentifier> keys, long now) {
		Long timeStamp;
		synchronized (queueBuffer) {
			timeStamp = queueBuffer.get(queueId);
		}

		// This is a safety measure if an attempt to get changes with a queueid
		// was
		// made that simply does not exist
		if (timeStamp == null) {
			return null;
		}

		return getPSquareQuantileSequencesLow(keys,
				timeStamp, now);
	}

	@Override
	public Map<Percentiles.GRANULARITY, Map<UniqueMeasureIdentifier, PercentilesSequence>> getQueueChanges(QueueId queueId,
			List<UniqueMeasureIdentifier> keys, boolean block) {

		// One now is used for both granularities and then stored, so the next call for this queue
		// starts where this one ended.
		long now = timeStampProvider.getCurrentTimestamp();
		Map<Percentiles.GRANULARITY, Map<UniqueMeasureIdentifier, PercentilesSequence>> result = new HashMap<Percentiles.GRANULARITY, Map<UniqueMeasureIdentifier, PercentilesSequence>>();
		result.put(Percentiles.GRANULARITY.HIGH, doGetQueueChangesHigh(queueId, keys, now));
		result.put(Percentiles.GRANULARITY.LOW, doGetQueueChangesLow(queueId, keys, now));
		// An unknown id yields null for both granularities and is then registered with now, so the
		// next call with it returns data. The block argument is not used.
		synchronized (queueBuffer) {
			queueBuffer.put(queueId, now);
		}

		return result;

	}

	private Map<UniqueMeasureIdentifier, PercentilesSequence> getPSquareQuantileSequences(
			List<UniqueMeasureIdentifier> keys, long startTime, long endTime) {

		Map<UniqueMeasureIdentifier, PercentilesSequence> sequences = new HashMap<UniqueMeasureIdentifier, PercentilesSequence>(
				keys.size());

		// Unlike the queue-change path, keys must not be null here. The lock is taken once per
		// key, so aggregation can interleave between keys, and the result is not one snapshot
		// across all keys.
		for (UniqueMeasureIdentifier key : keys) {
			synchronized (mutex) {
				RingBuffer<Percentiles> actualHighRingBuffer = highQuantilesBuffer.get(key);
				if (actualHighRingBuffer != null) {
					PercentilesSequence actualSequence = new PercentilesSequence();
					for (Percentiles quantiles : actualHighRingBuffer) {
						if (isWithinBoundaries(quantiles.getTimestamp(), startTime, endTime)) {
							actualSequence.add(quantiles);
						}
					}
					sequences.put(key, actualSequence);
				}
			}
		}
		return sequences;
	}

	/**
	 * 
	 * 
	 * @param keyList
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private Map<UniqueMeasureIdentifier, PercentilesSequence> getPSquareQuantileSequencesHigh(
			List<UniqueMeasureIdentifier> keyList, long startTime, long endTime) {

		List<UniqueMeasureIdentifier> keys = keyList;

		// A null key list means every key known at this moment. The copy is taken under the lock,
		// and keys added afterwards are not included.
		if (keys == null) {
			synchronized (mutex) {
				// allocate new list to prevent ConcurrentModificationException
				// when highQuantilesBuffer is modified

				keys = new ArrayList<UniqueMeasureIdentifier>(highQuantilesBuffer.keySet());
			}
		}

		Map<UniqueMeasureIdentifier, PercentilesSequence> sequences = new HashMap<UniqueMeasureIdentifier, PercentilesSequence>(
				keys.size());

		// The lock is held per key, as in getPSquareQuantileSequences.
		for (UniqueMeasureIdentifier key : keys) {
			synchronized (mutex) {
				RingBuffer<Percentiles> actualHighRingBuffer = highQuantilesBuffer.get(key);
				if (actualHighRingBuffer != null) {
					PercentilesSequence actualSequence = new PercentilesSequence();
					for (Percentiles quantiles : actualHighRingBuffer) {
						if (isWithinBoundaries(quantiles.getTimestamp(), startTime, endTime)) {
							actualSequence.add(quantiles);
						}
					}
					sequences.put(key, actualSequence);
				}
			}
		}
		return sequences;
	}

	/**
	 * 
	 * @param keyList
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private Map<UniqueMeasureIdentifier, PercentilesSequence> getPSquareQuantileSequencesLow(
			List<UniqueMeasureIdentifier> keyList, long startTime, long endTime) {

		// Low sequences ignore startTime and endTime and filter only by distance from this now,
		// which is read separately from the caller's now.
		long now = timeStampProvider.getCurrentTimestamp();

		List<UniqueMeasureIdentifier> keys = keyList;

		if (keys == null) {
			synchronized (mutex) {
				// allocate new list to prevent ConcurrentModificationException
				// when lowQuantilesBuffer is modified

				keys = new ArrayList<UniqueMeasureIdentifier>(lowQuantilesBuffer.keySet());
			}
		}

		Map<UniqueMeasureIdentifier, PercentilesSequence> sequences = new HashMap<UniqueMeasureIdentifier, PercentilesSequence>(
				keys.size());

		for (UniqueMeasureIdentifier key : keys) {
			synchronized (mutex) {
				PercentilesSequence actualSequence = new PercentilesSequence();
				RingBuffer<Percentiles> actualLowRingBuffer = lowQuantilesBuffer.get(key);
				if (actualLowRingBuffer == null) {
					// continue leaves the synchronized block, so the lock is released.
					continue;
				}

				// Low-ringbuffer contains only two values
				for (Percentiles squareQuantiles : actualLowRingBuffer) {
					if (squareQuantiles != null && shouldBeWritten(squareQuantiles.getTimestamp(), now)) {
						actualSequence.add(squareQuantiles);
						// A key gets an entry only if at least one object passes the filter. The
						// high path adds an entry, possibly empty, for every key that has a
						// buffer.
						sequences.put(key, actualSequence);
					}
				}
			}
		}
		return sequences;
	}

	/**
	 * boundary-checks for getPSquareQuantileSequences: the interval
	 * timestamp +/- 30 minutes has to overlap [startTime, endTime]
	 * 
	 * @param timestamp
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private boolean isWithinBoundaries(long timestamp, long startTime, long endTime) {
		// 1800000 ms is 30 minutes, so each object covers timestamp - 30 min to timestamp + 30
		// min.
		long sp = timestamp;
		sp -= 1800000;
		long ep = timestamp;
		ep += 1800000;

		boolean isWithin = false; // contains the result of the boundary-check

		// START: interval begins before startTime and ends within
		if ((sp <= startTime && ep >= startTime && ep <= endTime)) {
			isWithin = true;
		}
		// MIDDLE: interval lies completely within
		else if ((sp >= startTime && ep <= endTime)) {
			isWithin = true;
		}
		// END: interval begins within and ends after endTime
		else if ((sp >= startTime && sp <= endTime && ep >= endTime)) {
			isWithin = true;
		}
		// OVERFLOW: interval covers the whole range
		else if ((sp <= startTime && ep >= endTime)) {
			isWithin = true;
		}

		return isWithin;
	}

	private boolean shouldBeWritten(long timestamp, long now) {
		// within 12 hours plus 15 minutes of now
		if (Math.abs(now - timestamp) < 12 * 60 * 60 * 1000 + 15 * 60 * 1000) {
			return true;
		}

		return false;
	}

	/**
	 * Creates a queue-id that lies in a linear numbering. The queue will
	 * initially only contain timestamps but no data. <br>
	 * Synchronized because increment of counter has to be done as a whole step
	 * 
	 * @return the queue id, for which a queue was created
	 */
	@Override
	public synchronized QueueId createQueue() {
		// Ids are numbered 0, 1, 2 and so on. The counter only grows, so the id of a destroyed
		// queue is not handed out again.
		QueueId id = new QueueId(queueBufferMaxSize);
		long now = timeStampProvider.getCurrentTimestamp();
		// A new queue starts at its creation time, so its first getQueueChanges returns objects
		// whose 30-minute window reaches back to that time.
		synchronized (queueBuffer) {
			queueBuffer.put(id, now);
		}
		queueBufferMaxSize++;
		return id;
	}

	protected void manualFlush() {

	}

	/**
	 * Removes the queue with the given id.
	 * 
	 * @param id
	 *            the {@link QueueId}
	 * @return always true
	 */
	@Override
	public synchronized boolean destroyQueue(QueueId id) {
		// A later getQueueChanges with this id returns null for both granularities and registers
		// the id again.
		synchronized (queueBuffer) {
			queueBuffer.remove(id);
		}
		return true;
	}

	@Override
	public synchronized void unblockQueue(QueueId id) {
		// this method has no meaning here

	}

	@Override
	public void remove(UniqueMeasureIdentifier key) {
		// this method has no meaning here
	}

	@Override
	public void renameDynamicMeasuresForMeasure(UniqueMeasureIdentifier umi, String keyId) {
		// this method has no meaning here
	}

	/**
	 * Gets the high-resolution percentiles in the given interval for the given
	 * keys.
	 * 
	 * @param keys
	 *            the keys for which the sequences should be set
	 * @param startTime
	 *            the start time of the interval
	 * @param endTime
	 *            the end time of the interval
	 * @param chartResolution
	 *            not used
	 * @return one sequence per key that has data
	 */
	@Override
	public Map<UniqueMeasureIdentifier, PercentilesSequence> getPercentilesSequences(
			List<UniqueMeasureIdentifier> keys, long startTime, long endTime, ChartResolution chartResolution) {

		return getPSquareQuantileSequences(keys, startTime, endTime);
	}

	/**
	 * Gets the latest aggregate for each given key.
	 * 
	 * @param keys
	 *            the keys for which the values should be set
	 * @return the latest values for the given keys. Keys without values get no
	 *         entry, so the map may have fewer entries than there are keys.
	 */
	@Override
	public Map<UniqueMeasureIdentifier, PercentilesSequence> getLatestPercentiles(List<UniqueMeasureIdentifier> keys) {
		Map<UniqueMeasureIdentifier, PercentilesSequence> result = new HashMap<UniqueMeasureIdentifier, PercentilesSequence>();
		// Each key is read under its own lock, so different keys may reflect different moments.
		for (UniqueMeasureIdentifier key : keys) {
			Percentiles latestPSquareQuantiles = getLatestPSquareQuantiles(key);
			if (latestPSquareQuantiles != null) {
				PercentilesSequence squareQuantilesSequence = new PercentilesSequence();
				squareQuantilesSequence.add(latestPSquareQuantiles);
				result.put(key, squareQuantilesSequence);
			}
		}
		return result;
	}

	public void clear() {
		synchronized (mutex) {
			highQuantilesBuffer.clear();
			lowQuantilesBuffer.clear();
		}
	}

}
