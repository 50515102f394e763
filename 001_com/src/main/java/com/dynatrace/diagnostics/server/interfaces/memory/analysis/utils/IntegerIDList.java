/*
 * Stores int IDs as a queue in a chain of nodes with head and tail pointers plus a count, so
 * appending at the tail and reading or dropping the head need no traversal; sort, search, get and
 * clear all throw UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;


/**
 * 
 * A singly linked list of int IDs.
 * Values can only be appended at the end and taken from the front.
 *
 */
public class IntegerIDList implements IntegerListInterface {

	private IDListElement head = null;
	private IDListElement tail = null;
	private int count = 0;
	
	public IntegerIDList() { }
	
	public IntegerIDList(int id) {
		add(id);
	}
	
	public int size() { 
		return count;
	}
	

	public final void add(int id) {
		count++;
		IDListElement e = new IDListElement();
		e.value = id;
		// The first node added becomes both head and tail; later adds link the new node after the
		// tail.
		if (head == null)
			head = e;
		if (tail == null)
			tail = e;
		else {
			tail.next = e;
			tail = e;
		}
	}
	
	public boolean isEmpty() {
		return (head == null && tail == null);
	}
	
	/**
	 * Needs a non-empty list; with none, head is null and this throws NullPointerException.
	 */
	public int getFirst() {
		return head.value;
	}
	
	public void removeFirst() {
		count--;
		// With one node left, both ends are cleared so isEmpty reports true; otherwise only head
		// moves on.
		if (head == tail) {
			head = null;
			tail = null;
		} else {
			head = head.next;
		}
	}
	
	private static class IDListElement {
		private IDListElement next = null;
		private int value = -1;
	}

	public void sort() {
		throw new UnsupportedOperationException("sort is not (yet) implemented for " + this.getClass().toString());
		
	}

	public boolean search(int id) {
		throw new UnsupportedOperationException("sort is not (yet) implemented for " + this.getClass().toString());
	}

	public int get(int index) {
		throw new UnsupportedOperationException("sort is not (yet) implemented for " + this.getClass().toString());
	}

	public void clear() {
		throw new UnsupportedOperationException("sort is not (yet) implemented for " + this.getClass().toString());
		
	}

}
