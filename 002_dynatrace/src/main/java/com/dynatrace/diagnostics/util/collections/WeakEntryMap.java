/*
 * Maps keys to weakly held values, so a value the garbage collector reclaims drops out of the map.
 * Each value is wrapped in an Entry, a weak reference that also stores its key and is registered
 * with one shared reference queue. Most methods first call checkQueue to drain that queue and
 * remove stale mappings from the backing map, which the constructors either take or create.
 */
package com.dynatrace.diagnostics.util.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WeakEntryMap<K, V> implements Map<K, V> {

    /**
     * The key is kept so that a cleared reference pulled from the queue can still find its
     * mapping.
     */
    public static class Entry<K, V> extends WeakReference<V> {
        K key;

        public Entry( K key, V value, ReferenceQueue<V> queue ) {
            super( value, queue );
            this.key = key;
        }

        public K getKey() {
            return this.key;
        }
    }
    
	private final ReferenceQueue<V> queue;
	private final Map<K, Entry<K, V>> internalMap;
	
	public WeakEntryMap( Map<K, Entry<K, V>> internalMap ) {
		this.internalMap = internalMap;
		this.queue = new ReferenceQueue<V>();
	}

	public WeakEntryMap( int initialCapacity ) {
		this( new HashMap<K, Entry<K, V>>( initialCapacity ) );
	}
	
	public WeakEntryMap( int initialCapacity, float loadFactor ) {
		this( new HashMap<K, Entry<K, V>>( initialCapacity, loadFactor ) );
	}
	
	public WeakEntryMap() {
		this( new HashMap<K, Entry<K, V>>() );
	}
	
	private void checkQueue() {
		Entry<K,V> entry;
		while( (entry = (Entry<K,V>)queue.poll()) != null ) {
			// Removes only if the key still maps to this exact entry, so a newer value put under
			// the same key is not dropped.
			if( this.internalMap.get( entry.getKey() ) == entry ) this.internalMap.remove( entry.getKey() );
		}
	}
	
	@Override
	public int size() {
		checkQueue();
		return internalMap.size();
	}
	
	@Override
	public boolean isEmpty() {
		checkQueue();
		return internalMap.isEmpty();
	}
	
	@Override
	public boolean containsKey(Object key) {
		checkQueue();
		return internalMap.containsKey( key );
	}
	
	@Override
	public boolean containsValue(Object value) {
		checkQueue();
		for( Entry<K, V> e : internalMap.values() ) {
			V val = e.get();
			if( val != null && val.equals( value ) ) return true;
		}
		return false;
	}
	
	@Override
	public V get(Object key) {
		checkQueue();
		Entry<K, V> refVal = internalMap.get( key );
		
		if( refVal == null ) return null;
		
		// Can still be null when the value was collected but its entry has not been polled yet.
		return refVal.get();
	}
	
	@Override
	public V put(K key, V value) {
		checkQueue();
		// The replaced entry may be enqueued later, but the identity check in checkQueue keeps it
		// from removing this new mapping.
		Entry<K,V> entry = this.internalMap.put( key, new Entry<K, V>( key, value, this.queue ) );
        if( entry == null ) return null;
		return entry.get();
	}
	
	@Override
	public V remove(Object key) {
		checkQueue();
        Entry<K,V> entry = this.internalMap.remove( key );
        if( entry == null ) return null;
		return entry.get();
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> t) {
		checkQueue();
		for( Map.Entry<? extends K, ? extends V> entry : t.entrySet() ) {
			this.put( entry.getKey(), entry.getValue() );
		}
	}
	
	@Override
	public void clear() {
		checkQueue();
		this.internalMap.clear();
	}
	
	@Override
	public Set<K> keySet() {
		checkQueue();
		// Returns the backing map's key view, which can hold keys whose values are collected after
		// this call.
		return this.internalMap.keySet();
	}
	
	@Override
	public Collection<V> values() {
		checkQueue();
		// Builds a copy and skips cleared references instead of returning a view of the backing
		// map.
		Collection<V> coll = new ArrayList<V>( this.internalMap.values().size() );
		
		for( Entry<K,V> val : this.internalMap.values() ) { 
			if( val == null ) continue;
			
			V v = val.get();
			if( v == null ) continue;
			
			coll.add( v );
		}
		
		return coll;
	}
	
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		throw new RuntimeException( "Operation not supported due to inefficiency." );
	}
}
