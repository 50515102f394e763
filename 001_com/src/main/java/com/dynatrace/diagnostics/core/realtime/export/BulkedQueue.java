/*
 * Groups records into lists of bulkSize and hands full lists to a blocking queue bounded to
 * capacity lists. Producers call offer and a consumer calls poll, which returns a queued list or,
 * after the timeout, the partial one. The lock guards currentBulk and bulkSize.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BulkedQueue<T> {
	
	private final int capacity;
	private final ReentrantLock lock = new ReentrantLock();
	
	private final LinkedBlockingQueue<List<T>> queue;
	
	private int bulkSize;
	private List<T> currentBulk;
	

	public BulkedQueue(final int bulkSize, final int queueSize) {
		capacity = queueSize;
		queue = new LinkedBlockingQueue<List<T>>(queueSize);
		lock.lock();
		try {
			this.bulkSize = bulkSize;
			this.currentBulk = new ArrayList<T>(bulkSize);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A bulk left full because the queue had no room is handed over first; if that still fails, or
	 * bulkSize is 0, the record is rejected. With bulkSize 2 and a full queue, the second record
	 * stays in the full bulk, and the third is rejected until poll frees a slot.
	 */
	public boolean offer(final T record) {
		
		lock.lock();
		try {
			if(currentBulk.size() >= bulkSize) {
				if(bulkSize > 0 && queue.offer(currentBulk)) {
					currentBulk = new ArrayList<T>(bulkSize);
				} else {
					return false;
				}
			}
			currentBulk.add(record);
			if(currentBulk.size() >= bulkSize && queue.offer(currentBulk)) {
				currentBulk = new ArrayList<T>(bulkSize);
			}
			return true;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * May return an empty list when no record arrived within the timeout.
	 */
	public List<T> poll(final long timeout, final TimeUnit unit) throws InterruptedException {
		final List<T> bulk = queue.poll(timeout, unit);
		if(bulk != null) {
			return bulk;
		}
		// nothing queued in time: hand out the partially filled bulk
		lock.lock();
		try {
			final List<T> currentBulk2 = currentBulk;
			currentBulk = new ArrayList<T>(bulkSize);
			return currentBulk2;
			
		} finally {
			lock.unlock();
		}
	}
	
	public void setBulkSize(final int bulkSize) {
		
		if(bulkSize < 0) {
			throw new IllegalArgumentException("bulkSize must not be less than 0");
		}
		lock.lock();
		try {
			this.bulkSize = bulkSize;
		} finally {
			lock.unlock();
		}
	}

	
	/**
	 * True only when the pending bulk is full and all capacity slots of the queue are taken, the
	 * state in which offer rejects records.
	 */
	public boolean isFull() {
		
		lock.lock();
		try {
			return currentBulk.size() >= bulkSize && queue.size() == capacity;
		} finally {
			lock.unlock();
		}
		
	}
	
	/**
	 * Lists already queued are emptied as they are removed, so a consumer that took one earlier
	 * keeps its list.
	 */
	public void clear() {
		
		lock.lock();
		try {
			currentBulk.clear();
			
			List<T> next = queue.poll();
			while(next != null) {
				next.clear();
				next = queue.poll();
			}
		} finally {
			lock.unlock();
		}
	}
}
