/*
 * Static factories named after the collection they create, so type arguments are inferred from the
 * assignment target instead of being written out; each call returns a new collection of the named
 * type, empty or filled from its argument.
 */
package com.dynatrace.diagnostics.util.collections;

import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates collections with the type arguments inferred from the target.
 */
public final class New {

	private New() {
	}

	public static <T> Stack<T> Stack() {
		return new Stack<T>();
	}

	/**
	 * The stack gets room for initialCapacity elements from the start.
	 */
	public static <T> UnsynchronizedStack<T> UnsynchronizedStack(int initialCapacity) {
		return new UnsynchronizedStack<T>(initialCapacity);
	}

	public static <T> ArrayList<T> ArrayList() {
		return new ArrayList<T>();
	}

	public static <T> ArrayList<T> ArrayList(int initialCapacity) {
		return new ArrayList<T>(initialCapacity);
	}

	public static <T> ArrayList<T> ArrayList(Collection<? extends T> elements) {
		return new ArrayList<T>(elements);
	}

	/**
	 * Arrays.asList wraps the array and the ArrayList constructor copies it into a new resizable
	 * list, so later changes to the list do not write through to the array.
	 */
	public static <T> ArrayList<T> ArrayList(T[] elements) {
		return new ArrayList<T>(Arrays.asList(elements));
	}

	public static <K, V> HashMap<K, V> HashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> HashMap<K, V> HashMap(int initialCapacity) {
		return new HashMap<K, V>(initialCapacity);
	}

	public static <K, V> HashMap<K, V> HashMap(Map<? extends K, ? extends V> map) {
		return new HashMap<K, V>(map);
	}

	public static <T> HashSet<T> HashSet() {
		return new HashSet<T>();
	}

	public static <T> HashSet<T> HashSet(int initialCapacity) {
		return new HashSet<T>(initialCapacity);
	}

	public static <T> HashSet<T> HashSet(Collection<? extends T> elements) {
		return new HashSet<T>(elements);
	}

	public static <T> TreeSet<T> TreeSet() {
		return new TreeSet<T>();
	}

	public static <K, V> TreeMap<K, V> TreeMap() {
		return new TreeMap<K, V>();
	}

	public static <T> LinkedList<T> LinkedList() {
		return new LinkedList<T>();
	}

	public static <T> LinkedHashSet<T> LinkedHashSet() {
		return new LinkedHashSet<T>();
	}

	/**
	 * expectedMaxSize is how many keys the map should hold without resizing, not a table length.
	 */
	public static <K, V> IdentityHashMap<K, V> IdentityHashMap(int expectedMaxSize) {
		return new IdentityHashMap<K, V>(expectedMaxSize);
	}

	public static <T> IdentityHashSet<T> IdentityHashSet() {
		return new IdentityHashSet<T>();
	}

	public static <K, V> ConcurrentHashMap<K, V> ConcurrentHashMap(int initialCapacity) {
		return new ConcurrentHashMap<K, V>(initialCapacity);
	}

	public static <T> CopyOnWriteArrayList<T> CopyOnWriteArrayList() {
		return new CopyOnWriteArrayList<T>();
	}

	public static <T> IntHashMap<T> IntHashMap() {
		return new IntHashMap<T>();
	}

	/**
	 * Copies the elements into a HashSet, dropping duplicates by equals, and wraps it read-only;
	 * add or remove on the result throws UnsupportedOperationException.
	 */
	@SafeVarargs
	public static <T> Set<T> UnmodifyableSet(T... elements) {
		// The HashSet is new and not kept anywhere else, so nothing can change the set behind the
		// wrapper.
		return Collections.unmodifiableSet(new HashSet<T>(Arrays.asList(elements)));
	}
}
