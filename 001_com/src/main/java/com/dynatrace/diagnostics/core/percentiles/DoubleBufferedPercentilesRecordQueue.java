package com.dynatrace.diagnostics.core.percentiles;

import com.dynatrace.diagnostics.core.common.QueueState;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queue for sets of AssignedPercentiles
 *
 */
public class DoubleBufferedPercentilesRecordQueue {
	/**
	 * Same double-buffer scheme as the incident queue, but each entry is a whole set that is
	 * flattened when read.
	 */
	private static final Logger logger = Logger.getLogger(DoubleBufferedPercentilesRecordQueue.class.getName());
	
	// member for blocking the queue
	private static final int BLOCKING_TIMEOUT = 30000;
	
	// max number of objects, which can get into a queue
	private static final int MAX_QUEUE_SIZE = 2160;
	
	// constants for checking if a queue goes to destroyable state
	private static final int MIN_NR_OF_OFFERS_TO_FULL_QUEUE = 0;
	private static final int MAX_NR_OF_OFFERS_TO_FULL_QUEUE = 100;
	
	// queue for offering new records
	private Queue<Set<AssignedPercentiles>> write = new LinkedList<Set<AssignedPercentiles>>();
	
	// queue for reading new records
	private Queue<Set<AssignedPercentiles>> read = new LinkedList<Set<AssignedPercentiles>>();
	
	// mutex object
	private final Object mutex = new Object();
	private final Object block = new Object();
	
	// member for counting the number of offers to a full queue, relevant for checking if queue is destroyable	
	private int nrOfOffersToFullQueue; 

	/**
	 * method to add a new set to a queue
	 * @param records
	 * @return
	 */
	public QueueState onFlush(Set<AssignedPercentiles> records){
		QueueState queueState = QueueState.OK;
		synchronized (mutex) {
			if (write.size() < MAX_QUEUE_SIZE) {
				nrOfOffersToFullQueue = MIN_NR_OF_OFFERS_TO_FULL_QUEUE;
				// An equal set already queued is removed and offered again, so it moves to the
				// tail instead of being dropped. The check scans the whole LinkedList and compares
				// sets by equals.
				if (write.contains(records)) {
					write.remove(records);
				}
				write.offer(records);
			}else{
				// Only consecutive offers to a full queue count, since any successful add resets
				// the counter to 0. After 100 of them the state becomes DESTROYABLE.
				nrOfOffersToFullQueue++;
				queueState = QueueState.FULL;
			}
			
			if (nrOfOffersToFullQueue >= MAX_NR_OF_OFFERS_TO_FULL_QUEUE) {
				queueState = QueueState.DESTROYABLE;
			}
		}
		// Readers are woken after the mutex is released, including when the queue was full.
		unblock();
		return queueState;
	}
	
	/**
	 * method to simply swap the two queues
	 */
	private void swapQueues(){
		synchronized (mutex) {
			Queue<Set<AssignedPercentiles>> tmp = this.read;
			this.read = this.write; // the background threads writes to write-queue
			this.write = tmp; // the background thread got a empty queue
		}
	}
	
	/**
	 * Method to return all records which were offered
	 * 
	 * the queues are always swapped first, then all records from the readQueue are returned
	 * 
	 * @param	block	if true the request to all records will be blocked until a record is offered or the timeout elapses
	 * @return	all records from the read-queue
	 */
	public List<AssignedPercentiles> getAll(boolean block){
		return getFiltered(block, null);
	}
	
	/**
	 * method to return all records for a filter from the read-queue
	 * 
	 * <p>
	 * the queues are always swapped first, then all records from the readQueue are returned
	 * </p>
	 * @param	block	if true the request to all records will be blocked until a record is offered or the timeout elapses
	 * @return	all records from the read-queue
	 */
	public List<AssignedPercentiles> getFiltered(boolean block, Predicate<UniqueMeasureIdentifier> predicate){
		
		synchronized (this.block) {
			if (block) {
				try {
					this.block.wait(BLOCKING_TIMEOUT);
				} catch (InterruptedException e) {
					// block has been interrupted
					logger.log(Level.INFO, "error while blocking queue", e);
					Thread.currentThread().interrupt();
					// Returns null, not an empty list, and skips the swap. Callers must check for
					// null.
					return null;
				}
			}
		}

		swapQueues(); // always swap, otherwise no new records can be added
		if (read.isEmpty()) {
			// An empty read queue also gives null.
			return null;
		}
		// loop over the read queue to add all records to the return list
		List<AssignedPercentiles> result = new ArrayList<AssignedPercentiles>();
		while (read.peek() != null) {
			Set<AssignedPercentiles> samples = read.poll();
			// Each set is flattened. The predicate is tested on every element's key, and rejected
			// elements are dropped for good.
			for (AssignedPercentiles assignedPSquareQuantiles : samples) {
				if((predicate != null) && (!predicate.eval(assignedPSquareQuantiles.getKey()))) {
					continue;
				}
				result.add(assignedPSquareQuantiles);
			}	
		}
		return result;
	}
	
	public void unblock() {
		synchronized (block) {
			block.notifyAll();
		}
	}
}
