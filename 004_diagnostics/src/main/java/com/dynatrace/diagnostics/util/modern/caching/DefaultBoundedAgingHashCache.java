/*
 * Bounded cache that holds at most maxSize entities, each stamped with its insertion time, and
 * finds them by equality. A RingBuffer holds the Entry wrappers and hands back the one it
 * overwrites once full. A HashMap from entity to the same Entry serves lookups. Every change to
 * either structure happens under syncModificationLock, so the two stay in step. deleteOldest trims
 * by age from the ring side, and isConsistent verifies that both structures agree.
 */
package com.dynatrace.diagnostics.util.modern.caching;

import com.dynatrace.diagnostics.util.modern.RingBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Default implementation of {@link BoundedAgingHashCache cache}.
 */
public class DefaultBoundedAgingHashCache<T> implements BoundedAgingHashCache<T> {

	private static final Logger logger = Logger.getLogger(DefaultBoundedAgingHashCache.class.getName());

	/**
	 * Ring side: decides eviction and age order, and holds the same Entry objects that the map
	 * stores as values.
	 */
	private final RingBuffer<Entry<T>> ring;

	/**
	 * Lookup side: keyed by entity equality, so a different but equal instance finds the cached
	 * one.
	 */
	private final Map<T, Entry<T>> map;

	private final Object syncModificationLock = new Object();

    // Enables debugging without changing log levels.
    private boolean isDebugModeEnabled = false;


    /**
	 * Creates a new <code>DefaultBoundedAgingHashCache</code> with a maximum number of elements.
	 *
	 * @param maxSize the maximum number of elements held by the cache. If the cache is full, new elements override old elements by that time.
	 * @throws IllegalArgumentException if the given <code>maxSize</code> is a non-positive number.
	 */
	public DefaultBoundedAgingHashCache(int maxSize) throws IllegalArgumentException{
		if(maxSize <= 0){
			throw new IllegalArgumentException("Maximum cache size must be a positive number");
		}

		ring = new RingBuffer<Entry<T>>(maxSize);
		map = new HashMap<T, Entry<T>>();
    }

	@Override
	public void clear() {
		synchronized (syncModificationLock) {
			ring.clear();
			map.clear();
		}
	}


	@Override
	public T putOrReject(T entity) {

		return put(entity, false);
	}

	@Override
	public T putOrReplace(T entity) {

		return put(entity, true);
	}

	/**
	 * Shared body of putOrReject and putOrReplace. If no equal entity is cached, it inserts the
	 * entity and returns whatever a full ring evicted, else null. If the very same instance is
	 * cached, it returns null. If an equal but different instance is cached, it returns the
	 * argument when replacing is off, or swaps it into the existing Entry and returns the old
	 * instance.
	 */
	private T put(T entity, boolean isReplaceCachedEntryEnabled) {

		if (entity==null) {
			throw new IllegalArgumentException ("Null cannot be put to cache");
		}

		T replacedEntity = null;

		synchronized (syncModificationLock) {

			Entry<T> oldEntry = map.get(entity);

			if (oldEntry==null) {
				replacedEntity = addEntity(entity);

			} else {

				// same instance was already added to cache
				if (entity == oldEntry.getEntity()) {
					// the caller already possesses the return value
					return null;

				} else if (!isReplaceCachedEntryEnabled) {
					return entity;

				} else {
					// The Entry keeps its original timestamp and ring slot, so the new instance
					// ages as if it had been inserted when the old one was.
					replacedEntity = oldEntry.replaceEntity(entity);
				}

			}

			return replacedEntity;
		}
	}

	/**
	 * Drops the evicted entity from the map before mapping the new one, so the map never keeps an
	 * entity the ring has overwritten. The lock is re-entered here, since put already holds it.
	 */
	private T addEntity(T value) {
		T overwrittenEntity = null;
		final Entry<T> newEntry = new Entry<T>(value);

		synchronized (syncModificationLock) {

			// add entry to ring buffer: if buffer was full before, remove the overwritten entry from the map
			final Entry<T> overwrittenEntry = ring.put(newEntry);
			if (overwrittenEntry != null) {
				overwrittenEntity = overwrittenEntry.getEntity();
				map.remove(overwrittenEntity);
			}

			// add entry to the map
			map.put(value, newEntry);
		}
		return overwrittenEntity;
	}

	@Override
	public void deleteOldest(long timestampLimit) {
		ArrayList<T> removedValues = new ArrayList<T>();

		synchronized (syncModificationLock) {
			final Iterator<Entry<T>> ringIterator = ring.iterator();
			while (ringIterator.hasNext()) {
				final Entry<T> entry = ringIterator.next();
				if (entry == null) {
					continue;
				} else if (!entry.isOlderThan(timestampLimit)) {
					break;
				}
				final T value = entry.getEntity();
				// Removal goes through the iterator, so the ring and the map lose the entry in the
				// same locked step.
				ringIterator.remove();
				map.remove(value);
				removedValues.add(value);
			}

		}
	}

	@Override
	public T get(T equalInstance) {
		synchronized (syncModificationLock) {
			final Entry<T> entry = map.get(equalInstance);
			if (entry==null) {
				return null;
			}

			return entry.getEntity();
		}
	}

	private static class Entry<T> {

		private static final String EMPTY_STRING = "";

		private final long timestamp;
		private T entity;

        public Entry(T entity) {
			this.timestamp = System.currentTimeMillis();
			this.entity = entity;
		}

		public T getEntity() {
			return entity;
		}

		public T replaceEntity(T newEntity) {
			T oldEntity = this.entity;
			this.entity = newEntity;
			return oldEntity;
		}

        public boolean isOlderThan(long timestamp) {
			return this.timestamp < timestamp;
		}

		public long getTimestamp() {
			return timestamp;
		}

        @Override
        public String toString() {
            return "Entry (value='" + getEntityString() + "', timestamp='" + timestamp + "')";
        }

        private String getEntityString() {
        	if (entity == null) {
        		return EMPTY_STRING;
        	}
			return entity.toString();
		}
    }

    public static interface EventListener<V> {
        void overwrite(V overwrittenEntity);

        void agingEvent(Collection<V> removedValues);
    }

    /**
     * Double checks that the ring buffer and the hash map of the cache are consistent with each other.
     */
    public boolean isConsistent() {
    	// Checks three rules: non-empty ring slots have non-decreasing timestamps; each ring
    	// entity maps to an Entry holding the very same instance; and the count of non-empty slots
    	// equals the map size, which catches map entries the ring no longer holds.
    	synchronized (syncModificationLock) {
	        long lastTimestampe = 0L;
	        int ringBufferSize = 0;
	        Iterator<Entry<T>> ringIterator = ring.iterator();

			while (ringIterator.hasNext()) {
				final Entry<T> entry = ringIterator.next();
				if (entry == null) {
					continue;
				}

				ringBufferSize++;

				if (lastTimestampe > entry.getTimestamp()) {
					if(isDebugModeEnabled) {
					    logger.warning("Ring Buffer entries are not sorted by timestamp; " + this.toString());
					}
					return false;
				}
				lastTimestampe = entry.getTimestamp();

				Entry<T> mapEntry = map.get(entry.getEntity());
				if (mapEntry == null) {
					if (isDebugModeEnabled) {
						logger.warning("Entry is missing in HashMap the RingBuffer contains; " + this.toString());
					}
					return false;
				}
				// Uses identity, not equals: an equal but different instance means the map and the
				// ring point at different objects.
				if (entry.getEntity() != mapEntry.getEntity()) {
					if (isDebugModeEnabled) {
						logger.warning("RingBuffer and HashMap are out of sync; " + this.toString());
					}
					return false;
				}
			}

			int hashMapSize = map.size();

			if (ringBufferSize != hashMapSize) {
				if (isDebugModeEnabled) {
					logger.warning("RingBuffer and HashMap have different sizes; RingBuffer=" + ringBufferSize + "; HashMap=" + hashMapSize + "; " + this.toString());
				}
				return false;
			}

	        return true;

    	}
    }

    public void setDebugMode(boolean isDebugModeEnabled) {
        this.isDebugModeEnabled = isDebugModeEnabled;
    }

    @Override
    public String toString() {
    	if (isDebugModeEnabled) {
	        Iterator<Entry<T>> ringIterator = ring.iterator();
	        StringBuilder sb = new StringBuilder();
	        sb.append("CACHE: ");
			while (ringIterator.hasNext()) {
				final Entry<T> entry = ringIterator.next();
				if (entry == null) {
					sb.append("null; ");
					continue;
				}
				sb.append(entry.toString()).append("; ");
			}

	        return sb.toString();
    	}

    	return DefaultBoundedAgingHashCache.class.getName() + " with size " + map.size() + " (max size: " + ring.getMaxSize() + ")";
    }

	@Override
	public int size() {
		// Counts map entries, so aged entities not yet removed by deleteOldest are included.
		return map.size();
	}
}
