package com.dynatrace.diagnostics.util.modern;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps each key to a collection of values. A key's collection is created by the value factory on
 * the first put for that key, and get returns null for keys never put.
 */
public class MultiMap<K,V> implements Iterable<Map.Entry<K, Collection<V>>> {

	/** Creates maps of the given type via its public no-argument constructor. */
	private final static class ReflectionMapFactory<K,V> implements MapFactory<K,V> {

		private Class<? extends Map<K, Collection<V>>> type;
		
		public ReflectionMapFactory(Class<? extends Map<K, Collection<V>>> type) {
			this.type = type;
		}

		public Map<K, Collection<V>> createMap() {
			try {
				// getConstructor finds only public no-argument constructors. Any reflective
				// failure, including an exception thrown by the constructor itself, surfaces as
				// this RuntimeException.
				Constructor<? extends Map<K, Collection<V>>> constructor = type.getConstructor();
				return constructor.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Map class provides no default constructor", e);
			}
		}
	}
	
	/** Creates value collections of the given type via its public no-argument constructor. */
	private final static class ReflectionValueCollectionFactory<K,V> implements ValueCollectionFactory<K,V> {
		
		private Class<? extends Collection<V>> type;
		
		public ReflectionValueCollectionFactory(Class<? extends Collection<V>> type) {
			this.type = type;
		}

		/**
		 * The key is ignored; every call returns a new, empty collection.
		 */
		public Collection<V> createValueCollection(K key) {
			try {
				Constructor<? extends Collection<V>> constructor = type.getConstructor();
				return constructor.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Collection class provides no default constructor", e);
			}
		}
	}
	
	private static final class HashMapFactory<K,V> implements MapFactory<K, V> {
		final int initSize;
				
		public HashMapFactory(int initSize) {
			this.initSize = initSize;
		}

		public Map<K, Collection<V>> createMap() {
			// An initSize of 0 is accepted by HashMap; a negative size makes HashMap throw
			// IllegalArgumentException.
			return new HashMap<K, Collection<V>>(initSize);
		}
	}
	
	private static final class ArrayListValueCollectionFactory<K,V> implements ValueCollectionFactory<K, V> {
		
		private final int initValuesSize;
		
		private ArrayListValueCollectionFactory(int initValuesSize) {
			this.initValuesSize = initValuesSize;
		}

		public Collection<V> createValueCollection(K key) {
			return new ArrayList<V>(initValuesSize);
		}
	}
	
	private static final class LinkedHashMapFactory<K,V> implements MapFactory<K, V> {
		private final int initSize;
		
		private LinkedHashMapFactory(int initSize) {
			this.initSize = initSize;
		}

		public Map<K, Collection<V>> createMap() {
			return new LinkedHashMap<K, Collection<V>>(initSize);
		}
	}
	
	private static final class TreeMapFactor<K,V> implements MapFactory<K, V>{

		public Map<K, Collection<V>> createMap() {
			return new TreeMap<K, Collection<V>>();
		}
	}
	
	private static final class LinkedListValueCollectionFactory<K,V> implements ValueCollectionFactory<K, V> {

		public Collection<V> createValueCollection(K key) {
			return new LinkedList<V>();
		}
	}
	
	/**
	 * Returns the shared immutable empty list, so adding to it throws
	 * UnsupportedOperationException.
	 */
	private static final class EmptyValuesFactory implements ValueCollectionFactory<Object, Object> {

		public Collection<Object> createValueCollection(Object key) {
			return Collections.emptyList();
		}
		
	}
	
	/**
	 * Returns the shared immutable empty map, so any put on a multimap built with it throws
	 * UnsupportedOperationException.
	 */
	private static final class EmptyMapFactory implements MapFactory<Object, Object>{

		public Map<Object, Collection<Object>> createMap() {
			return Collections.emptyMap();
		}
		
	}
	
	/**
	 * Factory to create arbitrary value collections for values of a multimap.
	 *
	 */
	public static interface ValueCollectionFactory<K,V> {

		public Collection<V> createValueCollection(K key);
	}
	
	/**
	 * Factory to create arbitrary implementations of a map.
	 *
	 * @param <K>
	 * @param <V>
	 */
	public static interface MapFactory<K,V> {
		
		public Map<K, Collection<V>> createMap();
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every caller of emptyMultiMap; reads work, and any put fails because the empty map
	 * rejects new keys.
	 */
	private final static MultiMap<Object, Object> EMPTY_MULTIMAP = new MultiMap<Object, Object>(new EmptyMapFactory(), new EmptyValuesFactory());
	private final ValueCollectionFactory<K, V> valueCollectionFactory;
	private final Map<K,Collection<V>> delegate;

	/**
	 * The map factory is used once, here, and is not kept.
	 */
	private MultiMap(MapFactory<K, V> mapFactory, ValueCollectionFactory<K, V> valueCollectionFactory) {
		this.delegate = mapFactory.createMap();
		this.valueCollectionFactory = valueCollectionFactory;
	}

	/**
	 * Creates a new MultiMap using the specified map and value collection types.
	 * This method works only if the specified classes provide a public constructor without parameters.
	 * 
	 * @param <K>
	 * @param <V>
	 * @param mapType
	 * @param valuesType
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> MultiMap<K,V> create(Class<? extends Map> mapType, Class<? extends Collection> valuesType) {
		// Raw types with unchecked casts, so a mismatch between the classes and K/V only shows up
		// when elements are used.
		return create(new ReflectionMapFactory(mapType), new ReflectionValueCollectionFactory(valuesType));
	}
	
	/**
	 * Creates a new MultiMap using the specified map and value collection factories.
	 * 
	 * @param <K>
	 * @param <V>
	 * @param hashMapFactory
	 * @param valueCollectionFactory
	 * @return
	 */
	public static <K,V> MultiMap<K,V> create(MapFactory<K, V> hashMapFactory, ValueCollectionFactory<K, V> valueCollectionFactory) {
		return new MultiMap<K, V>(hashMapFactory, valueCollectionFactory);
	}
	
	/**
	 * Equivalent to {@code createHashSetMultiMap(0, 0)}
	 * @param <K>
	 * @param <V>
	 * @return
	 */
	public static <K,V> MultiMap<K,V> createDefaultHashSetMultiMap() {
		return createHashSetMultiMap(0, 0);
	}
	
	public static <K,V> MultiMap<K,V> createHashSetMultiMap(int initMapSize, int initValuesSize) {
		final int initValues = initValuesSize;
		// HashSet collections drop duplicates, so put returns false for a value already stored
		// under that key.
		ValueCollectionFactory<K,V> valueCollectionFactory = new ValueCollectionFactory<K,V>() {
			public Collection<V> createValueCollection(K key) {
				return new HashSet<V>(initValues);
			}
		};
		return new MultiMap<K, V>(new HashMapFactory<K,V>(initMapSize), valueCollectionFactory);
	}
	
	/**
	 * Equivalent to {@code createArrayListMultiMap(0, 0)}
	 * @param <K>
	 * @param <V>
	 * @return
	 */
	public static <K,V> MultiMap<K,V> createDefaultArrayListMultiMap() {
		return createArrayListMultiMap(0, 0);
	}
	
	/**
	 * Creates a new MultiMap where the value collection of a key is an {@link ArrayList}, the keys are stored in a {@link HashMap}.
	 * @param <K> 
	 * @param <V>
	 * @param numKeys the initial size for the {@link HashMap}.
	 * @param numValues the initial size for the {@link ArrayList}
	 * @return
	 */
	public static <K,V> MultiMap<K,V> createArrayListMultiMap(int numKeys, int numValues) {
		ValueCollectionFactory<K,V> valueCollectionFactory = new ArrayListValueCollectionFactory<K,V>(numValues);
		return new MultiMap<K,V>(new HashMapFactory<K,V>(numKeys), valueCollectionFactory);
	}
	
	/**
	 * Creates a new MultiMap where the value collection of a key is an {@link ArrayList}, and stores the keys with a {@link LinkedHashMap}.
	 * @param <K>
	 * @param <V>
	 * @param initKeysSize the initial size of the {@link LinkedHashMap} for the keys.
	 * @param initValuesSize the initial size of the {@link ArrayList} for the values.
	 * @return
	 */
	public static <K,V> MultiMap<K,V> createLinkedHashMapArrayListMultiMap(int initKeysSize, int initValuesSize) {
		ValueCollectionFactory<K,V> valueCollectionFactory = new ArrayListValueCollectionFactory<K, V>(initValuesSize);
		return new MultiMap<K, V>(new LinkedHashMapFactory<K,V>(initKeysSize), valueCollectionFactory);
	}
	
	public static <K,V> MultiMap<K,V> createTreeMapLinkedListMultiMap() {
		return new MultiMap<K, V>(new TreeMapFactor<K,V>(), new LinkedListValueCollectionFactory<K, V>());
	}
	
	public static <K,V> MultiMap<K,V> createLinkedListMultiMap() {
		return new MultiMap<K, V>(new HashMapFactory<K,V>(0), new LinkedListValueCollectionFactory<K, V>());
	}
	
	/**
	 * Only constants of theEnum's enum type can be keys, and EnumMap rejects null keys.
	 */
	public static <K extends Enum<K>,V> MultiMap<K,V> createLinkedListEnumMultiMap(final Enum<K> theEnum) {
		MapFactory<K,V> mapFactory = new MapFactory<K, V>() {
			public Map<K, Collection<V>> createMap() {
				return new EnumMap<K, Collection<V>>(theEnum.getDeclaringClass());
			}
		};
		return new MultiMap<K, V>(mapFactory, new LinkedListValueCollectionFactory<K, V>());
	}
	
	/**
	 * Returns a reference to a shared, immutable empty MultiMap, whose get(K) will return {@code null}.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> MultiMap<K,V> emptyMultiMap() {
		// The unchecked cast holds only because this instance never contains elements.
		return (MultiMap<K,V>)EMPTY_MULTIMAP;
	}
	
	public boolean put(K key, V value) {
		Collection<V> values = delegate.get(key);
		if(values == null) {
			// The new collection is stored before the add, so the key stays even when add returns
			// false.
			values = valueCollectionFactory.createValueCollection(key);
			delegate.put(key, values);
		}
		// Returns the value collection's own add result, e.g. false for a duplicate in a set.
		return values.add(value);
	}
	
	/**
	 * Adds all items of {@code values} to the collection of values.
	 * @param key to add the value to.
	 * @param values collection of values to be added.
	 * @return
	 */
	public boolean put(K key, Collection<V> values) {
		// An empty values collection still registers the key, with an empty collection.
		Collection<V> current = delegate.get(key);
		if(current == null) {
			current = valueCollectionFactory.createValueCollection(key);
			delegate.put(key, current);
		}
		return current.addAll(values);
	}
	
	/**
	 * Removes the key from the map.
	 * @param key the key to remove.
	 * @return {@code true} if the key existed.
	 */
	public boolean remove(K key) {
		// Drops the key together with all of its values.
		Collection<V> remove = delegate.remove(key);
		return remove != null;
	}
	
	/**
	 * 
	 * @param key
	 * @return {code null} if a key has not been associated with any values.
	 */
	public Collection<V> get(K key) {
		// Returns the live stored collection, so changes to it change this multimap.
		return delegate.get(key);
	}
	
	/**
	 * Returns iterator over values associated with the key.
	 * @param key
	 * @return iterator over the values. If key has not been associated before, this iterator will return no values.
	 */
	public Iterator<V> valueIterator(K key) {
		Collection<V> collection = delegate.get(key);
		if (collection != null) {
			return collection.iterator();
		} else {
			return Collections.<V>emptyList().iterator();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		// Comparing classes makes a subclass instance never equal to a MultiMap.
		if (o == null || getClass() != o.getClass()){
			return false;
		}

		MultiMap<?,?> multiMap = (MultiMap<?,?>) o;

		if (delegate != null ? !delegate.equals(multiMap.delegate) : multiMap.delegate != null){
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return delegate != null ? delegate.hashCode() : 0;
	}

	/**
	 * Removes all values for all keys.
	 */
	public void clear() {
		delegate.clear();
	}

	public Set<K> keySet() {
		return delegate.keySet();
	}

	/**
	 * Iterates over all entries and returns a collection of all values.
	 * @return collection of values.
	 */
	public Collection<V> values() {
		// The result comes from the value factory with a null key. With a HashSet factory, values
		// shared by several keys appear only once.
		Collection<V> values = valueCollectionFactory.createValueCollection(null);
		for(Collection<V> col : delegate.values()) {
			values.addAll(col);
		}
		return values;
	}

	public Set<Map.Entry<K, Collection<V>>> entrySet() {
		return delegate.entrySet();
	}

	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	public boolean containsKey(K key) {
		return delegate.containsKey(key);
	}

	/**
	 * WARNING: Unlike standard java {@code containsValue} implementations, this method does NOT have constant time overhead.
	 * @param value
	 * @return
	 */
	public boolean containsValue(V value) {
		// Cost grows with the total number of values across all keys.
		for(Collection<V> col : delegate.values()) {
			if(col.contains(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds {@code map} to this MultiMap.
	 * For keys already present, the values of {@code map} are added to the existing collection;
	 * otherwise the collection of {@code map} itself is stored for the key.
	 * @param map
	 */
	public void putAll(Map<K, Collection<V>> map) {
		for(Map.Entry<K, Collection<V>> entry : map.entrySet()) {
			Collection<V> before = delegate.get(entry.getKey());
			if(before != null) {
				before.addAll(entry.getValue());
			} else {
				// Stores the caller's collection itself, so later puts for this key also modify
				// the caller's collection.
				delegate.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Counts keys, not values.
	 */
	public int size() {
		return delegate.size();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	public Map<K, Collection<V>> asReadonlyMap() {
		// Only the key map is read-only; the value collections it returns can still be modified.
		return Collections.unmodifiableMap(delegate);
	}
	
	/**
	 * Creates a new HashMap from the delegate map.
	 * @return
	 */
	public Map<K, Collection<V>> asMap() {
		// Shallow copy: the value collections are shared with this multimap.
		return new HashMap<K, Collection<V>>(delegate);
	}

	public Iterator<Map.Entry<K, Collection<V>>> iterator() {
		return delegate.entrySet().iterator();
	}
}
