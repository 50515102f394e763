/*
 * Passes batches of records from producers to a consumer through two queues that swap roles.
 * onFlush appends each map to the write queue under mutex and then wakes any waiting reader.
 * getFiltered can wait on the block monitor for up to 30 s, then swaps the two queues, drains the
 * read queue and flattens its maps into AssignedStatisticalRecords that pass the predicate. The
 * write queue holds at most 2160 maps; further offers are dropped and reported as FULL, and a run
 * of 100 rejected offers in a row is reported as DESTROYABLE.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.common.QueueState;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Organized as a thread-safe queue, with external synchronization and block operation which can be instructed to wait for the queue to be not-empty or timeout.
 */
class DoubleBufferedTimeSeriesRecordQueue implements TimeSeriesRecordQueueInterface
{
	private static final Logger logger = Logger.getLogger(DoubleBufferedTimeSeriesRecordQueue.class.getName());
	
	/**
	 * The wait timeout is in milliseconds, so this is 30,000 ms.
	 */
	private static final int BLOCKING_TIMEOUT = 30 * 1000;
	private static final int MAX_QUEUE_SIZE = 6 * 60 * 6;
	private static final int MIN_NR_OF_OFFERS_TO_FULL_QUEUE = 0;
	private static final int MAX_NR_OF_OFFERS_TO_FULL_QUEUE = 100;
	
	private Queue<Map<UniqueMeasureIdentifier, StatisticalRecord>> write = new LinkedList<Map<UniqueMeasureIdentifier, StatisticalRecord>>();
	private Queue<Map<UniqueMeasureIdentifier, StatisticalRecord>> read = new LinkedList<Map<UniqueMeasureIdentifier, StatisticalRecord>>();
	
	private final Object mutex = new Object();
	private final Object block = new Object();
	
	/**
	 * Counts rejected offers in a row; any accepted offer sets it back to 0.
	 */
	private int nrOfOffersToFullQueue;
	
	@Override
	public QueueState onFlush(long timestamp, Map<UniqueMeasureIdentifier, StatisticalRecord> records)
	{
		QueueState queueState = QueueState.OK;
		
		synchronized(mutex)
		{
			if (write.size() < MAX_QUEUE_SIZE)
			{
				nrOfOffersToFullQueue = MIN_NR_OF_OFFERS_TO_FULL_QUEUE;
				write.offer(records);
			}
			else {
				nrOfOffersToFullQueue++;
				queueState = QueueState.FULL;
			}
			
			// too many consecutive offers to a full queue
			if (nrOfOffersToFullQueue >= MAX_NR_OF_OFFERS_TO_FULL_QUEUE)
			{
				queueState = QueueState.DESTROYABLE;
			}
		}
		
		// Readers are woken even when the map was rejected, and this call is made outside the
		// mutex.
		unblock();
		
		return queueState;
	}
	
	private void swapQueues()
	{
		synchronized(mutex)
		{
			Queue<Map<UniqueMeasureIdentifier, StatisticalRecord>> tmp = read;
			read = write;
			write = tmp;
		}
	}
	
	@Override
	public List<AssignedStatisticalRecord> getAll(boolean block)
	{
		return getFiltered(block, null);
	}
	
	@Override
	public List<AssignedStatisticalRecord> getFiltered(boolean block, Predicate<UniqueMeasureIdentifier> predicate)
	{
		synchronized(this.block)
		{
			if (block)
			{
				try
				{
					// Whether the wait ends through a notify or through the timeout, the code goes
					// on to swap and drain.
					this.block.wait(BLOCKING_TIMEOUT);
				}
				catch (InterruptedException e)
				{
					logger.log(Level.INFO, "error while blocking queue", e);
					Thread.currentThread().interrupt();
					// On interrupt it returns null, not an empty list, after restoring the
					// thread's interrupt flag.
					return null;
				}
			}
		}
		
		// After the swap, producers write into the queue that was drained last time, and this call
		// drains the former write queue.
		swapQueues();
		
		if (read.isEmpty())
		{
			return Collections.emptyList();
		}
		
		List<AssignedStatisticalRecord> result = new ArrayList<AssignedStatisticalRecord>();
		
		while (read.peek() != null)
		{
			Map<UniqueMeasureIdentifier, StatisticalRecord> samples = read.poll();
			
			Set<Map.Entry<UniqueMeasureIdentifier, StatisticalRecord>> entrySet = samples.entrySet();
			for (Map.Entry<UniqueMeasureIdentifier, StatisticalRecord> entry : entrySet)
			{
				// A null predicate accepts every identifier.
				if (predicate == null || predicate.eval(entry.getKey()))
				{
					result.add(new AssignedStatisticalRecord(entry.getKey(), entry.getValue()));
				}
			}
		}

		return result;
	}
	
	@Override
	public void unblock()
	{
		synchronized(block)
		{
			block.notifyAll();
		}
	}
	
}
