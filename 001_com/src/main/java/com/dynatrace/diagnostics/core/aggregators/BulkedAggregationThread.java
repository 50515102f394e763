/*
 * Consumer thread that takes bulked measurement batches from a blocking queue and passes each to
 * an Aggregator's aggregateBulked. Producers call offer or enqueue. run polls with a timeout,
 * drains whatever else is queued into bulkBuffer, and aggregates the batches in queue order. With
 * a WatchDog, the thread registers on start, pings from the loop and unregisters on exit. shutdown
 * sets a volatile flag checked after each poll.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDogNotificationType;
import com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkedAggregationThread extends Thread
{
    private static final String TIMEOUT_PROPERTY = "com.dynatrace.diagnostics.aggregator.bulkedMeasurementsTimeoutMillis";
    /**
     * Read once at class load, so a non-numeric property value makes class initialisation fail; it
     * also bounds how long shutdown takes to be noticed.
     */
    private static final int pollTimeoutMillis = Integer.parseInt(System.getProperty(TIMEOUT_PROPERTY, "1000"));

    private final Logger logger = Logger.getLogger(this.getClass().getName());
    protected volatile boolean shutdown = false;
    private final Aggregator aggregator;
    private final BlockingQueue<BulkedMeasurementsWrapper> queue;
    private final WatchDog watchDog;
    private final long watchDogTimeoutMillis;
    /**
     * -1 makes the first loop pass ping at once.
     */
    private long lastPingTimestamp = -1;
    /**
     * Reused on every pass; poolSize only sets its initial capacity.
     */
    final List<BulkedMeasurementsWrapper> bulkBuffer;

    public BulkedAggregationThread(Aggregator aggregator, BlockingQueue<BulkedMeasurementsWrapper> queue, int poolSize, WatchDog watchDog,
            long watchDogTimeoutMillis, String invokerName)
    {
        super("BulkAggregationThread-" + aggregator.getClass().getSimpleName()
                + (invokerName != null ? "-" + invokerName : ""));
        this.aggregator = aggregator;
        this.queue = queue;
        this.watchDog = watchDog;
        this.watchDogTimeoutMillis = watchDogTimeoutMillis;
        this.bulkBuffer = new ArrayList<BulkedMeasurementsWrapper>(poolSize);
    }

    @Override
    public void run()
    {
        if (watchDog != null)
        {
            watchDog.register(this, WatchDogNotificationType.EXIT23, watchDogTimeoutMillis);
        }
        CpuSelfMonitoring.registerThread("Realtime Analysis");

        try
        {
            while (!shutdown)
            {
                // ping watchdog
                if (watchDog != null)
                {
                    long timestamp = System.currentTimeMillis();
                    // Pings at most once per 10 000 ms, while the poll timeout keeps loop passes
                    // frequent even on an empty queue.
                    if (timestamp - lastPingTimestamp > 10000L)
                    {
                        lastPingTimestamp = timestamp;
                        watchDog.ping();
                    }
                }

                try
                {
                    bulkBuffer.clear();
                    // Null on timeout, which only loops back to check shutdown and the watchdog.
                    BulkedMeasurementsWrapper wrapper = queue.poll(pollTimeoutMillis, TimeUnit.MILLISECONDS);
                    if (wrapper == null)
                    {
                        continue;
                    }

                    bulkBuffer.add(wrapper);
                    // Takes the rest of the queue in one call, so several batches are handled per
                    // wake-up.
                    queue.drainTo(bulkBuffer);
                    for (int index = 0; index < bulkBuffer.size(); index++)
                    {
                        aggregateBulk( bulkBuffer.get(index) );
                    } 
                }
                catch (InterruptedException e)
                {
                    // ignore
                }
                catch (Exception e)
                {
                    // An exception skips the batches still in bulkBuffer for this pass, because
                    // the buffer is cleared next pass; the loop keeps running.
                    if (logger.isLoggable(Level.WARNING))
                    {
                        logger.log(Level.WARNING, "error running bulked aggregation", e);
                    }
                }
            }
        }
        finally
        {
            if (watchDog != null)
            {
                watchDog.unregister(this);
            }
        }
    }

    /**
     * Overridable hook; by default it hands the batch's measurements and timestamp to the
     * aggregator.
     */
    protected void aggregateBulk(BulkedMeasurementsWrapper wrapper)
    {
        this.aggregator.aggregateBulked(wrapper.measurements, wrapper.timestamp);
    }

    /**
     * Blocks while the queue is full; if interrupted, the wrapper is not queued and the interrupt
     * is swallowed.
     */
    final void enqueue(BulkedMeasurementsWrapper wrapper)
    {
        try { queue.put(wrapper); } catch (InterruptedException ie) { /* ignore */ }
    }

    /**
     * Does not block; returns false when the queue is full.
     */
    public final boolean offer(BulkedMeasurementsWrapper wrapper)
    {
        return queue.offer(wrapper);
    }
            
    public final void shutdown()
    {
        this.shutdown = true;
    }
    
    public final int getQueueSize()
    {
        return queue.size();
    }
}
