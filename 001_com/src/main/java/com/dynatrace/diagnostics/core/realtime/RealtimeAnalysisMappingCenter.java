/*
 * Feeds received paths into a RealtimeMappingCenter store and answers every query, as well as
 * clear, save and restore, by delegating to that one store. With throttling on, processPath only
 * offers each path to a PathSampler, and a daemon worker thread hands the sampler's entries to the
 * store about every 100 ms. Without throttling, paths go straight to the store on the caller's
 * thread. shutdown interrupts the worker, if any, and then stops the store's cleanup.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.core.incidents.TransactionReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Implementation of a <code>RealtimeAnalysisMappingCenterInterface</code>.
 * This implementation has an internal queue that holds the received
 * paths and ensure that the rate is not above a specified value
 * <p>The maximum rate of processed paths can be set with the {@code com.dynatrace.diagnostics.realtime.mapping.pathsPerSec}
 * system property. The value is defaulted to 100 paths/second</p>
 */
public class RealtimeAnalysisMappingCenter implements RealtimeAnalysisMappingCenterInterface {
    public static final String FILENAME_REALTIME_ANALYSIS_MAPPING_CENTER = "realtimemappingcenter.xml"; //$NON-NLS-1$
    /**
     * Read once when the class loads. A non-numeric property value makes parseFloat throw, which
     * fails class initialization. The constructor truncates the value to int, so "2.5" gives a
     * sampler rate of 2.
     */
    private static final float pathsPerSecond = Float.parseFloat(System.getProperty("com.dynatrace.diagnostics.realtime.mapping.pathsPerSec", "100"));
    private final RealtimeMappingCenter store;
    private static final String THREAD_NAME = "RealtimeAnalysisMappingCenter";
    /**
     * Used only as the divisor for the round length: 1000 / 10 = 100 ms per worker round.
     */
    private static final int INITIAL_QUEUE_SIZE = 10;
    private static final int MAX_QUEUE_SIZE = 100;
    private final PathSampler pathQueue;
    private final Thread worker;

    /**
     * withThrottle is passed on to the store as well as deciding whether the sampler and worker
     * exist. pathQueue and worker are either both set or both null.
     */
    public RealtimeAnalysisMappingCenter(TimestampProvider timestampProvider, WatchDog realtimeCleanupWatchDog, long cleanupPeriod, boolean withThrottle) {
        this.store = new RealtimeMappingCenter(timestampProvider, realtimeCleanupWatchDog, cleanupPeriod, withThrottle);
        if (withThrottle) {
            this.pathQueue = new PathSampler((int) pathsPerSecond);
            this.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runWorkerLoop();
                }
            });
            worker.setName(THREAD_NAME);
            worker.setDaemon(true);
            // pathQueue is assigned before start, and Thread.start makes that write visible to the
            // worker, so the loop never sees it null.
            worker.start();
        } else {
            this.pathQueue = null;
            worker = null;
        }
    }

    private void runWorkerLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            long elapsed = flushPendingPaths();
            // each round lasts 100 ms at least
            long availableTime = 1000 / INITIAL_QUEUE_SIZE - elapsed;
            // A flush taking 30 ms leaves 100 - 30 = 70 ms of sleep. One taking 150 ms gives -50,
            // which is clamped to 0 so the next round starts at once.
            long sleep = Math.max(availableTime, 0L);
            try {
                TimeUnit.MILLISECONDS.sleep(sleep);
            } catch (InterruptedException ie) {
                // Sleep clears the interrupt flag when it throws, so the flag is set again here to
                // let the loop condition end the thread.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the elapsed time in milliseconds of one drain and hand-off to the store, which the
     * loop subtracts from the 100 ms round.
     */
    private long flushPendingPaths() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        List list = pathQueue.drainEntries();

        store.addEntries(list);

        return stopWatch.getTime();
    }

    @Override
    public void processPath(String collectorName, ProcessibleRootExecPath aPath) {
        // A null queue means the instance was built without throttling, so the path is stored
        // synchronously on the caller's thread.
        if (pathQueue == null) {
            assert worker == null : "worker must be null";
            store.addPath(collectorName, aPath);
        } else {
            // In the throttled case the path only enters the sampler here and reaches the store on
            // a later worker flush; whether it is kept is up to PathSampler.
            pathQueue.offer(collectorName, aPath);
        }
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RealtimeAnalysisMappingCenter)) {
            return false;
        }
        // Equality rests on the store alone, matching hashCode, so the throttle setting plays no
        // part.
        return store.equals(((RealtimeAnalysisMappingCenter) obj).store);
    }

    @Override
    public void shutdown() {
        if (worker != null) {
            // Only requests the stop; the call does not wait for the worker to end.
            worker.interrupt();
        }
        store.stopCleanup();
    }

    @Override
    public List<String> getSystemIds() {
        return store.getSystemNames();
    }

    @Override
    public Map<String, List<String>> getApplicationsForSystemIds(List<String> systemIds) {
        return store.getApplicationNames(systemIds);
    }

    @Override
    public Map<String, Map<String, List<TransactionReference>>> getTransactionsForSystemIds(List<String> systemIds) {
        return store.getTransactionNames(systemIds);
    }

    @Override
    public Map<String, Map<String, Map<TransactionReference, List<AgentReference>>>> getAgentsForSystemIds(List<String> systemIds) {
        return store.getAgentNames(systemIds);
    }

    @Override
    public List<TransactionReference> getTransactions(String systemId, String applicationName) {
        return store.getTransactionList(systemId, applicationName);
    }

    @Override
    public Map<TransactionReference, List<AgentReference>> getTransactionsAgents(String systemId,
                                                                                 String applicationName) {
        return store.getAgentsByTransaction(systemId, applicationName);
    }

    @Override
    public List<AgentReference> getAgents(String systemId, String applicationName, TransactionReference transactionRef) {
        return store.getAgentReferences(systemId, applicationName, transactionRef);
    }

    @Override
    public int hashCode() {
        return store.hashCode();
    }

    @Override
    public void saveState(File targetFile) {
        store.persist(targetFile);
    }

    @Override
    public void restoreState(File sourceFile) {
        this.store.restore(sourceFile);
    }
}
