/*
 * Template for compressors. compress wraps the subclass's doCompress and records how many
 * measurements went in and how many distinct entries came out. ratio reports the share removed by
 * the last call.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;

abstract class MeasurementCompressor
{
   private int countBeforeCompress;
   private int countAfterCompress;

   protected abstract Map<UniqueMeasureIdentifierInterface, StatCounter> doCompress(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements);

   public Map<UniqueMeasureIdentifierInterface, StatCounter> compress(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements)
   {
      assert measurements != null : "measurements must not be null";
      // Each call overwrites the counts, so ratio always describes the most recent compress.
      this.countBeforeCompress = measurements.size();
      assert 0 < this.countBeforeCompress : "countBeforeCompress " + this.countBeforeCompress + " must be greater 0";

      Map<UniqueMeasureIdentifierInterface, StatCounter> compressed = doCompress(measurements);
      this.countAfterCompress = compressed.size();

      assert 0 < this.countAfterCompress && this.countAfterCompress <= this.countBeforeCompress : "countAfterCompress "
            + this.countAfterCompress + " must be greater 0 and less equal countBeforeCompress " + this.countBeforeCompress;
      return compressed;
   }

   public double ratio()
   {
      // Zero before any compress call, or after a call with an empty list.
      if (this.countBeforeCompress == 0)
      {
         throw new IllegalStateException("compress was not called or number of measurments to compress 0.");
      }

      // E.g. 100 measurements compressed to 25 give 1 - 25/100 = 0.75; no reduction at all gives
      // 0.0.
      double ratio = 1 - (double) this.countAfterCompress / (double) this.countBeforeCompress;
      assert 0 <= ratio && ratio < 1 : "ratio " + ratio + " must be greater equal 0.0 and less 1.0";
      return ratio;
   }
}
