/*
 * Singly linked LIFO stack: push prepends a node at head, pop unlinks and returns it, get reads
 * head without removing.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

public class IDListStack<T> {

	private IDStackElement head = null;
	private int size = 0;

	public void push(T id) {
		size++;
		IDStackElement el = new IDStackElement();
		el.value = id;

		if (head == null) {
			head = el;
		} else {
			el.next = head;
			head = el;
		}
	}

	/**
	 * Caller must check isEmpty first, because head is null on an empty stack.
	 */
	public T pop() {
		size--;
		IDStackElement el = head;
		head = head.next;
		el.next = null;
		return el.value;
	}

	public T get() {
		return head.value;
	}

	public boolean isEmpty() {
		return head == null;
	}

	public int size() {
		return size;
	}

	private class IDStackElement {
		private IDStackElement next = null;
		private T value = null;
	}

}
