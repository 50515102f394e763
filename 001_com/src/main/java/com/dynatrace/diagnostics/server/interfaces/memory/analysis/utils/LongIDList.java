/*
 * Singly linked FIFO queue of long IDs: add appends at tail, getFirst reads head, removeFirst
 * drops it.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

public class LongIDList {
	private static class IDListElement {
		private IDListElement next = null;
		private long value = -1;
	}

	private IDListElement head = null;
	private IDListElement tail = null;

	public void add(long id) {
		IDListElement el = new IDListElement();
		el.value = id;

		// On the first add, head and tail both point to the same node.
		if (head == null) {
			head = el;
		}

		if (tail == null) {
			tail = el;
		} else {
			tail.next = el;
			tail = el;
		}
	}

	public boolean isEmpty() {
		return (head == null) && (tail == null);
	}

	public long getFirst() {
		return head.value;
	}

	public void removeFirst() {
		// With one node left, both ends are cleared so isEmpty becomes true.
		if (head == tail) {
			head = null;
			tail = null;
		} else {
			head = head.next;
		}
	}
}
