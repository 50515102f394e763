package com.dynatrace.diagnostics.util.modern;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A special implementation of a double linked list.
 * E must implement the DoubleLinkedListElementInterface<E>
 * 
 * @generic <E>
 */
public class DoubleLinkedRingBufferList<E extends DoubleLinkedListElementInterface<E>> extends RingBufferList<E> 
																							   implements DoubleLinkedRingBufferInterface<E>
{

	
	/**
	 * Create a new ring buffer list with the default size
	 */
	public DoubleLinkedRingBufferList() {
		super();
	}
	
	/**
	 * Creates a new double linked ring buffer list with a given size (numOfElements)
	 * @param maxElements  the number of elements in the ring buffer list
	 */
	public DoubleLinkedRingBufferList(int maxElements) {
		super(maxElements);
	}
	
	@Override
	protected void setSize(int newSize) {

		// This method only shrinks the list. A larger or equal size, or an empty list, changes
		// nothing. Elements are dropped from the head, the oldest first.
		if ((newSize >= size) || (size == 0)) {
			return;
		}
		
		int removeCount = (size-newSize);
		E curElement = first;
		E nextElement = null;
		
		while (removeCount > 0) {
			nextElement = curElement.getNext();
			curElement.setNext(null);
			curElement.setPrev(null);
			curElement = nextElement;
			removeCount--;
		}
		// If the walk wrapped round to an already unlinked element, nothing survived and the list
		// is emptied. Otherwise the first survivor becomes the head and the ring is closed again.
		if (curElement.getNext() != null) {
			first = nextElement;
			last.setNext(first);
			first.setPrev(last);
		} else {
			first = null;
			last = null;
		}
		size = newSize;
	}
	
    @Override
    public E put(E element) {
    	
		E removedElement = null;
		
		// When there is room, the element is appended at the tail and null is returned. When full,
		// the head is evicted, unlinked and returned.
		if (!isFull()) {
			if (size == 0) {
				// an empty list
				
				first = element;
				last  = element;
				
				element.setNext(element);
				element.setPrev(element);
				
			} else {
				// at least one element is in the list
				
				// "old" last element
				last.setNext(element);
				
				// set pointers
				element.setNext(first);
				element.setPrev(last);
				
				// the new last element
				last = element;
				
				// set pointer in all unaffected objects
				first.setPrev(last);
			}
			size++;
		} else {
			if (size == 0) {
				// With zero capacity the new element itself is returned and never stored.
				removedElement = element;
			} else if (size == 1) {
				removedElement = first;
				first.setNext(null);
				first.setPrev(null);
				first = element;
				last = element;
				
				element.setNext(element);
				element.setPrev(element);
			} else {		
				removedElement = first;
				last.setNext(element);
				// The successor of the old head becomes the new head. A full ring A B C with D put
				// in becomes B C D, and A is returned.
				element.setNext(first.getNext());
				element.setPrev(last);
				last = (E)element;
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
		if (this.size == 0) {
			return;
		}
		E curElement = this.first;
		E nextElement = null;
		while (curElement.getNext() != null) {
			nextElement = curElement.getNext();
			curElement.setNext(null);
			curElement.setPrev(null);
			curElement = nextElement;
		}
		this.size = 0;
		this.first = null;
		this.last = null;
	}
	
	@Override
	public boolean remove(E elem) {
		// Removed elements get null links, so removing the same element twice returns false.
		if (elem == null || elem.getNext() == null || elem.getPrev() == null) {
			return false;
		}
		
		if (this.first == elem) {
			if (this.size == 1) {
				this.first = null;
			} else {
				this.first = (E)elem.getNext();
			}
		}
		if (this.last == elem) {
			if (this.size == 1)  {
				this.last = null;
			} else {
				this.last = (E)elem.getPrev();
			}
		}	

		elem.getNext().setPrev(elem.getPrev());
		elem.getPrev().setNext(elem.getNext());
		
		elem.setNext(null);
		elem.setPrev(null);
		
		size--;
		
		return true;
	}
	
	
	/**
	 * Returns an Iterator over all elements in the RingBuffer
	 * 
	 * @return Iterator<E>
	 */
	@Override
	public Iterator<E> iterator() {
		return (Iterator<E>)new DoubleLinkedRingbufferIterator();
	}
	class DoubleLinkedRingbufferIterator implements Iterator<E> {
		
		// Variables for the objects we deal with 
		private E nextElement = DoubleLinkedRingBufferList.this.first;
		/**
		 * The iterator starts at last so that the first next() moves to first.
		 */
		private E curElement  = DoubleLinkedRingBufferList.this.last;
		private E lastElement = null;

		
		// Variables to keep track of how many elements we processed
		private int readElements = 0;
		private final int totalSize = DoubleLinkedRingBufferList.this.size;
		private int currentSize = DoubleLinkedRingBufferList.this.size;
		
		@Override
		public boolean hasNext() {
			// Only size changes are detected. Changes that keep the size the same are not.
			if (this.currentSize != DoubleLinkedRingBufferList.this.size) {
				throw new ConcurrentModificationException();
			}
			return (readElements < totalSize);
		}

		@Override
		public E next() {
			if (hasNext()) {
				lastElement = curElement;
				curElement = nextElement;
				nextElement = (E)curElement.getNext();
				readElements++;
				return curElement;
			}
			
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			if (this.currentSize != DoubleLinkedRingBufferList.this.size) {
				throw new ConcurrentModificationException();
			}
			if (lastElement == null) {
				throw new IllegalStateException();
			}
			curElement.setNext(null);
			curElement.setPrev(null);
			// lastElement equals curElement only in a one-element ring.
			if (lastElement != curElement) {
				lastElement.setNext(nextElement);
				nextElement.setPrev(lastElement);
				
				if (curElement == DoubleLinkedRingBufferList.this.first) {
					DoubleLinkedRingBufferList.this.first = nextElement;
				} else if (curElement == DoubleLinkedRingBufferList.this.last) { 					
					DoubleLinkedRingBufferList.this.last = lastElement;
				}
				// Stepping back makes the following next() continue with nextElement.
				curElement = lastElement;	
				lastElement = null;
				
				DoubleLinkedRingBufferList.this.size--;
				currentSize--;
						
			} else {
				 DoubleLinkedRingBufferList.this.first = null;
				 DoubleLinkedRingBufferList.this.last  = null;
				 DoubleLinkedRingBufferList.this.size = 0;
				 currentSize = 0;
			}						
			
		}

	}

}
