/*
 * Tracks measures whose time series still hold unflushed data, gets rid of those that are no
 * longer needed, and tells registered listeners about each one removed. Callers add and remove
 * identifiers in a shared queue guarded by its own monitor. timeOutMeasures checks a rate-limited
 * batch from the head of that queue for expiry against the in-memory lifetime. offlineFlush
 * flushes every queued time series up to a 10-second boundary and drops those whose flush reports
 * false. Both paths remove dropped series through the accessor, requeue the survivors at the tail,
 * and hand the removed measures to the executor so listeners run off the calling thread;
 * lastFlushTimestamp is shared by both paths and decides whether an offlineFlush call does any
 * work.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeries;
import com.dynatrace.diagnostics.sdk.time.Duration;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * If some measures can not be flushed for a long time then we have to clean them up.
 * We'll use a flexible cleanup rate mechanism to get a maximum combined cost.
 */
class MeasureTimeOuter implements OfflineTimeSeriesCenterInterface {

    static final DebugFlag debugMeasureTimeout = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.tsc.debugMeasureTimeout", false);

    private static final Logger logger = Logger.getLogger(MeasureTimeOuter.class.getName());

    /** Measures which aren't flushed */
    private final Queue<UniqueMeasureIdentifierInterface> pendingMeasures = new LinkedList<>();

    /**
     * Set while one thread runs timeOutMeasures, so concurrent callers return at once instead of
     * cleaning the same batch.
     */
    private final AtomicBoolean cleanUpRunning = new AtomicBoolean(false);

    /**
     * Copy-on-write, so listeners can be added or removed while an executor task is iterating over
     * them.
     */
    private final CopyOnWriteArrayList<MeasureTimeOutListener> timeoutListeners = new CopyOnWriteArrayList<>();

    private final TimestampProvider timestampProvider;
    private final Executor executor;
    /**
     * Decides from the queue size how many measures one timeOutMeasures round may inspect.
     */
    private final CleanUpRate cleanUpRate;
    private final ConcurrentTimeSeriesCenterAccesssor timeSeriesCenterAccessor;

    private static final InmemoryLifetimeProvider inmemLifetimeProvider = new DefaultInmemoryLifetimeProvider();

    private volatile long lastFlushTimestamp = -1; // this is done before any offlineFlush().

    MeasureTimeOuter(TimestampProvider timestampProvider,
                     ConcurrentTimeSeriesCenterAccesssor timeSeriesCenterAccesssor, Executor executor,
                     CleanUpRate cleanUpRate) {
        this.timestampProvider = Objects.requireNonNull(timestampProvider);
        this.timeSeriesCenterAccessor = Objects.requireNonNull(timeSeriesCenterAccesssor);
        this.executor = Objects.requireNonNull(executor);
        this.cleanUpRate = Objects.requireNonNull(cleanUpRate);

        // Starts the flush clock at construction time, so an offlineFlush whose rounded-up
        // boundary is not after this moment is skipped unless forced.
        this.lastFlushTimestamp = timestampProvider.getCurrentTimestamp();
    }

    MeasureTimeOuter(TimestampProvider timestampProvider,
                     ConcurrentTimeSeriesCenterAccesssor timeSeriesCenterAccesssor, Executor executor) {
        // The default rate is built from the in-memory lifetime and a ten-minute duration.
        this(timestampProvider, timeSeriesCenterAccesssor, executor,
             new CleanUpRate(inmemLifetimeProvider.getInmemoryLifetimeInMilliseconds(),
                             Duration.inMinutes(10L)));
    }

    /**
     * The queue is a plain LinkedList, so adding the same identifier twice keeps two entries, and
     * removePendingMeasure drops only the first one it finds.
     */
    void addPendingMeasure(UniqueMeasureIdentifierInterface measure) {
        Objects.requireNonNull(measure);
        synchronized (pendingMeasures) {
            pendingMeasures.add(measure);
        }
    }

    void removePendingMeasure(UniqueMeasureIdentifierInterface measure) {
        synchronized (pendingMeasures) {
            pendingMeasures.remove(measure);
        }
    }

    void timeOutMeasures() {

        // Cheap read first; the compareAndSet below makes sure only one thread wins when several
        // pass this check together.
        if (!cleanUpRunning.get()) {

            if (!cleanUpRunning.compareAndSet(false, true)) {
                // Another thread is already running this
                return;
            }

            try {
                long currentTime = timestampProvider.getCurrentTimestamp();
                // Records this run as a flush time, which also moves the mark that offlineFlush
                // compares against.
                lastFlushTimestamp = currentTime;

                Collection<UniqueMeasureIdentifierInterface> cleanupCandidates =
                    selectCleanUpCandidates(currentTime);

                if (cleanupCandidates.isEmpty()) {
                    return;
                }

                // The returned collection holds the candidates that were not removed, and those go
                // back on the queue.
                Collection<UniqueMeasureIdentifierInterface> processed =
                    removeExpiredTimeSeries(currentTime, cleanupCandidates);
                requeueMeasures(processed);
            } finally {
                // Reset in finally so an early return or an exception never leaves cleanup blocked
                // for good.
                cleanUpRunning.set(false);
            }
        }
    }

    /**
     * Inspects at most expectedSize measures from the head of the queue while holding its lock.
     * Expired ones are taken out and returned, unexpired ones go back to the tail, and ones whose
     * time series is gone are only logged and left out of the queue. Example: queue [a,b,c,d],
     * expectedSize 2, only a expired: returns [a] and the queue becomes [c,d,b].
     */
    private Collection<UniqueMeasureIdentifierInterface> collectExpiredMeasures(long timestamp, int expectedSize) {
        List<UniqueMeasureIdentifierInterface> requeuedMeasures = Lists.newArrayListWithExpectedSize(expectedSize);
        List<UniqueMeasureIdentifierInterface> expired = new ArrayList<>();

        synchronized (pendingMeasures) {
            for (int i = 0; i < expectedSize; i++) {
                UniqueMeasureIdentifierInterface measure = pendingMeasures.poll();
                if (measure == null) {
                    break;
                }

                TimeSeries timeSeries = timeSeriesCenterAccessor.getTimeSeries(measure);

                if (timeSeries == null) {
                    logger.info(
                        String.format("The measure '%s' has been removed from the timeseries buffer before", measure));
                } else if (timeSeries.isExpired(timestamp, inmemLifetimeProvider.getInmemoryLifetimeInMilliseconds())) {
                    expired.add(measure);
                } else {
                    requeuedMeasures.add(measure);
                }
            }

            // Appending at the tail rotates the queue, so the next round starts with measures not
            // yet checked.
            pendingMeasures.addAll(requeuedMeasures);
        }

        return expired;
    }

    private Collection<UniqueMeasureIdentifierInterface> selectCleanUpCandidates(long currentTime) {
        // Reports the current queue length so the rate can size this round's batch.
        cleanUpRate.recordCheck(pendingMeasures.size());

        int expectedSize = cleanUpRate.getBucketSize();
        // A non-positive batch size means this round inspects nothing.
        if (expectedSize <= 0) {
            return Collections.emptyList();
        }

        return collectExpiredMeasures(currentTime, expectedSize);
    }
    
    @Override
    public void offlineFlush(final long nowTimestamp, final boolean force) {
        // Both checks use the rounded boundary, so calls inside the same 10-second window collapse
        // into one flush.
        final long thresholdTime = roundUpToFlushBoundary(nowTimestamp);
    	if(thresholdTime <= lastFlushTimestamp && !force) {
    		// don't even mind getting synchronized
    		return; 
    	}
    	
    	// Re-checked under the lock because another thread may have flushed this boundary between
    	// the first check and here.
    	synchronized (this) {
	    	if(thresholdTime > lastFlushTimestamp || force) {
	    		// The series are flushed to the raw timestamp, while the stored mark is the
	    		// rounded boundary.
	    		final Collection<UniqueMeasureIdentifierInterface> exPE = collectFlushedMeasures(nowTimestamp);
	    		notifyTimeouts(exPE);
	    		lastFlushTimestamp = thresholdTime;
	    	}	    	
    	}
    }
 
    /**
     * Rounds up to the next multiple of 10000 ms, strictly after the input. Example: 123456 gives
     * 123456 + (10000 - 3456) = 130000, and 130000 itself gives 140000.
     */
    private long roundUpToFlushBoundary(final long nowTimestamp) {
    	// ensures always same target when called inside a 10 sec window.
		return nowTimestamp+(10000L-(nowTimestamp%10000L));
    }
    
    long getLastFlushTimestamp() {
    	return lastFlushTimestamp;
    }
    
    /**
     * Drains the whole queue under its lock and flushes each series to targetTime. A true result
     * keeps the measure queued. A false result removes the series from the center, and only a
     * measure whose removal succeeded is returned for notification. Measures whose series is
     * already gone are logged and dropped from the queue.
     */
    private Collection<UniqueMeasureIdentifierInterface> collectFlushedMeasures(long targetTime) {

        List<UniqueMeasureIdentifierInterface> requeuedMeasures = new ArrayList<>();
        List<UniqueMeasureIdentifierInterface> expired = new ArrayList<>();

        synchronized (pendingMeasures) {
            UniqueMeasureIdentifierInterface measure;

            while ((measure = pendingMeasures.poll()) != null) {
                TimeSeries timeSeries = timeSeriesCenterAccessor.getTimeSeries(measure);

                if (timeSeries == null) {
                    logger.info(
                        String.format("The measure '%s' has been removed from the timeseries buffer before",
                                      measure)); // no target
                } else if (timeSeries.flush(targetTime)) {
                    requeuedMeasures.add(measure);
                } else {
                    // flush reported false: the time series is dropped
                    if (timeSeriesCenterAccessor.removeTimeSeries(measure, timeSeries)) {
                        expired.add(measure);
                    }
                }
            }

            // Survivors are re-added after the drain in their old relative order.
            pendingMeasures.addAll(requeuedMeasures);
        }

        return expired;
    }

    /**
     * Re-reads each candidate's series and checks expiry again at removal time. Measures removed
     * from the center are taken out of the passed collection and notified. The passed collection,
     * now holding only the ones not removed, is returned for requeueing.
     */
    private Collection<UniqueMeasureIdentifierInterface> removeExpiredTimeSeries(
        final long currentTime, Collection<UniqueMeasureIdentifierInterface> expired) {
        
        List<UniqueMeasureIdentifierInterface> timedOut = Lists.newArrayListWithExpectedSize(expired.size());

        for (Iterator<UniqueMeasureIdentifierInterface> it = expired.iterator(); it.hasNext(); ) {

            UniqueMeasureIdentifierInterface measure = it.next();

            TimeSeries target = timeSeriesCenterAccessor.getTimeSeries(measure);
            if (target == null) {
                continue;
            }
            if (target.isExpired(currentTime, inmemLifetimeProvider.getInmemoryLifetimeInMilliseconds())) {
                if (timeSeriesCenterAccessor.removeTimeSeries(measure, target)) {
                    it.remove();
                    timedOut.add(measure);
                }
            }
        }
        
        notifyTimeouts(timedOut);
        
        return expired;
    }

    private void requeueMeasures(Collection<UniqueMeasureIdentifierInterface> processed) {
        // Re-queue the measures which couldn't be removed from the timeseries
        if (processed.isEmpty()) {
            return;
        }

        synchronized (pendingMeasures) {
            pendingMeasures.addAll(processed);
        }
    }

    void addTimeoutListener(MeasureTimeOutListener listener) {
        Objects.requireNonNull(listener, "The measure timeout listener must not be null");
        timeoutListeners.add(listener);
    }

    boolean removeTimeoutListener(MeasureTimeOutListener listener) {
        return timeoutListeners.remove(listener);
    }

    
    /**
     * Notification is handed to the executor, so listeners run after the caller continues and
     * possibly on another thread.
     */
    private void notifyTimeouts(Collection<UniqueMeasureIdentifierInterface> measures) {

        measures = filterStaticMeasures(measures);

        if (measures.isEmpty()) {
            return;
        }

        executor.execute(new MeasureTimeoutRunnable(measures));
    }

    /**
     * Keeps only measures with a reference that is neither dynamic config nor dynamic monitor
     * config; a measure without a reference is dropped. Returns a new list and leaves the input
     * unchanged.
     */
    private Collection<UniqueMeasureIdentifierInterface> filterStaticMeasures(
        Collection<UniqueMeasureIdentifierInterface> measures) {
        if (measures.isEmpty()) {
            return Collections.emptyList();
        }

        List<UniqueMeasureIdentifierInterface> filtered = new ArrayList<>();

        Iterator<UniqueMeasureIdentifierInterface> it = measures.iterator();
        while (it.hasNext()) {

            UniqueMeasureIdentifierInterface measure = it.next();

            MeasureReferenceInterface measureReference = measure.getMeasureReference();

            if ((measureReference != null)
                && !(measureReference.isDynamicConfig() || measureReference.isDynamicMonitorConfig())) {
                filtered.add(measure);
            }
        }

        return filtered;
    }


    /**
     * Delivers one batch, measure by measure, to every listener registered at the time the task
     * runs.
     */
    private class MeasureTimeoutRunnable implements Runnable {

        private final Collection<UniqueMeasureIdentifierInterface> measures;

        private MeasureTimeoutRunnable(Collection<UniqueMeasureIdentifierInterface> measures) {
            this.measures = measures;
        }

        @Override
        public void run() {
            notifyMeasures(measures);
        }

        private void notifyMeasures(Collection<UniqueMeasureIdentifierInterface> measures) {
            for (UniqueMeasureIdentifierInterface measure : measures) {
                notifyListeners(measure);
            }
        }

        private void notifyListeners(UniqueMeasureIdentifierInterface measure) {

            for (MeasureTimeOutListener listener : timeoutListeners) {
                try {
                    listener.measureTimedOut(measure);
                } catch (Exception e) {
                    // Each failure is logged and the loop goes on, so one failing listener does
                    // not stop the others or the rest of the batch.
                    logger.log(Level.WARNING,
                               "Error while notifying about timed-out measures on listener " + listener,
                               e);
                }
            }
        }
    }

    /**
     * Drains the queue under its lock and re-adds, in order, every measure whose system id differs
     * from systemProfile. Because of Objects.equals, a null systemProfile removes the measures
     * whose system id is null.
     */
    void removeMeasuresBySystemId(String systemProfile) {
        List<UniqueMeasureIdentifierInterface> requeuedMeasures = new ArrayList<>();

        synchronized (pendingMeasures) {
            UniqueMeasureIdentifierInterface measure;

            while ((measure = pendingMeasures.poll()) != null) {
                if (!Objects.equals(systemProfile, measure.getSystemId())) {
                    requeuedMeasures.add(measure);
                }
            }

            pendingMeasures.addAll(requeuedMeasures);
        }
    }
}
