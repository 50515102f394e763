package com.dynatrace.diagnostics.sdk.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Allows to lock the access to an entity (modeled by the given object). See {@link ReentrantReadWriteLock} for general explanation
 *
 * @param <T> Type of the object to lock for
 */
public class ValueLock<T> {

	/**
	 * Pairs a lock with the number of threads that hold it or wait for it. The counter is only
	 * changed while holding the monitor of the locks map.
	 */
	private static class CountingLock {
		private int counter;
		private final ReentrantReadWriteLock lock;
		
		public CountingLock(ReentrantReadWriteLock lock) {
			this.lock = lock;
			this.counter = 0;
		}

		/**
		 * @return <code>true</code> if the counter is zero
		 */
		public boolean isUnused() {
			return counter == 0;
		}
		
		/**
		 * Increases the counter value by one
		 */
		public void increaseCounter() {
			counter++;
		}

		/**
		 * Decreases the counter value by one
		 */
		public void decreaseCounter() {
			counter--;
			assert counter >= 0 : "Counter must not fall below zero.";
		}

		public void readLock() {
			lock.readLock().lock();
		}

		public void readUnlock() {
			lock.readLock().unlock();
		}

		public void writeLock() {
			lock.writeLock().lock();
		}

		public void writeUnlock() {
			lock.writeLock().unlock();
		}
	}

	/**
	 * An entry exists only while its counter is above zero. All access is guarded by synchronized
	 * (locks).
	 */
	private final Map<T, CountingLock> locks = new HashMap<>();
	
	
	/**
	 * Locking the object for read access
	 * 
	 * @param object The object for which to lock
	 */
	public void readLock(T object) {
		CountingLock countingLock;

		synchronized (locks) {
			countingLock = locks.get(object);
			if (countingLock == null) {
				countingLock = new CountingLock(new ReentrantReadWriteLock());
				locks.put(object, countingLock);
			}

			// The count is raised inside the monitor, before blocking on the lock. This stops a
			// concurrent unlock from removing the entry while this thread waits, which would let a
			// later caller create a second lock for the same object.
			countingLock.increaseCounter();
		}

		// Blocking happens outside the monitor, so waiting on one object never holds up locking of
		// other objects.
		countingLock.readLock();
	}
	
	/**
	 * Unlocking the object again. The unlock has to happen from the same thread as the lock was acquired!
	 * 
	 * @param object The object for which to unlock
	 */
	public void readUnlock(T object) {
		CountingLock countingLock;

		synchronized (locks) {
			countingLock = locks.get(object);
			// Unlocking an object that has no entry throws IllegalStateException.
			if (countingLock == null)
				throw new IllegalStateException("No lock found for object " + object);

			countingLock.decreaseCounter();

			// The last user removes the entry, and the next lock call creates a fresh one. The
			// local reference stays valid for the unlock below.
			if (countingLock.isUnused()) {
				locks.remove(object);
			}
		}
		countingLock.readUnlock();
	}

	/**
	 * Locking the object for write access
	 * 
	 * @param object The object for which to lock
	 */
	public void writeLock(T object) {
		CountingLock countingLock;

		synchronized (locks) {
			countingLock = locks.get(object);
			if (countingLock == null) {
				countingLock = new CountingLock(new ReentrantReadWriteLock());
				locks.put(object, countingLock);
			}

			countingLock.increaseCounter();
		}

		countingLock.writeLock();
	}
	
	/**
	 * Unlocking the object again. The unlock has to happen from the same thread as the lock was acquired!
	 * 
	 * @param object The object for which to unlock
	 */
	public void writeUnlock(T object) {
		CountingLock countingLock;

		synchronized (locks) {
			countingLock = locks.get(object);
			if (countingLock == null)
				throw new IllegalStateException("No lock found for object " + object);
			countingLock.decreaseCounter();

			if (countingLock.isUnused()) {
				locks.remove(object);
			}
		}
		countingLock.writeUnlock();
	}	

}
