/*
 * Keeps a running Percentiles estimate per measure identifier, in hourly slots stamped at half
 * past the hour, and serves them for charts and for repository writes. Values arrive through the
 * aggregate overloads, or in bulked mode from a daemon thread that drains a bounded queue. Both
 * paths end in aggregateValue, which finds or creates the measure's entry and adds the value while
 * holding that entry's monitor. Structural changes to the map happen under the write lock, and
 * every read or change of an entry's Percentiles happens under that entry's monitor.
 * getRepositoryWritesBuffer hands out the previous hour's Percentiles and removes them, and
 * prepareRename and finalizeRename must run as a pair on the same thread.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.core.realtime.analyzers.PercentileStatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PercentilesCenter implements PercentilesCenterInterface {
	
	private static final String BULKED_QUEUE_SIZE_PROPERTY = "com.dynatrace.diagnostics.aggregator.bulkedMeasurementsQueueSize";
	/**
	 * Read once when the class loads, with a default of 4096. A value of zero or less turns bulked
	 * mode off even when the constructor asks for it, and a value that is not a number fails class
	 * initialisation.
	 */
	private static final int BULKED_QUEUE_SIZE = Integer.parseInt(System.getProperty(BULKED_QUEUE_SIZE_PROPERTY, "4096"));
	
	/**
	 * Carries the entries that prepareRename took out over to finalizeRename. Because the buffer
	 * is per thread, both calls must run on the same thread or the entries are never put back.
	 */
	private static final ThreadLocal<Map<UniqueMeasureIdentifierInterface, PercentileMeasurement>> renameBuffer = new ThreadLocal<Map<UniqueMeasureIdentifierInterface, PercentileMeasurement>>();
	private static final Logger LOGGER = Logger.getLogger(PercentilesCenter.class.getName());
	/**
	 * Calendar is mutable, so each thread reuses its own instance for the slot arithmetic.
	 */
	private static final ThreadLocalCalendar calendars = new ThreadLocalCalendar();
	/**
	 * The write lock guards adds, removals and whole-map iteration, and the read lock is taken
	 * only for size. The same write lock is passed to the map factory.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	private final Map<UniqueMeasureIdentifierInterface, PercentileMeasurement> measurements;
	
	private TimestampProvider timestampProvider;
	/**
	 * Time of the last "maximum reached" log line, used to throttle it; -1 means it has never been
	 * logged.
	 */
	private long lastLimitWarningTime = -1;
	/**
	 * Slot stamp last handed out by getRepositoryWritesBuffer. Being volatile, the latest value is
	 * seen by whichever thread calls next.
	 */
	private volatile long lastRepositoryWriteTime = -1;
	
	private final BulkedBlockingQueue<BulkedMeasurementsWrapper> bulkedQueue;
	private final BulkedAggregationThread aggregationThread;
	/**
	 * When true, aggregateValue skips the time-based rollover, so values keep going into the
	 * measure's current Percentiles.
	 */
	private boolean aggregateAllQuantiles = false;
	
	public PercentilesCenter(boolean bulked) {
		// Uses no watchdog and a zero timeout, and falls back to the default timestamp provider.
		this(null, null, 0, bulked);
	}
	
	public PercentilesCenter(TimestampProvider timestampProvider, WatchDog watchDog, long bulkedThreadWDTimeout, boolean bulked) {
		this.timestampProvider = (timestampProvider == null) ? new DefaultTimestampProvider() : timestampProvider;
		
		measurements = ReHashableFactory.createReHashMap(lock.writeLock());

		// Bulked mode needs both the flag and a positive queue size; otherwise the queue and
		// thread stay null, and getBulkedMeasurementsQueue returns null.
		if (bulked && BULKED_QUEUE_SIZE > 0) {
			bulkedQueue = new BulkedBlockingQueue<BulkedMeasurementsWrapper>(BULKED_QUEUE_SIZE);
			aggregationThread = new BulkedAggregationThread(this, bulkedQueue, BULKED_QUEUE_SIZE, watchDog, bulkedThreadWDTimeout,
					"high") {

				@Override
				protected void aggregateBulk(BulkedMeasurementsWrapper bulked) {
					// Every bulk the thread takes from the queue is routed through the same
					// filtering and aggregation as a direct call.
					aggregateBulkWrapper(bulked);
				}

			};
			// A daemon thread does not keep the JVM alive; shutdown stops it explicitly.
			aggregationThread.setDaemon(true);
			aggregationThread.start();
		} else {
			bulkedQueue = null;
			aggregationThread = null;
		}
	}
	
	/**
	 * No method here sets the flag back to false.
	 */
	public void setAggregateAllQuantiles() {
		this.aggregateAllQuantiles = true;
	}
	
	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umii, double value, long timestamp) {
		if (isPercentileEnabled(umii)) {
			// A negative timestamp means "now" from the provider, and values for disabled measures
			// are dropped.
			aggregateValue(umii, value, (timestamp < 0) ? timestampProvider.getCurrentTimestamp() : timestamp);
		}
	}
	
	private PercentileMeasurement getOrCreateMeasurement(UniqueMeasureIdentifierInterface umii) {
		// Fast path for entries that already exist. The second lookup under the write lock stops
		// two threads from creating two entries for one key.
		PercentileMeasurement pm = measurements.get(umii);
		if (pm != null)
			return pm;
		
		lock.writeLock().lock();
		try {
			pm = measurements.get(umii);
			if (pm != null) 
				return pm;
			
			// New entries are capped at MAX_NR_OF_ALLOWED_MEASURES, except self-monitoring ones.
			// getNrOfAggregatorMeasures takes the read lock, which a ReentrantReadWriteLock lets
			// the thread holding the write lock acquire.
			if (getNrOfAggregatorMeasures() < DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES || umii.isSelfMonitoring()) {
				pm = new PercentileMeasurement();
				measurements.put(umii, pm);
				return pm;
			}
			
			if (LOGGER.isLoggable(Level.FINE)) {
				long timestamp = timestampProvider.getCurrentTimestamp();
				// only log every 10 minutes
				if (lastLimitWarningTime < 0 || (lastLimitWarningTime + 10 * 60 * 1000 < timestamp)) {
					LOGGER.fine("Maximum number (" + DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES
							+ ") of measures in PercentilesCenter reached");
					lastLimitWarningTime = timestamp;
				}
			}
			// aggregateValue treats null as "drop the value", so over the cap the measure gets no
			// entry.
			return null;
			
		} finally {
			lock.writeLock().unlock();
		}
	}

	private void aggregateValue(UniqueMeasureIdentifierInterface umii, double value, long timestamp) {
		PercentileMeasurement pm = getOrCreateMeasurement(umii);
		if (pm != null) {
			// The entry's monitor keeps adds from overlapping with readers, which also synchronize
			// on it.
			synchronized(pm) {
				Percentiles current = pm.getNewerPercentiles();
				if (current == null) {
					current = createPercentiles();
					pm.put(current);
				}
				// roll over current percentile if we've reached its destined time span (1/2h)
				if (!aggregateAllQuantiles && timestamp >= current.getTimestamp() + 1800000L) {
					current = createPercentiles();
					pm.put(current);
				}
				current.add(value);
			}
		}
	}
	
	private Percentiles createPercentiles() {
		Percentiles p = new Percentiles();
		p.setTimestamp(getCurrentSlotStart());
		p.setGranularity(Percentiles.GRANULARITY.HIGH);
		return p;
	}
	
	/**
	 * Example: 10:05:12.345 and 10:50 both become 10:30:00.000. Every instant of an hour maps to
	 * that hour's :30 in the default time zone, which can be later than the instant itself.
	 */
	private long getCurrentSlotStart() {
		long timestamp = timestampProvider.getCurrentTimestamp();
		Calendar cal = calendars.get();
		cal.setTimeInMillis(timestamp);
		// set to the half hour of the current hour
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public void aggregate(UniqueMeasureIdentifierInterface umii, double min, double max, final int count, double sum, long timestamp) {
		if (isPercentileEnabled(umii) == false) {
			return;
		}
		// Example: count 4, min 1, max 9 and sum 20 add 1, 9 and then (20-9-1)/2 = 5 twice, so the
		// four values keep the original sum. Unlike the single-value overload, the timestamp is
		// passed on unchanged, and a count of zero or less is only logged.
		if (count == 1) {
			aggregateValue(umii, sum, timestamp);
		} else if (count > 1) {
			aggregateValue(umii, min, timestamp);
			aggregateValue(umii, max, timestamp);
			if (count > 2) {
				double median = (sum - max - min) / (count - 2);
				for (int i = 2; i < count; i++) {
					aggregateValue(umii, median, timestamp);
				}
			}
		} else if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "aggregation of measurement with count=0 not allowed (systemId='"
					+ umii.getSystemId() + "', measure='" + umii.getMeasureReference().getKeyId() + "')");
		}
	}
	
	/**
	 * Returns the latest {@link Percentiles} that were calculated by the PSquare-Algorithm for a given UniqueMeasureIdentifierInterface (which can itself be retrieved from SystemProfile).
	 * @param umii = UniqueMeasureIdentifierInterface uniquely describing the DataObject value of MeasureReference of the ManagedMeasure (which is part of the SystemProfile).
	 * @return latest percentiles for the given UniqueMeasureIdentifierInterface
	 */
	public Percentiles getLatestPSquareQuantiles(UniqueMeasureIdentifierInterface umii) {
		// Returns the live object, not a copy; the monitor covers only reading the reference.
		PercentileMeasurement pm = measurements.get(umii);
		if (pm != null) {
			Percentiles p;
			synchronized(pm) {
				p = pm.getNewerPercentiles();
			}
			return p;
		}
		return null;
	}
	
	/**
	 * Measures without an entry are left out. Measures that have an entry but nothing in range get
	 * an empty sequence.
	 */
	private Map<UniqueMeasureIdentifierInterface, PercentilesSequence> collectSequences(List<UniqueMeasureIdentifierInterface> measures, long start, long end) {
		int size = measures.size();
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> sequences = new HashMap<UniqueMeasureIdentifierInterface, PercentilesSequence>(size);
		for (int i = 0; i < size; i++) {
			UniqueMeasureIdentifierInterface umii = measures.get(i);
			PercentileMeasurement pm = measurements.get(umii);
			if (pm == null)
				continue;
			
			synchronized(pm){
				PercentilesSequence seq = new PercentilesSequence();
				// The older Percentiles goes in before the newer one. The clones keep the caller's
				// copies apart from later adds.
				addIfInRange(seq, pm.getOlderPercentiles(), start, end);
				addIfInRange(seq, pm.getNewerPercentiles(), start, end);
				sequences.put(umii, seq);
			}
		}
		return sequences;
	}
	
	private void addIfInRange(PercentilesSequence seq, Percentiles p, long start, long end) {
		if (p == null)
			return;
		
		long timestamp = p.getTimestamp();
		if (isWithinWindow(timestamp, start, end))
			seq.add(p.clone());
	}
	
	/**
	 * Example: a stamp of 10:30 gives the window 10:00 to 11:00. A query starting at 10:15 matches
	 * the first test. A query from 9:00 to 10:05 matches the second, because 10:00 >= 9:00 and
	 * 10:00 <= 10:05.
	 */
	private boolean isWithinWindow(long timestamp, long start, long end) {
		// timestamp +- half an hour
		long win_start = timestamp - 1800000L;
		long win_end = timestamp + 1800000L;
		
		boolean res = false;
		if (win_start <= start && win_end >= start)
			res = true;
		else if (win_start >= start && (win_end <= end || win_start <= end))
			res = true;
		
		return res;
	}
	
	@Override
	public void remove(UniqueMeasureIdentifierInterface umii) {
		lock.writeLock().lock();
		try {
			measurements.remove(umii);
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences(
			List<UniqueMeasureIdentifierInterface> measures, long start, long end, ChartResolution resolution) {
		// the resolution is not used
		
		return collectSequences(measures, start, end);
	}
	
	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getLatestPercentiles(List<UniqueMeasureIdentifierInterface> measures) {
		// Unlike getPercentilesSequences, measures without a current Percentiles are left out
		// entirely. The copy is made inside the monitor, so it never captures a half-finished add.
		int size = measures.size();
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> sequences = new HashMap<UniqueMeasureIdentifierInterface, PercentilesSequence>(size);
		for (int i = 0; i < size; i++) {
			UniqueMeasureIdentifierInterface umii = measures.get(i);
			PercentileMeasurement pm = measurements.get(umii);
			Percentiles p = null;
			if (pm != null) {
				synchronized(pm) {
					p = pm.getNewerPercentiles();
					if (p != null)
						p = p.clone();
				}
			}
			if (p != null) {
				PercentilesSequence seq = new PercentilesSequence();
				seq.add(p);
				sequences.put(umii, seq);
			}
		}
		return sequences;
	}
	
	@Override
	public void clear() {
		lock.writeLock().lock();
		try {
			measurements.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void prepareRename(Collection<UniqueMeasureIdentifierInterface> measuresToRenameCollection) {
		// Takes the entries out of the live map, so no aggregation reaches them during the rename.
		// A value that arrives meanwhile for an equal key creates a fresh entry, which the putAll
		// in finalizeRename then replaces.
		Map<UniqueMeasureIdentifierInterface, PercentileMeasurement> map = new HashMap<UniqueMeasureIdentifierInterface, PercentileMeasurement>();
		// put the PercentileMeasurements in a buffer map for the duration of the rename
		lock.writeLock().lock();
		try {
			for (UniqueMeasureIdentifierInterface measure : measuresToRenameCollection) {
				PercentileMeasurement pm = measurements.remove(measure);
				if (pm != null)
					map.put(measure, pm);
			}
		} finally {
			lock.writeLock().unlock();
		}
		renameBuffer.set(map);
	}

	@Override
	public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> measuresToRenameCollection) {
		// This is null when prepareRename did not run on this thread, and then nothing is
		// restored.
		Map<UniqueMeasureIdentifierInterface, PercentileMeasurement> map = renameBuffer.get();
		lock.writeLock().lock();
		try {
			// Puts back the same key objects that prepareRename removed.
			if (map != null)
				measurements.putAll(map);
		} finally {
			lock.writeLock().unlock();
		}
		// Clears the thread's buffer so that a later finalizeRename cannot restore stale entries.
		renameBuffer.remove();
	}

	@Override
	public long getNrOfAggregatorMeasures() {
		lock.readLock().lock();
		try {
			return measurements.size();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void measureTimedOut(UniqueMeasureIdentifierInterface umii) {
		remove(umii);
	}

	@Override
	public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface umii, Object object, long timestamp) {
		// Dispatch is on the exact class, so subclasses of these types, and any other type, are
		// ignored.
		if (object == null)
			return;
		
		Class<?> clazz = object.getClass();
		if (clazz == Double.class) {
			aggregate(umii, (Double) object, timestamp);
		} else if (clazz == StatCounter.class) {
			StatCounter sc = (StatCounter) object;
			aggregate(umii, sc.getMin(), sc.getMax(), sc.getCount(), sc.getSum(), timestamp);
		} else if (clazz == ExtendedStatCounter2.class) { 
			ExtendedStatCounter2 esc = (ExtendedStatCounter2) object;
			// skip it if this particular transaction has been marked as too extensive
			if (esc.getConfigReference() != null
			 && esc.getConfigReference().getDataObjectReadOnly() != null
			 && esc.getConfigReference().getDataObjectReadOnly().isSplitLimitExeeded()) {
				return;
			}
			aggregate(umii, esc.getMin(), esc.getMax(), esc.getCount(), esc.getSum(), timestamp);
		}
	}

	@Override
	public void systemProfileRemoved(ApplicationConfig old) {
		// nothing to do here, we only care about measures and not profiles
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig applicationConfig) {
		// nothing to do here, we only care about measures and not profiles
	}

	@Override
	public void systemProfileActivated(ApplicationConfig applicationConfig) {
		// nothing to do here, we only care about measures and not profiles
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig applicationConfig) {
		// nothing to do here, we only care about measures and not profiles
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void systemProfileRenamed(String oldConfigurationName, ApplicationConfig newConfig) {
		// Returns on both branches, so stored measurements are left as they are.
		if (newConfig == null) {
			return;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void systemProfileChanged(ApplicationConfig oldConfig, ApplicationConfig newConfig) {
		if (newConfig == null) {
			return;
		}
	}

	@Override
	public void finishAggregation(String systemID, String agentID, int lengthPerMeasure, long timeFrame,
		String name, String value) {
		// Nothing to do here
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, Percentiles> getRepositoryWritesBuffer() {
		// Example: at 11:10 the current slot is 11:30, and one hour back is 10:30, the slot that
		// stopped taking values at 11:00.
		Calendar calendar = calendars.get();
		calendar.setTimeInMillis(getCurrentSlotStart());
		// step back to the previous slot
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		long timestamp = calendar.getTimeInMillis();
		// only save percentiles since last save time, skip saving if timestamp == last save time
		if (timestamp == lastRepositoryWriteTime) {
			return null;
		} else {
			// The stamp is recorded before collecting, so a second call within the same hour
			// returns null even if this one found nothing.
			lastRepositoryWriteTime = timestamp;
			Map<UniqueMeasureIdentifierInterface, Percentiles> repositoryWritesBuffer = new HashMap<UniqueMeasureIdentifierInterface, Percentiles>();
			// The write lock blocks new entries and removals while the map is iterated.
			lock.writeLock().lock();
			try {
				for (Map.Entry<UniqueMeasureIdentifierInterface, PercentileMeasurement> entry : measurements.entrySet()) {
					PercentileMeasurement pm = entry.getValue();
					// make sure measurement is not null
					if(pm == null){
						continue;
					}
					synchronized(pm) {
						Percentiles p = pm.getOlderPercentiles();
						if (p != null && p.getTimestamp() == timestamp) {
							repositoryWritesBuffer.put(entry.getKey(), p);
							// Removing the Percentiles hands it to the caller uncloned; after
							// that, aggregation no longer reaches it through this entry.
							pm.remove(p);
						}
						p = pm.getNewerPercentiles();
						if (p != null && p.getTimestamp() == timestamp) {
							repositoryWritesBuffer.put(entry.getKey(), p);
							pm.remove(p);
						}
					}
				}
			} finally {
				lock.writeLock().unlock();
			}
			return repositoryWritesBuffer;
		}
	}

	@Override
	public void clear(String systemId) {
		lock.writeLock().lock();
		try {
			Iterator<Map.Entry<UniqueMeasureIdentifierInterface, PercentileMeasurement>> iterator = measurements.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<UniqueMeasureIdentifierInterface, PercentileMeasurement> entry = iterator.next();
				UniqueMeasureIdentifierInterface umii = entry.getKey();
				// Compares from the argument's side, so an identifier with a null system id is
				// kept.
				if (systemId.equals(umii.getSystemId()))
					iterator.remove();
			}
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Unpacks one queued bulk and feeds each counter that passes isAggregatable into the aggregate
	 * overloads, using one timestamp for the whole bulk.
	 */
	private void aggregateBulkWrapper(BulkedMeasurementsWrapper bulkedWrapper) {
		int size = bulkedWrapper.measurements.size();
		boolean toAggregate = false;

		for (int i = 0; i < size; i++) {
			Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = bulkedWrapper.measurements.get(i);
			UniqueMeasureIdentifierInterface umii = entry.getKey();
			StatCounter sc = entry.getValue();
			boolean shouldAggregate = isAggregatable(umii, sc);
			if (shouldAggregate) {
				if (toAggregate == false)
					toAggregate = true;

				long timestamp;
				// A positive wrapper timestamp wins; otherwise every entry uses the current time.
				if (bulkedWrapper.timestamp > 0)
					timestamp = bulkedWrapper.timestamp;
				else
					timestamp = timestampProvider.getCurrentTimestamp();
				
				Class<?> clazz = sc.getClass();
				// A PercentileStatCounter carries raw values, so each one is added individually
				// rather than rebuilt from min, max and sum.
				if (clazz == PercentileStatCounter.class) {
					PercentileStatCounter psc = (PercentileStatCounter) sc;
					for (Double value : psc.getValues())
						aggregate(umii, value, timestamp);
				} else if (clazz == ExtendedStatCounter2.class) {
					ExtendedStatCounter2 esc2 = (ExtendedStatCounter2) sc;
			        // skip it if this particular transaction has been marked as too extensive
					if (esc2.getConfigReference() != null
					&&  esc2.getConfigReference().getDataObjectReadOnly() != null
					&&  esc2.getConfigReference().getDataObjectReadOnly().isSplitLimitExeeded()) {
						continue;
					}
					// Each counter up to getDepth is aggregated as its own summary, and the loop
					// stops at the first null slot.
					int arraySize = esc2.getDepth();
					StatCounter[] detailedTimes = esc2.getCounters();
					for (int j = 0; j < arraySize; j++) {
						StatCounter stc = detailedTimes[j];
						if (stc == null)
							break;
						aggregate(umii, stc.getMin(), stc.getMax(), stc.getCount(), stc.getSum(), timestamp);
					}
				} else {
					// Any other counter class is treated as a plain summary.
					aggregate(umii, sc.getMin(), sc.getMax(), sc.getCount(), sc.getSum(), timestamp);
				}

			}
		}
	}
	
	@Override
	public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> bulkedSummedMeasurements, long timestamp) {
		int size = bulkedSummedMeasurements.size();
		for (int i = 0; i < size; i++) {
			Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = bulkedSummedMeasurements.get(i);
			UniqueMeasureIdentifierInterface umii = entry.getKey();
			StatCounter sc = entry.getValue();
			if (isAggregatable(umii, sc))
				aggregate(umii, sc.getMin(), sc.getMax(), sc.getCount(), sc.getSum(), timestamp);
		}
	}
	
	private boolean isAggregatable(UniqueMeasureIdentifierInterface umii, StatCounter sc) {
		if (isPercentileEnabled(umii) == false)
			return false;
		if (sc == null) {
			return false;
		}

		// A counter is accepted only if it is non-null, has a positive count, is not for a
		// grouping identifier and converts to a non-negative measurement value.
		long count = sc.getCount();
		if (count > 0) {
			Class<?> clazz = umii.getClass();
			if (clazz == GroupingUniqueMeasureIdentifier.class) {
				// no percentiles for grouping measures
				return false;
			} else {
				double value = RealtimeUtils.statCounter2Measurement(umii, sc);
				if (value < 0) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	private boolean isPercentileEnabled(UniqueMeasureIdentifierInterface umii) {
		// exclude in case of being self monitoring system
		return umii.isCalculatePercentiles() && !"dynaTrace Self-Monitoring".equals(umii.getSystemId());
	}
	
	@Override
	public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue() {
		return bulkedQueue;
	}
	
	@Override
	public void shutdown() {
		// Does nothing when the center was built without bulked mode.
		if (aggregationThread != null) {
			aggregationThread.shutdown();
		}
	}
	
	@Override
	public double getHighQueueSize() {
		if (bulkedQueue != null) {
			// Reads and then resets the queue's counter, so each call reports only what happened
			// since the previous one; -1.0 means there is no queue.
			double ret = bulkedQueue.getCount();
			bulkedQueue.resetCount();
			return ret;
		}
		return -1.0;
	}
}
