package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.QueueState;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Double buffer: writers add to the write queue under mutex, and a reader swaps the two queues and
 * drains the old write queue. Every read call swaps, so the queue that was drained becomes the
 * next write queue.
 */
class DoubleBufferedIncidentRecordQueue implements IncidentRecordQueueInterface{
	// member for blocking the queue
	private static final int BLOCKING_TIMEOUT = 30000;
	// max number of objects which can get into a queue
	private static final int MAX_QUEUE_SIZE = 1000;
	
	// constants for checking if a queue goes to destroyable state
	private static final int MIN_NR_OF_OFFERS_TO_FULL_QUEUE = 0;
	private static final int MAX_NR_OF_OFFERS_TO_FULL_QUEUE = 100;

	// queue for offering new records
	private Queue<IncidentRecord> write = new LinkedList<>();
	
	// queue for reading new records
	private Queue<IncidentRecord> read = new LinkedList<>();
	
	// mutex object
	private final Object mutex = new Object();
	private final Object block = new Object();
	
	
	// member for counting the number of offers to a full queue, relevant for checking if queue is destroyable	
	private int nrOfOffersToFullQueue; 

	/**
	 * Adds a record to a queue
	 * 
	 * @param	incidentRecord	incidentRecord to queue
	 */
	@Override
	public QueueState add(IncidentRecord incidentRecord) {
		QueueState queueState = QueueState.OK;
		synchronized(mutex){
			// A successful add resets the full-queue counter to 0. A record equal to one already
			// waiting is dropped but still reports OK.
			if(write.size() < MAX_QUEUE_SIZE){
				nrOfOffersToFullQueue = MIN_NR_OF_OFFERS_TO_FULL_QUEUE;
				if(!write.contains(incidentRecord)){ //if queue does not contain
					write.offer(incidentRecord);
				}
			}else{
				// Only consecutive offers to a full queue count. After 100 of them the state
				// becomes DESTROYABLE.
				nrOfOffersToFullQueue++;
				queueState = QueueState.FULL;
			}
			if(nrOfOffersToFullQueue >= MAX_NR_OF_OFFERS_TO_FULL_QUEUE){
				queueState = QueueState.DESTROYABLE;
			}
		}
		// Readers are woken after the mutex is released, even when the record was dropped.
		unblock();
		return queueState;
	}
	
	/**
	 * method to simply swap the two queues
	 */
	private void swapQueues(){
		// synchronize because of swap
		synchronized(mutex){
			Queue<IncidentRecord> tmp = this.read;
			this.read = this.write; 		// the background threads writes to write-queue
			this.write = tmp;				// the background thread got a empty queue
		}
	}
	

	/**
	 * method to return all records from the read queue
	 * the queues are always swapped first, then all records from the readQueue are returned
	 * 
	 * 
	 * @return	all records from the read-queue
	 */
	@Override
	public List<IncidentRecord> getAll(boolean block) {
		return getFiltered(block, null);
	}
	
	@Override
	public List<IncidentRecord> getFiltered(boolean block, Predicate<IncidentRecord> predicate) {
		synchronized (this.block){
			if(block){
				// Returns after unblock or after 30 s, whichever comes first, and then swaps in
				// both cases. An interrupt returns an empty list without swapping.
				try	{ this.block.wait(BLOCKING_TIMEOUT); }
				catch (InterruptedException e){
					Thread.currentThread().interrupt();
					return Collections.emptyList();
				}
			}
		}
		swapQueues(); // do *always* a swap, otherwise new snaps cannot be added
		if(read.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<IncidentRecord> result = new ArrayList<>();
		
		// loop over the read queue to add all records to the return list
		while(read.peek() != null){
			IncidentRecord incidentRecord = read.poll();
			// Records rejected by the predicate are still polled, so they are gone from the queue.
			if((predicate != null) && (!predicate.eval(incidentRecord))) {
				continue;
			}
			result.add(incidentRecord);
		}
		return result;
	}

	/**
	 * Unblocks all threads blocked by getAll
	 */
	@Override
	public void unblock() {
		synchronized (block){
			block.notifyAll();
		}
	}
}
