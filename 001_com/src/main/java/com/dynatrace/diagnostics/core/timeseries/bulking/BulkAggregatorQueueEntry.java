/*
 * Holds one caller batch: its own copy of the measurement list and its timestamp rounded down to a
 * ten-second interval. Batches from the same interval therefore share a timestamp, and the queue
 * can merge them.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

class BulkAggregatorQueueEntry
{
   private final List<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements;
   private final long timestamp;

   public BulkAggregatorQueueEntry(List<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements, long timestamp)
   {
      assert measurements != null : "data must not be null";
      assert 0 < measurements.size() : "list must contain at least one entry";
      assert 0 <= timestamp : "timestamp " + timestamp + " must be greater equal 0";

      this.measurements = new ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>>();
      this.measurements.addAll(measurements);
      this.timestamp = truncateToInterval(timestamp);
   }

   /**
    * Integer division truncates, e.g. 12345 becomes 10000, 19999 becomes 10000, and 20000 stays
    * 20000; the assertions exclude negative values.
    */
   private static long truncateToInterval(long timestamp)
   {
      assert 0 <= timestamp : "timestamp " + timestamp + " must be greater equal 0";
      long interval = TimeUnit.SECONDS.toMillis(10);
      return (timestamp / interval) * interval;
   }

   public List<Entry<UniqueMeasureIdentifierInterface, StatCounter>> getMeasurements()
   {
      return this.measurements;
   }

   public long getTimestamp()
   {
      return this.timestamp;
   }

   /**
    * Empties only this copy; the list the caller passed in is untouched.
    */
   public void clear()
   {
      this.measurements.clear();
   }
}
