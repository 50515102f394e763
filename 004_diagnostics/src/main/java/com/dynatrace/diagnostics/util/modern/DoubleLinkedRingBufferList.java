package com.dynatrace.diagnostics.util.modern;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is a simple double linked ring buffer. It does not allocate any additional element
 * and requires the elements to implement the {@link DoubleLinkedListElementInterface}.
 *
 * @param <E> the element type. reference to the element type is needed because this class can only
 * handle single instances of one element type.
 */
public class DoubleLinkedRingBufferList<E extends DoubleLinkedListElementInterface<E>> extends
		RingBufferList<E> implements DoubleLinkedRingBufferInterface<E> {

	public DoubleLinkedRingBufferList() {
		super();
	}

	public DoubleLinkedRingBufferList(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void setSize(final int newSize) {
		// Drops the oldest elements, walking from first. A newSize not below size leaves the list
		// unchanged.
		if (newSize < size && size != 0) {
			int removeCount = (size - newSize);

			E curElement = first;
			E nextElement = null;

			while (removeCount > 0) {
				nextElement = curElement.getNext();
				// Links are cleared so remove(E) later treats the element as being in no list.
				curElement.setNext(null);
				curElement.setPrev(null);
				curElement = nextElement;
				removeCount -= 1;
			}

			// bend remaining ring
			if (curElement.getNext() != null) {
				first = nextElement;
				last.setNext(first);
				first.setPrev(last);
			} else { // empty list
				first = null;
				last = null;
			}

			size = newSize;
		}
	}

	@Override
	public E put(E element) {
		E removedElement = null;
		// Both branches keep the ring closed: last.getNext() is first and first.getPrev() is last.
		if (!isFull()) {
			if (size == 0) {
				element.setNext(element);
				element.setPrev(element);

				first = element;
				last = element;
			} else { // size > 0
				element.setNext(first);
				element.setPrev(last);

				last.setNext(element);
				last = element;
				first.setPrev(last);
			}
			size += 1;
		} else { // full
			// With a capacity of zero, the new element is never linked and is handed back as the
			// removed one.
			if (size == 0) {
				removedElement = element;
			} else if (size == 1) {
				removedElement = first;

				element.setNext(element);
				element.setPrev(element);

				first = element;
				last = element;

				removedElement.setNext(null);
				removedElement.setPrev(null);
			} else { // size > 1
				// When full, the oldest element is evicted and returned with its links cleared,
				// and its successor becomes first.
				removedElement = first;

				element.setNext(first.getNext());
				element.setPrev(last);

				last.setNext(element);
				last = element;

				first = last.getNext();
				first.setPrev(last);

				removedElement.setNext(null);
				removedElement.setPrev(null);
			}
		}
		return removedElement;
	}

	@Override
	public void clear() {
		if (size == 0) {
			return;
		}

		E curElement = first;
		E nextElement = null;

		// The walk ends at the first element already unlinked, which after one lap is the starting
		// element.
		while (curElement.getNext() != null) {
			nextElement = curElement.getNext();
			curElement.setNext(null);
			curElement.setPrev(null);
			curElement = nextElement;
		}

		size = 0;
		first = null;
		last = null;
	}
	
	public boolean remove(E elem){
		// Null links mark an element that is in no list, so it is rejected and size is untouched.
		if (elem == null || elem.getNext() == null || elem.getPrev() == null) {
			return false;
		}
		
		// adjust first and last
		if (first == elem) {
			if (size == 1) {
				first = null;
			} else {            // if there are more elements: take the next
				first = elem.getNext();
			}
		}
		if (last == elem) {
			if (size == 1) {
				last = null;
			} else {            // if there are more elements: take the previous
				last = elem.getPrev();
			}
		}
		
		// unlink elem
		elem.getNext().setPrev(elem.getPrev());
		elem.getPrev().setNext(elem.getNext());
		elem.setNext(null);
		elem.setPrev(null);
		
		size -= 1;
		return true;
	}
	
	public Iterator<E> iterator() {
		return new DoubleLinkedRingbufferIterator();
	}
	
	class DoubleLinkedRingbufferIterator implements Iterator<E> {

		/* points to the next element of curElement gets used when removing an element */
		private E nextElement = DoubleLinkedRingBufferList.this.first;
		
		/* points to the element that will be returned next */
		private E curElement  = DoubleLinkedRingBufferList.this.last;

		/* 
		 * saves the last accessed element allows remove if it's not null and gets set to
		 * null after removing the element gets also null after invoking next()
		 */
		private E lastElement = null;
		
		private int readElements = 0;
		/**
		 * The total is fixed at creation. hasNext throws ConcurrentModificationException once the
		 * list size no longer matches currentSize, which only this iterator's remove updates.
		 */
		private final int totalSize = DoubleLinkedRingBufferList.this.size;

		/*
		 * maintains the size till the last remove() so it can detect changes to the collection.
		 * it gets initialized with the collections current size
		 */
		private int currentSize = DoubleLinkedRingBufferList.this.size;

		public boolean hasNext() {

			if (currentSize != DoubleLinkedRingBufferList.this.size) {
				throw new ConcurrentModificationException();
			}

			return readElements < totalSize;
		}

		/**
		 * curElement starts at last, so the first call moves to first. Each call shifts
		 * lastElement, curElement and nextElement one step along the ring.
		 */
		public E next() {
			if (hasNext()) {
				lastElement = curElement;
				curElement = nextElement;
				nextElement = curElement.getNext();
				readElements += 1;
				return curElement;
			}
			throw new NoSuchElementException();
		}

		public void remove() {

			if (currentSize != DoubleLinkedRingBufferList.this.size) {
				throw new ConcurrentModificationException();
			}

			if (lastElement == null) {
				/* there was no previous call to next() or remove() without next() */
				throw new IllegalStateException();
			}

			// unlink elem; the iterator keeps its own references
			curElement.setNext(null);
			curElement.setPrev(null);

			if (lastElement == curElement) { // only one element
				DoubleLinkedRingBufferList.this.first = null;
				DoubleLinkedRingBufferList.this.last = null;
				DoubleLinkedRingBufferList.this.size = 0;
				currentSize = 0;
			} else { // there are more than 1 elements
				lastElement.setNext(nextElement);
				nextElement.setPrev(lastElement);

				// adjust first and last
				if (curElement == DoubleLinkedRingBufferList.this.first) {
					DoubleLinkedRingBufferList.this.first = nextElement;
				} else if (curElement == DoubleLinkedRingBufferList.this.last) {
					DoubleLinkedRingBufferList.this.last = lastElement;
				}

				// say the last element was visited
				curElement = lastElement;
				lastElement = null;

				DoubleLinkedRingBufferList.this.size--;
				currentSize--;
			}
		}

	}


}
