/*
 * Compresses measurements on the calling thread; the static compressRange also serves as the leaf
 * step of the parallel compressor.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

class MeasurementSerialCompressor extends MeasurementCompressor
{
   @Override
   protected Map<UniqueMeasureIdentifierInterface, StatCounter> doCompress(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements)
   {
      // Covers the whole list; compress has already asserted that it is not empty.
      return compressRange(measurements, 0, measurements.size() - 1);
   }

   @Override
   public String toString()
   {
      return "Serial Compressor";
   }

   /**
    * Folds the inclusive index range from..to into one counter per distinct identifier, using the
    * identifier's equals and hashCode as HashMap keys; e.g. entries A, B, A give two keys, and A's
    * counter is built from both of its values.
    */
   static Map<UniqueMeasureIdentifierInterface, StatCounter> compressRange(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements, int from, int to)
   {
      assert measurements != null : "measurementsArray must not be null";
      assert 0 <= from : "from " + from + " must be greater equal 0";
      assert from <= to : "to " + to + " must be greater equal from " + from;
      assert from < measurements.size() : "from " + from + " must be less than measurements.size() " + measurements.size();
      assert to < measurements.size() : "to " + to + " must be less than measurements.size() " + measurements.size();

      Map<UniqueMeasureIdentifierInterface, StatCounter> map = new HashMap<UniqueMeasureIdentifierInterface, StatCounter>();
      for (int j = from; j <= to; ++j)
      {
         Entry<UniqueMeasureIdentifierInterface, StatCounter> measure = measurements.get(j);
         UniqueMeasureIdentifierInterface key = measure.getKey();
         if (!map.containsKey(key))
         {
            // Each key starts from a fresh counter, so the input's StatCounter objects are only
            // passed to add and never stored in the result map.
            map.put(key, new StatCounter());
         }
         StatCounter aggr = map.get(key);
         aggr.add(measure.getValue());
      }
      assert map.size() <= measurements.size() : "map.size() " + map.size() + " must be less equal measurements.size() " + measurements.size();
      return map;
   }
}
