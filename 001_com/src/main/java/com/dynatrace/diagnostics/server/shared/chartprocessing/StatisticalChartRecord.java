/*
 * Holds one chart data point that carries five statistics (avg, min, max, sum, count) for a
 * timestamp, plus an index choosing which of them acts as the chart's Y value. The constructors,
 * getY, setY, compareTo and getYValuebyAggregation all read or write that shared values array
 * through defaultIdx or fixed positions. The merge method combines two records into a new one and
 * keeps this record's timestamp and index.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;
import java.util.Date;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class StatisticalChartRecord implements ChartRecord<Double> {
   private final long timestamp;
   /**
    * Fixed layout: index 0 avg, 1 min, 2 max, 3 sum, 4 count. Every getter reads its slot by
    * position.
    */
   private final double[] values;
   /**
    * Position in values that getY, setY and compareTo use, for example 2 means the max.
    */
   private final int defaultIdx;

   private StatisticalChartRecord() {
      this.timestamp = 0L;
      this.values = null;
      this.defaultIdx = 0;
   }

   public StatisticalChartRecord(long timestamp, double avg, double min, double max, double sum, long count, Aggregation aggregation) {
      this.timestamp = timestamp;
      // The count is widened to double for storage, and getCount casts it back to long.
      this.values = new double[]{avg, min, max, sum, count};
      int idx = 0;
      // Pct and Pct100 have no slot and raise IllegalArgumentException. A null aggregation throws
      // NullPointerException from the switch itself.
      switch(aggregation) {
      case Avg:
         idx = 0;
         break;
      case Min:
         idx = 1;
         break;
      case Max:
         idx = 2;
         break;
      case Sum:
         idx = 3;
         break;
      case Count:
         idx = 4;
         break;
      case Pct:
      case Pct100:
         throw new IllegalArgumentException();
      default:
         break;
      }

      this.defaultIdx = idx;
   }

   public StatisticalChartRecord(long timestamp, double avg, double min, double max, double sum, long count, int defaultIdx) {
      this.timestamp = timestamp;
      this.values = new double[]{avg, min, max, sum, count};
      // The assert runs only when JVM assertions are enabled.
      assert defaultIdx < this.values.length;

      this.defaultIdx = defaultIdx;
   }

   @Override
   public ChartRecord.ChartRecordType getChartRecordType() {
      return ChartRecord.ChartRecordType.statisticalRecord;
   }

   @Override
   public long getX() {
      return this.timestamp;
   }

   @Override
   public Double getY() {
      // With values {2, 1, 5, 8, 4} and defaultIdx 3 this returns 8.0, the sum.
      return this.values[this.defaultIdx];
   }

   @Override
   public boolean isWithin(long start, long end) {
      // Half-open range: a timestamp equal to start is inside, one equal to end is not.
      return this.timestamp >= start && this.timestamp < end;
   }

   @Override
   public void setY(Double y) {
      // Overwrites the statistic chosen by defaultIdx in place. A null argument fails when it is
      // unboxed.
      this.values[this.defaultIdx] = y;
   }

   @Override
   public int compareTo(ChartRecord<Double> record) {
      // Orders records by their chosen Y value only. Timestamps and the other statistics are
      // ignored.
      return this.getY().compareTo(record.getY());
   }

   public double getMin() {
      return this.values[1];
   }

   public double getMax() {
      return this.values[2];
   }

   public double getSum() {
      return this.values[3];
   }

   public double getAvg() {
      return this.values[0];
   }

   public long getCount() {
      // The stored double is truncated toward zero by the cast.
      return (long)this.values[4];
   }

   public int getDefaultIdx() {
      return this.defaultIdx;
   }

   @Override
   public StatisticalChartRecord clone() {
      try {
         // Object.clone copies fields shallowly, so the clone shares the values array and setY on
         // either record changes both.
         return (StatisticalChartRecord)super.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("StatisticalChartRecord [defaultIdx=");
      builder.append(this.defaultIdx);
      builder.append(", timestamp=");
      builder.append(new Date(this.timestamp));
      builder.append(", values=");
      builder.append(Arrays.toString(this.values));
      builder.append("]");
      return builder.toString();
   }

   @Override
   public int hashCode() {
      int prime = 31;
      int result = 1;
      result = 31 * result + this.defaultIdx;
      // Folds the high and low 32 bits of the timestamp together, the same way Long.hashCode does.
      result = 31 * result + (int)(this.timestamp ^ this.timestamp >>> 32);
      result = 31 * result + Arrays.hashCode(this.values);
      return result;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o == null) {
         return false;
      } else if (this.getClass() != o.getClass()) {
         return false;
      } else {
         StatisticalChartRecord record = (StatisticalChartRecord)o;
         if (this.timestamp != record.timestamp) {
            return false;
         } else if (this.defaultIdx != record.defaultIdx) {
            return false;
         } else {
            // Arrays.equals compares doubles by their bit patterns, so NaN equals NaN while 0.0
            // and -0.0 differ.
            return Arrays.equals(this.values, record.values);
         }
      }
   }

   /**
    * Keeps this record's timestamp and defaultIdx. Example: min 1 and 3 give 1, max 5 and 7 give
    * 7, sums and counts are added, and averages are weighted by count, so averages 2 and 4 with
    * equal counts give 3.
    */
   public StatisticalChartRecord merge(StatisticalChartRecord record) {
      long count = this.getCount() + record.getCount();
      // When both counts are zero, the two averages are simply averaged, which avoids dividing by
      // zero.
      double avg = count == 0L ? (this.getAvg() + record.getAvg()) / 2.0D : (this.getAvg() * this.getCount() + record.getAvg() * record.getCount()) / count;
      return new StatisticalChartRecord(this.timestamp, avg, Math.min(this.getMin(), record.getMin()), Math.max(this.getMax(), record.getMax()), this.getSum() + record.getSum(), count, this.defaultIdx);
   }

   /**
    * Pct, Pct100 and any other unlisted aggregation fall back to the default Y value. Count is
    * returned widened to double.
    */
   public double getYValuebyAggregation(Aggregation aggregation) {
      if (aggregation == null) {
         throw new IllegalArgumentException("Aggregation must not be null.");
      } else {
         switch(aggregation) {
         case Avg:
            return this.getAvg();
         case Min:
            return this.getMin();
         case Max:
            return this.getMax();
         case Sum:
            return this.getSum();
         case Count:
            return this.getCount();
         case Pct:
         case Pct100:
         default:
            return this.getY();
         }
      }
   }
}
