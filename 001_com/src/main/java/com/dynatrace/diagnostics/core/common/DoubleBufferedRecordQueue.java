package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Writers fill the pending buffer while a reader drains the ready one. The two are swapped on each
 * read.
 */
public class DoubleBufferedRecordQueue<T> implements RecordQueueInterface<T> {

	/** 30s in ms */
	private static final int WAIT_TIMEOUT_MS = 30 * 1000;
	
	/** max records in pending list */
	private static final int MAX_QUEUE_SIZE = 1000;
	
	private static final int NO_FAILURES = 0;
	
	private static final int DESTROYABLE_THRESHOLD = 100;
	
	private Queue<T> pendingRecords; // written & swapped to ready when ready
	private Queue<T> readyRecords; // read by caller of getAll
	
	private final Object writeLock = new Object();
	private final Object waitLock = new Object();
	
	private int fullCount;
	
	public DoubleBufferedRecordQueue() {
		this.pendingRecords = new LinkedList<T>();
		this.readyRecords = new LinkedList<T>();
	}

	@Override
	public QueueState add(T item) {
		QueueState state = QueueState.OK;
		synchronized (writeLock) {
			// Any accepted add, even a duplicate, resets the consecutive-failure count.
			if (this.pendingRecords.size() < MAX_QUEUE_SIZE) {
				fullCount = NO_FAILURES;
				// Duplicates are dropped by a linear scan, at most 1000 entries.
				if(!this.pendingRecords.contains(item)) {
					this.pendingRecords.offer(item);					
				}
			} else {
				// At capacity the item is discarded. After 100 consecutive rejections the caller
				// is told the queue is DESTROYABLE.
				fullCount++;
				state = QueueState.FULL;
			}
			if (fullCount >= DESTROYABLE_THRESHOLD) {
				state = QueueState.DESTROYABLE;
			}
		}
		// This wakes a reader blocked in getFiltered, so it need not wait out the 30s timeout.
		unblock();
		return state;
	}
	
	private void swapBuffers() {
		synchronized (writeLock) {
			Queue<T> toReady = this.readyRecords;
			this.readyRecords = this.pendingRecords;
			this.pendingRecords = toReady;
		}
	}

	/**
	 * Get all data. If blocking, waits until notified or the timeout has elapsed.
	 * 
	 * @return Set of data
	 */
	@Override
	public Set<T> getAll(boolean isBlocking) {
		return this.getFiltered(isBlocking, null);
	}
	
	/**
	 * Get filtered data. If blocking, waits until notified or the timeout
	 * has elapsed.
	 * 
	 * @param predicate Predicate for filtering session data. Can be null. 
	 * @return Set of filtered data.
	 */
	@Override
	public Set<T> getFiltered(boolean isBlocking, Predicate<T> predicate) {
		synchronized (this.waitLock) {
			if (isBlocking) {
				try {
					// Waits at most 30s, or until an add or unblock notifies. An interrupt returns
					// an empty set without swapping.
					this.waitLock.wait(WAIT_TIMEOUT_MS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return Collections.<T>emptySet();
				}
			}
		}
		// The swap happens under writeLock, so later adds go into the other buffer.
		swapBuffers();
				
		if (this.readyRecords.isEmpty()) {
			return Collections.<T>emptySet();
		}
		
		Set<T> result = new HashSet<T>();
		T session;
		
		// Every record is polled, including those the predicate rejects. Rejected records are
		// discarded, not kept for a later call.
		while ((session = this.readyRecords.peek()) != null) {
			session = this.readyRecords.poll();
			if (predicate != null && !predicate.eval(session)) {
				continue;
			}
			result.add(session);
		}
		
		return result;
	}
	
	@Override
	public void unblock() {
		synchronized (this.waitLock) {
			this.waitLock.notifyAll();
		}
	}

}
