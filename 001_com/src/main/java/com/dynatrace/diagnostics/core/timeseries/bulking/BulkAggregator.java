/*
 * Decouples callers from aggregation. aggregate only enqueues a batch of measurements with its
 * timestamp. One daemon thread, started by start, repeatedly takes all head entries that share a
 * truncated timestamp, compresses their measurements into one counter per identifier and passes
 * the result to the aggregator's aggregateBulked. The queue is the only state shared between the
 * callers and the consumer thread. Nothing is aggregated until start has run, and stop ends the
 * loop through an interrupt.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.google.common.base.Throwables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkAggregator
{
   private static final Logger logger = Logger.getLogger(BulkAggregator.class.getName());

   private final MeasurementCompressor compressor;
   private final Aggregator aggregator;
   private final BulkAggregatorQueue queue;
   private final static String threadName = "BulkAggregator";
   private Thread thread;

   public BulkAggregator(Aggregator aggregator, MeasurementCompressor compressor)
   {
      assert aggregator != null : " aggregator must not be null";
      assert compressor != null : " compressor must not be null";

      this.aggregator = aggregator;
      this.compressor = compressor;
      this.queue = new BulkAggregatorQueue();
   }

   /**
    * Returns at once: the entries of the list are copied into a new list in the queue entry, and
    * the timestamp is rounded down to a ten-second boundary.
    */
   public void aggregate(List<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements, long timestamp)
   {
      this.queue.add(new BulkAggregatorQueueEntry(measurements, timestamp));
   }

   public int queueSize()
   {
      return this.queue.size();
   }

   /**
    * Creates a thread only while the field is null, and stop does not reset it, so each instance
    * starts at most one consumer thread.
    */
   public synchronized void start()
   {
      if (this.thread == null)
      {
         this.thread = createThread();
         this.thread.start();
      }
   }

   /**
    * Interrupts the consumer thread, which then ends; entries still queued are not aggregated.
    */
   public synchronized void stop()
   {
      if (this.thread != null)
      {
         this.thread.interrupt();
      }
   }

   private Thread createThread()
   {
      Thread thread = new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            consumeQueue();
         }
      });
      thread.setName(threadName);
      // As a daemon, the consumer does not keep the JVM running on its own.
      thread.setDaemon(true);
      return thread;
   }

   private void consumeQueue()
   {
      boolean exit = false;
      while (!exit)
      {
         try
         {
            // Waits by polling until at least one entry is queued; all returned entries share one
            // timestamp, which Data relies on.
            List<BulkAggregatorQueueEntry> entries = this.queue.take();
            Data data = new Data(entries);
            Map<UniqueMeasureIdentifierInterface, StatCounter> compressedMeasurements = this.compressor.compress(data.getMeasurements());
            List<Entry<UniqueMeasureIdentifierInterface, StatCounter>> aggregatableList = new ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>>();
            aggregatableList.addAll(compressedMeasurements.entrySet());
            // aggregateBulked must be done with the list when it returns, because the list, the
            // map and every entry list are cleared right after.
            this.aggregator.aggregateBulked(aggregatableList, data.getTimestamp());

            aggregatableList.clear();
            compressedMeasurements.clear();
            data.clear();
            for (BulkAggregatorQueueEntry entry : entries)
            {
               entry.clear();
            }
            entries.clear();
         }
         catch (InterruptedException e)
         {
            // Raised from the sleep inside take when stop interrupts the thread; the loop ends and
            // entries still queued stay there.
            exit = true;
         }
         catch (Exception e)
         {
            // Any other failure is logged and the loop goes on; the batch already taken is not put
            // back.
            String message = Throwables.getStackTraceAsString(e);
            logger.log(Level.SEVERE, "Failed to aggregate measurments " + message);
            e.printStackTrace();
         }
      }
   }

   /**
    * Merges one batch of queue entries into a single measurement list; e.g. entries with 3 and 2
    * measurements at timestamp 10000 give 5 measurements at 10000.
    */
   private static class Data
   {
      private final ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements = new ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>>();
      private final long timestamp;

      public Data(List<BulkAggregatorQueueEntry> entries)
      {
         assert entries != null : "list must not be null";
         assert 0 < entries.size() : "list must contain at least one entry";

         this.timestamp = entries.get(0).getTimestamp();

         for (BulkAggregatorQueueEntry entry : entries)
         {
            assert this.timestamp == entry.getTimestamp() : "list contains different timestamps " + this.timestamp + " " + entry.getTimestamp();
            this.measurements.addAll(entry.getMeasurements());
         }
      }

      public ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> getMeasurements()
      {
         return this.measurements;
      }

      public long getTimestamp()
      {
         return this.timestamp;
      }

      public void clear()
      {
         this.measurements.clear();
      }
   }
}
