/*
 * Compresses measurements by splitting the index range recursively across a fork-join pool sized
 * to the available processors. Each half is counted into its own map, and the maps are merged on
 * the way back up. Every task reads the same shared list by index and writes only to maps it
 * created itself, so the list must not change while compress runs. Worker threads are named with a
 * fixed prefix plus their pool index.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.RecursiveTask;

public class MeasurementParallelCompressor extends MeasurementCompressor
{
   private final ForkJoinPool pool;
   /**
    * A task whose index span (to minus from) is below this limit is compressed serially instead of
    * being split.
    */
   private final int forkLimit;

   public MeasurementParallelCompressor(int forkLimit)
   {
      assert 0 < forkLimit : "doNotForkBelow must be greater than 0";
      this.forkLimit = forkLimit;

      int parallelism = Runtime.getRuntime().availableProcessors();
      ForkJoinPool.ForkJoinWorkerThreadFactory threadFactory = new ThreadFactory("MeasurementCompressor");
      Thread.UncaughtExceptionHandler handler = null;

      // asyncMode false keeps the pool's default last-in-first-out handling of locally forked
      // tasks; a null handler leaves uncaught worker exceptions to the pool's default behaviour.
      this.pool = new ForkJoinPool(parallelism, threadFactory, handler, false);
   }

   @Override
   public String toString()
   {
      return "Parallel Compressor with forkLimit " + this.forkLimit;
   }

   private static class CompressTask extends RecursiveTask<Map<UniqueMeasureIdentifierInterface, StatCounter>>
   {
      private final ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> data;
      private final int from;
      private final int to;
      private final int doNotForkBelow;

      public CompressTask(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> data, int doNotForkBelow)
      {
         this(data, 0, data.size() - 1, doNotForkBelow);
      }

      public CompressTask(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> data, int from, int to, int doNotForkBelow)
      {
         assert data != null : "data must not be null";
         assert 0 < data.size() : "data.size() must be greater 0";
         assert 0 <= from : "from " + from + " must be greater equal 0";
         assert from <= to : "from " + from + " must be less equal to " + to;
         assert to < data.size() : "to must be less than data.length " + data.size();

         this.doNotForkBelow = doNotForkBelow;
         this.data = data;
         this.from = from;
         this.to = to;
      }

      @Override
      protected Map<UniqueMeasureIdentifierInterface, StatCounter> compute()
      {
         // Compares the span, not the element count: with limit 4 a range 0..3 (span 3) runs
         // serially, while 0..4 (span 4) still splits.
         if (this.to - this.from < this.doNotForkBelow)
         {
            // The work is small enough, compute directly
            return MeasurementSerialCompressor.compressRange(this.data, this.from, this.to);
         }
         else
         {
            // Otherwise split work in two halves: fork the upper one, compute the lower one here
            int spawnTo = this.from + (this.to - this.from) / 2;
            // With from 0 and to 9, spawnTo is 4, so this task gets 5..9 and the lower half 0..4
            // runs in the current thread; both halves are nonempty because spawnTo stays below to.
            CompressTask task = new CompressTask(this.data, spawnTo + 1, this.to, this.doNotForkBelow);
            task.fork();
            Map<UniqueMeasureIdentifierInterface, StatCounter> result = new CompressTask(this.data, this.from, spawnTo, this.doNotForkBelow).compute();
            // The join comes after the local compute, so the forked half can run in parallel in
            // the meantime.
            Map<UniqueMeasureIdentifierInterface, StatCounter> joined = task.join();
            mergeMaps(result, joined);
            // Clearing removes only the map entries of joined; result holds its own counters.
            joined.clear();
            return result;
         }
      }

      private static Map<UniqueMeasureIdentifierInterface, StatCounter> mergeMaps(Map<UniqueMeasureIdentifierInterface, StatCounter> result,
            Map<UniqueMeasureIdentifierInterface, StatCounter> joined)
      {
         for (Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : joined.entrySet())
         {
            addCounter(result, entry.getKey(), entry.getValue());
         }
         return result;
      }

      private static void addCounter(Map<UniqueMeasureIdentifierInterface, StatCounter> result, UniqueMeasureIdentifierInterface key, StatCounter value)
      {
         assert key != null : "key must not be null";
         assert value != null : "value must not be null";

         // A key missing from result gets a fresh counter before the add, so result never stores a
         // counter object taken from joined.
         if (!result.containsKey(key))
         {
            result.put(key, new StatCounter());
         }
         StatCounter aggr = result.get(key);
         aggr.add(value);
      }
   }

   @Override
   protected Map<UniqueMeasureIdentifierInterface, StatCounter> doCompress(ArrayList<Entry<UniqueMeasureIdentifierInterface, StatCounter>> measurements)
   {
      CompressTask task = new CompressTask(measurements, this.forkLimit);
      // Runs the root task in the pool and blocks the calling thread until the merged map is
      // ready.
      return this.pool.invoke(task);
   }

   private static class ThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory
   {
      private final String workerNamePrefix;

      public ThreadFactory(String workerNamePrefix)
      {
         assert workerNamePrefix != null : "workerNamePrefix must not be null";
         this.workerNamePrefix = workerNamePrefix;
      }

      @Override
      public ForkJoinWorkerThread newThread(ForkJoinPool pool)
      {
         ForkJoinWorkerThread thread = createWorkerThread(pool);
         setWorkerName(thread);
         return thread;
      }

      private ForkJoinWorkerThread createWorkerThread(ForkJoinPool pool)
      {
         return ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
      }

      private void setWorkerName(ForkJoinWorkerThread thread)
      {
         int index = thread.getPoolIndex();
         // E.g. pool index 3 gives MeasurementCompressor-03; an index of 100 or more prints all
         // its digits.
         String name = this.workerNamePrefix + "-" + String.format("%02d", index);
         thread.setName(name);
      }
   }
}
