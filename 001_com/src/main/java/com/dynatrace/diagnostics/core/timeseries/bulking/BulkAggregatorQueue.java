/*
 * Holds queued batches in a lock-free queue and hands them out grouped by timestamp; take waits by
 * sleeping one millisecond per empty check.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

class BulkAggregatorQueue
{
   private final Queue<BulkAggregatorQueueEntry> entries = new ConcurrentLinkedQueue<BulkAggregatorQueueEntry>();
   private final static Logger logger = Logger.getLogger(BulkAggregatorQueue.class.getName());

   public boolean add(BulkAggregatorQueueEntry entry)
   {
      assert entry != null : "entry must not be null";

      boolean added = this.entries.add(entry);
      if (!added)
         logger.severe("could not add entry to the queue " + entry);
      return added;
   }

   public List<BulkAggregatorQueueEntry> take() throws InterruptedException
   {
      while (this.entries.peek() == null)
         Thread.sleep(1);

      long timestamp = this.entries.peek().getTimestamp();
      List<BulkAggregatorQueueEntry> result = new ArrayList<BulkAggregatorQueueEntry>();

      // Polls the head, then keeps polling while the next head has the same timestamp; e.g. heads
      // at 10000, 10000, 20000, 10000 give two entries now, then one, then one.
      result.add(this.entries.poll());

      while (this.entries.peek() != null)
      {
         if (timestamp == this.entries.peek().getTimestamp())
            result.add(this.entries.poll());
         else
            break;
      }
      return result;
   }

   public int size()
   {
      return this.entries.size();
   }
}
