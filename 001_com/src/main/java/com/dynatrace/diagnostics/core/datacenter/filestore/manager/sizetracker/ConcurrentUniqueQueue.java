/*
 * Keeps a capacity-bounded FIFO of distinct elements in a LinkedHashSet, so insertion order gives
 * queue order and set semantics reject repeats. Every public operation that touches the set is
 * synchronized on the instance, and the private helpers run only inside those locked methods. add
 * and addAll throw when the queue is full, while offer returns false. remove and element throw
 * when it is empty, while poll and peek return null. Iteration, typed toArray and removal by value
 * throw UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A bounded queue for holding unique session references. If a session reference is already part of this queue, it cannot
 * be added again.
 */
final class ConcurrentUniqueQueue<T> implements Queue<T> {

   /**
    * Insertion-ordered set whose first element is the queue head; re-adding an element that is
    * already present leaves its position unchanged.
    */
   private final LinkedHashSet<T> elements;
   /**
    * Capacity fixed at construction; a value of zero or less makes every insertion fail.
    */
   private final int maxSize;

   public ConcurrentUniqueQueue(int maxSize) {
      this.maxSize = maxSize;
      elements = new LinkedHashSet<>();
   }

   /**
    * Tries to add the passed element. This call will not block. If the queue is full, it won't be added.
    * 
    * @param element the element to add, must not be <code>null</code>
    * @return <code>true</code> if the element was added, <code>false</code> otherwise.
    */
   private boolean tryAdd(T element) {
      if (element == null) {
         throw new IllegalArgumentException("Insertion of null is not allowed.");
      }
      // The capacity test runs before the set is consulted, so once the queue is full even an
      // element already present is rejected.
      if (elements.size() < maxSize) {
         elements.add(element);
         return true;
      }
      return false;
   }

   private T removeFirst() {
      if (elements.isEmpty()) {
         return null;
      }
      // The head is the first element the set's iterator yields, and removing it through that
      // iterator dequeues it without a second lookup.
      Iterator<T> it = elements.iterator();
      T element = it.next();
      it.remove();
      return element;
   }

   @Override
   public synchronized boolean add(T element) throws IllegalStateException {
      boolean b = tryAdd(element);
      if (!b) {
         throw new IllegalStateException("Could not add: max size exceeded.");
      }
      return b;
   }

   /**
    * Adds one by one through add; if capacity runs out part way, the elements added before the
    * failure stay queued and the IllegalStateException propagates.
    */
   @Override
   public synchronized boolean addAll(Collection<? extends T> elements) throws IllegalStateException {
      boolean changed = false;
      for (T element : elements) {
         changed |= add(element);
      }
      return changed;
   }

   @Override
   public synchronized boolean offer(T element) {
      return tryAdd(element);
   }

   @Override
   public synchronized T remove() {
      // removeFirst signals an empty queue with null, which cannot be confused with an element
      // because null is never inserted.
      T element = removeFirst();
      if (element == null) {
         throw new NoSuchElementException("Queue is empty.");
      }
      return element;
   }

   @Override
   public synchronized T poll() {
      return removeFirst();
   }

   @Override
   public synchronized T element() {
      T element = peek();
      if (element == null) {
         throw new NoSuchElementException("Queue is empty.");
      }
      return element;
   }

   @Override
   public synchronized T peek() {
      if (elements.isEmpty()) {
         return null;
      }
      Iterator<T> it = elements.iterator();
      return it.next();
   }

   @Override
   public synchronized int size() {
      return elements.size();
   }

   @Override
   public synchronized boolean isEmpty() {
      return elements.isEmpty();
   }

   @Override
   public synchronized boolean contains(Object o) {
      return elements.contains(o);
   }

   @Override
   public synchronized Iterator<T> iterator() {
      throw new UnsupportedOperationException("Not supported (not thread safe)");
   }

   @Override
   public synchronized Object[] toArray() {
      return elements.toArray();
   }

   @Override
   public <T> T[] toArray(T[] a) {
      throw new UnsupportedOperationException("Not supported");
   }

   @Override
   public boolean remove(Object o) {
      throw new UnsupportedOperationException("Not supported");
   }

   @Override
   public synchronized boolean containsAll(Collection<?> c) {
      return elements.containsAll(c);
   }

   @Override
   public synchronized boolean removeAll(Collection<?> c) {
      throw new UnsupportedOperationException("Not supported");
   }

   @Override
   public synchronized boolean retainAll(Collection<?> c) {
      throw new UnsupportedOperationException("Not supported");
   }

   @Override
   public synchronized void clear() {
      elements.clear();
   }
}
