package com.dynatrace.diagnostics.sdk.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A ValueLock provides read and write locks per value.
 * Threads locking equal values share the same {@link ReentrantReadWriteLock}.
 * The lock for a value is removed once no thread holds or waits for it anymore.
 * 
 * @param <T> the type of the locked values
 */
public class ValueLock<T> {

    /**
     * Counts the users of a lock so that it can be removed when it is unused.
     */
    private static class CountingLock {
        /**
         * Counts threads holding or waiting for the lock. It is changed only under the map
         * monitor.
         */
        private int counter;
        private final ReentrantReadWriteLock lock;

        /**
         * Creates a default counting lock with counter set to zero
         * @param lock the wrapped lock
         */
        public CountingLock(ReentrantReadWriteLock lock) {
            this.lock = lock;
            this.counter = 0;
        }

        public boolean isUnused() {
            return this.counter == 0;
        }

        public void increaseCounter() {
            this.counter++;
        }

        public void decreaseCounter() {
            this.counter--;
            assert this.counter >= 0 : "Counter must not fall below zero.";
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

    //where we track the locks per value
    private final Map<T, CountingLock> locks = new HashMap<T, CountingLock>();

    public void readLock(T value) {
        CountingLock countingLock;

        synchronized (locks) {
            countingLock = locks.get(value);
            if (countingLock == null) {
                //not present -> create and put it
                countingLock = new CountingLock(new ReentrantReadWriteLock());
                locks.put(value, countingLock);
            }
            // Counting before blocking keeps an unlock by another thread from removing the entry
            // while this thread waits.
            countingLock.increaseCounter();
        }
        // Blocks outside the map monitor so that threads locking other values are not held up.
        countingLock.readLock();
    }

    public void readUnlock(T value) {
        CountingLock countingLock;

        synchronized (locks) {
            countingLock = locks.get(value);
            if (countingLock == null) {
                // Throws when no lock was taken for the value, or when all its locks were already
                // released.
                throw new IllegalStateException("No lock found for object " + value);
            }

            countingLock.decreaseCounter();

            // The count drops to 0 when no thread holds or waits for the lock. The next lock of an
            // equal value then gets a new lock.
            if (countingLock.isUnused()) {
                //not used anymore, so remove the lock
                locks.remove(value);
            }
        }

        // Unlocking after removal still works because this thread keeps the reference. Each
        // readLock or writeLock call, reentrant ones included, needs its own unlock.
        countingLock.readUnlock(); //release the lock
    }

    /**
     * Blocks access to further writeLocks/readLock request.
     */
    public void writeLock(T value) {
        CountingLock countingLock;

        synchronized (locks) {
            countingLock = locks.get(value);
            if (countingLock == null) {
                //not present -> create and put it
                countingLock = new CountingLock(new ReentrantReadWriteLock());
                locks.put(value, countingLock);
            }
            countingLock.increaseCounter();
        }
        countingLock.writeLock();
    }

    public void writeUnlock(T value) {
        CountingLock countingLock;

        synchronized (locks) {
            countingLock = locks.get(value);
            if (countingLock == null) {
                throw new IllegalStateException("No lock found for object " + value);
            }

            countingLock.decreaseCounter();

            if (countingLock.isUnused()) {
                //not used anymore, so remove the lock
                locks.remove(value);
            }
        }

        countingLock.writeUnlock(); //release the lock

    }

}
